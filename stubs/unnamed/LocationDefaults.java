// Stand-in for Google Play services' fused location provider: the settings a client is built with
// (GoogleApi.Settings).
package unnamed;

public interface LocationDefaults {

    LocationDefaults SETTINGS = ApiSettings.DEFAULT;
}
