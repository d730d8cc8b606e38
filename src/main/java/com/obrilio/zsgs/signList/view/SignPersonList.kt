package com.obrilio.zsgs.signList.view

/**
 * 获取签字列表回调
 */
interface SignPersonList{
    /**
     * 获取签字列表成功
     */
    fun getSignPersonSuccess()

    /**
     * 获取签字列表失败
     */
    fun getSignPersonError(msg : String)

    /**
     * 获取签字列表
     */
    fun getSignPersonList()
}
