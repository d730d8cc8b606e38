/* Stands in for the XinAn CA scan-signing service (the "xinAn_newSign_url" setting, certSignUrlApp
   of the configuration; it cannot be had here, so a run points the setting at "/xinan" of the
   replacement server): the certificate and signature picture come in, the hash to sign is fetched,
   and the signature of that hash is taken after it is verified against the certificate. */
package server;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

final class XinAnSignActions {

    private static final String RECEIVED = "已接收并存储";

    private XinAnSignActions() {
    }

    static void register(Dispatcher d) {
        d.path("/xinan/recCertAndPicOrSign", XinAnSignActions::receive);
        d.path("/xinan/getCertAndPicOrSign", XinAnSignActions::hash);
    }

    /**
     * type 1: cert_id (the code's id), cert_base64 (X.509 DER), pic_base64 (PNG) -> the hash to
     * sign is SHA-256 of picture and certificate. type 2: sign_id (the hashId), sign_base64
     * (SHA256withRSA of the hash) -> verified with the certificate.
     * reply: {"msg":"已接收并存储"} | {"msg":why}
     */
    private static Reply receive(Request req, ServerState st) {
        try {
            if ("1".equals(req.text("type"))) {
                byte[] cert = Base64.getMimeDecoder().decode(req.text("cert_base64"));
                byte[] pic = Base64.getMimeDecoder().decode(req.text("pic_base64"));
                if (req.text("cert_id").isEmpty() || certificate(cert) == null) return msg("证书无效");
                if (pic.length < 8 || pic[1] != 'P' || pic[2] != 'N' || pic[3] != 'G') return msg("签名图片无效");
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(pic);
                Map<String, String> signing = st.xinAnSigning(req.text("cert_id"), true);
                signing.put("cert", req.text("cert_base64"));
                signing.put("hashId", UUID.randomUUID().toString());
                signing.put("hash", Base64.getEncoder().encodeToString(digest.digest(cert)));
                return msg(RECEIVED);
            }
            if ("2".equals(req.text("type"))) {
                Map<String, String> signing = st.xinAnSigning(req.text("sign_id"), false);
                if (signing == null || signing.get("hash") == null) return msg("未找到签名信息");
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(certificate(Base64.getMimeDecoder().decode(signing.get("cert"))));
                verifier.update(Base64.getDecoder().decode(signing.get("hash")));
                if (!verifier.verify(Base64.getMimeDecoder().decode(req.text("sign_base64")))) return msg("签名验证失败");
                signing.put("signature", req.text("sign_base64"));
                return msg(RECEIVED);
            }
            return msg("不支持的类型");
        } catch (Exception e) {
            return msg("数据异常");
        }
    }

    /** type 3, hash_id (the code's id) -> {"result_code":"0X00000000","msg":"已获取hash值","data":{hash,hash_id}}. */
    private static Reply hash(Request req, ServerState st) {
        Map<String, String> signing = st.xinAnSigning(req.text("hash_id"), false);
        if (signing == null || signing.get("hash") == null) return Reply.json(Json.obj("result_code", "1", "msg", "未找到签名信息"));
        return Reply.json(Json.obj("result_code", "0X00000000", "msg", "已获取hash值",
                "data", Json.obj("hash", signing.get("hash"), "hash_id", signing.get("hashId"))));
    }

    private static X509Certificate certificate(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }

    private static Reply msg(String text) {
        return Reply.json(Json.obj("msg", text));
    }
}
