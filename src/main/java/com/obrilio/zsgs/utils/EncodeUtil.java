/*
 * Provides string encryption, hashing and URL decoding helpers. The DES pair uses CBC with PKCS5
 * padding, one fixed string as both key material and IV, and Base64 as the text form, so desDecode
 * reverses desEncode. aesDecode takes its key from the caller. Failures inside the cipher and
 * digest calls are caught and come back as null or an empty string.
 */
package com.obrilio.zsgs.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncodeUtil {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    /**
     * DES/CBC needs an 8-byte IV, so this string's UTF-8 bytes must be exactly 8 long or init
     * fails. DESKeySpec likewise needs at least 8 bytes and uses the first 8 as the key.
     */
    private static String ivparameterspec = "CHANGEME";

    /**
     * des加密
     * @param source 参数byte[]加密数据
     * @return Base64转码后的加密字符串
     */
    public static String desEncode(byte[] source) {
        try {
            Cipher enCipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(ivparameterspec.getBytes("utf-8"));
            enCipher.init(Cipher.ENCRYPT_MODE, getRawKey(ivparameterspec), iv);
            byte[] doFinal = enCipher.doFinal(source);
            // Base64.DEFAULT inserts line breaks in long output and ends with a newline; decoding
            // with DEFAULT accepts them.
            return Base64.encodeToString(doFinal, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * des解密
     * @param encryText  Base64转码后的加密字符串
     * @return 解密后的字符串
     */
    public static String desDecode(String encryText) {
        if (encryText == null) {
            return null;
        }
        // Base64.decode runs outside the try, so malformed Base64 throws IllegalArgumentException
        // to the caller instead of returning null.
        byte[] srcBytes = Base64.decode(encryText, Base64.DEFAULT);
        String desText = null;
        try {
            Cipher deCipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(ivparameterspec.getBytes("utf-8"));
            deCipher.init(Cipher.DECRYPT_MODE, getRawKey(ivparameterspec), iv);
            byte[] decryptBytes = deCipher.doFinal(srcBytes);
            desText = new String(decryptBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desText;
    }

    private static Key getRawKey(String key) throws Exception {
        DESKeySpec dks = new DESKeySpec(key.getBytes("utf-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey sec = keyFactory.generateSecret(dks);
        return sec;
    }


    public static String aesDecode(String key, String encryText) {
        if (encryText == null || key == null) {
            return null;
        }
        byte[] srcBytes = Base64.decode(encryText, Base64.DEFAULT);
        String desText = null;
        try {
            Cipher deCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used directly as the AES key, so they must be 16, 24 or 32
            // bytes long. Any other length makes init fail, and the method returns null.
            deCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(Charset.forName("utf-8")), "AES"));
            byte[] decryptBytes = deCipher.doFinal(srcBytes);
            desText = new String(decryptBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desText;
    }

    /**
     * 进行md5加密
     *
     * @return 加密字符串
     */
    public static String doMd5(String source) {
        if(source == null){
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(source.getBytes(Charset.forName("UTF-8")));
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns a negative byte into 0 to 255, and single digits get a
                // leading zero, giving 32 lowercase hex characters. For example, byte -1 becomes
                // ff and 10 becomes 0a.
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                stringBuilder.append(s);
            }
        return stringBuilder.toString();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * md5加密
     * @param source
     * @return
     */
    public static String md5Encryption(String source){
        try {
            // A null input is hashed as the four-character text null; for non-null input the
            // result matches doMd5.
            String resultPass= (source==null)?"null":source;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(resultPass.getBytes("UTF-8"));
            byte b[]=md5.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i+= 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 进行md5加密
     *
     * @param time 加密次数
     * @return 加密字符串
     */
    public static String doMd5(String source, int time) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String encode = doMd5(source);
        // The loop adds time minus one rounds to the first hash. Time 3 gives md5 of md5 of md5 of
        // source, and time of 1 or less gives a single hash.
        for (int i = 0; i < time - 1; i++) {
            encode = doMd5(encode);
        }
        return encode;
    }

    /**
    * 功能:解码url（不能解码的文本原样返回）
    */
    public static String decodeUrl(String url) {
        String path = url;
        try {
            // Plus signs become spaces and %XX sequences are decoded, so a%20b becomes a b. A
            // malformed escape, such as a trailing percent sign, is caught and the original string
            // is returned.
            path = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return path;
    }
}
