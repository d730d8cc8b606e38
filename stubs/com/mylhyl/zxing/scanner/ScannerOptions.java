/* Stand-in for the zxingscanner library (com.mylhyl.zxing.scanner), not served by any registry: only the members the app calls. */
package com.mylhyl.zxing.scanner;

/** Scanner settings; only the sound played after a successful scan is supported. */
public class ScannerOptions {
    private final int mediaResId;

    private ScannerOptions(int mediaResId) {
        this.mediaResId = mediaResId;
    }

    /** Raw resource played after a successful scan, 0 for none. */
    int getMediaResId() {
        return mediaResId;
    }

    public static class Builder {
        private int mediaResId;

        public Builder setMediaResId(int mediaResId) {
            this.mediaResId = mediaResId;
            return this;
        }

        public ScannerOptions build() {
            return new ScannerOptions(mediaResId);
        }
    }
}
