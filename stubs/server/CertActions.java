/* Stands in for the app's own server (which cannot be had here): real-name certification —
   the bank-card and police checks (/wechat/realCertifyCheck.action), saving a certification
   (smrzbc), the offline authorisation (/login/saveOfflineRegAutReqFromApp.action,
   getOfflineRegAuth). */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class CertActions {

    /** realCertifyModel of the bank-card check (BankCertActivity). */
    static final String MODEL_BANK = "1";
    /** realCertifyModel of the police check with three ID photos (PoliceCertActivity). */
    static final String MODEL_POLICE = "2";
    /** smrzbc authType of each check kind. */
    static final String AUTH_BANK = "2";
    static final String AUTH_POLICE = "3";
    /** Photos the police check needs: front, back, hand-held. */
    private static final int POLICE_PHOTOS = 3;

    private CertActions() {
    }

    static void register(Dispatcher d) {
        d.path("/wechat/realCertifyCheck.action", CertActions::realCertifyCheck);
        d.action("smrzbc", CertActions::saveRealCert);
        d.path("/login/saveOfflineRegAutReqFromApp.action", CertActions::saveOffline);
        d.action("getOfflineRegAuth", CertActions::offlineAuth);
    }

    /**
     * realCertifyCheck: name, idCardNum, realCertifyModel, phone, data, areaCode;
     * model 1 adds bankCardNum (card, holder, ID number and bank phone must all match);
     * model 2 adds three multipart files "uploadIdCard" (front, back, hand-held) and checks
     * name + ID number against the resident register.
     * reply: {"success":true,"msg":"认证成功"} | {"success":false,"msg":...}
     */
    private static Reply realCertifyCheck(Request req, ServerState st) {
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
     * for the person (bank 2, police 3).
     * reply: {"success":true,"msg":"保存成功"} | {"success":false,"msg":...}
     */
    private static Reply saveRealCert(Request req, ServerState st) {
        String name = req.text("name");
        String cerNo = req.text("paperNumber");
        String authType = req.text("authType");
        if (name.isEmpty() || cerNo.isEmpty()) return Reply.fail("姓名和证件号不能为空");
        if (AUTH_POLICE.equals(authType)) {
            if (req.text("fileFront").isEmpty() || req.text("fileOpposite").isEmpty() || req.text("fileHand").isEmpty()) {
                return Reply.fail("认证图片缺失");
            }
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
}
