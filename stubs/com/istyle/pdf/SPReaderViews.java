/* Stand-in for the iStyle PDF SDK (com.istyle.pdf), a closed SDK not served by any registry: only the members the app calls. */
package com.istyle.pdf;

import android.content.Context;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.istyle.pdf.core.SPDocument;
import com.istyle.pdf.core.SPSignatureField;
import com.istyle.pdf.viewer.SPView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The reader: a container for the page view, and the signing calls on its document.
 *
 * The digest calls answer JSON. On success: {"digest": Base64 SHA-256 (see SPDocument),
 * "fieldname": the new field, "page": 0-based page, "rect": [x0, y0, x1, y1], "childs": []}
 * (the stand-in places one field per call, so there are no child fields). On failure:
 * {"errcode": n, "errmsg": text} with no digest: 1 no document, 2 picture unreadable,
 * 3 page not in the document, 4 bad rectangle, 5 keyword not found.
 */
public class SPReaderViews extends FrameLayout {
    /** Kept for the callers; the stand-in has no toolbar to show. */
    public boolean mToolbarVisible = true;

    private final SPDocument document;
    private SPView view;

    public SPReaderViews(Context context, SPDocument document) {
        super(context);
        this.document = document;
    }

    /** Adds (once) and returns the page view, which fills this reader. */
    public SPView showDocument() {
        if (view == null) {
            view = new SPView(getContext(), document);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /** Places the picture at rect on the 0-based page and answers the digest JSON. */
    public String getDocumentDigest(String imagePath, byte[] cert, String certInfo, int page, float[] rect) {
        byte[] image;
        try {
            image = read(imagePath);
        } catch (IOException e) {
            return error(2, "signature picture cannot be read: " + imagePath);
        }
        return place(page, rect, image, cert);
    }

    /**
     * Places a width x height field (no picture) at the first place the keyword is shown, its
     * lower left corner at the start of that text line. The two flags are not used by the
     * stand-in (the callers pass false).
     */
    public String getDocumentDigestByText(byte[] cert, String signer, String keyword, boolean flag1,
                                          boolean flag2, double width, double height) {
        return placeAtText(cert, keyword, width, height, null);
    }

    /** As getDocumentDigestByText, with the signature picture read from imagePath. */
    public String getDocumentDigestByTextAndImage(byte[] cert, String certInfo, String keyword, boolean flag1,
                                                  boolean flag2, double width, double height, String imagePath) {
        byte[] image;
        try {
            image = read(imagePath);
        } catch (IOException e) {
            return error(2, "signature picture cannot be read: " + imagePath);
        }
        return placeAtText(cert, keyword, width, height, image);
    }

    /** Writes the signature value into the field (appended to the file); false when refused. */
    public boolean signDocument(String fieldName, byte[] signature) {
        boolean written = document.signField(fieldName, signature);
        if (view != null) {
            view.postInvalidate();
        }
        return written;
    }

    /** True when the field is signed and (checkFile) the file still holds what was signed. */
    public boolean verifySignature(String fieldName, boolean checkFile) {
        return document.verifyField(fieldName, checkFile);
    }

    private String placeAtText(byte[] cert, String keyword, double width, double height, byte[] image) {
        if (document.getPageCount() == 0) {
            return error(1, "no document is open");
        }
        float[] hit = document.findText(keyword);
        if (hit == null) {
            return error(5, "keyword not found: " + keyword);
        }
        float[] rect = {hit[1], hit[2], (float) (hit[1] + width), (float) (hit[2] + height)};
        return place((int) hit[0], rect, image, cert);
    }

    private String place(int page, float[] rect, byte[] image, byte[] cert) {
        if (document.getPageCount() == 0) {
            return error(1, "no document is open");
        }
        if (page < 0 || page >= document.getPageCount()) {
            return error(3, "page " + page + " is not in the document");
        }
        if (rect == null || rect.length < 4) {
            return error(4, "the rectangle needs four numbers");
        }
        try {
            SPSignatureField field = document.addSignatureField(page, rect, image, cert);
            JSONObject json = new JSONObject();
            json.put("digest", Base64.encodeToString(field.getDigest(), Base64.NO_WRAP));
            json.put("fieldname", field.name);
            json.put("page", field.page);
            JSONArray r = new JSONArray();
            for (float v : field.rect) {
                r.put((double) v);
            }
            json.put("rect", r);
            json.put("childs", new JSONArray());
            if (view != null) {
                view.postInvalidate();
            }
            return json.toString();
        } catch (IOException e) {
            return error(1, "document cannot be read: " + e.getMessage());
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("errcode", code).put("errmsg", message).toString();
        } catch (JSONException e) {
            return "{\"errcode\":" + code + "}";
        }
    }

    private static byte[] read(String path) throws IOException {
        if (path == null) {
            throw new IOException("no path");
        }
        InputStream in = new FileInputStream(new File(path));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
