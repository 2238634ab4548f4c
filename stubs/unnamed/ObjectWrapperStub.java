// Stand-in for Google Play services' ObjectWrapper (IObjectWrapper.Stub): the binder that carries
// an object between the maps renderer and the client in this process.
package unnamed;

import android.os.Binder;
import android.os.IBinder;

public final class ObjectWrapperStub extends Binder implements IObjectWrapper {
    static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    public final Object wrapped;

    public ObjectWrapperStub(Object wrapped) {
        this.wrapped = wrapped;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public static IObjectWrapper asInterface(IBinder binder) {
        return binder == null ? null : (IObjectWrapper) binder.queryLocalInterface(DESCRIPTOR);
    }

    public static Object unwrap(IBinder binder) {
        ObjectWrapperStub wrapper = (ObjectWrapperStub) asInterface(binder);
        return wrapper == null ? null : wrapper.wrapped;
    }
}
