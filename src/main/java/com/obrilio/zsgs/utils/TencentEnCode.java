/*
 * Builds a signed Base64 token for an app id. getSignature1 forms the text
 * "a=<appId>&m=appauth&t=<seconds>&e=600", signs it with HMAC-SHA1 through getSignature using a
 * fixed key string, places the signature bytes before the UTF-8 text bytes and Base64-encodes the
 * result without line breaks. It returns null when signing throws.
 */
package com.obrilio.zsgs.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TencentEnCode {
    private static final String HMAC_SHA1 = "HmacSHA1";

    public static String getSignature1(String appId){
        // Whole seconds since the epoch: 1700000000123 ms gives t=1700000000.
        long time = System.currentTimeMillis()/1000;
        String tt = time + "";

        String text =  "a=" + appId + "&m=appauth&t=" + tt +"&e=600";

        byte[] data2 = text.getBytes(Charset.forName("utf-8"));
        byte[] data3 = null;
        try {
            // Any exception from signing is printed and leads to the null return below.
            data3 = getSignature(text, "YOUR_SECRET_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(data3 == null){
            return null;
        }
        // 签名在前，原文在后
        byte[] data4 = new byte[data3.length+data2.length];
        // HMAC-SHA1 yields 20 bytes, so with a 40-byte text data4 holds 60 bytes: indices 0 to 19
        // come from the signature and 20 to 59 from data2[i-20].
        for(int i = 0 ;i < data4.length;i++){
            if(i<data3.length){
                data4[i] = data3[i];
            }else{
                data4[i] = data2[i-data3.length];
            }
        }
        // NO_WRAP keeps the output on one line; 60 bytes encode to 80 characters.
        byte[] base64 = Base64.encode(data4,Base64.NO_WRAP);
        return new String(base64, Charset.forName("utf-8"));

    }

    public static byte[] getSignature(String baseString,String key) throws Exception {

        // Both the key and the signed text are encoded as UTF-8 before HMAC.
        byte[] keyBytes = key.getBytes("utf-8");
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, HMAC_SHA1);
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(secretKey);
        return mac.doFinal(baseString.getBytes("utf-8"));
    }
}
