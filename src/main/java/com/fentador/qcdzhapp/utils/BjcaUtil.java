/*
 * Posts an msspID to the URL that AppUtils maps to "sbxx" and reads the reply string from the
 * returned message's "value" key.
 */
package com.fentador.qcdzhapp.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class BjcaUtil {

    public static void checkUseful(Context context,String msspID){
        String url = AppUtils.getInstance().getUrl("sbxx");
        HashMap<String, String> params = new HashMap<>(1);
        params.put("msspID", msspID);
        // This Handler binds to the calling thread's Looper, so checkUseful must be called on a
        // thread that has one, such as the main thread.
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The returned value is read but not used yet
                Bundle bundle = msg.getData();
                String data = bundle.getString("value");
                return true;
            }
        }));
    }

    public static void queryBjca(){
    }
}
