/*
 * Builds the static Api descriptor for the cloud messaging client and offers a register call that
 * runs once the client is connected. The call lambda takes the service proxy from the bound
 * CloudMessagingClient. It hands the proxy the request bundle plus a RegisterCallback wrapping the
 * task's completion source, so that binder callback completes the returned Task, not this class.
 */
package cloudmessaging;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.Api;

import clientbuilders.ClientBuilder;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CloudMessagingApi extends GoogleApi {
    public static final Api API;

    static {
        Api.ClientKey clientKey = new Api.ClientKey();
        ClientBuilder clientBuilder = new ClientBuilder(2);
        API = new Api("CloudMessaging.API", clientBuilder, clientKey);
    }

    public CloudMessagingApi(Context context, Api api, Api.ApiOptions.NoOptions options, GoogleApi.Settings settings) {
        super(context, api, options, settings);
    }

    /**
     * Sends request to the service with a RegisterCallback; the task completes with the token, or
     * fails with the service's status.
     */
    public final Task register(Bundle request) {
        return doRead(TaskApiCall.builder().run((client, source) -> ((CloudMessagingServiceProxy) ((CloudMessagingClient) client).getService()).register(request, new RegisterCallback(this, (TaskCompletionSource) source))).build());
    }
}
