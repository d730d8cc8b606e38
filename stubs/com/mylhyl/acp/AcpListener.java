/* Stand-in for the Acp permission library (com.mylhyl.acp), not served by any registry: only the members the app calls. */
package com.mylhyl.acp;

import java.util.List;

/** Receives the outcome of one Acp permission request. */
public interface AcpListener {

    /** Every requested permission is granted. */
    void onGranted();

    /** At least one requested permission was refused; the list holds the refused ones. */
    void onDenied(List<String> permissions);
}
