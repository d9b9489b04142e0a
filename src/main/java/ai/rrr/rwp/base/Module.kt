package ai.rrr.rwp.base

import android.content.Context

/**
 * [Module] 模块接口
 */
interface Module {

    /**
     * 初始化模块
     *
     * @param context 上下文
     * @param buildType 打包类型
     */
    fun install(context: Context, buildType: String = BUILD_TYPE_RELEASE)

    /**
     * 卸载模块
     *
     * @param context 上下文
     */
    fun uninstall(context: Context)
}
