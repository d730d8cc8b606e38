/* Stand-in for the closed CCIT mobile shield SDK (com.ccit.www.mobileshieldsdk): answer of getCert,
   implemented by the Activity given to ShieldSDK.getInstance. */
package com.ccit.www.mobileshieldsdk.interfaces;

import com.ccit.www.mobileshieldsdk.sdkresultvo.CommonResultVo;

public interface GetCertVo {
    void GetCertSynCallBack(CommonResultVo result);
}
