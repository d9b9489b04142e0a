package ai.rrr.rwp.base.utils

import com.blankj.utilcode.util.Utils
import org.json.JSONObject

/**
 * 配置管理中心，用于获取配置文件中定义的属性值
 *
 * 使用环境：在集成了utilcodex环境中
 * 配置源文件格式：[3r-config.json]
 * 配置源文件中的各个配置环境格式
 * {
 *     "default": {
 *          "key-name": "value-string"
 *     },
 *     "debug": {
 *         "key-name": "value-string"
 *     },
 *     "release": {
 *         "key-name": "value-string"
 *     }
 * }
 *
 * 说明：
 *      1. default 节点下是公共属性定义区域，是默认的值，如果具体的环境节点下定义了相同的key，将替换default中定义的值
 */
object ConfigCenter {
    private const val ASSETS_FILE_NAME = "3r-config.json"
    private const val DEFAULT_KEY = "default"
    /**
     * Built once on first access, so env must be set before any getter runs; later changes to env
     * are ignored.
     */
    private val dataSource by lazy {
        val data = Utils.getContext().assets.open(ASSETS_FILE_NAME).reader().use { it.readText() }
        val allConfig = JSONObject(data)
        // A missing "default" node becomes an empty object, so only the environment node supplies
        // keys.
        val defaultConfig = allConfig.optJSONObject(DEFAULT_KEY) ?: JSONObject()
        // May be null when the file has no node for env; the merge then receives null.
        val curEnvConfig = allConfig.optJSONObject(env)
        val ret = JSONUtils.merge(defaultConfig, curEnvConfig)
        ret
    }

    /**
     *  配置环境名称，直接赋值进行设置，需要在调用其它任意属性之前完成
     */
    var env: String = "debug"
        get() = field

    /**
     * 通过属性名称获取属性值
     * @param name 属性名称
     * @return Any对象，注意进行类型转换，如果没有取到，将抛出异常
     */
    fun get(name: String): Any = dataSource.get(name)

    /**
     * 通过属性名称获取String属性值
     * @param name 属性名称
     * @return String对象
     */
    fun getString(name: String) = get(name).toString()
    /**
     * 通过属性名称获取Boolean属性值
     * @param name 属性名称
     * @return Boolean对象
     */
    fun getBoolean(name: String) = get(name).toString().toBoolean()
    /**
     * 通过属性名称获取Double属性值
     * @param name 属性名称
     * @return Double对象
     */
    fun getDouble(name: String) = get(name).toString().toDouble()
    /**
     * 通过属性名称获取Int属性值
     * @param name 属性名称
     * @return Int对象
     */
    fun getInt(name: String) = get(name).toString().toInt()
    /**
     * 通过属性名称获取Long属性值
     * @param name 属性名称
     * @return Long对象
     */
    fun getLong(name: String) = get(name).toString().toLong()
}
