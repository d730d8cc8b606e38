/* Stand-in for the authlibrary real-name verification SDK (com.example.authlibrary, Yitu face check), a closed SDK not served by any registry: only the members the app calls. */
package com.example.authlibrary.utils;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Starts the face check. The stand-in has no camera page and no service: it answers at once, on
 * the activity's UI thread, with a result made from the request:
 * {"State":1,"Message":...,"Content":"{\"TID\":...,\"LZZT\":...}"} where Content is JSON text,
 * TID is the first 32 hex digits of SHA-256(token + ":" + cerNo), and LZZT is 1 when the name
 * is given and cerNo is a well-formed 18-character resident ID (its check digit matches), 0
 * otherwise. No face is compared, so there is no Value/Similarity. A request without a token, a
 * name or an ID number gets {"State":0,"Message":...}.
 */
public final class YituSdkHelper {
    private YituSdkHelper() {
    }

    public static void startYituSdk(Activity activity, String token, String name, String cerNo, String phone,
                                    final AuthCallback callback) {
        if (callback == null) {
            return;
        }
        final String result = answer(token, name, cerNo);
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        };
        if (activity != null) {
            activity.runOnUiThread(deliver);
        } else {
            deliver.run();
        }
    }

    private static String answer(String token, String name, String cerNo) {
        try {
            JSONObject result = new JSONObject();
            if (TextUtils.isEmpty(token)) {
                return result.put("State", 0).put("Message", "认证token为空").toString();
            }
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cerNo)) {
                return result.put("State", 0).put("Message", "姓名或证件号码为空").toString();
            }
            boolean valid = isResidentId(cerNo.trim());
            JSONObject content = new JSONObject();
            content.put("TID", sha256Hex(token + ":" + cerNo).substring(0, 32));
            content.put("LZZT", valid ? 1 : 0);
            return result.put("State", 1).put("Message", valid ? "认证完成" : "证件号码格式不正确")
                    .put("Content", content.toString()).toString();
        } catch (JSONException e) {
            return "{\"State\":0,\"Message\":\"认证失败\"}";
        }
    }

    /** 18 characters: 17 digits and a check character (GB 11643 weights, mod 11). */
    private static boolean isResidentId(String id) {
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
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
