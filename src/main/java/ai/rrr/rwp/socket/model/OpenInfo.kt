package ai.rrr.rwp.socket.model

import java.io.Serializable

// 订单建仓，止盈；止损；平仓接口返回的订单信息

data class OpenInfo(
        val orderid: String,//订单号
        val time: String,//下单时间
        val money: Double,//保证金
        val openprice: Double,//订单价
        val bsflag: Int,//2多，3空
        val lever: Int,//倍数
        val spratio: Int,//止盈百分比
        val spprice: Double,//止盈金额
        val slratio: Int,//止损百分比
        val slprice: Double,//止损金额
        val closeprice: Double,//平仓金额
        val pl: Double,//盈亏金额
        val plratio: Double//盈亏比例
) : Serializable {
        /**
         * These codes name which order action returned this OpenInfo: creating an order, changing
         * take-profit or stop-loss, or closing.
         */
        companion object{
                //创建订单
                const val CREAT_ORDER=1
                //修改止盈，止损
                const val MODIFY_PORFIT_LOSS=2
                //平仓
                const val CLOSE_ORDER=3
        }
}
