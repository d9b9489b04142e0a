package ai.rrr.rwp.socket.model

import java.io.Serializable

/**
 * 返佣信息
 */

data class AgentTotalInfo(
        /**
         * 完善交易账户资料数
         */
        val balance: Int,
        /**
         * 返佣比例
         */
        val bonus_ratio: Int,
        /**
         * 代理返佣
         */
        val today_amount: Int,
        /**
         * 交易账户余额
         */
        val today_balance: Int,
        /**
         * 奖励活动
         */
        val today_bonus: Int,
        /**
         * 基金盈亏
         */
        val today_event: Int,
        /**
         * 服务费
         */
        val today_fee: Int,
        /**
         * 下级开户
         */
        val today_friend: Int,
        /**
         * 入金人数
         */
        val today_inmoney: Int,
        /**
         * 开仓手数
         */
        val today_task: Int,
        /**
         * 累计完成返佣
         */
        val total_amount: Int,
        /**
         * 累计完善交易账户资料数
         */
        val total_balance: Int,
        /**
         * 累计奖励活动
         */
        val total_bonus: Int,
        /**
         * 累计基金盈亏
         */
        val total_event: Int,
        /**
         * 累计服务费
         */
        val total_fee: Int,
        /**
         * 累计下级开户
         */
        val total_friend: Int,
        /**
         * 累计入金人数
         */
        val total_inmoney: Int,
        /**
         * 累计开仓手数
         */
        val total_task: Int,
        /**
         * 当日交易账户转仓限制
         */
        val txbalance_limit: Int,
        /**
         * 交易额度
         **/
        val task_count: Int
) : Serializable
