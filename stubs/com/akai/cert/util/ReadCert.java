/* Stand-in for the akai certificate reader (com.akai.cert.util), a closed SDK not served by any registry: only the members the app calls. */
package com.akai.cert.util;

import android.util.Base64;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** Reads fields of an X.509 certificate given as Base64 DER (PEM armour is accepted). */
public final class ReadCert {
    /** The field the app asks for: the holder's name, the subject's common name (CN). */
    private static final int SUBJECT_COMMON_NAME = 14;

    private ReadCert() {
    }

    /**
     * The field of the certificate: 14 is the subject common name. "" for another field number, a
     * subject without a CN, or text that is not a certificate.
     */
    public static String getCertInfo(String certBase64, int field) {
        X509Certificate cert = parse(certBase64);
        if (cert == null || field != SUBJECT_COMMON_NAME) {
            return "";
        }
        X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        RDN[] names = subject.getRDNs(BCStyle.CN);
        if (names.length == 0) {
            return "";
        }
        ASN1Encodable value = names[0].getFirst().getValue();
        return value instanceof ASN1String ? ((ASN1String) value).getString() : IETFUtils.valueToString(value);
    }

    private static X509Certificate parse(String certBase64) {
        if (certBase64 == null) {
            return null;
        }
        String body = certBase64.replaceAll("-----(BEGIN|END)[^-]*-----", "").trim();
        try {
            byte[] der = Base64.decode(body, Base64.DEFAULT);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
        } catch (IllegalArgumentException | CertificateException | ClassCastException e) {
            return null;
        }
    }
}
