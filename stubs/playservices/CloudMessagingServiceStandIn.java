package playservices;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import gmsapi.CallbackData;

import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for Play services' cloud messaging service, which is not in the host: a service binder
 * that reads a register request (the first call) and answers its callback with status, token and the
 * request as CallbackData. The token is made from the request; a status other than success, set
 * by the caller, is sent without a token.
 */
public final class CloudMessagingServiceStandIn extends Binder {
    public Status status = Status.RESULT_SUCCESS;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IBinder.FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
        Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
        IBinder callback = data.readStrongBinder();
        StringBuilder entries = new StringBuilder();
        for (String key : new TreeSet<>(request.keySet())) {
            entries.append(key).append('=').append(request.get(key)).append(';');
        }
        Parcel answer = Parcel.obtain();
        try {
            answer.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
            answer.writeInt(1);
            status.writeToParcel(answer, 0);
            answer.writeString(status.isSuccess() ? UUID.nameUUIDFromBytes(entries.toString().getBytes()).toString() : null);
            answer.writeInt(1);
            new CallbackData(request).writeToParcel(answer, 0);
            callback.transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, IBinder.FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        return true;
    }
}
