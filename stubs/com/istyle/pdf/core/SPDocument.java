/* Stand-in for the iStyle PDF SDK (com.istyle.pdf), a closed SDK not served by any registry: only the members the app calls. */
package com.istyle.pdf.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A PDF file opened from a path: its page count and page sizes (MediaBox) read from the file, and
 * the signatures placed on it in this session.
 *
 * Signing is an incremental append. A digest call places a field (page, rectangle, picture) and
 * returns SHA-256 over the current file bytes followed by the field's record. signField appends
 * that record and the signature value (hex) to the file as PDF comment lines after the last
 * %%EOF, so the file keeps its original bytes and grows. No visible appearance is written into
 * the PDF content itself: the picture is kept in this object (getSignatureFields) and drawn by
 * the stand-in viewer.
 */
public class SPDocument {
    /** open answers: 0 opened. */
    private static final long OK = 0;
    private static final long ERR_NO_FILE = 1;
    private static final long ERR_NOT_PDF = 2;
    private static final long ERR_NO_PAGES = 3;

    private static final String FIELD_MARK = "%SPSignature ";
    private static final String VALUE_MARK = "%SPSignatureValue ";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String path;
    private PdfFile pdf;
    private final List<SPSignatureField> fields = new ArrayList<>();

    public SPDocument() {
    }

    /** Opens the PDF at path: 0 when it was read and has pages, a non-zero error code otherwise. */
    public long open(String path) {
        this.path = null;
        this.pdf = null;
        fields.clear();
        if (path == null) {
            return ERR_NO_FILE;
        }
        byte[] data;
        try {
            data = read(new File(path));
        } catch (IOException e) {
            return ERR_NO_FILE;
        }
        String head = new String(data, 0, Math.min(data.length, 1024), PdfFile.LATIN1);
        if (!head.contains("%PDF-")) {
            return ERR_NOT_PDF;
        }
        PdfFile parsed = new PdfFile(data);
        if (parsed.pageCount() == 0) {
            return ERR_NO_PAGES;
        }
        this.path = path;
        this.pdf = parsed;
        return OK;
    }

    /** Lets go of what open read; the document then reads as not open. */
    public void close() {
        path = null;
        pdf = null;
        fields.clear();
    }

    public String getPath() {
        return path;
    }

    /** Number of pages, 0 when nothing is open. */
    public int getPageCount() {
        return pdf == null ? 0 : pdf.pageCount();
    }

    /** The page's MediaBox; an empty box for a page that does not exist or has none. */
    public SPRect getPageBounds(int page, SPBoxEnum box) {
        float[] b = pdf == null ? null : pdf.mediaBox(page);
        return b == null ? new SPRect(0, 0, 0, 0) : new SPRect(b[0], b[1], b[2], b[3]);
    }

    /**
     * Where the text first appears, as {page (0-based), x, y} in PDF user space, or null. Only
     * text drawn with simple (single-byte or literal UTF-8/UTF-16) strings can be found.
     */
    public float[] findText(String text) {
        return pdf == null ? null : pdf.findText(text);
    }

    public List<SPSignatureField> getSignatureFields() {
        return Collections.unmodifiableList(fields);
    }

    /**
     * Places a signature field on the page and computes its digest from the file as it is now.
     *
     * @param rect  x0, y0, x1, y1 in PDF user space
     * @param image the signature picture, or null
     * @param cert  the signer's certificate (DER), or null
     */
    public SPSignatureField addSignatureField(int page, float[] rect, byte[] image, byte[] cert)
            throws IOException {
        if (pdf == null) {
            throw new IOException("no document is open");
        }
        if (page < 0 || page >= pdf.pageCount()) {
            throw new IllegalArgumentException("page " + page + " is not in the document");
        }
        if (rect == null || rect.length < 4) {
            throw new IllegalArgumentException("the rectangle needs four numbers");
        }
        byte[] current = read(new File(path));
        String name = nextFieldName(current);
        float[] r = Arrays.copyOf(rect, 4);
        String block = "\n" + FIELD_MARK + "name=" + name + " page=" + page
                + String.format(Locale.US, " rect=%.2f,%.2f,%.2f,%.2f", r[0], r[1], r[2], r[3])
                + " image-sha256=" + (image == null ? "none" : hex(sha256(image)))
                + " cert-sha256=" + (cert == null ? "none" : hex(sha256(cert))) + "\n";
        byte[] digest = digestOf(current, current.length, block);
        SPSignatureField field = new SPSignatureField(name, page, r, image, cert, block, current.length, digest);
        fields.add(field);
        return field;
    }

    /**
     * Appends the field's record and the signature value to the file. Refused (false) for an
     * unknown or already signed field, an empty signature, or when the file changed since the
     * digest was computed.
     */
    public boolean signField(String name, byte[] signature) {
        SPSignatureField field = field(name);
        if (field == null || field.isSigned() || signature == null || signature.length == 0) {
            return false;
        }
        try {
            byte[] current = read(new File(path));
            if (current.length != field.prefixLength
                    || !MessageDigest.isEqual(field.digest, digestOf(current, current.length, field.block))) {
                return false;
            }
            String tail = field.block + VALUE_MARK + hex(signature) + "\n%%EOF\n";
            OutputStream out = new FileOutputStream(path, true);
            try {
                out.write(tail.getBytes(UTF8));
            } finally {
                out.close();
            }
            field.signature = signature.clone();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when the field was signed and, if checkFile, the file still holds the bytes the digest
     * covered followed by the field's record and the same signature value.
     */
    public boolean verifyField(String name, boolean checkFile) {
        SPSignatureField field = field(name);
        if (field == null || !field.isSigned()) {
            return false;
        }
        if (!checkFile) {
            return true;
        }
        try {
            byte[] current = read(new File(path));
            byte[] tail = (field.block + VALUE_MARK + hex(field.signature) + "\n").getBytes(UTF8);
            if (current.length < field.prefixLength + tail.length) {
                return false;
            }
            for (int i = 0; i < tail.length; i++) {
                if (current[field.prefixLength + i] != tail[i]) {
                    return false;
                }
            }
            return MessageDigest.isEqual(field.digest, digestOf(current, field.prefixLength, field.block));
        } catch (IOException e) {
            return false;
        }
    }

    private SPSignatureField field(String name) {
        for (SPSignatureField f : fields) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** "Signature" + a number not used by a field in the file or in this session. */
    private String nextFieldName(byte[] current) {
        String text = new String(current, PdfFile.LATIN1);
        int n = fields.size();
        int at = text.indexOf(FIELD_MARK);
        while (at >= 0) {
            n++;
            at = text.indexOf(FIELD_MARK, at + 1);
        }
        String name;
        do {
            n++;
            name = "Signature" + n;
        } while (field(name) != null || text.contains(FIELD_MARK + "name=" + name + " "));
        return name;
    }

    private static byte[] digestOf(byte[] data, int length, String block) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data, 0, length);
            md.update(block.getBytes(UTF8));
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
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
