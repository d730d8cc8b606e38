/* Stand-in for the closed XinAn CA client SDK (com.seldebex.hnxacasdk): answer of a signing. */
package com.seldebex.hnxacasdk.interfaces;

public interface ClientCertSignCallback {
    /**
     * @param interfaceId   name of the operation
     * @param transactionId the id given with the signing request (its time or business id)
     * @param resultCode    "0" on success, otherwise the error code
     * @param resultDesc    description of the result
     * @param cert          Base64 certificate of the signing key ("" on failure)
     * @param signData      Base64 signature ("" on failure)
     * @param originalData  Base64 of the bytes that were signed ("" on failure)
     */
    void resultCallback(String interfaceId, String transactionId, String resultCode, String resultDesc,
                        String cert, String signData, String originalData);
}
