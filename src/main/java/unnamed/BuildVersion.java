/*
 * Reads the platform SDK level once, when the class loads, through reflection; catching every
 * Throwable lets the class load even where the Android build class is absent.
 */
package unnamed;

public abstract class BuildVersion {

    /** Build.VERSION.SDK_INT read by reflection; null when unavailable or not positive. */
    public static final Integer SDK_INT;

    static {

        Integer SDK_INT_;
        try {
            Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (obj instanceof Integer) {
                SDK_INT_ = (Integer) obj;
            } else {
                SDK_INT_ = null;
            }
        } catch (Throwable t) {
            SDK_INT_ = null;
        }

        // Zero and negative readings also become null, so callers need only a null check: 0 gives
        // null, 33 stays 33.
        SDK_INT = (SDK_INT_ != null && SDK_INT_ > 0) ? SDK_INT_ : null;
    }
}
