// Stand-in for Google Play services' fused location provider: the same client as LocationClient,
// under the name MainMap uses.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationClient extends LocationClient {

    public FusedLocationClient(Activity activity, Context context, String api, NoOptions options, ApiSettings settings) {
        super(activity, context, api, options, settings);
    }

    public Task<Location> doRead(int method, ApiCallBuilder call) {
        return execute(method, call);
    }
}
