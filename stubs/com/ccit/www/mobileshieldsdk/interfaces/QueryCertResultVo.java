/* Stand-in for the closed CCIT mobile shield SDK (com.ccit.www.mobileshieldsdk): answer of queryCert. */
package com.ccit.www.mobileshieldsdk.interfaces;

import com.ccit.www.mobileshieldsdk.sdkresultvo.CertResultVo;

public interface QueryCertResultVo {
    void queryCertCallBack(CertResultVo result);
}
