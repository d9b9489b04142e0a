/*
 * Adds shorthand extension functions to any LoadService. Each one switches the shown view to one
 * callback class from this package.
 */
package ai.rrr.rwp.design

import com.kingja.loadsir.core.LoadService

/**
 * 显示正在加载中
 */
fun LoadService<*>.showLoading() {
    // The callback is chosen by its class, not by an instance.
    showCallback(LoadingCallback::class.java)
}

/**
 * 显示错误
 */
fun LoadService<*>.showError() {
    showCallback(ErrorCallback::class.java)
}

/**
 * 显示文本错误
 */
fun LoadService<*>.showErrorOnlyText() {
    showCallback(ErrorOnlyTextCallback::class.java)
}

/**
 * 显示空值
 */
fun LoadService<*>.showEmpty() {
    showCallback(EmptyCallback::class.java)
}

/**
 * 显示文本空值
 */
fun LoadService<*>.showEmptyOnlyText() {
    showCallback(EmptyOnlyTextCallback::class.java)
}
