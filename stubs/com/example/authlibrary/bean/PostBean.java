/* Stand-in for the authlibrary real-name verification SDK (com.example.authlibrary, Yitu face check), a closed SDK not served by any registry: only the members the app calls. */
package com.example.authlibrary.bean;

/** The request envelope: an event code (sbh) and its parameters as JSON text. */
public class PostBean {
    private ParasInfo parasInfo = new ParasInfo();

    public ParasInfo getParasInfo() {
        return parasInfo;
    }

    public static class ParasInfo {
        private String sbh;
        private String parameter;

        public String getSbh() {
            return sbh;
        }

        public void setSbh(String sbh) {
            this.sbh = sbh;
        }

        public String getParameter() {
            return parameter;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }
    }
}
