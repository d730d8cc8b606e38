/* Stand-in for the Tencent identity SDK (com.tencent.authsdk), a closed SDK not served by any registry: only the members the app calls. */
package com.tencent.authsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.authsdk.callback.IdentityCallback;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Entry point of the face/identity verification service. The stand-in has no camera page and no
 * service: it answers at once (on the activity's UI thread) with a result made from the request.
 * A request that names the service, the app, the package, a signature and a scene gets status
 * true and the token SHA-256(appId + ":" + sceneID + ":" + signature) in hex; a request missing
 * any of them gets status false and no token.
 */
public final class AuthSDKApi {
    private static final String EXTRA_TOKEN = "extra_token";
    private static final String EXTRA_IDENTITY_STATUS = "extra_identity_status";

    private AuthSDKApi() {
    }

    public static void startMainPage(Activity activity, AuthConfig config, final IdentityCallback callback) {
        if (callback == null) {
            return;
        }
        final Intent result = new Intent();
        boolean complete = activity != null && config != null && !TextUtils.isEmpty(config.baseUrl)
                && !TextUtils.isEmpty(config.appId) && !TextUtils.isEmpty(config.packageName)
                && !TextUtils.isEmpty(config.signature) && !TextUtils.isEmpty(config.sceneId);
        result.putExtra(EXTRA_IDENTITY_STATUS, complete);
        if (complete) {
            result.putExtra(EXTRA_TOKEN, token(config.appId + ":" + config.sceneId + ":" + config.signature));
        }
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                callback.onIdentityResult(result);
            }
        };
        if (activity != null) {
            activity.runOnUiThread(answer);
        } else {
            answer.run();
        }
    }

    private static String token(String request) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(request.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
