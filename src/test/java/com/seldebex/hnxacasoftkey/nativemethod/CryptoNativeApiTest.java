package com.seldebex.hnxacasoftkey.nativemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seldebex.commonlibsinterface.bean.ProviderParams;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** The soft-key facade used the way a client would: provider, key pair, sign, hash, encrypt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoNativeApiTest {

    private static final int SHA256 = 2;
    private static final int AES_CBC = 2;

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    @Test
    public void makesKeyPairSignsHashesAndEncrypts() throws Exception {
        CryptoNativeApi api = CryptoNativeApi.INSTANCE;
        assertEquals(0, api.setProvider(new ProviderParams().put("user", "test")));
        assertEquals(0, api.setParam("StorePath", store.getRoot().getAbsolutePath()));
        assertEquals(0, api.openApp());

        String publicKeyBase64 = api.genKeyPair();
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64)));

        byte[] data = "合同编号 2026-001".getBytes(StandardCharsets.UTF_8);
        String signature = api.signData("合同编号 2026-001", SHA256);
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update(data);
        assertTrue(verifier.verify(Base64.decode(signature)));
        verifier.initVerify(publicKey);
        verifier.update("合同编号 2026-002".getBytes(StandardCharsets.UTF_8));
        assertFalse(verifier.verify(Base64.decode(signature)));

        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(data);
        assertEquals(Base64.toBase64String(sha256), api.hashData("合同编号 2026-001", SHA256));

        String key = api.genRandomBase64(16);
        assertEquals(16, Base64.decode(key).length);
        String encrypted = api.symmEncrypt("明文 plain text", key, AES_CBC);
        assertNotEquals("明文 plain text", encrypted);
        assertEquals("明文 plain text", api.symmDecrypt(encrypted, key, AES_CBC));
        assertEquals(0, api.getLastErrorCode());
    }
}
