/*
 * Chart kinds, kept Serializable so a value can be written with Java serialization.
 */
package ai.rrr.rwp.chart.widget

import java.io.Serializable

enum class Type : Serializable {

    /**
     * 分时图
     */
    MIN_LINE,

    /**
     * 日线
     */
    DAY_KLINE,//日/周/月

    /**
     * 30分/5分钟/1分钟
     */
    MIN_KLINE

}
