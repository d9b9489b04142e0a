package ai.rrr.rwp.chart.charts

// 相对强弱指标
/**
 * RSI = RS / (1+RS) * 100
 * RS = N日内收盘涨幅之和的平均值 / N日内收盘跌幅之和的平均值
 */
data class RSI(
    /**
     * RSI(6) 代表使用 6 days 进行周期计算
     */
    val rsi6: Float,
    val rsi12: Float,
    val rsi24: Float
)
