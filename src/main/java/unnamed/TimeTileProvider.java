package unnamed;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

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
        // Inverse Web Mercator at the tile's centre: at zoom 0, tile 0,0 gives n = 1, lng = 0.5 *
        // 360 - 180 = 0 and lat = atan(sinh(0)) = 0.
        double lng = (x + 0.5) / n * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * (y + 0.5) / n))));
        if (sunAltitudeSine(lat, lng) >= 0.0) {
            // NO_TILE means there is nothing to draw here, so the map shows its base tile
            // unshaded.
            return NO_TILE;
        }
        // Every dark tile looks the same, so the PNG is encoded once and its bytes are reused for
        // all tiles.
        if (shade == null) {
            Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            // Black at alpha 0x66, about 40% opaque, so the map still shows through.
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
     * time come from PrayerCalcParams.sunPosition at now's Julian date; the sun stands overhead
     * where the apparent solar time is noon.
     */
    private double sunAltitudeSine(double lat, double lng) {
        // Julian date from epoch milliseconds: the Unix epoch is JD 2440587.5 and a day is
        // 86400000 ms.
        double[] sun = PrayerCalcParams.sunPosition(nowMillis / 86400000.0 + 2440587.5);
        double declination = Math.toRadians(sun[0]);
        double equation = sun[1];
        double utcHours = (nowMillis % 86400000L) / 3600000.0;
        // The sun moves 15 degrees west per hour. At 12:00 UTC with a zero equation it stands over
        // longitude 0; at 13:00 it stands over -15.
        double subsolarLng = -15.0 * (utcHours - 12.0 + equation);
        double hourAngle = Math.toRadians(lng - subsolarLng);
        double latRad = Math.toRadians(lat);
        // Positive above the horizon and negative below, so getTile needs only its sign.
        return Math.sin(latRad) * Math.sin(declination) + Math.cos(latRad) * Math.cos(declination) * Math.cos(hourAngle);
    }
}
