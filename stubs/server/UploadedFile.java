/* Stands in for the app's own server (which cannot be had here): one file part of a multipart
   upload received by the replacement server. */
package server;

public final class UploadedFile {

    /** Form field name (AppUtils.upLoadFile's fileField). */
    public final String field;
    /** File name sent by the client. */
    public final String fileName;
    /** Content type of the part, or "application/octet-stream". */
    public final String contentType;
    private final byte[] bytes;

    public UploadedFile(String field, String fileName, String contentType, byte[] bytes) {
        this.field = field;
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes.clone();
    }

    public byte[] bytes() {
        return bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    @Override
    public String toString() {
        return field + "=" + fileName + " (" + bytes.length + " bytes)";
    }
}
