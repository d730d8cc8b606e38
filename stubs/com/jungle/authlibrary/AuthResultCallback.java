/* Stand-in for the jungle real-name verification library (com.jungle.authlibrary), a closed SDK not served by any registry: only the members the app calls. */
package com.jungle.authlibrary;

/** Receives the verification result as JSON text (see AuthNewResult). */
public interface AuthResultCallback {
    void onResult(String result);
}
