/* Stand-in for the closed XinAn CA client SDK (com.seldebex.hnxacasdk): soft-key supplier; only the
   constant the app uses. */
package com.seldebex.hnxacasdk.enums;

public enum SoftKeySuppliers {
    ZY
}
