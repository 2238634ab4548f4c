package unnamed;

import android.os.IBinder;

/**
 * Binder proxy that adds no members beyond RemoteProxy.
 */
public final class BinderSessionProxyImpl extends RemoteProxy
{

    public BinderSessionProxyImpl(IBinder service, String descriptor, int version)
    {
        super(service, descriptor, version);
    }
}
