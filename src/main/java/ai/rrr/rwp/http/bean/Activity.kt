package ai.rrr.rwp.http.bean

import java.io.Serializable

/**
 * 活动
 */
data class Activity(val picture: String?, // 图片路径
                    val name: String?, // 名称
                    val jumpUrl: String? // 跳转路径
):Serializable
