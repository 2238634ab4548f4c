package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * MainMap's day/night overlay for one moment: a tile whose centre has the sun below the horizon is
 * shaded dark; any other tile is left out.
 */
public final class TimeTileProvider implements TileProvider {
    public final long nowMillis;
    private byte[] shade;

    public TimeTileProvider(long nowMillis) {
        this.nowMillis = nowMillis;
    }

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        // Centre of the Web Mercator tile
        double n = Math.pow(2.0, zoom);
        double lng = (x + 0.5) / n * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * (y + 0.5) / n))));
        if (sunAltitudeSine(lat, lng) >= 0.0) {
            return NO_TILE;
        }
        if (shade == null) {
            Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0x66000000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            shade = out.toByteArray();
        }
        return new Tile(256, 256, shade);
    }

    /**
     * Sine of the sun's altitude at lat, lng (degrees). The sun's declination and the equation of
     * time come from the days since J2000.0 (the low-precision formulas of the Astronomical
     * Almanac); the sun stands overhead where the apparent solar time is noon.
     */
    private double sunAltitudeSine(double lat, double lng) {
        double days = nowMillis / 86400000.0 - 10957.5;
        double g = Math.toRadians(357.529 + 0.98560028 * days);
        double q = 280.459 + 0.98564736 * days;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2.0 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * days);
        double declination = Math.asin(Math.sin(e) * Math.sin(l));
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15.0;
        // Equation of time in hours, brought into -12..12
        double equation = q / 15.0 - rightAscension;
        equation -= 24.0 * Math.floor(equation / 24.0 + 0.5);
        double utcHours = (nowMillis % 86400000L) / 3600000.0;
        double subsolarLng = -15.0 * (utcHours - 12.0 + equation);
        double hourAngle = Math.toRadians(lng - subsolarLng);
        double latRad = Math.toRadians(lat);
        return Math.sin(latRad) * Math.sin(declination) + Math.cos(latRad) * Math.cos(declination) * Math.cos(hourAngle);
    }
}
