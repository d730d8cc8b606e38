package com.obrilio.zsgs.net

/**
 * Failure categories carried by NetUtil.NetworkError so callers can branch on kind rather than
 * message text.
 */
enum class NetErrorStatus{
    NETERROR,           //无网络连接
    LOGINOUT,           //登录超时
    CONNECT_TIMEOUT,    //服务器连接超时
    RESPONSE_TIMEOUT,   //服务器响应超时
    SERVERERROR,        //服务器错误
    NO_DATA,            //返回结果为空
    OTHER               //其他错误
}
