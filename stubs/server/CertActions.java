/* Stands in for the app's own server (which cannot be had here): real-name certification —
   the bank-card and police checks (/wechat/realCertifyCheck.action), saving a certification
   (smrzbc), the offline authorisation (/login/saveOfflineRegAutReqFromApp.action,
   getOfflineRegAuth), the Tencent face check (signature, encrypted detail), the government
   (silent liveness) middle check (/saic/middleAuthCheck.action). */
package server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class CertActions {

    /** realCertifyModel of the bank-card check (BankCertActivity). */
    static final String MODEL_BANK = "1";
    /** realCertifyModel of the police check with three ID photos (PoliceCertActivity). */
    static final String MODEL_POLICE = "2";
    /** smrzbc authType of each check kind. */
    static final String AUTH_BANK = "2";
    static final String AUTH_POLICE = "3";
    static final String AUTH_TENCENT = "5";
    static final String AUTH_SILENT = "7";
    /** Upstream wording the app answers with the CTID guidance. */
    private static final String CHECK_INPUT = "上流服务返回信息：身份信息核验不一致，请检查输入信息";
    /** Scene ids the app gives the Tencent SDK (appId 4596 uses upper case). */
    private static final String[] TENCENT_SCENES = {"smrz", "SMRZ"};
    /** Photos the police check needs: front, back, hand-held. */
    private static final int POLICE_PHOTOS = 3;

    private CertActions() {
    }

    static void register(Dispatcher d) {
        d.path("/wechat/realCertifyCheck.action", CertActions::realCertifyCheck);
        d.action("smrzbc", CertActions::saveRealCert);
        d.path("/login/saveOfflineRegAutReqFromApp.action", CertActions::saveOffline);
        d.action("getOfflineRegAuth", CertActions::offlineAuth);
        d.path("/wechat/getTencentRealCertifyLoginSignature.action", CertActions::tencentSignature);
        d.path("/saic/middleAuthCheck.action", CertActions::middleAuthCheck);
        d.path("/wechat/getTencentRealCertifyDetailInfo.action", CertActions::tencentDetail);
    }

    /**
     * realCertifyCheck: name, idCardNum, realCertifyModel, phone, data, areaCode;
     * model 1 adds bankCardNum (card, holder, ID number and bank phone must all match);
     * model 2 adds three multipart files "uploadIdCard" (front, back, hand-held) and checks
     * name + ID number against the resident register.
     * With uId alone it is the notice of a scanned XinAn application code: the web page waiting under
     * that uId is told that its certificate was applied for.
     * reply: {"success":true,"msg":"认证成功"} | {"success":false,"msg":...}
     */
    private static Reply realCertifyCheck(Request req, ServerState st) {
        if (req.has("uId")) {
            st.noticeCaApplication(req.text("uId"));
            return Reply.ok("msg", "通知成功");
        }
        String name = req.text("name");
        String cerNo = req.text("idCardNum").toUpperCase(Locale.ROOT);
        if (name.isEmpty() || cerNo.isEmpty()) return Reply.fail("姓名和身份证号不能为空");
        String model = req.text("realCertifyModel");
        if (MODEL_BANK.equals(model)) {
            ServerState.BankCard card = st.bankCard(req.text("bankCardNum"));
            if (card == null) return Reply.fail("银行卡号不存在");
            if (!card.name.equals(name) || !card.cerNo.equals(cerNo) || !card.phone.equals(req.text("phone"))) {
                return Reply.fail("银行卡信息与身份信息不一致");
            }
            st.markCertPassed(cerNo, AUTH_BANK);
            return Reply.ok("msg", "认证成功");
        }
        if (MODEL_POLICE.equals(model)) {
            int photos = 0;
            for (UploadedFile file : req.files) {
                if ("uploadIdCard".equals(file.field) && file.size() > 0) photos++;
            }
            if (photos < POLICE_PHOTOS) return Reply.fail("请上传身份证正反面及手持身份证照片");
            ServerState.Resident resident = st.resident(cerNo);
            if (resident == null || !resident.name.equals(name)) return Reply.fail("姓名与身份证号不一致");
            st.markCertPassed(cerNo, AUTH_POLICE);
            return Reply.ok("msg", "认证成功");
        }
        return Reply.fail("不支持的认证方式");
    }

    /**
     * smrzbc: areaCode, paper, name, paperNumber, phone, data, authType, [validEndTime yyyyMMdd],
     * [fileFront, fileOpposite, fileHand: base64]. Saved only after a passed check of the same kind
     * for the person (bank 2, police 3, Tencent 5, NN 6).
     * reply: {"success":true,"msg":"保存成功"} | {"success":false,"msg":...}
     */
    private static Reply saveRealCert(Request req, ServerState st) {
        String name = req.text("name");
        String cerNo = req.text("paperNumber");
        String authType = req.text("authType");
        if (name.isEmpty() || cerNo.isEmpty()) return Reply.fail("姓名和证件号不能为空");
        boolean photos = AUTH_POLICE.equals(authType) || AUTH_TENCENT.equals(authType);
        if (photos && (req.text("fileFront").isEmpty() || req.text("fileOpposite").isEmpty()
                || (AUTH_POLICE.equals(authType) && req.text("fileHand").isEmpty()))) {
            return Reply.fail("认证图片缺失");
        }
        if (!st.takeCertPassed(cerNo, authType)) return Reply.fail("未查到该证件的认证记录");
        String validEndTime = req.text("validEndTime");
        if (!validEndTime.isEmpty() && !validEndTime.matches("\\d{8}")) return Reply.fail("认证有效期格式错误");
        ServerState.RealCert cert = st.addRealCert(cerNo, name, req.text("paper").isEmpty() ? "10" : req.text("paper"),
                req.text("phone"), authType, validEndTime);
        for (String key : new String[]{"fileFront", "fileOpposite", "fileHand"}) {
            if (req.has(key)) cert.extra.put(key, req.text(key));
        }
        return Reply.ok("msg", "保存成功");
    }

    /**
     * saveOfflineRegAutReqFromApp: certNo, [name], goongTag (0 clears, 1 grants), goongEndDate
     * (yyyy-MM-dd, needed for 1).
     * reply: {"success":true,"msg":"提交成功"} | {"success":false,"msg":...}
     */
    private static Reply saveOffline(Request req, ServerState st) {
        String cerNo = req.text("certNo");
        if (cerNo.isEmpty()) return Reply.fail("证件号不能为空");
        String tag = req.text("goongTag");
        String end = req.text("goongEndDate");
        if ("1".equals(tag) && parse(end) == null) return Reply.fail("请选择授权截止日期");
        if (!"0".equals(tag) && !"1".equals(tag)) return Reply.fail("授权标志错误");
        st.setOfflineAuth(cerNo, req.text("name"), tag, "1".equals(tag) ? end : "");
        return Reply.ok("msg", "提交成功");
    }

    /**
     * getOfflineRegAuth: certNo.
     * reply: {"success":true,"data":{"validEndTime":"MILLIS"}} for a granted authorisation (end of
     * its last day) | {"success":false,"msg":"未查到线下授权信息"}
     */
    private static Reply offlineAuth(Request req, ServerState st) {
        ServerState.OfflineAuth auth = st.offlineAuth(req.text("certNo"));
        Long end = auth == null || !"1".equals(auth.goongTag) ? null : parse(auth.goongEndDate);
        if (end == null) return Reply.fail("未查到线下授权信息");
        return Reply.ok("data", Json.obj("validEndTime", String.valueOf(end + 24 * 60 * 60 * 1000L - 1)));
    }

    private static Long parse(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            format.setLenient(false);
            return format.parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * getTencentRealCertifyLoginSignature: no params; needs the area's Tencent appId (config
     * appTxId). reply: {"success":true,"signature":S}
     */
    private static Reply tencentSignature(Request req, ServerState st) {
        if (st.config("appTxId") == null || st.config("appTxId").isEmpty()) return Reply.fail("当前地区未开通腾讯认证");
        return Reply.ok("signature", st.issueFaceSignature());
    }

    /**
     * getTencentRealCertifyDetailInfo: name, idCardNumber, token (the SDK's token:
     * SHA-256 hex of appId:sceneID:signature for a signature issued here).
     * reply: {"success":"true","secretKey":K,"data":AES(K, {"comparestatus":"0","comparemsg":..,
     * "ID":..,"name":..,"phone":..,"frontpic":..,"backpic":..})} — AES/ECB/PKCS5 with the UTF-8
     * bytes of K, base64, as EncodeUtil.aesDecode reads it; comparestatus "-1" when the person
     * has no record on file. | {"success":"false","msg":...}
     */
    private static Reply tencentDetail(Request req, ServerState st) {
        String token = req.text("token");
        String signature = null;
        for (String issued : st.faceSignatures()) {
            for (String scene : TENCENT_SCENES) {
                if (sha256(st.config("appTxId") + ":" + scene + ":" + issued).equals(token)) signature = issued;
            }
        }
        if (signature == null || !st.takeFaceSignature(signature)) return Reply.json(Json.obj("success", "false", "msg", "认证记录不存在"));
        ServerState.Resident resident = st.resident(req.text("idCardNumber"));
        Map<String, Object> detail;
        if (resident == null || resident.frontPic.isEmpty() || resident.backPic.isEmpty()) {
            detail = Json.obj("comparestatus", "-1", "comparemsg", "身份证信息不存在");
        } else {
            detail = Json.obj("comparestatus", "0", "comparemsg", "比对成功", "ID", resident.cerNo, "name", resident.name,
                    "phone", resident.phone, "frontpic", resident.frontPic, "backpic", resident.backPic);
            st.markCertPassed(resident.cerNo, AUTH_TENCENT);
        }
        String key = st.randomHex(16);
        return Reply.json(Json.obj("success", "true", "secretKey", key, "data", aesEncode(key, Json.write(detail))));
    }

    private static String aesEncode(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * middleAuthCheck: name, cerNo, certType, phone, startDate, endDate (yyyyMMdd, "00000000"
     * long-term), flag, realNameRandomId, type, faceImage (base64). The person must be on the
     * register under that name, with the ID validity on file (when kept) equal to the one given,
     * and the ID not expired.
     * reply: {"success":true,"msg":"认证成功"} | {"success":false,"msg":...}
     */
    private static Reply middleAuthCheck(Request req, ServerState st) {
        String name = req.text("name");
        String cerNo = req.text("cerNo");
        if (name.isEmpty() || cerNo.isEmpty()) return Reply.fail("姓名和证件号不能为空");
        if (req.text("faceImage").isEmpty()) return Reply.fail("未获取到人脸照片");
        ServerState.Resident resident = st.resident(cerNo);
        String start = req.text("startDate");
        String end = req.text("endDate");
        if (resident == null || !resident.name.equals(name)
                || (!resident.idStart.isEmpty() && !resident.idStart.equals(start))
                || (!resident.idEnd.isEmpty() && !resident.idEnd.equals(end))) {
            return Reply.fail(CHECK_INPUT);
        }
        if (!end.isEmpty() && !"00000000".equals(end)) {
            Long endTime = parse(end.length() == 8 ? end.substring(0, 4) + "-" + end.substring(4, 6) + "-" + end.substring(6) : end);
            if (endTime == null || endTime + 24 * 60 * 60 * 1000L < st.now()) return Reply.fail("证件已过有效期");
        }
        st.markCertPassed(cerNo, AUTH_SILENT);
        return Reply.ok("msg", "认证成功");
    }
}
