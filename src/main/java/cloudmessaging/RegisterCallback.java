package cloudmessaging;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;
import gmsapi.CallbackData;
import com.google.android.gms.common.api.ResolvableApiException;

import java.util.Objects;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Binder callback that completes the pending task with the token on success or
 * with an exception built from the returned status on failure.
 */
public final class RegisterCallback extends Binder implements IInterface {

    public final TaskCompletionSource resultSource;

    /**
     * The API instance must be non-null but is not kept; only the result source is stored.
     */
    public RegisterCallback(CloudMessagingApi cloudMessagingApi, TaskCompletionSource resultSource) {
        this.resultSource = resultSource;
        Objects.requireNonNull(cloudMessagingApi);
        // Registers this object under the callback descriptor, so a same-process
        // queryLocalInterface returns it without a proxy.
        attachInterface(this, "com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String token;
        CallbackData callbackData;
        // Codes up to LAST_CALL_TRANSACTION are calls and must carry the descriptor. Higher codes
        // go to Binder first.
        if (code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        if (code == IBinder.FIRST_CALL_TRANSACTION) {
            int ignored = ParcelUtils.initMarker;
            // Read order must match the sender: flagged Status, token string, flagged
            // CallbackData.
            Status status = data.readInt() == 0 ? null : Status.CREATOR.createFromParcel(data);
            token = data.readString();
            callbackData = data.readInt() != 0 ? CallbackData.CREATOR.createFromParcel(data) : null;
            // Leftover bytes mean the layout differs from what was written, so the call is
            // rejected.
            int dataAvail = data.dataAvail();
            if (dataAvail > 0) {
                throw new BadParcelableException("Parcel data not fully consumed, unread size: " + dataAvail);
            }
            int statusCode = status.getStatusCode();
            // Zero and negative codes count as success and complete the task with the token as
            // read, null included.
            if (statusCode <= 0) {
                this.resultSource.setResult(token);
                return true;
            }
            // A status with a resolution becomes a ResolvableApiException so the caller can act on it.
            this.resultSource.setException(status.getResolution() != null ? new ResolvableApiException(status) : new ApiException(status));
            return true;
        } else {
            return false;
        }
    }
}
