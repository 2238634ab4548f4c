/*
 * Binder proxy subclass that passes its service, descriptor and version unchanged to RemoteProxy.
 */
package unnamed;

import android.os.IBinder;

public final class BinderSessionProxy extends RemoteProxy
{

    public BinderSessionProxy(IBinder service, String descriptor, int version)
    {
        super(service, descriptor, version);
    }
}
