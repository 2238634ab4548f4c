// Stand-in for Google Play services' fused location provider: the options a client is built with
// (Api.ApiOptions).
package unnamed;

public interface LocationCallbacks {

    LocationCallbacks DEFAULT = NoOptions.INSTANCE;
}
