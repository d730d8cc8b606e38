/* Stand-in for the jungle real-name verification library (com.jungle.authlibrary), a closed SDK not served by any registry: only the members the app calls. */
package com.jungle.authlibrary;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name (face) verification. The stand-in has no camera page and no service: it answers at
 * once, on the activity's UI thread, with a result made from the request:
 * {"State":0,"Msg":...,"Content":"{\"LZZT\":...,\"name\":...,\"ID\":...,\"Mobile\":...}"}
 * where Content is JSON text, LZZT is "1" when the name is given and the ID number is a
 * well-formed 18-character resident ID (its check digit matches) and "2" otherwise, and name, ID
 * and Mobile repeat the request. No ID card pictures are taken, so there is no frontpic/backpic.
 * A request without a name or an ID number gets {"State":1,"Msg":...} and no Content.
 */
public final class AuthNewResult {
    private static AuthNewResult instance;

    private AuthNewResult() {
    }

    public static synchronized AuthNewResult getInstance() {
        if (instance == null) {
            instance = new AuthNewResult();
        }
        return instance;
    }

    public void startAuth(Activity activity, String cerNo, String name, String phone, String password,
                          final AuthResultCallback callback) {
        if (callback == null) {
            return;
        }
        final String result = answer(cerNo, name, phone);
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

    private static String answer(String cerNo, String name, String phone) {
        try {
            JSONObject result = new JSONObject();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cerNo)) {
                return result.put("State", 1).put("Msg", "姓名或证件号码为空").toString();
            }
            boolean valid = isResidentId(cerNo.trim());
            JSONObject content = new JSONObject();
            content.put("LZZT", valid ? "1" : "2");
            content.put("name", name);
            content.put("ID", cerNo);
            content.put("Mobile", phone == null ? "" : phone);
            return result.put("State", 0).put("Msg", valid ? "认证完成" : "证件号码格式不正确")
                    .put("Content", content.toString()).toString();
        } catch (JSONException e) {
            return "{\"State\":1,\"Msg\":\"认证失败\"}";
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
        char check = "10X98765432".charAt(sum % 11);
        return Character.toUpperCase(id.charAt(17)) == check;
    }
}
