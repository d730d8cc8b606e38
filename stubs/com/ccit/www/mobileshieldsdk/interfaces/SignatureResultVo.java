/* Stand-in for the closed CCIT mobile shield SDK (com.ccit.www.mobileshieldsdk): answer of signature. */
package com.ccit.www.mobileshieldsdk.interfaces;

import com.ccit.www.mobileshieldsdk.sdkresultvo.SignResultVo;

public interface SignatureResultVo {
    void signatureCallBack(SignResultVo result);
}
