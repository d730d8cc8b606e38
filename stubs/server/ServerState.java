/* Stands in for the app's own server (which cannot be had here): the replacement server's shared
   in-memory state (users, SMS and picture codes, tokens, businesses, business types, remote
   configuration, app version and APK, sign-failure logs, request log). Every answer is computed
   from it; tests change it through the methods below. */
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ServerState {

    // ------------------------------------------------------------------ data types

    /** An account. userName is the login name; phone receives SMS codes. */
    public static final class User {
        public final String id;
        public String username;
        /** null when the account was registered without a password (login by SMS code only). */
        public String password;
        public String phone;
        public String cerNo;
        /** Certificate type code, "10" = resident ID card. */
        public String cerType = "10";
        public String name;
        public String email = "";
        public String userType = "1";
        public String alipayAuthCode;
        /** Extra fields copied into entUser (hqtoken) and available to later handlers. */
        public final Map<String, String> extra = new LinkedHashMap<>();

        User(String id) {
            this.id = id;
        }

        /** The entUser object of hqtoken (fields of UserBean.EntUserBean). */
        public Map<String, Object> toEntUser() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", id);
            map.put("username", username);
            map.put("elename", name);
            map.put("elepaper", cerType);
            map.put("elepapernumber", cerNo);
            map.put("tel", phone);
            map.put("email", email);
            map.put("userType", userType);
            map.put("userFrom", "app");
            map.put("alipayId", alipayAuthCode == null ? "" : alipayAuthCode);
            map.put("weiXinId", "");
            map.putAll(extra);
            return map;
        }

        @Override
        public String toString() {
            return "User{" + id + "," + username + "," + phone + "," + cerNo + "," + name + "}";
        }
    }

    /** A business (flow) of a user. state is the two-digit status code the app reads. */
    public static final class Business {
        public final String busiId;
        public String owner;
        public String busiType;
        public String entName;
        public String state;
        /** Display text of the state (CompanyList2 "status"). */
        public String status = "";
        public final long created;
        public final Map<String, String> extra = new LinkedHashMap<>();

        Business(String busiId, String owner, long created) {
            this.busiId = busiId;
            this.owner = owner;
            this.created = created;
        }

        @Override
        public String toString() {
            return "Business{" + busiId + "," + owner + "," + busiType + "," + entName + "," + state + "}";
        }
    }

    /** A business type of the home screen (getBusiTypeIsEnableNew). */
    public static final class BusiType {
        public final String code;
        public String name;
        public boolean enabled = true;

        BusiType(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    /** The app version offered by appUpdate. */
    public static final class Version {
        public int versionCode;
        public int minVersionCode;
        public String versionName;
        public boolean ifNeed;
        public String msg;
    }

    /** An SMS the server "sent" (no SMS can be sent here; tests read them). */
    public static final class Sms {
        public final String phone;
        public final String text;
        /** The verification code, or null for other messages (e.g. a reset password). */
        public final String code;
        public final long time;

        Sms(String phone, String text, String code, long time) {
            this.phone = phone;
            this.text = text;
            this.code = code;
            this.time = time;
        }

        @Override
        public String toString() {
            return phone + ": " + text;
        }
    }

    /** One received request, for the request log. */
    public static final class Call {
        public final long time;
        public final String method;
        public final String rawPath;
        public final String path;
        public final String action;
        public final Map<String, String> params;
        public final List<String> files;

        Call(long time, Request request) {
            this.time = time;
            this.method = request.method;
            this.rawPath = request.rawPath;
            this.path = request.path;
            this.action = request.action;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(request.params));
            List<String> names = new ArrayList<>();
            for (UploadedFile file : request.files) names.add(file.toString());
            this.files = Collections.unmodifiableList(names);
        }

        /** The action key, or the normalised path when there is none. */
        public String key() {
            return action != null ? action : path;
        }

        @Override
        public String toString() {
            return method + " " + rawPath + (action == null ? "" : " [" + action + "]") + " " + params.keySet();
        }
    }

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static final class Token {
        final String username;
        long expires;

        Token(String username, long expires) {
            this.username = username;
            this.expires = expires;
        }
    }

    // ------------------------------------------------------------------ state

    private final SecureRandom random = new SecureRandom();
    private long clockOffset;
    private int nextUserId = 1;
    private int nextBusiId = 1;

    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Business> businesses = new ArrayList<>();
    private final Map<String, BusiType> busiTypes = new LinkedHashMap<>();
    private final Set<String> finishedStates = new LinkedHashSet<>();
    private final Version version = new Version();
    private byte[] apk;

    private final Map<String, Code> smsCodes = new HashMap<>();
    private final Map<String, Long> verifiedPhones = new HashMap<>();
    private final List<Sms> smsOutbox = new ArrayList<>();
    private final Map<String, Code> imageCodes = new HashMap<>();
    private final Map<String, Long> loginGrants = new HashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final List<Map<String, Object>> signFailLogs = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Call> unknownCalls = new ArrayList<>();

    /** How long an SMS code stays valid (default 5 minutes). */
    public volatile long smsCodeTtlMillis = 5 * 60 * 1000L;
    /** How long a picture code stays valid (default 5 minutes). */
    public volatile long imageCodeTtlMillis = 5 * 60 * 1000L;
    /** How long a passed qmdxjy check lets yhzc go without re-checking the code (10 minutes). */
    public volatile long verifiedPhoneTtlMillis = 10 * 60 * 1000L;
    /** How long after yhdl the hqtoken call may follow (5 minutes). */
    public volatile long loginGrantTtlMillis = 5 * 60 * 1000L;
    /** How long a token lives after issue or refresh (default 2 hours). */
    public volatile long tokenTtlMillis = 2 * 60 * 60 * 1000L;

    public ServerState() {
        resetConfig();
        addBusiType("01", "名称登记");
        addBusiType("02", "设立登记");
        addBusiType("03", "变更登记");
        addBusiType("04", "注销登记");
        addBusiType("08", "备案");
        addBusiType("11", "清算组备案");
        addBusiType("23", "个体工商户登记");
        version.versionCode = 0;
        version.minVersionCode = 0;
        version.versionName = "1.0";
        version.ifNeed = false;
        version.msg = "";
        // an empty ZIP archive (an APK is a ZIP) until a test sets real bytes
        apk = new byte[]{0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    // ------------------------------------------------------------------ clock and randomness

    /** Server time in milliseconds (wall clock plus any advanceClock). */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server clock forward, e.g. to let codes and tokens expire. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    public synchronized String randomDigits(int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append((char) ('0' + random.nextInt(10)));
        return out.toString();
    }

    public synchronized String randomHex(int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(Character.forDigit(random.nextInt(16), 16));
        return out.toString();
    }

    /** A random password of letters and digits with at least one of each. */
    public synchronized String randomPassword(int length) {
        String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
        String digits = "23456789";
        String all = letters + digits;
        char[] out = new char[Math.max(length, 2)];
        for (int i = 0; i < out.length; i++) out[i] = all.charAt(random.nextInt(all.length()));
        int letterAt = random.nextInt(out.length);
        int digitAt = (letterAt + 1 + random.nextInt(out.length - 1)) % out.length;
        out[letterAt] = letters.charAt(random.nextInt(letters.length()));
        out[digitAt] = digits.charAt(random.nextInt(digits.length()));
        return new String(out);
    }

    // ------------------------------------------------------------------ configuration (HQPZX)

    /** Restores the default remote configuration. */
    public synchronized void resetConfig() {
        config.clear();
        config.put("appLoginWay", "1");            // 1 = picture code at login, 2 = SMS code
        config.put("isNoUserNameRegister", "N");   // Y = log in by phone/ID number + SMS code (loginType 3)
        config.put("appSmrzfs", "135");            // cert_way: 1 bank, 2 Tencent, 3 police, 4 NN, 5 government
        config.put("appQmfs", "1");
        config.put("appTxId", "");
        config.put("appVersion", "0");
        config.put("appId_BJ", "");
        config.put("CAHandWrite", "Y");
        config.put("ForwordNoIndex", "Y");
        config.put("useNewXinAnCa", "N");
        config.put("parentLeg_yc", "Y");
        config.put("registerRealName", "N");
        config.put("mustUseCollectTel", "N");
        config.put("menuOrderWX", "01,02,03,04,08,11,23");
        config.put("uploadBusiFileImgSize", "500");
        config.put("isPreAudit", "N");
        config.put("isPreAudit_bg", "N");
        config.put("isPreAudit_zx", "N");
        config.put("submitPrompt", "");
        config.put("oneSignToMorePlace", "N");
        config.put("loginToIfly", "N");
        config.put("userCenterCanUseModel", "N");
        config.put("topiimsCheck", "N");
        config.put("isAllowInputZW", "N");
        config.put("newAppBusiType", "");
        config.put("cutImgSize", "512000");
        config.put("freeForSmsVer", "0");
        config.put("smartAgentUrl", "");
        config.put("hztzsShowGDJLB", "N");
        config.put("detailInfoPassKey", "&obrilio");
        config.put("silentGetPhoto", "N");
        config.put("saicAppUserRegFree", "N");
        config.put("saicAppLogin", "N");
        config.put("offlineRegAutReq", "N");
        config.put("showOfflineRegAuReq", "N");
        config.put("authValidEntTime", "N");
        config.put("signerNeedHaveUser", "N");
        config.put("forbidRegisterUrl", "");
        config.put("forbidRegister", "");
        config.put("companyCanUseEntRepSign", "N");
        config.put("isComplexPwd", "N");
        config.put("isDdLicenseAutograph", "N");
        config.put("oneXinAnCert", "N");
        config.put("xinanSendMsg", "N");
        config.put("BJCASendMsg", "N");
        config.put("nnpwd", "");
        config.put("certSignUrlApp", "");
        config.put("registApply", "0");
        config.put("notifyMc", "");
        config.put("notifySl", "");
        config.put("notifyBg", "");
        config.put("notifyQsz", "");
        config.put("notifyBm", "");
        config.put("notifyZx", "");
        config.put("notifyGtksky", "");
        config.put("zfbLogin", "N");
        config.put("zzhmCanDelay", "N");
        config.put("validiteTime", "0");
        config.put("isUseEntRepSignature", "1");
    }

    /** Sets a configuration value under its JSON key (e.g. "appSmrzfs"); null removes the key. */
    public synchronized void setConfig(String key, String value) {
        if (value == null) config.remove(key);
        else config.put(key, value);
    }

    public synchronized String config(String key) {
        return config.get(key);
    }

    public synchronized Map<String, String> configSnapshot() {
        return new LinkedHashMap<>(config);
    }

    // ------------------------------------------------------------------ users

    /** Adds an account; username must be unused. password null = SMS-code login only. */
    public synchronized User addUser(String username, String password, String phone, String cerNo, String name) {
        if (username == null || username.isEmpty()) throw new IllegalArgumentException("username required");
        if (findByUsername(username) != null) throw new IllegalArgumentException("username taken: " + username);
        User user = new User(String.format("U%06d", nextUserId++));
        user.username = username;
        user.password = password;
        user.phone = phone == null ? "" : phone;
        user.cerNo = cerNo == null ? "" : cerNo.toUpperCase();
        user.name = name == null ? "" : name;
        users.add(user);
        return user;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    public synchronized User findByUsername(String username) {
        if (username == null || username.isEmpty()) return null;
        for (User user : users) if (username.equals(user.username)) return user;
        return null;
    }

    public synchronized User findById(String id) {
        if (id == null || id.isEmpty()) return null;
        for (User user : users) if (id.equals(user.id)) return user;
        return null;
    }

    /** Users whose user name, phone or certificate number (case-insensitive) equals the account. */
    public synchronized List<User> findByAccount(String account) {
        List<User> found = new ArrayList<>();
        if (account == null || account.trim().isEmpty()) return found;
        String a = account.trim();
        User exact = findByUsername(a);
        if (exact != null) found.add(exact);
        for (User user : users) {
            if (user == exact) continue;
            if (a.equals(user.phone) || a.equalsIgnoreCase(user.cerNo)) found.add(user);
        }
        return found;
    }

    public synchronized List<User> findByPhone(String phone) {
        List<User> found = new ArrayList<>();
        if (phone == null || phone.isEmpty()) return found;
        for (User user : users) if (phone.equals(user.phone)) found.add(user);
        return found;
    }

    public synchronized List<User> findByCerNo(String cerNo) {
        List<User> found = new ArrayList<>();
        if (cerNo == null || cerNo.isEmpty()) return found;
        for (User user : users) if (cerNo.equalsIgnoreCase(user.cerNo)) found.add(user);
        return found;
    }

    public synchronized String passwordOf(String username) {
        User user = findByUsername(username);
        return user == null ? null : user.password;
    }

    // ------------------------------------------------------------------ Alipay and CA

    /** Alipay identities by auth code: {certificate number, name} (what Alipay would tell the server). */
    private final Map<String, String[]> alipayIdentities = new HashMap<>();
    /** BJCA registration codes issued by getBeiJinCA, by certificate number. */
    private final Map<String, String> bjcaCodes = new LinkedHashMap<>();
    /** BJCA users' devices as the BJCA cloud records them at registration: msspId -> [{id, date}]. */
    private final Map<String, List<Map<String, Object>>> bjcaDevices = new HashMap<>();
    /** Certificate applications reported by realNameAuthUpdate: certificate number -> applyType. */
    private final Map<String, String> caApplications = new LinkedHashMap<>();

    /** Makes Alipay answer for an auth code with the person's certificate number and name. */
    public synchronized void addAlipayIdentity(String authCode, String cerNo, String name) {
        alipayIdentities.put(authCode, new String[]{cerNo.toUpperCase(), name});
    }

    /** {certificate number, name} of an auth code, or null. */
    public synchronized String[] alipayIdentity(String authCode) {
        return authCode == null ? null : alipayIdentities.get(authCode);
    }

    /** A new BJCA registration code for the person, or null when one was issued before. */
    public synchronized String newBjcaCode(String name, String cerNo, String phone) {
        if (bjcaCodes.containsKey(cerNo)) return null;
        String code = "name=" + name + "&paperNumber=" + cerNo + "&phone=" + phone + "&nonce=" + randomHex(8);
        bjcaCodes.put(cerNo, code);
        return code;
    }

    /** The BJCA registration code issued for the certificate number, or null. */
    public synchronized String bjcaCode(String cerNo) {
        return bjcaCodes.get(cerNo);
    }

    /** Makes the BJCA cloud tell of the user's registration on the device at the date (yyyy-MM-dd HH:mm:ss). */
    public synchronized void addBjcaDevice(String msspId, String deviceId, String date) {
        bjcaDevices.computeIfAbsent(msspId, k -> new ArrayList<>()).add(Json.obj("id", deviceId, "date", date));
    }

    /** The devices the BJCA cloud recorded for the user, oldest first. */
    public synchronized List<Map<String, Object>> bjcaDevices(String msspId) {
        return new ArrayList<>(bjcaDevices.getOrDefault(msspId, Collections.emptyList()));
    }

    public synchronized void recordCaApplication(String cerNo, String applyType) {
        caApplications.put(cerNo, applyType);
    }

    /** applyType reported for the certificate number, or null. */
    public synchronized String caApplication(String cerNo) {
        return caApplications.get(cerNo);
    }

    /** Web pages (by the uId of their XinAn application code) that the app told the application was made. */
    private final Set<String> caNotices = new LinkedHashSet<>();

    public synchronized void noticeCaApplication(String uId) {
        caNotices.add(uId);
    }

    public synchronized boolean caApplicationNoticed(String uId) {
        return caNotices.contains(uId);
    }

    /** Scan signings at the XinAn signing service, by the code's id: cert, pic, hashId, hash, signature. */
    private final Map<String, Map<String, String>> xinAnSignings = new LinkedHashMap<>();

    /** The scan signing kept under the id (the code's id or its hashId), made when create is true; else null. */
    public synchronized Map<String, String> xinAnSigning(String id, boolean create) {
        for (Map<String, String> signing : xinAnSignings.values()) {
            if (id.equals(signing.get("hashId"))) return signing;
        }
        if (create && !xinAnSignings.containsKey(id)) xinAnSignings.put(id, new LinkedHashMap<>());
        return xinAnSignings.get(id);
    }

    // ------------------------------------------------------------------ SMS codes

    /** Makes a new 6-digit code for the phone, keeps it and "sends" it (records the SMS). */
    public synchronized String sendSmsCode(String phone) {
        String code = randomDigits(6);
        smsCodes.put(phone, new Code(code, now() + smsCodeTtlMillis));
        smsOutbox.add(new Sms(phone, "您的验证码为：" + code + "，5分钟内有效。", code, now()));
        return code;
    }

    /** Records a non-code SMS, e.g. a new password. */
    public synchronized void sendSmsText(String phone, String text) {
        smsOutbox.add(new Sms(phone, text, null, now()));
    }

    /** The last code sent to the phone (even if it was used or expired), or null. */
    public synchronized String lastSmsCode(String phone) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            Sms sms = smsOutbox.get(i);
            if (sms.code != null && sms.phone.equals(phone)) return sms.code;
        }
        return null;
    }

    public synchronized List<Sms> smsOutbox() {
        return new ArrayList<>(smsOutbox);
    }

    /**
     * Checks a code for the phone: null when it is right, otherwise the message for the app.
     * A right code is removed when consume is true.
     */
    public synchronized String checkSmsCode(String phone, String code, boolean consume) {
        if (code == null || code.trim().isEmpty()) return "请输入验证码";
        Code stored = phone == null ? null : smsCodes.get(phone);
        if (stored == null) return "请先获取验证码";
        if (stored.expires < now()) {
            smsCodes.remove(phone);
            return "验证码已过期，请重新获取";
        }
        if (!stored.code.equals(code.trim())) return "验证码错误";
        if (consume) smsCodes.remove(phone);
        return null;
    }

    public synchronized void markPhoneVerified(String phone) {
        verifiedPhones.put(phone, now() + verifiedPhoneTtlMillis);
    }

    /** True (once) when qmdxjy passed for the phone a short while ago. */
    public synchronized boolean takePhoneVerified(String phone) {
        Long until = verifiedPhones.remove(phone);
        return until != null && until >= now();
    }

    // ------------------------------------------------------------------ picture codes

    /** Makes a new 4-digit picture code for the client's random picCode and keeps it. */
    public synchronized String newImageCode(String picCode) {
        String code = randomDigits(4);
        imageCodes.put(picCode, new Code(code, now() + imageCodeTtlMillis));
        return code;
    }

    public synchronized String imageCode(String picCode) {
        Code code = imageCodes.get(picCode);
        return code == null ? null : code.code;
    }

    /** Checks and always removes (a picture code is good for one try): null when right. */
    public synchronized String checkImageCode(String picCode, String code) {
        if (code == null || code.trim().isEmpty()) return "请输入验证码";
        Code stored = picCode == null ? null : imageCodes.remove(picCode);
        if (stored == null) return "图片验证码已失效，请刷新";
        if (stored.expires < now()) return "图片验证码已过期，请刷新";
        if (!stored.code.equalsIgnoreCase(code.trim())) return "图片验证码错误";
        return null;
    }

    // ------------------------------------------------------------------ login grants and tokens

    /** Lets hqtoken issue a token for the user (set by a successful yhdl). */
    public synchronized void grantLogin(String username) {
        loginGrants.put(username, now() + loginGrantTtlMillis);
    }

    public synchronized boolean takeLoginGrant(String username) {
        Long until = loginGrants.remove(username);
        return until != null && until >= now();
    }

    public synchronized String issueToken(String username) {
        String token = randomHex(32);
        tokens.put(token, new Token(username, now() + tokenTtlMillis));
        return token;
    }

    /** The user of a live token, or null when the token is unknown or expired. */
    public synchronized String tokenUser(String token) {
        if (token == null || token.isEmpty()) return null;
        Token t = tokens.get(token);
        if (t == null) return null;
        if (t.expires < now()) {
            tokens.remove(token);
            return null;
        }
        return t.username;
    }

    /** Extends a live token; false when it is unknown or expired. */
    public synchronized boolean refreshToken(String token) {
        if (tokenUser(token) == null) return false;
        tokens.get(token).expires = now() + tokenTtlMillis;
        return true;
    }

    public synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    public synchronized List<String> tokensOf(String username) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Token> entry : tokens.entrySet()) {
            if (entry.getValue().username.equals(username) && tokenUser(entry.getKey()) != null) out.add(entry.getKey());
        }
        return out;
    }

    // ------------------------------------------------------------------ businesses and types

    /** Adds a business of the user; busiId null = generated. */
    public synchronized Business addBusiness(String owner, String busiId, String busiType, String entName, String state) {
        String id = busiId == null || busiId.isEmpty() ? String.format("B%08d", nextBusiId++) : busiId;
        if (findBusiness(id) != null) throw new IllegalArgumentException("busiId taken: " + id);
        Business business = new Business(id, owner, now());
        business.busiType = busiType;
        business.entName = entName == null ? "" : entName;
        business.state = state == null ? "" : state;
        businesses.add(business);
        return business;
    }

    public synchronized Business findBusiness(String busiId) {
        for (Business b : businesses) if (b.busiId.equals(busiId)) return b;
        return null;
    }

    public synchronized List<Business> businessesOf(String owner) {
        List<Business> out = new ArrayList<>();
        for (Business b : businesses) if (b.owner.equals(owner)) out.add(b);
        return out;
    }

    public synchronized List<Business> businesses() {
        return new ArrayList<>(businesses);
    }

    // ------------------------------------------------------------------ signing (SignActions)

    /** One person who must sign a business's PDF (qmryxx row), with the place of the signature. */
    public static final class Signer {
        public final String id;
        public final String busiId;
        public String name;
        public String cerNo;
        public String cerType = "10";
        public String mobtel = "";
        public String position = "";
        public String signInfoType = "0";
        public int signOrder;
        public boolean signed;
        public String realNameAuth = "0";
        public String keyWord = "qmwz";
        public int page = 1;
        public String x0 = "100", y0 = "100", x1 = "200", y1 = "150";
        /** The signature picture received for this signer, or null. */
        public byte[] signature;
        /** The BJCA document id issued to this signer by qmjk_bj, or null. */
        public String docuId;
        /** The id of this signer's sign request for the new signing screens, or null. */
        public String sendMsgId;

        Signer(String id, String busiId) {
            this.id = id;
            this.busiId = busiId;
        }
    }

    private final Map<String, byte[]> pdfs = new HashMap<>();
    private final Map<String, List<Signer>> signers = new HashMap<>();
    private final Map<String, String> randomCodes = new LinkedHashMap<>();
    private int nextSignerId = 1;

    /** Sets the business's PDF (a one-page PDF made by SignActions.onePagePdf() when null). */
    public synchronized void setPdf(String busiId, byte[] pdf) {
        pdfs.put(busiId, pdf == null ? SignActions.onePagePdf(busiId) : pdf);
    }

    public synchronized byte[] pdf(String busiId) {
        return pdfs.get(busiId);
    }

    /** Adds a signer of the business; signers sign in signOrder, lowest first. */
    public synchronized Signer addSigner(String busiId, String name, String cerNo, String mobtel, int signOrder) {
        Signer s = new Signer("S" + nextSignerId++, busiId);
        s.name = name;
        s.cerNo = cerNo;
        s.mobtel = mobtel == null ? "" : mobtel;
        s.signOrder = signOrder;
        signers.computeIfAbsent(busiId, k -> new ArrayList<>()).add(s);
        return s;
    }

    /** The business's signers by signOrder; empty when it has none. */
    public synchronized List<Signer> signersOf(String busiId) {
        List<Signer> out = new ArrayList<>(signers.getOrDefault(busiId, new ArrayList<>()));
        out.sort((a, b) -> Integer.compare(a.signOrder, b.signOrder));
        return out;
    }

    /** The signer of the business with this ID number, or null. */
    /** The signer whose sign request has this sendMsgId, or null. */
    public synchronized Signer signerBySendMsgId(String sendMsgId) {
        for (List<Signer> list : signers.values()) {
            for (Signer s : list) if (sendMsgId.equals(s.sendMsgId)) return s;
        }
        return null;
    }

    public synchronized Signer findSigner(String busiId, String cerNo) {
        for (Signer s : signersOf(busiId)) if (s.cerNo.equalsIgnoreCase(cerNo == null ? "" : cerNo)) return s;
        return null;
    }

    /** A new random code standing for the shared sign link's parameters. */
    public synchronized String newRandomCode(String params) {
        String code = randomHex(16);
        randomCodes.put(code, params);
        return code;
    }

    /** The parameters a random code stands for, or null. */
    public synchronized String randomCodeParams(String code) {
        return randomCodes.get(code);
    }

    /** State codes that count as finished (not "in progress") for zbsl; empty by default. */
    public synchronized void setFinishedStates(String... states) {
        finishedStates.clear();
        Collections.addAll(finishedStates, states);
    }

    public synchronized boolean inProgress(Business business) {
        return !finishedStates.contains(business.state);
    }

    /** Adds or renames a business type (enabled). */
    public synchronized BusiType addBusiType(String code, String name) {
        BusiType type = busiTypes.get(code);
        if (type == null) {
            type = new BusiType(code, name);
            busiTypes.put(code, type);
        } else {
            type.name = name;
        }
        type.enabled = true;
        return type;
    }

    public synchronized void setBusiTypeEnabled(String code, boolean enabled) {
        BusiType type = busiTypes.get(code);
        if (type == null) throw new IllegalArgumentException("no business type " + code);
        type.enabled = enabled;
    }

    public synchronized void clearBusiTypes() {
        busiTypes.clear();
    }

    public synchronized List<BusiType> busiTypes() {
        return new ArrayList<>(busiTypes.values());
    }

    // ------------------------------------------------------------------ version and APK

    public synchronized void setVersion(int versionCode, String versionName, int minVersionCode, boolean ifNeed, String msg) {
        version.versionCode = versionCode;
        version.versionName = versionName;
        version.minVersionCode = minVersionCode;
        version.ifNeed = ifNeed;
        version.msg = msg == null ? "" : msg;
    }

    public synchronized Version version() {
        Version copy = new Version();
        copy.versionCode = version.versionCode;
        copy.minVersionCode = version.minVersionCode;
        copy.versionName = version.versionName;
        copy.ifNeed = version.ifNeed;
        copy.msg = version.msg;
        return copy;
    }

    /** The APK bytes served for download; null = download answers 404. */
    public synchronized void setApk(byte[] bytes) {
        apk = bytes == null ? null : bytes.clone();
    }

    public synchronized byte[] apk() {
        return apk == null ? null : apk.clone();
    }

    // ------------------------------------------------------------------ sign-failure logs

    public synchronized void addSignFailLog(Map<String, Object> entry) {
        signFailLogs.add(entry);
    }

    public synchronized List<Map<String, Object>> signFailLogs() {
        return new ArrayList<>(signFailLogs);
    }

    // ------------------------------------------------------------------ web logins by QR code (smLogin)

    private final Map<String, String> webLogins = new LinkedHashMap<>();

    /** Records that the web page waiting under uId is logged in as username. */
    public synchronized void confirmWebLogin(String uId, String username) {
        webLogins.put(uId, username);
    }

    /** The user a web page's uId was logged in as by a scan, or null. */
    public synchronized String webLoginUser(String uId) {
        return webLogins.get(uId);
    }

    // ------------------------------------------------------------------ laws and regulations (flfgqy, flfgtb, flfgcl)

    /** A category of laws and regulations; icon is an image address or "". */
    public static final class LawCategory {
        public final String type;
        public String name;
        public String icon = "";
        public boolean enabled = true;
        public final List<Map<String, Object>> items = new ArrayList<>();

        LawCategory(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private final Map<String, LawCategory> lawCategories = new LinkedHashMap<>();
    private int nextLawItemId = 1;

    public synchronized LawCategory addLawCategory(String type, String name) {
        LawCategory category = new LawCategory(type, name);
        lawCategories.put(type, category);
        return category;
    }

    /** Adds a material (name, url) to a category; returns its id. */
    public synchronized String addLawItem(String type, String name, String url) {
        String id = "L" + nextLawItemId++;
        lawCategories.get(type).items.add(Json.obj("id", id, "name", name, "url", url));
        return id;
    }

    public synchronized List<LawCategory> lawCategories() {
        return new ArrayList<>(lawCategories.values());
    }

    public synchronized LawCategory lawCategory(String type) {
        return lawCategories.get(type);
    }

    /** Gives a user a new user name; the user's tokens and businesses follow. */
    public synchronized void renameUser(User user, String newName) {
        for (Map.Entry<String, Token> entry : tokens.entrySet()) {
            if (entry.getValue().username.equals(user.username)) {
                Token old = entry.getValue();
                Token moved = new Token(newName, old.expires);
                entry.setValue(moved);
            }
        }
        for (Business business : businesses) {
            if (business.owner.equals(user.username)) business.owner = newName;
        }
        user.username = newName;
    }

    // ------------------------------------------------------------------ request log

    synchronized void logCall(Request request, boolean known) {
        Call call = new Call(now(), request);
        calls.add(call);
        if (!known) unknownCalls.add(call);
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized List<Call> unknownCalls() {
        return new ArrayList<>(unknownCalls);
    }

    /** Calls of one action key (or normalised path). */
    public synchronized List<Call> callsOf(String key) {
        List<Call> out = new ArrayList<>();
        for (Call call : calls) if (key.equals(call.key())) out.add(call);
        return out;
    }

    public synchronized void clearCalls() {
        calls.clear();
        unknownCalls.clear();
    }

    // ------------------------------------------------------------------ real-name certification

    /** A person's record kept by the public-security register (the police check compares with it). */
    public static final class Resident {
        public final String cerNo;
        public final String name;
        /** Phone the person left at certification services, and ID card photos (base64) on file. */
        public String phone = "";
        public String frontPic = "";
        public String backPic = "";
        /** ID card validity as printed, yyyyMMdd ("00000000" long-term); empty = not on file. */
        public String idStart = "";
        public String idEnd = "";

        Resident(String cerNo, String name) {
            this.cerNo = cerNo;
            this.name = name;
        }
    }

    /** A bank card with the holder and the phone the bank keeps for it. */
    public static final class BankCard {
        public final String cardNo;
        public final String cerNo;
        public final String name;
        public final String phone;

        BankCard(String cardNo, String cerNo, String name, String phone) {
            this.cardNo = cardNo;
            this.cerNo = cerNo;
            this.name = name;
            this.phone = phone;
        }
    }

    /** A saved real-name certification (smrzbc). */
    public static final class RealCert {
        public final String cerNo;
        public final String name;
        public final String cerType;
        public final String phone;
        public final String authType;
        public final String validEndTime;
        public final long time;
        public final Map<String, String> extra = new LinkedHashMap<>();

        RealCert(String cerNo, String name, String cerType, String phone, String authType, String validEndTime, long time) {
            this.cerNo = cerNo;
            this.name = name;
            this.cerType = cerType;
            this.phone = phone;
            this.authType = authType;
            this.validEndTime = validEndTime;
            this.time = time;
        }
    }

    /** An offline authorisation (SEND_OFFLINE): goongTag 1 = granted until goongEndDate (yyyy-MM-dd). */
    public static final class OfflineAuth {
        public final String cerNo;
        public final String name;
        public final String goongTag;
        public final String goongEndDate;

        OfflineAuth(String cerNo, String name, String goongTag, String goongEndDate) {
            this.cerNo = cerNo;
            this.name = name;
            this.goongTag = goongTag;
            this.goongEndDate = goongEndDate;
        }
    }

    private final Map<String, Resident> residents = new HashMap<>();
    private final Map<String, BankCard> bankCards = new HashMap<>();
    private final Map<String, String> passedChecks = new HashMap<>();
    private final List<RealCert> realCerts = new ArrayList<>();
    private final Map<String, OfflineAuth> offlineAuths = new HashMap<>();
    private final Set<String> faceSignatures = new LinkedHashSet<>();

    /** A signature handed to the face-verification SDK (GET_SIGNATURE). */
    public synchronized String issueFaceSignature() {
        String signature = randomHex(32);
        faceSignatures.add(signature);
        return signature;
    }

    public synchronized List<String> faceSignatures() {
        return new ArrayList<>(faceSignatures);
    }

    /** Uses up a signature once its verification has been read. */
    public synchronized boolean takeFaceSignature(String signature) {
        return faceSignatures.remove(signature);
    }

    public synchronized Resident addResident(String cerNo, String name) {
        Resident r = new Resident(cerNo.toUpperCase(), name);
        residents.put(r.cerNo, r);
        return r;
    }

    public synchronized Resident resident(String cerNo) {
        return cerNo == null ? null : residents.get(cerNo.toUpperCase());
    }

    public synchronized BankCard addBankCard(String cardNo, String cerNo, String name, String phone) {
        BankCard card = new BankCard(cardNo, cerNo.toUpperCase(), name, phone);
        bankCards.put(cardNo, card);
        return card;
    }

    public synchronized BankCard bankCard(String cardNo) {
        return bankCards.get(cardNo);
    }

    /** Notes that a certification check of the given authType passed for the person. */
    public synchronized void markCertPassed(String cerNo, String authType) {
        passedChecks.put(cerNo.toUpperCase() + "/" + authType, authType);
    }

    /** Takes (uses up) a passed check; false when none is waiting. */
    public synchronized boolean takeCertPassed(String cerNo, String authType) {
        return cerNo != null && passedChecks.remove(cerNo.toUpperCase() + "/" + authType) != null;
    }

    public synchronized RealCert addRealCert(String cerNo, String name, String cerType, String phone, String authType, String validEndTime) {
        RealCert cert = new RealCert(cerNo.toUpperCase(), name, cerType, phone, authType, validEndTime, now());
        realCerts.add(cert);
        return cert;
    }

    /** The latest saved certification of the person, or null. */
    public synchronized RealCert realCertOf(String cerNo) {
        for (int i = realCerts.size() - 1; i >= 0; i--) {
            if (realCerts.get(i).cerNo.equalsIgnoreCase(cerNo)) return realCerts.get(i);
        }
        return null;
    }

    public synchronized void setOfflineAuth(String cerNo, String name, String goongTag, String goongEndDate) {
        offlineAuths.put(cerNo.toUpperCase(), new OfflineAuth(cerNo.toUpperCase(), name, goongTag, goongEndDate));
    }

    public synchronized OfflineAuth offlineAuth(String cerNo) {
        return cerNo == null ? null : offlineAuths.get(cerNo.toUpperCase());
    }
}
