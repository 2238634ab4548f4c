// Stand-in for the Google Maps renderer that Google Play services hosts: a Binder that answers the
// maps client's transactions (IGoogleMapDelegate and the delegates it hands out) on a plain model
// and draws nothing. It also offers the gestures a user makes on a map, for tests and examples.
package unnamed;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.SparseArray;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.Tile;

import java.util.ArrayList;
import java.util.List;

/**
 * GoogleMap's transactions land in onTransact and change the public model fields that tests read.
 * Listener binders are kept by the map code they were registered under; the gesture methods,
 * setCamera and the posted map-loaded notice call them back through notifyListener. Unlike the
 * renderer Google Play services hosts, it keeps no view, and it answers any code it does not
 * handle with false.
 */
public final class MapRenderer extends Binder {
    private static final String CAMERA_UPDATE_FACTORY = "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate";
    private static final String POLYLINE = "com.google.android.gms.maps.model.internal.IPolylineDelegate";

    // The map codes the app registers its listeners with.
    private static final int ON_MAP_CLICK = 28;
    private static final int ON_MAP_LONG_CLICK = 29;
    private static final int ON_MARKER_CLICK = 30;
    private static final int ON_MARKER_DRAG = 31;
    private static final int ON_MAP_LOADED = 42;
    private static final int ON_CAMERA_MOVE = 97;

    private static final float MIN_ZOOM = 2.0F;
    private static final float MAX_ZOOM = 21.0F;

    public CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0F, 0.0F);
    public float minZoom = MIN_ZOOM;
    public float maxZoom = MAX_ZOOM;
    /** 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    public int mapType = 1;
    public final UiSettingsModel uiSettings = new UiSettingsModel();
    public final List<MarkerModel> markers = new ArrayList<>();
    public final List<PolylineModel> polylines = new ArrayList<>();
    public final List<TileOverlayModel> tileOverlays = new ArrayList<>();
    private final SparseArray<IBinder> listeners = new SparseArray<>();

    /** What the maps SDK's initializer does: it makes the factories the client reaches statically. */
    public static void initialize() {
        if (CompatUtils.cameraUpdateFactory == null) {
            CompatUtils.cameraUpdateFactory = new RemoteProxy(new Factory(CAMERA_UPDATE_FACTORY), CAMERA_UPDATE_FACTORY);
            BitmapDescriptorFactoryHolder.delegate = new BitmapDescriptorFactoryProxy(new Factory(BitmapDescriptorFactoryProxy.DESCRIPTOR));
        }
    }

    // Gestures

    public void tap(LatLng point) {
        // Only the map-click listener hears a tap, even when the point is on a marker; the hosted
        // map would offer a tap on a marker to the marker-click listener first.
        notifyListener(ON_MAP_CLICK, 1, point, null);
    }

    public void longPress(LatLng point) {
        notifyListener(ON_MAP_LONG_CLICK, 1, point, null);
    }

    /** Drag start (1), drag (2) and drag end (3), as the marker-drag listener numbers them. */
    public void dragMarker(MarkerModel marker, LatLng to) {
        if (!marker.options.draggable) {
            return;
        }
        notifyListener(ON_MARKER_DRAG, 1, null, marker);
        marker.options.position = to;
        notifyListener(ON_MARKER_DRAG, 2, null, marker);
        notifyListener(ON_MARKER_DRAG, 3, null, marker);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(GoogleMapProxy.DESCRIPTOR);
        switch (code) {
            case 1: // getCameraPosition
                reply.writeNoException();
                ParcelHelper.writeParcelable(reply, camera);
                return true;
            case 4: // moveCamera
            case 5: // animateCamera, which lands at once here
                setCamera(((CameraMove) ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(data.readStrongBinder()))).apply(camera));
                break;
            case 9: { // addPolyline
                PolylineModel polyline = new PolylineModel(ParcelHelper.readParcelable(data, PolylineOptions.CREATOR));
                polylines.add(polyline);
                reply.writeNoException();
                reply.writeStrongBinder(polyline);
                return true;
            }
            case 11: { // addMarker
                MarkerModel marker = new MarkerModel(ParcelHelper.readParcelable(data, MarkerOptions.CREATOR));
                markers.add(marker);
                reply.writeNoException();
                reply.writeStrongBinder(marker);
                return true;
            }
            case 13: { // addTileOverlay
                TileOverlayModel overlay = new TileOverlayModel(ParcelHelper.readParcelable(data, TileOverlayOptions.CREATOR));
                tileOverlays.add(overlay);
                reply.writeNoException();
                reply.writeStrongBinder(overlay);
                return true;
            }
            case 16: // setMapType
                mapType = data.readInt();
                break;
            case 22: // setMyLocationEnabled
                // The call is accepted and dropped. The hosted map would draw the my-location
                // layer and throw SecurityException without a location permission; here nothing is
                // drawn or checked.
                break;
            case 25: // getUiSettings
                reply.writeNoException();
                reply.writeStrongBinder(uiSettings);
                return true;
            case ON_MAP_CLICK:
            case ON_MAP_LONG_CLICK:
            case ON_MARKER_CLICK:
            case ON_MARKER_DRAG:
            case 37: // setOnMyLocationButtonClickListener
            case ON_CAMERA_MOVE:
                listeners.put(code, data.readStrongBinder());
                break;
            case ON_MAP_LOADED:
                listeners.put(code, data.readStrongBinder());
                // The map counts as loaded once the app's current work on the main thread is done.
                new Handler(Looper.getMainLooper()).post(() -> notifyListener(ON_MAP_LOADED, 1, null, null));
                break;
            case 92: // setMinZoomPreference
                minZoom = data.readFloat();
                setCamera(camera);
                break;
            case 93: // setMaxZoomPreference
                maxZoom = data.readFloat();
                setCamera(camera);
                break;
            case 94: // resetMinMaxZoomPreference
                minZoom = MIN_ZOOM;
                maxZoom = MAX_ZOOM;
                break;
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        notifyListener(ON_CAMERA_MOVE, 1, null, null);
    }

    /** Calls the listener the app registered with that map code, if any, passing a point or a marker. */
    private void notifyListener(int registeredWith, int code, Parcelable point, IBinder marker) {
        IBinder listener = listeners.get(registeredWith);
        if (listener == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(listener.getInterfaceDescriptor());
            if (marker != null) {
                data.writeStrongBinder(marker);
            } else if (point != null) {
                ParcelHelper.writeParcelable(data, point);
            }
            listener.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** A camera update: a whole position, or a zoom with an optional new target. */
    private static final class CameraMove {
        final CameraPosition position;
        final LatLng target;
        final float zoom;

        CameraMove(CameraPosition position, LatLng target, float zoom) {
            this.position = position;
            this.target = target;
            this.zoom = zoom;
        }

        CameraPosition apply(CameraPosition current) {
            if (position != null) {
                return position;
            }
            return new CameraPosition(target != null ? target : current.target, zoom, current.tilt, current.bearing);
        }
    }

    /** ICameraUpdateFactoryDelegate or IBitmapDescriptorFactoryDelegate, by descriptor. */
    private static final class Factory extends Binder {
        private final String descriptor;

        Factory(String descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(descriptor);
            Object made;
            switch (code) {
                case 4: // zoomTo
                    made = new CameraMove(null, null, data.readFloat());
                    break;
                case 6: // fromBitmap
                    made = ParcelHelper.readParcelable(data, Bitmap.CREATOR);
                    break;
                case 7: // newCameraPosition
                    made = new CameraMove(ParcelHelper.readParcelable(data, CameraPosition.CREATOR), null, 0.0F);
                    break;
                case 9: // newLatLngZoom
                    LatLng target = ParcelHelper.readParcelable(data, LatLng.CREATOR);
                    made = new CameraMove(null, target, data.readFloat());
                    break;
                default:
                    return false;
            }
            reply.writeNoException();
            reply.writeStrongBinder(ObjectWrapper.wrap(made).asBinder());
            return true;
        }
    }

    public final class UiSettingsModel extends Binder {
        public boolean zoomControlsEnabled = true;
        public boolean compassEnabled = true;
        public boolean myLocationButtonEnabled = true;
        public boolean mapToolbarEnabled = true;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(UiSettingsProxy.DESCRIPTOR);
            boolean enabled = data.readInt() != 0;
            switch (code) {
                case 1:
                    zoomControlsEnabled = enabled;
                    break;
                case 2:
                    compassEnabled = enabled;
                    break;
                case 3:
                    myLocationButtonEnabled = enabled;
                    break;
                // Read and dropped, unlike the hosted map, where false turns off the rotate
                // gesture.
                case 7: // setRotateGesturesEnabled
                    break;
                case 18:
                    mapToolbarEnabled = enabled;
                    break;
                default:
                    return false;
            }
            reply.writeNoException();
            return true;
        }
    }

    public final class MarkerModel extends Binder {
        /** Position, rotation, icon, anchor, draggable, z-index and flat, as they stand now. */
        public final MarkerOptions options;
        public String title;

        MarkerModel(MarkerOptions options) {
            this.options = options;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(MarkerProxy.DESCRIPTOR);
            switch (code) {
                case 3: // setPosition
                    options.position = ParcelHelper.readParcelable(data, LatLng.CREATOR);
                    break;
                case 4: // getPosition
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, options.position);
                    return true;
                case 5: // setTitle
                    title = data.readString();
                    break;
                case 9: // setDraggable
                    options.draggable = data.readInt() != 0;
                    break;
                // No info window is ever drawn here, while the hosted renderer shows one with the
                // marker's title.
                case 11: // showInfoWindow
                case 12: // hideInfoWindow
                    break;
                case 18: // setIcon
                    options.icon = new BitmapDescriptor(IObjectWrapper.Stub.asInterface(data.readStrongBinder()), 0);
                    break;
                case 19: // setAnchor
                    options.anchorU = data.readFloat();
                    options.anchorV = data.readFloat();
                    break;
                case 20: // setFlat
                    options.flat = data.readInt() != 0;
                    break;
                case 22: // setRotation
                    options.rotation = data.readFloat();
                    break;
                case 23: // getRotation
                    reply.writeNoException();
                    reply.writeFloat(options.rotation);
                    return true;
                case 27: // setZIndex
                    options.zIndex = data.readFloat();
                    break;
                default:
                    return false;
            }
            reply.writeNoException();
            return true;
        }
    }

    public final class PolylineModel extends Binder {
        public final PolylineOptions options;
        public List<LatLng> points = new ArrayList<>();

        PolylineModel(PolylineOptions options) {
            this.options = options;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(POLYLINE);
            switch (code) {
                case 1: // remove
                    polylines.remove(this);
                    break;
                case 3: // setPoints
                    points = data.createTypedArrayList(LatLng.CREATOR);
                    break;
                default:
                    return false;
            }
            reply.writeNoException();
            return true;
        }
    }

    public final class TileOverlayModel extends Binder {
        public final TileOverlayOptions options;

        TileOverlayModel(TileOverlayOptions options) {
            this.options = options;
        }

        /** Asks the app's tile provider, as the map does for each tile it shows. */
        public Tile getTile(int x, int y, int zoom) {
            RemoteProxy provider = (RemoteProxy) options.tileProviderDelegate;
            Parcel data = provider.obtainParcel();
            data.writeInt(x);
            data.writeInt(y);
            data.writeInt(zoom);
            Parcel reply = provider.call(data, 1);
            Tile tile = ParcelHelper.readParcelable(reply, Tile.CREATOR);
            reply.recycle();
            return tile;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(TileOverlayProxy.DESCRIPTOR);
            if (code != 1) {
                return false;
            }
            // remove
            tileOverlays.remove(this);
            reply.writeNoException();
            return true;
        }
    }
}
