/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.sdk): result of an offline signing.
   The app only names it as a callback parameter type, and this stand-in never produces one. */
package cn.org.bjca.signet.sdk;

public class OfflineSignResultEntity {
}
