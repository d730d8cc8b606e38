/* Stand-in for the iStyle PDF SDK (com.istyle.pdf), a closed SDK not served by any registry: only the members the app calls. */
package com.istyle.pdf.core;

/** Which page box getPageBounds reads. The app only asks for the media box. */
public enum SPBoxEnum {
    MEDIA
}
