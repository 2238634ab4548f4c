package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * The great circle from a point to the Kaaba (21.42251, 39.826212), for MainMap's Qibla path and
 * heading.
 */
public final class GreatCircle {
    public final LatLng from;

    // kind is not used.
    public GreatCircle(int kind, LatLng from) {
        this.from = from;
    }

    /**
     * The point at fraction f of the way (0 = from, 1 = the Kaaba), by spherical linear
     * interpolation between the two points' unit vectors.
     */
    public final LatLng interpolate(double f) {
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double lat2 = Math.toRadians(21.42251);
        double lng2 = Math.toRadians(39.826212);
        double x1 = Math.cos(lat1) * Math.cos(lng1);
        double y1 = Math.cos(lat1) * Math.sin(lng1);
        double z1 = Math.sin(lat1);
        double x2 = Math.cos(lat2) * Math.cos(lng2);
        double y2 = Math.cos(lat2) * Math.sin(lng2);
        double z2 = Math.sin(lat2);
        // The angle between the points, from the lengths of their cross and dot products.
        double cx = y1 * z2 - z1 * y2;
        double cy = z1 * x2 - x1 * z2;
        double cz = x1 * y2 - y1 * x2;
        // atan2 of the cross and dot lengths stays accurate for very small and near-180 degree
        // angles, where acos of the dot alone loses precision.
        double angle = Math.atan2(Math.sqrt(cx * cx + cy * cy + cz * cz), x1 * x2 + y1 * y2 + z1 * z2);
        // For the same point sin(angle) is 0, and the weights below would divide by it.
        if (angle == 0.0) {
            return from;
        }
        // With f = 0, a = 1 and b = 0, giving the start. With f = 0.5, each end is weighted by
        // sin(angle/2)/sin(angle).
        double a = Math.sin((1.0 - f) * angle) / Math.sin(angle);
        double b = Math.sin(f * angle) / Math.sin(angle);
        double x = a * x1 + b * x2;
        double y = a * y1 + b * y2;
        double z = a * z1 + b * z2;
        // atan2 keeps latitude in -90..90 and longitude in -180..180 without normalising the
        // vector.
        return new LatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x)));
    }
}
