/*
 * Holds one day's agent figures as integer counts and amounts; AgentDayInfoDatas carries a list of
 * these, one per day.
 */
package ai.rrr.rwp.socket.model

/**
 * None of the constructor parameters have defaults, so every figure must be supplied.
 */
data class AgentDayInfo(
        /**
         * 代理返佣
         */
        val amount: Int,
        /**
         * 交易账户余额
         */
        val balance: Int,
        /**
         * 奖励活动
         */
        val bonus: Int,
        /**
         * 基金盈亏
         */
        val event: Int,
        /**
         * 服务费
         */
        val fee: Int,
        /**
         * 下级开户人数
         */
        val friend: Int,
        /**
         * 入金
         */
        val inmoney: Int,
        /**
         * 开仓手数
         */
        val task: Int,

        val trade_date: Int
)
