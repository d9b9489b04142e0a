package ai.rrr.rwp.chart.charts

/**
 * 布林线指标数值
 */
data class BOLL(
    val up: Float,
    val mb: Float,
    val dn: Float
)
