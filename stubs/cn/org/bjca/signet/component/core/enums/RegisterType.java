/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.component.core): registration type; only the constant the app uses. */
package cn.org.bjca.signet.component.core.enums;

public enum RegisterType {
    /** Registration with a code issued by the CA service for the user (co-signing mode). */
    COORDINATE
}
