/*
 * A client-side binder proxy that wraps the remote IBinder and marshals each call into a Parcel
 * for transact. register is the only call offered, and it is sent as the first transaction code.
 */
package cloudmessaging;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The cloud messaging service on the other side of a binder.
 */
public final class CloudMessagingServiceProxy implements IInterface {
    public final IBinder remote;

    public CloudMessagingServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * The first call, one-way: the request, then the callback that the service answers on.
     */
    public final void register(Bundle request, RegisterCallback callback) throws RemoteException {
        // The parcel comes from the shared pool, and the finally block returns it even when
        // transact throws.
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
            // The 1 marks a non-null Parcelable ahead of its fields, following the usual AIDL
            // layout the service reads.
            data.writeInt(1);
            request.writeToParcel(data, 0);
            data.writeStrongBinder(callback);
            // With FLAG_ONEWAY, transact returns without waiting, so no reply parcel is passed and
            // answers arrive only through the callback binder.
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
