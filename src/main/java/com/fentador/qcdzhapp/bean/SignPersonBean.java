/*
 * Read-only signer record. Every field is a string or a nested object with no default, so a
 * missing key reads as null. signInfoType and signed hold codes as text and are compared with the
 * string "0", not as numbers. For a business signer, the nested representative supplies the name,
 * certificate number and type to sign with, in place of the top-level name, cerno and cerType.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 一位签名人（getSendMsgBySendMsgId 返回的 object）。signInfoType "0" 为个人，
 * 其余为企业（个体户），此时以经营者 entRepresentative 的身份签名。
 */
public class SignPersonBean {

    private String name;
    private String cerno;
    private String cerType;
    private String mobtel;
    private String signInfoType;
    /** 签名状态，"0" 为未签名 */
    private String signed;
    private String keyWord;
    private String signPages;
    private EntRepresentativeBean entRepresentative;

    public String getName() {
        return name;
    }

    public String getCerno() {
        return cerno;
    }

    public String getCerType() {
        return cerType;
    }

    public String getMobtel() {
        return mobtel;
    }

    public String getSignInfoType() {
        return signInfoType;
    }

    public String getSigned() {
        return signed;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getSignPages() {
        return signPages;
    }

    /**
     * Null when the response omits the nested object, so check it before reading its fields.
     */
    public EntRepresentativeBean getEntRepresentative() {
        return entRepresentative;
    }

    /** 经营者（代签人）信息 */
    public static class EntRepresentativeBean {
        private String entRepName;
        private String entRepCerNo;
        private String entRepType;

        public String getEntRepName() {
            return entRepName;
        }

        public String getEntRepCerNo() {
            return entRepCerNo;
        }

        public String getEntRepType() {
            return entRepType;
        }
    }
}
