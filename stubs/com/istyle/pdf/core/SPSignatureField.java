/* Stand-in for the iStyle PDF SDK (com.istyle.pdf), a closed SDK not served by any registry: only the members the app calls. */
package com.istyle.pdf.core;

/**
 * One signature placed on a document by a digest call: its field name, the 0-based page, the
 * rectangle (x0, y0, x1, y1 in PDF user space) and the signature picture (null when the digest
 * was asked for without a picture). The signature value is set once signDocument has written it.
 */
public final class SPSignatureField {
    public final String name;
    public final int page;
    public final float[] rect;
    public final byte[] image;
    final byte[] cert;
    final String block;
    final int prefixLength;
    final byte[] digest;
    byte[] signature;

    SPSignatureField(String name, int page, float[] rect, byte[] image, byte[] cert, String block,
                     int prefixLength, byte[] digest) {
        this.name = name;
        this.page = page;
        this.rect = rect;
        this.image = image;
        this.cert = cert;
        this.block = block;
        this.prefixLength = prefixLength;
        this.digest = digest;
    }

    /** SHA-256 of the document bytes this field was placed on, followed by the field's record. */
    public byte[] getDigest() {
        return digest.clone();
    }

    public boolean isSigned() {
        return signature != null;
    }
}
