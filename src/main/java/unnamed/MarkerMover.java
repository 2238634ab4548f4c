package unnamed;

import com.evvara.skyprayers.MainMap;
import com.evvara.skyprayers.R;
import com.google.android.gms.maps.model.LatLng;

/**
 * MainMap's map listeners (CallbackStub kinds 2, 5 and 6): a drag, tap or long press moves the
 * location marker, which is what the title's "done" and finish() then return.
 */
public final class MarkerMover {
    /**
     * Holds only static methods.
     */
    private MarkerMover() {
    }

    /** A moved marker is no longer where the compass aims from. */
    public static void onMarkerDragStart(MainMap activity) {
        // Checked so that updateCompass runs only on the change, not on every drag.
        if (activity.compassMode) {
            activity.compassMode = false;
            activity.updateCompass();
        }
    }

    public static void onMarkerDragEnd(MainMap activity) {
        // The drag has already moved the marker; moveTo redraws the Qibla path and heading from
        // its new position.
        moveTo(activity, activity.locationMarker.getPosition());
    }

    /** The location marker now stands at position (a map click or long click): the Qibla path and heading follow it. */
    public static void moveTo(MainMap activity, LatLng position) {
        activity.locationMarker.setPosition(position);
        activity.drawQiblaLine(position);
        activity.updateQiblaMarker(position);
        activity.setStatusText(R.string.done);
    }
}
