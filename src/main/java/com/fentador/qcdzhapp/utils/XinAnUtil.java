/*
 * Both public methods first reject an empty ID number, then branch on the new-SDK flag. The old
 * path hands the request to ShieldSDK and maps its result code. The new path picks a container
 * with useOwnContainer, builds a fresh SDK instance through createSdk, and releases that instance
 * inside the result callback before reporting. Results reach the caller only through
 * MessageCallback; if an SDK callback never fires, the caller's callback is never called.
 */
package com.fentador.qcdzhapp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ccit.www.mobileshieldsdk.ShieldSDK;
import com.ccit.www.mobileshieldsdk.sdkresultvo.User;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.obrilio.zsgs.bean.Constant;
import com.obrilio.zsgs.bean.SpKey;
import com.obrilio.zsgs.utils.LogUtil;
import com.obrilio.zsgs.utils.SystemUtil;
import com.seldebex.hnxacasdk.ClientSDKBase;
import com.seldebex.hnxacasdk.ClientSDKFactory;
import com.seldebex.hnxacasdk.enums.SoftKeySuppliers;
import com.seldebex.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.seldebex.hnxacasdk.interfaces.ClientCertSignCallback;

/**
 * 信安证书工具：申请证书、查询本地证书。"newXinAn" 开启时用新版 SDK（ClientSDK），否则用旧版
 * ShieldSDK（按证件号），与签名页面 MobileSignAty 的选择一致。
 * <p>
 * 新版 SDK：
 * 证书放在 SDK 的软证书容器里。开启 "one_xinAn"（一证通）时容器按设备号建立，只有 "xinAn_yet"
 * 记录的那个人用自己证件号的容器；未开启时按证件号建立。按证件号容器申请成功后把证件号写入
 * "xinAn_yet"，签名的页面（MobileSignAty、QrCodeUtil、SignForwardNoIndexActivity）按同样的规则
 * 选容器，所以能找到这里申请的证书。
 */
public class XinAnUtil {

    /**
     * Result code the SDKs use for success; any other code is treated as failure.
     */
    private static final String SUCCESS_CODE = "0";
    /** getCertNoPage 的证书类型：签名证书（与签名页面一致） */
    private static final int CERT_TYPE_SIGN = 2;
    /** getCertInfo 的字段：持有人通用名，申请时为证件号 */
    private static final int FIELD_COMMON_NAME = 15;
    private static final int PIN_LENGTH = 6;
    /** 旧版信安（ShieldSDK）的业务类型 */
    private static final String SHIELD_CERT_TYPE = "10005";

    private static XinAnUtil util;

    private XinAnUtil() {
    }

    /**
     * Lazily created shared instance; the class keeps no per-call fields, so one instance serves
     * every caller.
     */
    public static synchronized XinAnUtil getInstance() {
        if (util == null) {
            util = new XinAnUtil();
        }
        return util;
    }

    /**
     * 申请信安证书（不弹出 SDK 页面）
     *
     * @param name     姓名
     * @param cerNo    证件号
     * @param phone    手机号
     * @param pin      证书密码（6位）
     * @param callback 成功返回证书（Base64；旧版 ShieldSDK 返回结果说明），失败返回错误信息
     */
    public void applyCerNoPage(Context context, String name, final String cerNo, String phone, String pin,
                               final MessageCallback<String, String> callback) {
        if (TextUtils.isEmpty(cerNo)) {
            callback.fail("证件号为空，无法申请证书");
            return;
        }
        // The PIN is checked after trimming, so " 123456 " passes while "12345" or null fails.
        if (pin == null || pin.trim().length() != PIN_LENGTH) {
            callback.fail("证书密码只能为" + PIN_LENGTH + "位");
            return;
        }
        // The new-SDK flag defaults to false, so the old ShieldSDK path runs until the flag is
        // stored as true.
        if (!SystemUtil.getSharedBoolean(SpKey.NEWXINAN, false)) {
            // 旧版信安（ShieldSDK），与 ApplyCertUtil 相同
            User user = new User();
            user.setUserName(name);
            user.setCardType("01");
            user.setCardNum(cerNo);
            user.setUnitName("工商系统电子政务");
            // On success the result description, not a certificate, is returned to the caller.
            ShieldSDK.getInstance(context).applyCert(user, cerNo, SHIELD_CERT_TYPE, resultVo -> {
                if (SUCCESS_CODE.equals(resultVo.getResultCode())) {
                    callback.success(resultVo.getResultDesc());
                } else {
                    callback.fail("证书申请失败：" + resultVo.getResultDesc());
                }
            });
            return;
        }
        // The container choice is computed once and reused both to create the SDK and to decide
        // whether to record this person after success.
        final boolean ownContainer = useOwnContainer(cerNo);
        final ClientSDKBase sdk = createSdk(context, cerNo, ownContainer);
        LogUtil.e("申请信安证书：" + name + "，容器：" + (ownContainer ? "证件号" : "设备号"));
        sdk.getCertNoPage(cerNo, CERT_TYPE_SIGN, new ClientCertOperateCallback() {
            @Override
            public void resultCallback(String interfaceId, String transactionId, String resultCode,
                                       String resultDesc, String resultData) {
                // The SDK instance is released before the caller is notified, on both outcomes.
                sdk.release();
                // A success code with empty resultData is still treated as a failed application.
                if (SUCCESS_CODE.equals(resultCode) && !TextUtils.isEmpty(resultData)) {
                    if (ownContainer) {
                        // Only an application into the person's own container records the ID
                        // number; applications into the device container leave the stored value
                        // unchanged.
                        SystemUtil.setSharedString(SpKey.XINAN_YET, cerNo);
                    }
                    callback.success(resultData);
                } else {
                    callback.fail(TextUtils.isEmpty(resultDesc) ? "证书申请失败" : "证书申请失败：" + resultDesc);
                }
            }
        });
    }

    /**
     * 查询本机是否有此人可用的信安证书。SDK 没有单独的查询接口：对一段查询文本签名，容器里有有效证书
     * 时签名成功并带回证书，再核对证书通用名是否为此证件号。
     *
     * @param callback 成功返回证书（Base64；旧版 ShieldSDK 返回结果说明），失败返回 SDK 的结果码（没有证书时也是失败）
     */
    public void queryXinAnCer(Context context, String name, final String cerNo,
                              final MessageCallback<String, String> callback) {
        if (TextUtils.isEmpty(cerNo)) {
            callback.fail("证件号为空");
            return;
        }
        if (!SystemUtil.getSharedBoolean(SpKey.NEWXINAN, false)) {
            // On failure the old path reports the raw result code, the same kind of value the new
            // path returns for SDK errors.
            ShieldSDK.getInstance(context).queryCert(cerNo, SHIELD_CERT_TYPE, resultVo -> {
                if (SUCCESS_CODE.equals(resultVo.getResultCode())) {
                    callback.success(resultVo.getResultDesc());
                } else {
                    callback.fail(resultVo.getResultCode());
                }
            });
            return;
        }
        final ClientSDKBase sdk = createSdk(context, cerNo, useOwnContainer(cerNo));
        // The probe text carries the ID number and the current time, so each query signs different
        // data.
        String probe = "queryCert:" + cerNo + ":" + System.currentTimeMillis();
        sdk.signDataWithPage(cerNo, probe, new ClientCertSignCallback() {
            @Override
            public void resultCallback(String interfaceId, String transactionId, String resultCode, String resultDesc,
                                       String cert, String signData, String originalData) {
                // The holder name is read from the returned certificate before release, since
                // getCertInfo uses the same SDK instance.
                String holder = TextUtils.isEmpty(cert) ? "" : sdk.getCertInfo(cert, FIELD_COMMON_NAME);
                sdk.release();
                if (!SUCCESS_CODE.equals(resultCode)) {
                    LogUtil.e("查询信安证书失败：" + resultCode + "，" + resultDesc);
                    callback.fail(resultCode);
                } else if (!TextUtils.equals(cerNo, holder)) {
                    LogUtil.e("本机信安证书不属于当前签名人");
                    callback.fail("证书不匹配");
                } else {
                    callback.success(cert);
                }
            }
        });
    }

    /**
     * 与签名页面相同的容器规则：一证通开启且此人不是 "xinAn_yet" 时用设备号容器
     */
    private boolean useOwnContainer(String cerNo) {
        // Example: with one-certificate mode on and the stored value "A", ID "A" uses its own
        // container and ID "B" uses the device container. With the mode off, every ID uses its own
        // container.
        String yet = SystemUtil.getSharedString(SpKey.XINAN_YET);
        boolean isYet = !TextUtils.isEmpty(yet) && TextUtils.equals(yet, cerNo);
        return !SystemUtil.getSharedBoolean(SpKey.ONE_CERT_XINAN, false) || isYet;
    }

    private ClientSDKBase createSdk(Context context, String cerNo, boolean ownContainer) {
        // The SDK user ID is the container key: the ID number for an own container, the device ID
        // otherwise.
        String userId = ownContainer ? cerNo : BaseUtil.getInstance().getDeviceId();
        return ClientSDKFactory.INSTANCE.createClientSDKInstance(context, Constant.XINAN_APPKEY, userId,
                SoftKeySuppliers.ZY);
    }
}
