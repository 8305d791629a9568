/*
 * A factory that the client API framework calls to create a CloudMessagingClient bound to the
 * given context, looper, client settings and connection callbacks.
 */
package clientbuilders;

import android.content.Context;
import android.os.Looper;

import cloudmessaging.CloudMessagingClient;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Builds the client of an API; kind 2 builds the CloudMessagingClient.
 */
public final class ClientBuilder extends Api.AbstractClientBuilder {
    public final int kind;

    public ClientBuilder(int kind) {
        this.kind = kind;
    }

    // The service id is left at 0: the client names its service by descriptor and action.
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        // options is not passed on, so every client built here is configured only by
        // clientSettings and the two callbacks.
        return new CloudMessagingClient(context, looper, 0, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
