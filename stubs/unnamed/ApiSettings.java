// Stand-in for Google Play services' fused location provider: the default client settings
// (GoogleApi.Settings.DEFAULT_SETTINGS).
package unnamed;

public final class ApiSettings implements LocationDefaults {

    public static final ApiSettings DEFAULT = new ApiSettings();

    private ApiSettings() {
    }
}
