// Stand-in for com.zhy:okhttputils (OkHttpUtils): holds the shared OkHttpClient and starts form POSTs.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client;

    /** Every request made after this call goes through the given client. */
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
