/*
 * Stateless integer ARGB color helpers built on android.graphics.Color. XYZToColor turns CIE XYZ
 * values into an sRGB color, b blends two colors linearly, compositeColors layers a translucent
 * color over another with compositeComponent doing each channel, and setAlphaComponent replaces
 * only the alpha byte.
 */
package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {
    static {
        new ThreadLocal<>();
    }

    public static int XYZToColor(double x, double y, double z) {
        // Standard XYZ-to-linear-sRGB matrix; inputs are expected on a 0–100 scale, so dividing by
        // 100 yields linear channels around 0–1.
        double r = (-0.4986d * z + (-1.5372d * y + 3.2406d * x)) / 100.0d;
        double g = (0.0415d * z + (1.8758d * y + -0.9689d * x)) / 100.0d;
        double b = (1.057d * z + (-0.204d * y + 0.0557d * x)) / 100.0d;
        // sRGB gamma companding
        double sr = r > 0.0031308d ? Math.pow(r, 0.4166666666666667d) * 1.055d - 0.055d : r * 12.92d;
        double sg = g > 0.0031308d ? Math.pow(g, 0.4166666666666667d) * 1.055d - 0.055d : g * 12.92d;
        double sb = b > 0.0031308d ? Math.pow(b, 0.4166666666666667d) * 1.055d - 0.055d : b * 12.92d;
        // Out-of-gamut XYZ values can give channels below 0 or above 1, so each rounded value is
        // clamped to 0–255.
        int red = (int) Math.round(sr * 255.0d);
        int clampedRed = red < 0 ? 0 : Math.min(red, 255);
        int green = (int) Math.round(sg * 255.0d);
        int clampedGreen = green < 0 ? 0 : Math.min(green, 255);
        int blue = (int) Math.round(sb * 255.0d);
        return Color.rgb(clampedRed, clampedGreen, blue >= 0 ? Math.min(blue, 255) : 0);
    }

    /**
     * Blends every channel, alpha included, linearly: ratio 0 gives color1 and ratio 1 gives
     * color2. Casts truncate, so 0.5 between red 0 and red 255 gives 127.
     */
    public static int b(int color1, float ratio, int color2) {
        return Color.argb((int) ((Color.alpha(color2) * ratio) + (Color.alpha(color1) * (1.0f - ratio))), (int) ((Color.red(color2) * ratio) + (Color.red(color1) * (1.0f - ratio))), (int) ((Color.green(color2) * ratio) + (Color.green(color1) * (1.0f - ratio))), (int) ((Color.blue(color2) * ratio) + (Color.blue(color1) * (1.0f - ratio))));
    }

    public static int compositeColors(int foreground, int background) {
        int backgroundAlpha = Color.alpha(background);
        int foregroundAlpha = Color.alpha(foreground);
        // Source-over alpha: the result is opaque if either input is. For example, foreground
        // alpha 128 over background alpha 255 gives 255 - 127*0/255 = 255.
        int alpha = 255 - (255 - foregroundAlpha) * (255 - backgroundAlpha) / 255;
        return Color.argb(alpha, compositeComponent(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundAlpha, alpha), compositeComponent(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundAlpha, alpha), compositeComponent(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundAlpha, alpha));
    }

    public static int compositeComponent(int foregroundComponent, int foregroundAlpha, int backgroundComponent, int backgroundAlpha, int alpha) {
        if (alpha == 0) {
            return 0;
        }
        // Weights each component by its alpha, then normalizes by the result alpha. A red of 255
        // at alpha 128 over a red of 0 at alpha 255 gives (255*255*128)/(255*255) = 128.
        return ((255 - foregroundAlpha) * (backgroundComponent * backgroundAlpha) + foregroundComponent * 255 * foregroundAlpha) / (alpha * 255);
    }

    public static int setAlphaComponent(int color, int alpha) {
        // An out-of-range alpha is passed to ThrowHelper, and 0 is returned if control comes back.
        if (alpha < 0 || alpha > 255) {
            ThrowHelper.throwIllegalArgument("alpha must be between 0 and 255.");
            return 0;
        }
        // Keeps the low 24 RGB bits and puts alpha in the top byte, so 0xFF112233 with alpha 128
        // becomes 0x80112233.
        return (alpha << 24) | (color & 16777215);
    }
}
