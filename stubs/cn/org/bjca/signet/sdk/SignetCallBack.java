/* Stand-in for the closed BJCA signet SDK (cn.org.bjca.signet.sdk): the old-generation result listener,
   implemented by the Activity (or other context) given to the SDK calls. */
package cn.org.bjca.signet.sdk;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;

public interface SignetCallBack {
    void registerCallBack(ResultEntity result);

    void signDataCallBack(ResultEntity result);

    void findBackUserCallBack(ResultEntity result);

    void signDocuCallBack(ResultEntity result);

    void qrRegisterCallBack(ResultEntity result);

    void qrSignDataCallBack(ResultEntity result);

    void enterPriseSealCallBack(ResultEntity result);

    void enterPriseSealImageSingleCallBack(ResultEntity result);

    void enterPriseSealSingleCallBack(ResultEntity result);

    void qrLoginCallBack(ResultEntity result);

    void loginCallBack(ResultEntity result);

    void selfRegInfoCallBack(UserEntity userEntity);

    void selfRegisterCallBack(ResultEntity result);

    void selfRegGetOcrCallBack(OCRInfoBean info);

    void reqOfflineCertCallBack(ResultEntity result);

    void offlineSignCallBack(OfflineSignResultEntity result);

    void setHandWritingCallBack(ResultEntity result);

    void setFingerCallBack(ResultEntity result);

    void getDocuInfoCallBack(ResultEntity result);
}
