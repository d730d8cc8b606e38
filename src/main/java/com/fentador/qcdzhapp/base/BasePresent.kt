package com.fentador.qcdzhapp.base

/**
 * Presenter 的公共约定：持有界面 [view]，界面销毁时调用 [destroy] 释放它。
 *
 * 用 Kotlin 写：Kotlin 实现类以 `override val view` 覆盖它（Java 接口的 getView() 不能这样覆盖）；
 * view 带默认实现（编译为接口默认方法），所以只实现 destroy() 的 Java 类不必再写 getView()。
 */
interface BasePresent<V> {

    val view: V?
        get() = null

    fun destroy()
}
