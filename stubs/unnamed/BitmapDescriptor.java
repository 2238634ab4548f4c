// Stand-in for the Google Maps client of Google Play services: a marker image the renderer made
// from a bitmap (BitmapDescriptor).
package unnamed;

public final class BitmapDescriptor {
    public final IObjectWrapper wrapper;

    // kind is the number R8 gave this class among the merged ones; this class has one kind.
    public BitmapDescriptor(IObjectWrapper wrapper, int kind) {
        this.wrapper = wrapper;
    }
}
