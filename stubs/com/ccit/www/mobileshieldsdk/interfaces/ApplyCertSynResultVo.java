/* Stand-in for the closed CCIT mobile shield SDK (com.ccit.www.mobileshieldsdk): answer of applyCert. */
package com.ccit.www.mobileshieldsdk.interfaces;

import com.ccit.www.mobileshieldsdk.sdkresultvo.ResultVo;

public interface ApplyCertSynResultVo {
    void applyCertSynCallBack(ResultVo result);
}
