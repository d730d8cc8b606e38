/* Stand-in for the authlibrary real-name verification SDK (com.example.authlibrary, Yitu face check), a closed SDK not served by any registry: only the members the app calls. */
package com.example.authlibrary.utils;

/** Receives the face check result as JSON text (see YituSdkHelper). */
public interface AuthCallback {
    void onResult(String resultData);
}
