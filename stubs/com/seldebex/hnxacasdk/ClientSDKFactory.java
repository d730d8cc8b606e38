/* Stand-in for the closed XinAn CA client SDK (com.seldebex.hnxacasdk): makes the client object for one
   user (or device) id. The SDK is a Kotlin object, so Java reaches it through INSTANCE. */
package com.seldebex.hnxacasdk;

import android.content.Context;

import com.seldebex.hnxacasdk.enums.SoftKeySuppliers;

public final class ClientSDKFactory {

    public static final ClientSDKFactory INSTANCE = new ClientSDKFactory();

    private ClientSDKFactory() {
    }

    public ClientSDKBase createClientSDKInstance(Context context, String appKey, String userId,
                                                 SoftKeySuppliers supplier) {
        return new ClientSDKBase(context, appKey, userId, supplier);
    }
}
