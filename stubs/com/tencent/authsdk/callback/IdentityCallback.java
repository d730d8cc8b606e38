/* Stand-in for the Tencent identity SDK (com.tencent.authsdk), a closed SDK not served by any registry: only the members the app calls. */
package com.tencent.authsdk.callback;

import android.content.Intent;

/** Receives the verification result: extras "extra_token" (String) and "extra_identity_status" (boolean). */
public interface IdentityCallback {
    void onIdentityResult(Intent data);
}
