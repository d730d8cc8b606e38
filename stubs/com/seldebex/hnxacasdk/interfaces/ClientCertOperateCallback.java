/* Stand-in for the closed XinAn CA client SDK (com.seldebex.hnxacasdk): answer of a certificate operation. */
package com.seldebex.hnxacasdk.interfaces;

public interface ClientCertOperateCallback {
    /**
     * @param interfaceId   name of the operation
     * @param transactionId the id the operation was asked for
     * @param resultCode    "0" on success, otherwise the error code
     * @param resultDesc    description of the result
     * @param resultData    the operation's data (the Base64 certificate for getCertNoPage); the
     *                      description again on failure
     */
    void resultCallback(String interfaceId, String transactionId, String resultCode, String resultDesc,
                        String resultData);
}
