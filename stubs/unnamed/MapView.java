// Stand-in for Google Play services' MapView: the view with id map in activity_main_map. It draws
// nothing; it hands out the map object, backed by a MapRenderer.
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike Play services, needs no forwarded lifecycle calls.
 */
public final class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleMap getMap() {
        if (map == null) {
            MapRenderer.initialize();
            map = new GoogleMap(new GoogleMapProxy(new MapRenderer()));
        }
        return map;
    }
}
