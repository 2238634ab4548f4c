package unnamed;

import android.os.IBinder;

/**
 * Binder proxy that adds no members beyond BinderProxyBase and ServiceInterface.
 */
public final class BinderSessionProxyImpl extends BinderProxyBase implements ServiceInterface
{

    public BinderSessionProxyImpl(IBinder service, String descriptor, int version)
    {
        super(service, descriptor, version);
    }
}
