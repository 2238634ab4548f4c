// Stand-in for Google Play services' fused location provider: a last-location request. The
// stand-in answers every request with the newest known fix, so it carries nothing.
package unnamed;

public final class LastLocationRequest {

    public LastLocationRequest(int flags) {
    }
}
