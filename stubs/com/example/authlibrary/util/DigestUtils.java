/* Stand-in for the authlibrary real-name verification SDK (com.example.authlibrary, Yitu face check), a closed SDK not served by any registry: only the members the app calls. */
package com.example.authlibrary.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * The request/reply wrapping. The real library's cipher and key are not known, so the stand-in
 * only wraps: encrypt gives the Base64 of the UTF-8 text, decrypt reverses it. A reply that is
 * not Base64 of UTF-8 text (for example plain JSON) is returned as it is.
 */
public final class DigestUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private DigestUtils() {
    }

    public static String encrypt(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        if (text == null) {
            return "";
        }
        String compact = text.replaceAll("\\s", "");
        if (compact.isEmpty() || compact.length() % 4 != 0 || !compact.matches("[A-Za-z0-9+/]*={0,2}")) {
            return text;
        }
        try {
            byte[] data = Base64.decode(compact, Base64.DEFAULT);
            return UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
        } catch (IllegalArgumentException | CharacterCodingException e) {
            return text;
        }
    }
}
