/* Stands in for the app's own server (which cannot be had here): signing of a business's PDF.
   The PDF itself ("/signatureArea/previewPdf.action", "/namereg/downloadPDF.action", "/getPdfView.action", the notice "hqpdfcl"), its signers
   "qmryxx", the sign order "jyqmsx", the sign ways "getSingConfig", the sign place "hqqmwz", the
   real-name record "smrzcx", the PDF version "hqpdfbbh", the signature upload "/wechat/uploadPdf.action" (hand-written picture or CA-signed PDF; "/wechat/uploadHztzsPdf.action" for the approval notice), the signature picture "/wechat/genSignPic.action", BJCA cloud signing "qmjk_bj" / "bcpdf_bj", the submit checks "pdsftj" / "appCheckSubmit", the submits "qrtj",
   the signed notice's check/clear "czzzflpdf", "preSubmit", "returnToModify", and the sign link's random code "/wechat/getRandomCode.action", and the new signing screens' requests by sendMsgId,
   with the hand-writing page "/wechat/toHandleSign.action"
   (PdfSignPreviewActivity, SignPresent, SignListActivity, CommonUtil). */
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class SignActions {

    private SignActions() {
    }

    static void register(Dispatcher d) {
        // GET ?busiId=ID (or id=ID, or a signer's sendMsgId) -> the business's PDF bytes; unknown business -> 404.
        Handler pdf = (req, st) -> {
            ServerState.Signer request = st.signerBySendMsgId(req.text("sendMsgId"));
            String busiId = request != null ? request.busiId : req.has("busiId") ? req.text("busiId") : req.text("id");
            byte[] bytes = st.pdf(busiId);
            if (bytes == null) return Reply.text(404, "no pdf for " + busiId);
            return Reply.bytes(200, "application/pdf", bytes);
        };
        d.path("/signatureArea/previewPdf.action", pdf);
        d.path("/namereg/downloadPDF.action", pdf);
        d.path("/getPdfView.action", pdf);
        // GET ?busiId=ID&pdfCode=CODE&pdfFlag=gzs -> the notice's PDF (the business's extra "pdfCode").
        d.action("hqpdfcl", (req, st) -> {
            ServerState.Business b = st.findBusiness(req.text("busiId"));
            if (b == null || !req.text("pdfCode").equals(b.extra.get("pdfCode"))) return Reply.text(404, "no notice");
            return pdf.handle(req, st);
        });

        // params: busiId (or id, with pdfFlag). reply: {"success":true,"allsign":[{id,busId,name,cerno,cerType,mobtel,
        // position,signInfoType,signOrder,signed:"0"|"1",realNameAuth,keyWord}, ...]} by signOrder.
        d.action("qmryxx", (req, st) -> {
            List<ServerState.Signer> signers = st.signersOf(req.has("busiId") ? req.text("busiId") : req.text("id"));
            if (signers.isEmpty()) return Reply.fail("未找到签名人员信息");
            List<Object> rows = new ArrayList<>();
            for (ServerState.Signer s : signers) {
                rows.add(Json.obj("id", s.id, "busId", s.busiId, "name", s.name, "cerno", s.cerNo,
                        "cerType", s.cerType, "mobtel", s.mobtel, "position", s.position,
                        "signInfoType", s.signInfoType, "signOrder", String.valueOf(s.signOrder),
                        "signed", s.signed ? "1" : "0", "realNameAuth", s.realNameAuth, "keyWord", s.keyWord));
            }
            return Reply.ok("allsign", rows);
        });

        // params: busiId, cerNo. The signer may sign when every signer before it has signed.
        d.action("jyqmsx", (req, st) -> {
            ServerState.Signer signer = st.findSigner(req.text("busiId"), req.text("cerNo"));
            if (signer == null) return Reply.fail("该证件号码不是本业务的签名人员");
            for (ServerState.Signer s : st.signersOf(signer.busiId)) {
                if (s.signOrder < signer.signOrder && !s.signed) return Reply.fail("请等待" + s.name + "先签名");
            }
            return Reply.ok("msg", "可以签名");
        });

        // params: busiId, busiLink (the forwarded document's sign-way request sends none). reply:
        // {"success":true,"relSigns":"4,3,8"} from config "relSigns".
        d.action("getSingConfig", (req, st) -> {
            if (req.has("busiId") && st.findBusiness(req.text("busiId")) == null) return Reply.fail("业务不存在");
            String ways = st.config("relSigns");
            return Reply.ok("relSigns", ways == null ? "" : ways);
        });

        // params: userName, id, cerNo, keyword, tag. reply (SignCoodr):
        // {"success":true,"pagenum":"1","x0":..,"y0":..,"x1":..,"y1":..}; the signer must match by
        // ID number and name.
        d.action("hqqmwz", (req, st) -> {
            ServerState.Signer s = st.findSigner(req.text("id"), req.text("cerNo"));
            if (s == null || !s.name.equals(req.text("userName"))) return Reply.fail("未找到签名位置");
            return Reply.ok("pagenum", String.valueOf(s.page), "x0", s.x0, "y0", s.y0, "x1", s.x1, "y1", s.y1);
        });

        // params: name, paperNumber. The latest certification saved for the person (smrzbc) under that
        // name, or a user with both who is real-name certified:
        // {"success":true,"certification":"{\"phone\":..,\"timestamp\":\"yyyy-MM-dd HH:mm:ss\"}"}.
        d.action("smrzcx", (req, st) -> {
            ServerState.RealCert saved = st.realCertOf(req.text("paperNumber"));
            if (saved != null && saved.name.equals(req.text("name"))) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(saved.time));
                return Reply.ok("certification", Json.write(Json.obj("phone", saved.phone, "timestamp", time)));
            }
            for (ServerState.User u : st.findByCerNo(req.text("paperNumber"))) {
                if (u.name != null && u.name.equals(req.text("name")) && u.extra.containsKey("realNameTime")) {
                    String cert = Json.write(Json.obj("phone", u.phone, "timestamp", u.extra.get("realNameTime")));
                    return Reply.ok("certification", cert);
                }
            }
            return Reply.fail("无实名认证信息");
        });

        // params: id, token. success when the token is live and every signer has signed.
        d.action("pdsftj", (req, st) -> {
            if (AccountActions.userOfRequest(req, st) == null) return Reply.fail("登录信息已过期，请重新登录");
            String unsigned = firstUnsigned(st, req.text("id"));
            return unsigned == null ? Reply.ok() : Reply.fail(unsigned + "未签名");
        });

        // params: busiId, pdfFlag. reply: {"success":true,"pdfVersion":N}, N counting the signed
        // uploads of the business's PDF.
        d.action("hqpdfbbh", (req, st) -> {
            ServerState.Business b = st.findBusiness(req.text("busiId"));
            if (b == null) return Reply.fail("业务不存在");
            return Reply.ok("pdfVersion", Integer.parseInt(b.extra.getOrDefault("pdfVersion", "0")));
        });

        // params: token, pdfSign, busiId. Unsigned, or a business with extra "submitForbid" ->
        // grade 1 (forbidden); extra "submitWarn" -> grade 2 with that text; else success with
        // "submitPrompt".
        d.action("appCheckSubmit", (req, st) -> {
            if (AccountActions.userOfRequest(req, st) == null) return Reply.fail("登录信息已过期，请重新登录", "grade", "1");
            ServerState.Business b = st.findBusiness(req.text("busiId"));
            if (b == null) return Reply.fail("业务不存在", "grade", "1");
            String unsigned = firstUnsigned(st, b.busiId);
            if (unsigned != null) return Reply.fail(unsigned + "未签名，不能提交", "grade", "1");
            String forbid = b.extra.get("submitForbid");
            if (forbid != null) return Reply.fail(forbid, "grade", "1");
            String warn = b.extra.get("submitWarn");
            if (warn != null) return Reply.fail(warn, "grade", "2");
            return Reply.ok("submitPrompt", "提交申请后将不能再修改内容，你确认要提交吗？");
        });

        // params: busiId, busiType. Needs every signature; marks the business "submitted".
        d.action("qrtj", (req, st) -> {
            ServerState.Business b = st.findBusiness(req.text("busiId"));
            if (b == null) return Reply.fail("业务不存在");
            if (!b.busiType.equals(req.text("busiType"))) return Reply.fail("业务类型不符");
            String unsigned = firstUnsigned(st, b.busiId);
            if (unsigned != null) return Reply.fail(unsigned + "未签名，请刷新页面");
            b.extra.put("submit", "submitted");
            return Reply.ok("msg", "提交成功");
        });

        // The signed notice (gzs) of a business. params: operateType check|delete, busiId, pdfCode
        // (the business's extra "pdfCode"). check -> {"success":true,"signOver":every signer signed};
        // delete takes the signatures back -> {"success":true,"deletedOver":true}.
        d.action("czzzflpdf", (req, st) -> {
            ServerState.Business b = st.findBusiness(req.text("busiId"));
            if (b == null || !req.text("pdfCode").equals(b.extra.get("pdfCode"))) return Reply.fail("告知书不存在");
            boolean signOver = !st.signersOf(b.busiId).isEmpty() && firstUnsigned(st, b.busiId) == null;
            if ("check".equals(req.text("operateType"))) return Reply.ok("signOver", signOver);
            if (!"delete".equals(req.text("operateType"))) return Reply.fail("不支持的操作");
            if (!signOver) return Reply.fail("告知书尚未签名");
            for (ServerState.Signer s : st.signersOf(b.busiId)) {
                s.signed = false;
                s.signature = null;
            }
            return Reply.ok("deletedOver", true);
        });

        d.action("preSubmit", (req, st) -> mark(req, st, "preSubmitted"));
        d.action("returnToModify", (req, st) -> mark(req, st, "returned"));

        // multipart: uploadfile = the signature picture (PNG) or the CA-signed PDF, signType,
        // userId/cerNo (the listed signer), signId, userName, busiId, nPageNo, x0, y0, x1, y1,
        // keyword, pdfVersion. The signer must be listed, in turn, at its place, on the current PDF
        // version; a signed PDF must be the current one with the signature appended. The signature
        // is kept and the PDF version goes up. reply: {"success":true,"msg":"签名成功"}
        Handler upload = (req, st) -> {
            UploadedFile picture = req.file("uploadfile");
            boolean signedPdf = picture != null && isSignedPdf(picture.bytes(), st.pdf(req.text("busiId")));
            if (picture == null || !isPng(picture.bytes()) && !signedPdf) return Reply.fail("没有收到签名图片");
            ServerState.Business b = st.findBusiness(req.text("busiId"));
            String cerNo = req.has("cerNo") ? req.text("cerNo") : req.text("userId");
            ServerState.Signer s = b == null ? null : st.findSigner(b.busiId, cerNo);
            String refused = refusal(st, b, s, req);
            if (refused != null) return Reply.fail(refused);
            s.signature = picture.bytes();
            if (signedPdf) st.setPdf(b.busiId, picture.bytes());
            return signed(b, s);
        };
        d.path("/wechat/uploadPdf.action", upload);
        // the approval notice (hztzs): as uploadPdf, from the business owner's session (token)
        d.path("/wechat/uploadHztzsPdf.action", (req, st) -> {
            String user = AccountActions.userOfRequest(req, st);
            if (user == null) return Reply.fail("登录信息已过期，请重新登录");
            ServerState.Business b = st.findBusiness(req.text("busiId"));
            if (b != null && !b.owner.equals(user)) return Reply.fail("业务不存在");
            return upload.handle(req, st);
        });

        // BJCA cloud signing. params: busiId, nPageNo, x0, y0, x1, y1, hztzs, busiLink, signname,
        // signcerno (the listed signer, in turn, at its place). A new document id to sign is kept
        // for the signer. reply: {"success":true,"docuId":ID}
        d.action("qmjk_bj", (req, st) -> {
            ServerState.Business b = st.findBusiness(req.text("busiId"));
            ServerState.Signer s = b == null ? null : st.findSigner(b.busiId, req.text("signcerno"));
            String refused = refusal(st, b, s, req);
            if (refused != null) return Reply.fail(refused);
            if (!s.name.equals(req.text("signname"))) return Reply.fail("签名人姓名不符");
            s.docuId = b.busiId + "-" + s.id + "-" + UUID.randomUUID();
            return Reply.ok("docuId", s.docuId);
        });

        // params: busiId, hztzs, cerNo, docId (Base64 of the signed docuId), signWay, x0, y0, x1,
        // y1, nPageNo, pdfVersion. The signature of the document id issued to the signer goes into
        // the PDF. reply: {"success":true,"msg":"签名成功"}
        d.action("bcpdf_bj", (req, st) -> {
            ServerState.Business b = st.findBusiness(req.text("busiId"));
            ServerState.Signer s = b == null ? null : st.findSigner(b.busiId, req.text("cerNo"));
            String refused = refusal(st, b, s, req);
            if (refused != null) return Reply.fail(refused);
            String docuId = new String(Base64.getMimeDecoder().decode(req.text("docId")), StandardCharsets.UTF_8);
            if (!docuId.equals(s.docuId)) return Reply.fail("未找到签名数据");
            return signed(b, s);
        });

        // params: userName, createDate (yyyy-MM-dd). reply: the signature picture, a PNG as base64
        // text; this stand-in draws the date's digits.
        d.path("/wechat/genSignPic.action", (req, st) -> {
            if (req.text("userName").isEmpty()) return Reply.text(400, "userName missing");
            byte[] png = CodePng.render(req.text("createDate").replaceAll("\\D", ""));
            return Reply.text(200, Base64.getEncoder().encodeToString(png));
        });

        // The new signing screens, by the signer's sendMsgId: its sign request, the PDF version, the
        // place ({"object":[[page,x,y]]} for the signer's page) and the CA-signed PDF (xaSignSave).
        d.path("/getSendMsgBySendMsgId.action", (req, st) -> {
            ServerState.Signer s = st.signerBySendMsgId(req.text("sendMsgId"));
            if (s == null) return Reply.fail("签名信息不存在");
            return Reply.ok("object", Json.obj("name", s.name, "cerno", s.cerNo, "cerType", s.cerType,
                    "mobtel", s.mobtel, "signInfoType", s.signInfoType, "signed", s.signed ? "1" : "0",
                    "keyWord", s.keyWord, "signPages", String.valueOf(s.page)));
        });
        d.path("/getUpLoadDatumItemBySendMsgId.action", (req, st) -> {
            ServerState.Signer s = st.signerBySendMsgId(req.text("sendMsgId"));
            ServerState.Business b = s == null ? null : st.findBusiness(s.busiId);
            if (b == null) return Reply.fail("签名文件不存在");
            return Reply.ok("object", Json.obj("busiId", b.busiId, "busiType", b.busiType,
                    "version", Integer.parseInt(b.extra.getOrDefault("pdfVersion", "0"))));
        });
        d.path("/getSignPositionBySignPagesAndSignWay.action", (req, st) -> {
            ServerState.Signer s = st.signerBySendMsgId(req.text("sendMsgId"));
            if (s == null || !req.text("signPages").equals(String.valueOf(s.page))) return Reply.fail("未找到签名位置");
            // each box: page, x0, y0, x1, y1 and the box's text id
            return Reply.ok("object", List.of(List.of(s.page, (int) Double.parseDouble(s.x0), (int) Double.parseDouble(s.y0),
                    (int) Double.parseDouble(s.x1), (int) Double.parseDouble(s.y1), "MEMBERSIGN_" + s.sendMsgId)));
        });
        d.path("/xaSignSave.action", (req, st) -> {
            ServerState.Signer s = st.signerBySendMsgId(req.text("sendMsgId"));
            ServerState.Business b = s == null ? null : st.findBusiness(s.busiId);
            String refused = refusal(st, b, s, req);
            if (refused != null) return Reply.fail(refused);
            UploadedFile file = req.file("uploadfile");
            if (file == null || !isSignedPdf(file.bytes(), st.pdf(b.busiId))) return Reply.fail("没有收到签名文件");
            s.signature = file.bytes();
            st.setPdf(b.busiId, file.bytes());
            return signed(b, s);
        });

        // The hand-writing page of a sign request (HandWriteSignActivity, after its SMS check): the
        // signature drawn on its canvas goes to saveHandleSign.action with the sendMsgId and
        // randomCode; once taken, the page hands back to the app (app.method success, code -1).
        d.path("/wechat/toHandleSign.action", (req, st) -> {
            if (st.signerBySendMsgId(req.text("sendMsgId")) == null) return Reply.text(404, "签名信息不存在");
            String page = HAND_SIGN_PAGE.replace("SEND_MSG_ID", Json.write(req.text("sendMsgId")))
                    .replace("RANDOM_CODE", Json.write(req.text("randomCode")));
            return Reply.bytes(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        });
        // params: sendMsgId, randomCode, signature (a PNG data URL). reply: {"success":true,"msg":"签名成功"}
        d.path("/wechat/saveHandleSign.action", (req, st) -> {
            ServerState.Signer s = st.signerBySendMsgId(req.text("sendMsgId"));
            ServerState.Business b = s == null ? null : st.findBusiness(s.busiId);
            String refused = refusal(st, b, s, req);
            if (refused != null) return Reply.fail(refused);
            String data = req.text("signature");
            byte[] png = Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1));
            if (!isPng(png)) return Reply.fail("没有收到签名图片");
            s.signature = png;
            return signed(b, s);
        });

        // BJCA for the new signing screens: the registration code (addUserForBjca, as getBeiJinCA),
        // the document id to sign (findSignGroupId) and the signed document's save (bjcaSignSave).
        d.path("/addUserForBjca.action", (req, st) -> {
            String cerNo = req.text("paperNumber").toUpperCase();
            if (req.text("name").isEmpty() || cerNo.isEmpty()) return Reply.fail("姓名和证件号不能为空");
            String code = st.newBjcaCode(req.text("name"), cerNo, req.text("phone"));
            return Reply.ok("obj", code == null ? Json.obj("returnCode", "700") : Json.obj("returnCode", "200", "userQRCode", code));
        });
        d.path("/findSignGroupId.action", (req, st) -> {
            ServerState.Signer s = st.signerBySendMsgId(req.text("sendMsgId"));
            ServerState.Business b = s == null ? null : st.findBusiness(s.busiId);
            String refused = refusal(st, b, s, req);
            if (refused != null) return Reply.fail(refused);
            s.docuId = b.busiId + "-" + s.id + "-" + UUID.randomUUID();
            return Reply.ok("obj", Json.obj("signGroupId", s.docuId));
        });
        d.path("/bjcaSignSave.action", (req, st) -> {
            ServerState.Signer s = st.signerBySendMsgId(req.text("sendMsgId"));
            ServerState.Business b = s == null ? null : st.findBusiness(s.busiId);
            String refused = refusal(st, b, s, req);
            if (refused != null) return Reply.fail(refused);
            if (!req.text("docId").equals(s.docuId) || !req.has("msspId")) return Reply.fail("未找到签名数据");
            return signed(b, s);
        });

        // GET ?<encoded sign parameters> -> {"success":true,"msg":RANDOM_CODE}
        d.path("/wechat/getRandomCode.action", (req, st) -> {
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> e : req.params.entrySet()) {
                params.append(e.getKey()).append(e.getValue().isEmpty() ? "" : "=" + e.getValue());
            }
            if (params.length() == 0) return Reply.fail("参数为空");
            return Reply.ok("msg", st.newRandomCode(params.toString()));
        });
    }

    private static final String HAND_SIGN_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width">
            <title>手写签名</title></head>
            <body>
            <p>请在框内手写签名</p>
            <canvas id="pad" width="600" height="260" style="border:1px solid #333;touch-action:none"></canvas>
            <p><button onclick="clearPad()">重写</button> <button onclick="submitSign()">提交</button></p>
            <script>
            var pad = document.getElementById('pad'), ctx = pad.getContext('2d'), down = false, drawn = false;
            ctx.lineWidth = 4;
            function at(e) { var r = pad.getBoundingClientRect(); return [e.clientX - r.left, e.clientY - r.top]; }
            pad.onpointerdown = function (e) { var p = at(e); down = true; ctx.beginPath(); ctx.moveTo(p[0], p[1]); };
            pad.onpointermove = function (e) { if (!down) return; var p = at(e); ctx.lineTo(p[0], p[1]); ctx.stroke(); drawn = true; };
            pad.onpointerup = function () { down = false; };
            function clearPad() { ctx.clearRect(0, 0, pad.width, pad.height); drawn = false; }
            function submitSign() {
                if (!drawn) { alert('请先签名'); return; }
                var x = new XMLHttpRequest();
                x.open('POST', 'saveHandleSign.action');
                x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
                x.onload = function () {
                    var r = JSON.parse(x.responseText);
                    if (r.success) location.href = 'http://app.method?method=success&code=-1'; else alert(r.msg);
                };
                x.send('sendMsgId=' + encodeURIComponent(SEND_MSG_ID) + '&randomCode=' + encodeURIComponent(RANDOM_CODE)
                        + '&signature=' + encodeURIComponent(pad.toDataURL('image/png')));
            }
            </script>
            </body></html>
            """;

    /** busiId, entUser, token: the owner's live token marks the business's "submit" state. */
    private static Reply mark(Request req, ServerState st, String state) {
        String user = AccountActions.userOfRequest(req, st);
        if (user == null) return Reply.fail("登录信息已过期，请重新登录");
        ServerState.Business b = st.findBusiness(req.text("busiId"));
        if (b == null || !b.owner.equals(user)) return Reply.fail("业务不存在");
        b.extra.put("submit", state);
        return Reply.ok();
    }

    private static boolean isPng(byte[] bytes) {
        return bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }

    /**
     * Why the signer may not sign now, or null: the signer must be listed, unsigned, in turn, at
     * its place (when nPageNo and a place are sent; a keyword-placed signature sends no place) and on
     * the current PDF version (when pdfVersion is sent).
     */
    private static String refusal(ServerState st, ServerState.Business b, ServerState.Signer s, Request req) {
        if (b == null) return "业务不存在";
        if (s == null) return "该证件号码不是本业务的签名人员";
        if (s.signed) return s.name + "已签名";
        for (ServerState.Signer before : st.signersOf(b.busiId)) {
            if (before.signOrder < s.signOrder && !before.signed) return "请等待" + before.name + "先签名";
        }
        if (req.has("nPageNo") && req.has("x0") && !(req.text("nPageNo").equals(String.valueOf(s.page))
                && req.text("x0").equals(s.x0) && req.text("y0").equals(s.y0)
                && req.text("x1").equals(s.x1) && req.text("y1").equals(s.y1))) {
            return "签名位置不符";
        }
        if (req.has("pdfVersion") && !req.text("pdfVersion").equals(b.extra.getOrDefault("pdfVersion", "0"))) {
            return "文件已更新，请重新签名";
        }
        return null;
    }

    /** Marks the signer signed; the PDF version goes up. */
    private static Reply signed(ServerState.Business b, ServerState.Signer s) {
        s.signed = true;
        b.extra.put("pdfVersion", String.valueOf(Integer.parseInt(b.extra.getOrDefault("pdfVersion", "0")) + 1));
        return Reply.ok("msg", "签名成功");
    }

    /** The current PDF with more bytes (an incremental update holding the signature) after it. */
    private static boolean isSignedPdf(byte[] bytes, byte[] current) {
        return current != null && bytes.length > current.length
                && Arrays.equals(Arrays.copyOf(bytes, current.length), current);
    }

    private static String firstUnsigned(ServerState st, String busiId) {
        for (ServerState.Signer s : st.signersOf(busiId)) if (!s.signed) return s.name;
        return null;
    }

    /** A minimal one-page PDF whose page shows the business id. */
    static byte[] onePagePdf(String busiId) {
        String content = "BT /F1 18 Tf 72 720 Td (" + busiId + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
