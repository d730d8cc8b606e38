/* Stand-in for the closed CCIT mobile shield SDK (com.ccit.www.mobileshieldsdk), whose CA server cannot be
   reached here: applyCert makes an RSA key pair and a self-signed certificate record per user id and
   business type, kept in the SharedPreferences of the given context; queryCert, getCert and signature use
   that record. Answers come on the main thread. */
package com.ccit.www.mobileshieldsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ccit.www.mobileshieldsdk.interfaces.ApplyCertSynResultVo;
import com.ccit.www.mobileshieldsdk.interfaces.GetCertVo;
import com.ccit.www.mobileshieldsdk.interfaces.QueryCertResultVo;
import com.ccit.www.mobileshieldsdk.interfaces.SignatureResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.CertResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.CommonResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.ResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.SignResultVo;
import com.ccit.www.mobileshieldsdk.sdkresultvo.User;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

public class ShieldSDK {

    private static final String OK = "0";
    private static final String BAD_PARAMETER = "1";
    private static final String NO_CERT = "2";
    private static final String CERT_EXPIRED = "3";
    private static final String FAILED = "4";

    private static final String PREFS = "com.ccit.www.mobileshieldsdk.certs";
    private static final long CERT_DAYS = 365;
    private static ShieldSDK instance;

    private Context storeContext;
    private WeakReference<Context> owner = new WeakReference<>(null);

    private ShieldSDK() {
    }

    /** The one SDK object; context becomes the receiver of getCert answers (when it implements GetCertVo). */
    public static synchronized ShieldSDK getInstance(Context context) {
        if (instance == null) {
            instance = new ShieldSDK();
        }
        if (context != null) {
            Context app = context.getApplicationContext();
            instance.storeContext = app == null ? context : app;
            instance.owner = new WeakReference<>(context);
        }
        return instance;
    }

    /** Applies for a certificate for userId: a new key pair and certificate replace any earlier one. */
    public void applyCert(User user, String userId, String type, final ApplyCertSynResultVo callBack) {
        ResultVo result;
        if (user == null || isEmpty(userId) || storeContext == null) {
            result = new ResultVo(BAD_PARAMETER, "用户信息不完整");
        } else {
            try {
                JSONObject record = issue(user, userId.trim());
                prefs().edit().putString(key(userId, type), record.toString()).commit();
                result = new ResultVo(OK, "证书申请成功");
            } catch (Exception e) {
                result = new ResultVo(FAILED, "证书申请失败：" + e.getMessage());
            }
        }
        final ResultVo answer = result;
        if (callBack != null) {
            onMain(() -> callBack.applyCertSynCallBack(answer));
        }
    }

    /** Reports whether a valid certificate for userId is on the device. */
    public void queryCert(String userId, String type, final QueryCertResultVo callBack) {
        CertResultVo result;
        try {
            load(userId, type);
            result = new CertResultVo(OK, "证书有效");
        } catch (Failure f) {
            result = new CertResultVo(f.code, f.getMessage());
        }
        final CertResultVo answer = result;
        if (callBack != null) {
            onMain(() -> callBack.queryCertCallBack(answer));
        }
    }

    /**
     * Reads the signing certificate of userId; the answer goes to GetCertSynCallBack of the context
     * last given to getInstance. certFlag is kept for the caller's shape: there is one certificate.
     */
    public void getCert(String userId, String type, int certFlag) {
        CommonResultVo result;
        try {
            JSONObject record = load(userId, type);
            result = new CommonResultVo(OK, "获取证书成功", record.getString("cert"));
        } catch (Failure f) {
            result = new CommonResultVo(f.code, f.getMessage(), "");
        } catch (JSONException e) {
            result = new CommonResultVo(FAILED, "证书记录损坏", "");
        }
        final CommonResultVo answer = result;
        final Context receiver = owner.get();
        if (receiver instanceof GetCertVo) {
            onMain(() -> ((GetCertVo) receiver).GetCertSynCallBack(answer));
        }
    }

    /**
     * Signs the given bytes (the caller's digest) with the key of userId, SHA256withRSA. algorithm is
     * the caller's algorithm flag; this stand-in has one algorithm.
     */
    public void signature(byte[] data, String userId, String type, String algorithm, String businessNo,
                          final SignatureResultVo callBack) {
        SignResultVo result;
        try {
            if (data == null || data.length == 0) {
                throw new Failure(BAD_PARAMETER, "待签名数据为空");
            }
            JSONObject record = load(userId, type);
            byte[] keyBytes = Base64.decode(record.getString("privateKey"), Base64.NO_WRAP);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key);
            signer.update(data);
            String signData = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            result = new SignResultVo(OK, "签名成功", signData, record.getString("cert"), businessNo);
        } catch (Failure f) {
            result = new SignResultVo(f.code, f.getMessage(), "", "", businessNo);
        } catch (Exception e) {
            result = new SignResultVo(FAILED, "签名失败：" + e.getMessage(), "", "", businessNo);
        }
        final SignResultVo answer = result;
        if (callBack != null) {
            onMain(() -> callBack.signatureCallBack(answer));
        }
    }

    private static final class Failure extends Exception {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private SharedPreferences prefs() {
        return storeContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String userId, String type) {
        return (type == null ? "" : type) + "|" + userId.trim();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The record of userId with a currently valid certificate, or the reason there is none. */
    private JSONObject load(String userId, String type) throws Failure {
        if (isEmpty(userId) || storeContext == null) {
            throw new Failure(BAD_PARAMETER, "用户标识为空");
        }
        String json = prefs().getString(key(userId, type), null);
        if (json == null) {
            throw new Failure(NO_CERT, "本地没有证书");
        }
        try {
            JSONObject record = new JSONObject(json);
            byte[] der = Base64.decode(record.getString("cert"), Base64.NO_WRAP);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
            cert.checkValidity();
            return record;
        } catch (CertificateExpiredException e) {
            throw new Failure(CERT_EXPIRED, "证书已过期");
        } catch (Exception e) {
            throw new Failure(NO_CERT, "本地证书不可用");
        }
    }

    /** A new key pair and self-signed certificate (CN = user id, OU = user name, O = unit name). */
    private static JSONObject issue(User user, String userId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
        subject.addRDN(BCStyle.C, "CN");
        if (!isEmpty(user.getUnitName())) {
            subject.addRDN(BCStyle.O, user.getUnitName().trim());
        }
        if (!isEmpty(user.getUserName())) {
            subject.addRDN(BCStyle.OU, user.getUserName().trim());
        }
        subject.addRDN(BCStyle.CN, userId);

        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption,
                DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
        tbsGenerator.setSerialNumber(new ASN1Integer(serialOf(pair)));
        tbsGenerator.setIssuer(subject.build());
        tbsGenerator.setSubject(subject.build());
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
        byte[] cert = new DERSequence(certificate).getEncoded("DER");

        JSONObject record = new JSONObject();
        record.put("userId", userId);
        record.put("userName", user.getUserName() == null ? "" : user.getUserName());
        record.put("cardType", user.getCardType() == null ? "" : user.getCardType());
        record.put("cardNum", user.getCardNum() == null ? "" : user.getCardNum());
        record.put("unitName", user.getUnitName() == null ? "" : user.getUnitName());
        record.put("privateKey", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
        record.put("cert", Base64.encodeToString(cert, Base64.NO_WRAP));
        return record;
    }

    /** A positive serial number (fits in a long) taken from the hash of the public key. */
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
