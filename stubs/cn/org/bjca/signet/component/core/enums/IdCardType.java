/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): identity document type; only the constant the app uses. */
package cn.org.bjca.signet.component.core.enums;

public enum IdCardType {
    /** Resident identity card. */
    SF
}
