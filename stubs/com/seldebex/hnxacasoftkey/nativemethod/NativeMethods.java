/* Stand-in for the JNI class NativeMethods of the XinAn soft-key module, whose native library cannot be had:
   the same ks* members CryptoNativeApi calls, done in Java with java.security / javax.crypto and the
   BouncyCastle light-weight API. The soft-key container (RSA signing key pair, signing and encryption
   certificates, encryption key, PIN hash) is kept in memory and in a properties file under a directory:
   the "StorePath" parameter when set, otherwise <java.io.tmpdir>/xaca_softkey/<provider>.

   Codes used by this stand-in (they are its own):
   hash type   1 SHA-1, 2 SHA-256, 3 SM3
   symm mode   1 AES-ECB, 2 AES-CBC, 3 SM4-ECB, 4 SM4-CBC (PKCS#7 padding; the String variants put a
               random IV in front of CBC output, the byte variants take the IV as an argument)
   cert index  0 signing certificate, 1 encryption certificate
   status      0 OK, otherwise one of the ERR_* values below (also in ksGetLastErrorCode)
   Signatures are RSA PKCS#1 v1.5 over a DigestInfo of the hash; envelopes are PKCS#7 EnvelopedData
   (RSA key transport, AES-128-CBC content); P10 is a PKCS#10 CertificationRequest. String results are
   Base64 ("" on failure), except decrypted or opened data, which comes back as UTF-8 text. */
package com.seldebex.hnxacasoftkey.nativemethod;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

public class NativeMethods {

    private static final int OK = 0;
    private static final int ERR_FAIL = 1;
    private static final int ERR_PARAM = 2;
    private static final int ERR_NO_KEY = 3;
    private static final int ERR_NO_CERT = 4;
    private static final int ERR_BUFFER_TOO_SMALL = 5;
    private static final int ERR_PIN_INCORRECT = 6;
    private static final int ERR_PIN_LOCKED = 7;
    private static final int ERR_ALGORITHM = 8;

    private static final int PIN_TRIES = 6;
    private static final String STORE_PATH = "StorePath";
    private static final String CONTAINER_FILE = "container.properties";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> params = new HashMap<>();
    private String provider = "";
    private int providerType;
    private String providerParams = "";

    private boolean loaded;
    private KeyPair signKeyPair;
    private String signCert = "";
    private String encCert = "";
    private PrivateKey encKey;
    private String pinSalt = "";
    private String pinHash = "";
    private int pinFailures;

    private int lastErrorCode;
    private String lastErrorMsg = "";

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- provider and parameters

    public int ksSetProv(String name, int type, String providerParams) {
        if (name == null || name.trim().isEmpty()) {
            return fail(ERR_PARAM, "provider name is empty");
        }
        this.provider = name.trim();
        this.providerType = type;
        this.providerParams = providerParams == null ? "" : providerParams;
        loaded = false;
        return ok();
    }

    public int ksSetParam(String name, String value) {
        if (name == null || name.trim().isEmpty()) {
            return fail(ERR_PARAM, "parameter name is empty");
        }
        params.put(name.trim(), value == null ? "" : value);
        if (STORE_PATH.equals(name.trim())) {
            loaded = false;
        }
        return ok();
    }

    // ---------------------------------------------------------------- container

    /** Loads (or creates) the container from its directory. */
    public int ksOpenApp() {
        try {
            loaded = false;
            load();
            return ok();
        } catch (Failure f) {
            return fail(f);
        }
    }

    /** Removes the container: keys, certificates and PIN, in memory and on disk. */
    public int ksDeleteApp() {
        clear();
        File file = new File(directory(), CONTAINER_FILE);
        if (file.exists() && !file.delete()) {
            return fail(ERR_FAIL, "cannot delete " + file);
        }
        loaded = true;
        return ok();
    }

    /** Makes a new RSA 2048 signing key pair (the old certificate no longer fits and is dropped). */
    public String ksGenKeyPair() {
        try {
            load();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            signKeyPair = generator.generateKeyPair();
            signCert = "";
            save();
            ok();
            return Base64.toBase64String(signKeyPair.getPublic().getEncoded());
        } catch (Failure f) {
            fail(f);
        } catch (Exception e) {
            fail(ERR_FAIL, "key pair generation failed: " + e.getMessage());
        }
        return "";
    }

    /** A PKCS#10 request for the subject DN (e.g. "CN=Name,O=Unit,C=CN") and the signing key; type is a hash type. */
    public String ksMakeP10(String dn, int type) {
        try {
            load();
            KeyPair pair = requireSignKey();
            X500Name subject;
            try {
                subject = new X500Name(BCStyle.INSTANCE, dn);
            } catch (RuntimeException e) {
                throw new Failure(ERR_PARAM, "bad DN: " + dn);
            }
            CertificationRequestInfo info = new CertificationRequestInfo(subject,
                    SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()), new DERSet());
            byte[] signature = signHash(pair.getPrivate(), type, hash(type, info.getEncoded("DER")));
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(signatureOid(type), DERNull.INSTANCE);
            CertificationRequest request = new CertificationRequest(info, algorithm, new DERBitString(signature));
            ok();
            return Base64.toBase64String(request.getEncoded("DER"));
        } catch (Failure f) {
            fail(f);
        } catch (Exception e) {
            fail(ERR_FAIL, "P10 failed: " + e.getMessage());
        }
        return "";
    }

    /**
     * Imports the certificates the CA issued for the P10: the signing certificate must hold the container's
     * public key. encCert and encKey may be empty. encKey is a Base64 PKCS#8 key, or an envelope (to the
     * signing certificate) holding one.
     */
    public int ksSaveCert(String signCertBase64, String encCertBase64, String encKeyBase64) {
        try {
            load();
            KeyPair pair = requireSignKey();
            X509Certificate sign = parseCert(decodeBase64(signCertBase64));
            if (!Arrays.equals(sign.getPublicKey().getEncoded(), pair.getPublic().getEncoded())) {
                throw new Failure(ERR_PARAM, "the signing certificate does not hold this container's key");
            }
            String newEncCert = "";
            X509Certificate enc = null;
            if (encCertBase64 != null && !encCertBase64.trim().isEmpty()) {
                enc = parseCert(decodeBase64(encCertBase64));
                newEncCert = Base64.toBase64String(enc.getEncoded());
            }
            PrivateKey newEncKey = null;
            if (encKeyBase64 != null && !encKeyBase64.trim().isEmpty()) {
                newEncKey = readEncKey(decodeBase64(encKeyBase64));
                if (enc != null && !sameModulus(enc.getPublicKey(), newEncKey)) {
                    throw new Failure(ERR_PARAM, "the encryption key does not fit the encryption certificate");
                }
            }
            signCert = Base64.toBase64String(sign.getEncoded());
            encCert = newEncCert;
            encKey = newEncKey;
            save();
            return ok();
        } catch (Failure f) {
            return fail(f);
        } catch (Exception e) {
            return fail(ERR_FAIL, "saving certificates failed: " + e.getMessage());
        }
    }

    /** Base64 certificate: index 0 the signing certificate, 1 the encryption certificate. */
    public String ksGetCert(int index) {
        try {
            load();
            String cert = index == 0 ? signCert : index == 1 ? encCert : null;
            if (cert == null) {
                throw new Failure(ERR_PARAM, "no certificate index " + index);
            }
            if (cert.isEmpty()) {
                throw new Failure(ERR_NO_CERT, "no certificate at index " + index);
            }
            ok();
            return cert;
        } catch (Failure f) {
            fail(f);
            return "";
        }
    }

    /** Sets a new PIN. With no PIN yet, oldPin must be empty; after PIN_TRIES wrong old PINs the PIN is locked. */
    public int ksChangePin(String oldPin, String newPin) {
        try {
            load();
            if (newPin == null || newPin.isEmpty()) {
                throw new Failure(ERR_PARAM, "new PIN is empty");
            }
            if (pinFailures >= PIN_TRIES) {
                throw new Failure(ERR_PIN_LOCKED, "PIN is locked");
            }
            String old = oldPin == null ? "" : oldPin;
            boolean right = pinHash.isEmpty() ? old.isEmpty() : pinHash.equals(pinDigest(pinSalt, old));
            if (!right) {
                pinFailures++;
                save();
                throw new Failure(pinFailures >= PIN_TRIES ? ERR_PIN_LOCKED : ERR_PIN_INCORRECT,
                        "wrong PIN, " + Math.max(0, PIN_TRIES - pinFailures) + " tries left");
            }
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            pinSalt = Base64.toBase64String(salt);
            pinHash = pinDigest(pinSalt, newPin);
            pinFailures = 0;
            save();
            return ok();
        } catch (Failure f) {
            return fail(f);
        }
    }

    // ---------------------------------------------------------------- random, hash, sign

    public int ksGenRandom(byte[] out, int len) {
        if (out == null || len < 0 || len > out.length) {
            return fail(ERR_PARAM, "bad random length");
        }
        byte[] bytes = new byte[len];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, out, 0, len);
        return ok();
    }

    public String ksHashData(String data, int type) {
        try {
            byte[] result = hash(type, utf8(data));
            ok();
            return Base64.toBase64String(result);
        } catch (Failure f) {
            fail(f);
            return "";
        }
    }

    public int ksHashDataByte(byte[] in, int inLen, int type, byte[] out, int[] outLen) {
        try {
            return output(hash(type, slice(in, inLen)), out, outLen);
        } catch (Failure f) {
            return fail(f);
        }
    }

    /** Signs the text (UTF-8) with the signing key; type is the hash type. */
    public String ksSignData(String data, int type) {
        try {
            load();
            byte[] signature = signHash(requireSignKey().getPrivate(), type, hash(type, utf8(data)));
            ok();
            return Base64.toBase64String(signature);
        } catch (Failure f) {
            fail(f);
            return "";
        }
    }

    public int ksSignDataByte(byte[] in, int inLen, int type, byte[] out, int[] outLen) {
        try {
            load();
            byte[] data = slice(in, inLen);
            return output(signHash(requireSignKey().getPrivate(), type, hash(type, data)), out, outLen);
        } catch (Failure f) {
            return fail(f);
        }
    }

    /** Signs a hash made by the caller: 20 bytes are taken as SHA-1, 32 bytes as SHA-256. */
    public String ksSignHashData(byte[] hash) {
        try {
            load();
            byte[] signature = signHash(requireSignKey().getPrivate(), typeOfHash(hash), hash);
            ok();
            return Base64.toBase64String(signature);
        } catch (Failure f) {
            fail(f);
            return "";
        }
    }

    public int ksSignHashDataByte(byte[] hash, int hashLen, byte[] out, int[] outLen) {
        try {
            load();
            byte[] value = slice(hash, hashLen);
            return output(signHash(requireSignKey().getPrivate(), typeOfHash(value), value), out, outLen);
        } catch (Failure f) {
            return fail(f);
        }
    }

    // ---------------------------------------------------------------- symmetric

    /** Encrypts the text (UTF-8) with the Base64 key; CBC output starts with its random IV. */
    public String ksSymmEncrypt(String data, String keyBase64, int mode) {
        try {
            byte[] key = decodeBase64(keyBase64);
            byte[] iv = new byte[0];
            if (isCbc(mode)) {
                iv = new byte[16];
                random.nextBytes(iv);
            }
            byte[] encrypted = symm(true, mode, key, iv, utf8(data));
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            ok();
            return Base64.toBase64String(result);
        } catch (Failure f) {
            fail(f);
            return "";
        }
    }

    /** Decrypts Base64 output of ksSymmEncrypt back to text. */
    public String ksSymmDecrypt(String encryptedBase64, String keyBase64, int mode) {
        try {
            byte[] key = decodeBase64(keyBase64);
            byte[] all = decodeBase64(encryptedBase64);
            int ivLen = isCbc(mode) ? 16 : 0;
            if (all.length < ivLen) {
                throw new Failure(ERR_PARAM, "encrypted data too short");
            }
            byte[] iv = Arrays.copyOfRange(all, 0, ivLen);
            byte[] plain = symm(false, mode, key, iv, Arrays.copyOfRange(all, ivLen, all.length));
            ok();
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Failure f) {
            fail(f);
            return "";
        }
    }

    /** flags holds the symm mode in its low byte. */
    public int ksSymmEncryptByte(byte[] in, int inLen, byte[] iv, int ivLen, byte[] key, int keyLen, long flags,
                                 byte[] out, int[] outLen) {
        try {
            int mode = (int) (flags & 0xFF);
            byte[] vector = isCbc(mode) ? slice(iv, ivLen) : new byte[0];
            return output(symm(true, mode, slice(key, keyLen), vector, slice(in, inLen)), out, outLen);
        } catch (Failure f) {
            return fail(f);
        }
    }

    public int ksSymmDecryptByte(byte[] in, int inLen, byte[] iv, int ivLen, byte[] key, int keyLen, long flags,
                                 byte[] out, int[] outLen) {
        try {
            int mode = (int) (flags & 0xFF);
            byte[] vector = isCbc(mode) ? slice(iv, ivLen) : new byte[0];
            return output(symm(false, mode, slice(key, keyLen), vector, slice(in, inLen)), out, outLen);
        } catch (Failure f) {
            return fail(f);
        }
    }

    // ---------------------------------------------------------------- envelopes

    /** Envelopes the text (UTF-8) to the Base64 certificate; returns the Base64 envelope. */
    public String ksMakeEnvelope(String data, String certBase64) {
        try {
            byte[] envelope = makeEnvelope(utf8(data), parseCert(decodeBase64(certBase64)));
            ok();
            return Base64.toBase64String(envelope);
        } catch (Failure f) {
            fail(f);
            return "";
        }
    }

    /** Opens a Base64 envelope made to one of this container's certificates; returns the text. */
    public String ksOpenEnvelope(String envelopeBase64) {
        try {
            load();
            byte[] plain = openEnvelope(decodeBase64(envelopeBase64));
            ok();
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Failure f) {
            fail(f);
            return "";
        }
    }

    /** cert is DER, or Base64 text of DER. */
    public int ksMakeEnvelopeByte(byte[] in, int inLen, byte[] cert, int certLen, byte[] out, int[] outLen) {
        try {
            byte[] certBytes = slice(cert, certLen);
            X509Certificate recipient;
            try {
                recipient = parseCert(certBytes);
            } catch (Failure f) {
                recipient = parseCert(decodeBase64(new String(certBytes, StandardCharsets.US_ASCII)));
            }
            return output(makeEnvelope(slice(in, inLen), recipient), out, outLen);
        } catch (Failure f) {
            return fail(f);
        }
    }

    public int ksOpenEnvelopeByte(byte[] in, int inLen, byte[] out, int[] outLen) {
        try {
            load();
            return output(openEnvelope(slice(in, inLen)), out, outLen);
        } catch (Failure f) {
            return fail(f);
        }
    }

    // ---------------------------------------------------------------- errors

    public int ksGetLastErrorCode() {
        return lastErrorCode;
    }

    public String ksGetLastErrorMsg() {
        return lastErrorMsg;
    }

    private int ok() {
        lastErrorCode = OK;
        lastErrorMsg = "";
        return OK;
    }

    private int fail(int code, String msg) {
        lastErrorCode = code;
        lastErrorMsg = msg == null ? "" : msg;
        return code;
    }

    private int fail(Failure f) {
        return fail(f.code, f.getMessage());
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] decodeBase64(String s) throws Failure {
        if (s == null || s.trim().isEmpty()) {
            throw new Failure(ERR_PARAM, "empty Base64 input");
        }
        try {
            return Base64.decode(s.trim());
        } catch (RuntimeException e) {
            throw new Failure(ERR_PARAM, "input is not Base64");
        }
    }

    private static byte[] slice(byte[] in, int len) throws Failure {
        if (in == null || len < 0 || len > in.length) {
            throw new Failure(ERR_PARAM, "bad input length " + len);
        }
        return Arrays.copyOf(in, len);
    }

    /** Writes result into out and its length into outLen[0]; a short out gives ERR_BUFFER_TOO_SMALL with the length needed. */
    private int output(byte[] result, byte[] out, int[] outLen) {
        if (outLen == null || outLen.length == 0) {
            return fail(ERR_PARAM, "no length array");
        }
        outLen[0] = result.length;
        if (out == null || out.length < result.length) {
            return fail(ERR_BUFFER_TOO_SMALL, "output buffer too small, " + result.length + " bytes needed");
        }
        System.arraycopy(result, 0, out, 0, result.length);
        return ok();
    }

    private static byte[] hash(int type, byte[] data) throws Failure {
        try {
            switch (type) {
                case 1:
                    return MessageDigest.getInstance("SHA-1").digest(data);
                case 2:
                    return MessageDigest.getInstance("SHA-256").digest(data);
                case 3:
                    SM3Digest sm3 = new SM3Digest();
                    sm3.update(data, 0, data.length);
                    byte[] out = new byte[sm3.getDigestSize()];
                    sm3.doFinal(out, 0);
                    return out;
                default:
                    throw new Failure(ERR_ALGORITHM, "unknown hash type " + type);
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new Failure(ERR_ALGORITHM, e.getMessage());
        }
    }

    private static ASN1ObjectIdentifier hashOid(int type) throws Failure {
        switch (type) {
            case 1:
                return OIWObjectIdentifiers.idSHA1;
            case 2:
                return NISTObjectIdentifiers.id_sha256;
            case 3:
                return GMObjectIdentifiers.sm3;
            default:
                throw new Failure(ERR_ALGORITHM, "unknown hash type " + type);
        }
    }

    private static ASN1ObjectIdentifier signatureOid(int type) throws Failure {
        switch (type) {
            case 1:
                return PKCSObjectIdentifiers.sha1WithRSAEncryption;
            case 2:
                return PKCSObjectIdentifiers.sha256WithRSAEncryption;
            case 3:
                return new ASN1ObjectIdentifier("1.2.156.10197.1.504");
            default:
                throw new Failure(ERR_ALGORITHM, "unknown hash type " + type);
        }
    }

    private static int typeOfHash(byte[] hash) throws Failure {
        if (hash != null && hash.length == 20) {
            return 1;
        }
        if (hash != null && hash.length == 32) {
            return 2;
        }
        throw new Failure(ERR_PARAM, "a hash must be 20 or 32 bytes");
    }

    /** RSA PKCS#1 v1.5 signature of a DigestInfo for the hash. */
    private static byte[] signHash(PrivateKey key, int type, byte[] hash) throws Failure {
        try {
            DigestInfo info = new DigestInfo(new AlgorithmIdentifier(hashOid(type), DERNull.INSTANCE), hash);
            Signature signer = Signature.getInstance("NONEwithRSA");
            signer.initSign(key);
            signer.update(info.getEncoded("DER"));
            return signer.sign();
        } catch (Failure f) {
            throw f;
        } catch (Exception e) {
            throw new Failure(ERR_FAIL, "signing failed: " + e.getMessage());
        }
    }

    private KeyPair requireSignKey() throws Failure {
        if (signKeyPair == null) {
            throw new Failure(ERR_NO_KEY, "the container has no key pair");
        }
        return signKeyPair;
    }

    private static boolean isCbc(int mode) {
        return mode == 2 || mode == 4;
    }

    private static byte[] symm(boolean encrypt, int mode, byte[] key, byte[] iv, byte[] data) throws Failure {
        BlockCipher engine;
        if (mode == 1 || mode == 2) {
            if (key.length != 16 && key.length != 24 && key.length != 32) {
                throw new Failure(ERR_PARAM, "an AES key has 16, 24 or 32 bytes");
            }
            engine = new AESEngine();
        } else if (mode == 3 || mode == 4) {
            if (key.length != 16) {
                throw new Failure(ERR_PARAM, "an SM4 key has 16 bytes");
            }
            engine = new SM4Engine();
        } else {
            throw new Failure(ERR_ALGORITHM, "unknown symmetric mode " + mode);
        }
        CipherParameters parameters = new KeyParameter(key);
        if (isCbc(mode)) {
            if (iv.length != 16) {
                throw new Failure(ERR_PARAM, "the IV has 16 bytes");
            }
            engine = new CBCBlockCipher(engine);
            parameters = new ParametersWithIV(parameters, iv);
        }
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine, new PKCS7Padding());
        cipher.init(encrypt, parameters);
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            n += cipher.doFinal(out, n);
            return Arrays.copyOf(out, n);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new Failure(ERR_FAIL, (encrypt ? "encryption" : "decryption") + " failed: " + e.getMessage());
        }
    }

    private static X509Certificate parseCert(byte[] der) throws Failure {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new Failure(ERR_PARAM, "not an X.509 certificate");
        }
    }

    private PrivateKey readEncKey(byte[] bytes) throws Failure {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
        } catch (Exception notPkcs8) {
            try {
                return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(openEnvelope(bytes)));
            } catch (Exception e) {
                throw new Failure(ERR_PARAM, "the encryption key is neither PKCS#8 nor an envelope holding one");
            }
        }
    }

    private static boolean sameModulus(PublicKey publicKey, PrivateKey privateKey) {
        return publicKey instanceof RSAKey && privateKey instanceof RSAKey
                && ((RSAKey) publicKey).getModulus().equals(((RSAKey) privateKey).getModulus());
    }

    /** PKCS#7 EnvelopedData: AES-128-CBC content, its key RSA-encrypted to the recipient certificate. */
    private byte[] makeEnvelope(byte[] data, X509Certificate recipient) throws Failure {
        if (!"RSA".equals(recipient.getPublicKey().getAlgorithm())) {
            throw new Failure(ERR_ALGORITHM, "envelopes need an RSA certificate");
        }
        try {
            byte[] contentKey = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(contentKey);
            random.nextBytes(iv);
            byte[] encryptedContent = symm(true, 2, contentKey, iv, data);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, recipient.getPublicKey());
            byte[] encryptedKey = rsa.doFinal(contentKey);

            X500Name issuer = X500Name.getInstance(recipient.getIssuerX500Principal().getEncoded());
            ASN1EncodableVector recipientInfo = new ASN1EncodableVector();
            recipientInfo.add(new ASN1Integer(0));
            recipientInfo.add(new IssuerAndSerialNumber(issuer, recipient.getSerialNumber()));
            recipientInfo.add(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE));
            recipientInfo.add(new DEROctetString(encryptedKey));

            ASN1EncodableVector contentInfo = new ASN1EncodableVector();
            contentInfo.add(PKCSObjectIdentifiers.data);
            contentInfo.add(new AlgorithmIdentifier(NISTObjectIdentifiers.id_aes128_CBC, new DEROctetString(iv)));
            contentInfo.add(new DERTaggedObject(false, 0, new DEROctetString(encryptedContent)));

            ASN1EncodableVector enveloped = new ASN1EncodableVector();
            enveloped.add(new ASN1Integer(0));
            enveloped.add(new DERSet(new DERSequence(recipientInfo)));
            enveloped.add(new DERSequence(contentInfo));

            ASN1EncodableVector outer = new ASN1EncodableVector();
            outer.add(PKCSObjectIdentifiers.envelopedData);
            outer.add(new DERTaggedObject(true, 0, new DERSequence(enveloped)));
            return new DERSequence(outer).getEncoded("DER");
        } catch (Failure f) {
            throw f;
        } catch (Exception e) {
            throw new Failure(ERR_FAIL, "envelope failed: " + e.getMessage());
        }
    }

    /** Opens an envelope of makeEnvelope's form with the encryption key or, failing that, the signing key. */
    private byte[] openEnvelope(byte[] envelope) throws Failure {
        List<PrivateKey> keys = new ArrayList<>();
        if (encKey != null) {
            keys.add(encKey);
        }
        if (signKeyPair != null) {
            keys.add(signKeyPair.getPrivate());
        }
        if (keys.isEmpty()) {
            throw new Failure(ERR_NO_KEY, "the container has no key to open envelopes");
        }
        ASN1Set recipients;
        byte[] iv;
        byte[] encryptedContent;
        try {
            ASN1Sequence outer = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(envelope));
            if (!PKCSObjectIdentifiers.envelopedData.equals(outer.getObjectAt(0))) {
                throw new Failure(ERR_PARAM, "not an enveloped-data structure");
            }
            ASN1Sequence enveloped = ASN1Sequence.getInstance(
                    ((ASN1TaggedObject) outer.getObjectAt(1)).getObject());
            recipients = ASN1Set.getInstance(enveloped.getObjectAt(1));
            ASN1Sequence contentInfo = ASN1Sequence.getInstance(enveloped.getObjectAt(2));
            AlgorithmIdentifier algorithm = AlgorithmIdentifier.getInstance(contentInfo.getObjectAt(1));
            if (!NISTObjectIdentifiers.id_aes128_CBC.equals(algorithm.getAlgorithm())) {
                throw new Failure(ERR_ALGORITHM, "unsupported content cipher " + algorithm.getAlgorithm());
            }
            iv = ASN1OctetString.getInstance(algorithm.getParameters()).getOctets();
            encryptedContent = ASN1OctetString.getInstance(
                    (ASN1TaggedObject) contentInfo.getObjectAt(2), false).getOctets();
        } catch (Failure f) {
            throw f;
        } catch (Exception e) {
            throw new Failure(ERR_PARAM, "not an envelope: " + e.getMessage());
        }
        for (ASN1Encodable recipient : recipients) {
            byte[] encryptedKey = ASN1OctetString.getInstance(ASN1Sequence.getInstance(recipient).getObjectAt(3))
                    .getOctets();
            for (PrivateKey key : keys) {
                try {
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, key);
                    byte[] contentKey = rsa.doFinal(encryptedKey);
                    if (contentKey.length == 16) {
                        return symm(false, 2, contentKey, iv, encryptedContent);
                    }
                } catch (Exception notThisKey) {
                    // try the next key
                }
            }
        }
        throw new Failure(ERR_NO_KEY, "the envelope is not for this container");
    }

    private static String pinDigest(String salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(Base64.decode(salt));
            return Base64.toBase64String(digest.digest(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- storage

    private File directory() {
        String path = params.get(STORE_PATH);
        if (path != null && !path.trim().isEmpty()) {
            return new File(path.trim());
        }
        String name = provider.isEmpty() ? "default" : provider.replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(new File(System.getProperty("java.io.tmpdir"), "xaca_softkey"), name);
    }

    private void clear() {
        signKeyPair = null;
        signCert = "";
        encCert = "";
        encKey = null;
        pinSalt = "";
        pinHash = "";
        pinFailures = 0;
    }

    private void load() throws Failure {
        if (loaded) {
            return;
        }
        clear();
        File file = new File(directory(), CONTAINER_FILE);
        if (file.exists()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
                KeyFactory rsa = KeyFactory.getInstance("RSA");
                String privateKey = p.getProperty("signPrivateKey", "");
                String publicKey = p.getProperty("signPublicKey", "");
                if (!privateKey.isEmpty() && !publicKey.isEmpty()) {
                    signKeyPair = new KeyPair(
                            rsa.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey))),
                            rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey))));
                }
                String enc = p.getProperty("encPrivateKey", "");
                if (!enc.isEmpty()) {
                    encKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(enc)));
                }
                signCert = p.getProperty("signCert", "");
                encCert = p.getProperty("encCert", "");
                pinSalt = p.getProperty("pinSalt", "");
                pinHash = p.getProperty("pinHash", "");
                pinFailures = Integer.parseInt(p.getProperty("pinFailures", "0"));
            } catch (Exception e) {
                clear();
                throw new Failure(ERR_FAIL, "cannot read the container " + file + ": " + e.getMessage());
            }
        }
        loaded = true;
    }

    private void save() throws Failure {
        File dir = directory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new Failure(ERR_FAIL, "cannot create " + dir);
        }
        Properties p = new Properties();
        p.setProperty("provider", provider);
        p.setProperty("providerType", String.valueOf(providerType));
        p.setProperty("providerParams", providerParams);
        if (signKeyPair != null) {
            p.setProperty("signPrivateKey", Base64.toBase64String(signKeyPair.getPrivate().getEncoded()));
            p.setProperty("signPublicKey", Base64.toBase64String(signKeyPair.getPublic().getEncoded()));
        }
        if (encKey != null) {
            p.setProperty("encPrivateKey", Base64.toBase64String(encKey.getEncoded()));
        }
        p.setProperty("signCert", signCert);
        p.setProperty("encCert", encCert);
        p.setProperty("pinSalt", pinSalt);
        p.setProperty("pinHash", pinHash);
        p.setProperty("pinFailures", String.valueOf(pinFailures));
        try (OutputStream out = new FileOutputStream(new File(dir, CONTAINER_FILE))) {
            p.store(out, "XinAn soft-key container (stand-in)");
        } catch (Exception e) {
            throw new Failure(ERR_FAIL, "cannot write the container: " + e.getMessage());
        }
    }
}
