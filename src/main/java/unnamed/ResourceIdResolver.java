/*
 * Looks up Android resource ids by name, with a second form that takes an extra boolean flag.
 */
package unnamed;

import android.content.Context;

public interface ResourceIdResolver {
    public int getResourceId(final Context context, final String resourceName);

    public int getResourceIdOrDefault(final Context context, final String resourceName, final boolean useDefault);
}
