/* Stand-in for the okhttputils copy bundled in the CCIT mobile-shield SDK (com.ccit.www.mobileshieldsdk.okutils), a closed SDK: only the members the app calls. */
package com.ccit.www.mobileshieldsdk.okutils.okhttputils;

import com.ccit.www.mobileshieldsdk.okutils.okhttp3.OkHttpClient;
import com.ccit.www.mobileshieldsdk.okutils.okhttputils.builder.PostFormBuilder;

/** Entry point: form POSTs on the client given to initClient (a default okhttp3 client before). */
public class OkHttpUtils {
    private static volatile okhttp3.OkHttpClient client;

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient == null ? null : okHttpClient.delegate();
    }

    /** The client calls run on. */
    public static synchronized okhttp3.OkHttpClient client() {
        if (client == null) {
            client = new okhttp3.OkHttpClient();
        }
        return client;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
