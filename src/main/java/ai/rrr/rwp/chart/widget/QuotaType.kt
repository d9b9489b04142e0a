package ai.rrr.rwp.chart.widget

import java.io.Serializable

/**
 * 指标类型
 */
enum class QuotaType : Serializable {

    /**
     * macd指标
     */
    MACD,

    /**
     * 布朗轨道线
     */
    BOLL,

    /**
     * kdj 指标
     */
    KDJ,

    /**
     * 相对强弱指标
     */
    RSI

}
