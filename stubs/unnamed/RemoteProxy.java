// Stand-in for the Google Maps client of Google Play services: the base of its binder proxies,
// which write the delegate's interface token and run transactions on the renderer's binder.
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    // kind is not used.
    public RemoteProxy(IBinder remote, String descriptor, int kind) {
        this(remote, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends data (and recycles it); the caller reads and recycles the reply. */
    public final Parcel transact(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /** transact for the client classes, whose methods throw RuntimeRemoteException instead. */
    public final Parcel call(Parcel data, int code) {
        try {
            return transact(data, code);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void transactVoid(Parcel data, int code) throws RemoteException {
        transact(data, code).recycle();
    }
}
