/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.helper.bean): the self-registration OCR
   result. The app only names it as a callback parameter type, and this stand-in never produces one. */
package cn.org.bjca.signet.helper.bean;

public class OCRInfoBean {
}
