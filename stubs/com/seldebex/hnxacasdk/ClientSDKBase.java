/* Stand-in for the closed XinAn CA client SDK (com.seldebex.hnxacasdk), whose CA server cannot be reached
   here. Each client object works on the soft-key container of its user (or device) id: an RSA key pair
   and a self-signed certificate kept in the SharedPreferences of the given context. getCertNoPage hands
   out the container's certificate, making the key pair and certificate when the container has none for
   that certificate id; the sign calls sign with that key. Answers come on the main thread. No PIN page
   or loading page is shown. */
package com.seldebex.hnxacasdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.seldebex.hnxacasdk.enums.SoftKeySuppliers;
import com.seldebex.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.seldebex.hnxacasdk.interfaces.ClientCertSignCallback;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Map;

public class ClientSDKBase {

    private static final String OK = "0";
    private static final String NO_CERT = "3001";
    private static final String BAD_PARAMETER = "3002";
    private static final String RELEASED = "3003";
    private static final String FAILED = "3099";

    /** getCertInfo field: the holder's common name. */
    private static final int FIELD_COMMON_NAME = 15;

    private static final String PREFS = "com.seldebex.hnxacasdk.softkey";
    private static final long CERT_DAYS = 365;

    private Context context;
    private final String appKey;
    private final String userId;
    private final SoftKeySuppliers supplier;

    ClientSDKBase(Context context, String appKey, String userId, SoftKeySuppliers supplier) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app == null ? context : app;
        this.appKey = appKey == null ? "" : appKey.trim();
        this.userId = userId == null ? "" : userId.trim();
        this.supplier = supplier == null ? SoftKeySuppliers.ZY : supplier;
    }

    private static final class Failure extends Exception {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Hands out the certificate with id certId from this client's container, making a key pair and a
     * certificate (CN = certId) when the container holds none for it. certType is kept for the
     * caller's shape: the container has one signing certificate.
     */
    public void getCertNoPage(final String certId, int certType, final ClientCertOperateCallback callback) {
        String code = OK;
        String desc = "获取证书成功";
        String data;
        try {
            checkUsable();
            if (certId == null || certId.trim().isEmpty()) {
                throw new Failure(BAD_PARAMETER, "证书标识为空");
            }
            JSONObject record = loadRecord();
            if (record == null || !certId.trim().equals(record.optString("certId"))
                    || !valid(record.optString("cert"))) {
                record = issue(certId.trim());
                prefs().edit().putString(containerKey(), record.toString()).commit();
            }
            data = record.getString("cert");
        } catch (Failure f) {
            code = f.code;
            desc = f.getMessage();
            data = desc;
        } catch (Exception e) {
            code = FAILED;
            desc = "获取证书失败：" + e.getMessage();
            data = desc;
        }
        answer(callback, "getCertNoPage", certId, code, desc, data);
    }

    /** Reads a field of a Base64 certificate: 15 is the holder's common name, any other the subject DN. */
    public String getCertInfo(String certBase64, int field) {
        X509Certificate cert = parse(certBase64);
        if (cert == null) {
            return "";
        }
        X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        if (field == FIELD_COMMON_NAME) {
            RDN[] names = subject.getRDNs(BCStyle.CN);
            return names.length == 0 ? "" : IETFUtils.valueToString(names[0].getFirst().getValue());
        }
        return subject.toString();
    }

    /** Signs the text (UTF-8) with the container's key; transactionId comes back with the answer. */
    public void signDataWithPage(String transactionId, String data, ClientCertSignCallback callback) {
        sign("signDataWithPage", transactionId, data == null ? null : data.getBytes(StandardCharsets.UTF_8),
                callback);
    }

    /** Signs the bytes with the container's key; transactionId comes back with the answer. */
    public void signDataWithPageByte(String transactionId, byte[] data, ClientCertSignCallback callback) {
        sign("signDataWithPageByte", transactionId, data, callback);
    }

    /** Deletes every container of this SDK on the device; the answer's data is how many were deleted. */
    public void deleteAllCert(ClientCertOperateCallback callback) {
        String code = OK;
        String desc = "证书已删除";
        String data;
        try {
            checkUsable();
            SharedPreferences prefs = prefs();
            SharedPreferences.Editor editor = prefs.edit();
            int count = 0;
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                editor.remove(entry.getKey());
                count++;
            }
            editor.commit();
            data = String.valueOf(count);
        } catch (Failure f) {
            code = f.code;
            desc = f.getMessage();
            data = desc;
        }
        answer(callback, "deleteAllCert", userId, code, desc, data);
    }

    /** Whether the SDK shows its loading page: this stand-in has no pages, so there is nothing to switch. */
    public void isShowLoadingPage(boolean show) {
    }

    /** Frees the client: later calls answer with an error. */
    public void release() {
        context = null;
    }

    private void sign(final String interfaceId, final String transactionId, byte[] data,
                      final ClientCertSignCallback callback) {
        String code = OK;
        String desc = "签名成功";
        String cert = "";
        String signature = "";
        String original = "";
        try {
            checkUsable();
            if (data == null || data.length == 0) {
                throw new Failure(BAD_PARAMETER, "待签名数据为空");
            }
            JSONObject record = loadRecord();
            if (record == null || !valid(record.optString("cert"))) {
                throw new Failure(NO_CERT, "本地没有可用证书");
            }
            byte[] keyBytes = Base64.decode(record.getString("privateKey"), Base64.NO_WRAP);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key);
            signer.update(data);
            signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            cert = record.getString("cert");
            original = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Failure f) {
            code = f.code;
            desc = f.getMessage();
        } catch (Exception e) {
            code = FAILED;
            desc = "签名失败：" + e.getMessage();
        }
        if (callback != null) {
            final String[] a = {code, desc, cert, signature, original};
            onMain(() -> callback.resultCallback(interfaceId, nonNull(transactionId), a[0], a[1], a[2], a[3],
                    a[4]));
        }
    }

    private static void answer(final ClientCertOperateCallback callback, final String interfaceId,
                               final String transactionId, final String code, final String desc,
                               final String data) {
        if (callback != null) {
            onMain(() -> callback.resultCallback(interfaceId, nonNull(transactionId), code, desc, data));
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private void checkUsable() throws Failure {
        if (context == null) {
            throw new Failure(RELEASED, "SDK已释放");
        }
        if (appKey.isEmpty() || userId.isEmpty()) {
            throw new Failure(BAD_PARAMETER, "appKey或用户标识为空");
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String containerKey() {
        return supplier.name() + "|" + userId;
    }

    private JSONObject loadRecord() {
        String json = prefs().getString(containerKey(), null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    private static X509Certificate parse(String certBase64) {
        if (certBase64 == null || certBase64.isEmpty()) {
            return null;
        }
        try {
            byte[] der = Base64.decode(certBase64, Base64.DEFAULT);
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean valid(String certBase64) {
        X509Certificate cert = parse(certBase64);
        if (cert == null) {
            return false;
        }
        try {
            cert.checkValidity();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A new key pair and self-signed certificate with CN = certId. */
    private static JSONObject issue(String certId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, certId).build();

        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption,
                DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
        tbsGenerator.setSerialNumber(new ASN1Integer(serialOf(pair)));
        tbsGenerator.setIssuer(subject);
        tbsGenerator.setSubject(subject);
        tbsGenerator.setStartDate(new Time(new Date(now - 60000L)));
        tbsGenerator.setEndDate(new Time(new Date(now + CERT_DAYS * 86400000L)));
        tbsGenerator.setSignature(algorithm);
        tbsGenerator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        TBSCertificate tbs = tbsGenerator.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs.getEncoded("DER"));
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(tbs);
        certificate.add(algorithm);
        certificate.add(new DERBitString(signer.sign()));

        JSONObject record = new JSONObject();
        record.put("certId", certId);
        record.put("privateKey", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
        record.put("cert", Base64.encodeToString(new DERSequence(certificate).getEncoded("DER"), Base64.NO_WRAP));
        return record;
    }

    private static BigInteger serialOf(KeyPair pair) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(pair.getPublic().getEncoded());
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (hash[i] & 0xff);
        }
        value &= Long.MAX_VALUE;
        return BigInteger.valueOf(value == 0 ? 1 : value);
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
