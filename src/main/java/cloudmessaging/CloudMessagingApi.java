package cloudmessaging;

import android.content.Context;

import apidescriptor.ApiDescriptor;

import clientbuilders.ClientBuilder;

import gmsapi.ApiClient;
import gmsapi.ApiClientKey;
import gmsapi.ApiOptions;
import gmsapi.ApiSettings;

public final class CloudMessagingApi extends ApiClient {
    /**
     * Built once at class load. Every client of this API shares this name, builder and key.
     */
    public static final ApiDescriptor API;

    static {
        ApiClientKey clientKey = new ApiClientKey();
        ClientBuilder clientBuilder = new ClientBuilder(2);
        API = new ApiDescriptor("CloudMessaging.API", clientBuilder, clientKey);
    }

    public CloudMessagingApi(Context context, ApiDescriptor apiDescriptor, ApiOptions apiOptions, ApiSettings apiSettings) {
        super(context, apiDescriptor, apiOptions, apiSettings);
    }
}
