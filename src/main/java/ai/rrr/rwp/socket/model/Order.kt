/*
 * Models a position order, with extension properties that derive its direction and break-even
 * price from the raw fields. Direction and order type arrive as strings and are compared with the
 * companion's integer codes in string form.
 */
package ai.rrr.rwp.socket.model

import android.text.TextUtils
import java.io.Serializable
import java.math.BigDecimal

/**
 * Matches only "2"; a null or other bsflag counts as short in breakEvenPrice.
 */
val Order.isLongOrder: Boolean
    get() = bsflag == 2.toString()

/**
 * 取得当前订单的持仓盈亏平衡价格。
 */
val Order.breakEvenPrice: BigDecimal
    get() = if (isLongOrder) {
        // Fee over net margin, divided by leverage, raises the price: openfee 1, openamount 101,
        // lever 10, openprice 1000 gives 1/100/10 = 0.001, so 1001.
        BigDecimal((openfee / (openamount - openfee) / lever + 1.0) * openprice)
    } else {
        // Same ratio lowers the price for shorts, giving 999 in that example; if openamount equals
        // openfee the Double is infinite and BigDecimal throws.
        BigDecimal((1.0 - openfee / (openamount - openfee) / lever) * openprice)
    }

data class Order(
    val opentime: Int,
    var lever: Double,
    val openprice: Double,
    var openamount: Double,

    val openfee: Double,
    var spprice: Double,
    var slprice: Double,
    val couponamount: Double,
    val orderid: String?,
    val balance: String?,
    val fee: Int, //最小变动金额
    val coupontype: String?,    //仓位类型
    val couponsl: String?,
    val contractid: String?,
    val bsflag: String?,
    val openpriceid: String?,
    var spradio: String?,   //跟随比例
    var slradio: String?,   //跟随比例
    val forceprice: String?,
    val remark: String?,
    val ordertype: String?,  //1普通2委托单，3跟单
    val relatedid: String?,
    val holdid: String?,
    val plshareratio: String?,
    val plshare: String?,
    var profit: String? = "", //收益
    val rate: String? = null,
    val order_rate_e2: String? = null,
    val contract_e2: String? = "1000",
    val contract_pl_e2: String?,
    val fee_e6: String? = null,
    val closeType: String? = null,  //1:用户平仓，2:系统跌停平仓

    var closePrice_e2: String? = null,  //平仓均价
    var currency_id: String? = null,    //仓位符号
    var nowMoney: String?,
    var force_price_e2: Double? = null, //强平价格
    var fund_rate_e6: Int? = null, //资金费率
    var is_append_bail: Int = 0,  //追加保证金：0没有，1有
    var insurance_fund_e2: Double? = null //保险基金
) : Serializable {

    /**
     * True only when ordertype is "3".
     */
    val isFollowOrder: Boolean //是否是跟单
        get() = ordertype == FOLLOW_ORDER.toString()

    //是否为现金购买
    val isCashBuy: Boolean
        get() = coupontype == null || TextUtils.isEmpty(coupontype) || coupontype == "1"

    //是否为卡金购买
    val isCouponBuy: Boolean
        get() = coupontype == "2"

    //是否是站金购买
    val isZjBuy: Boolean
        get() = coupontype == "3"

    /**
     * These codes are matched against string fields through toString.
     */
    companion object {

        const val BUY_DIR_SHORT = 1     //做空
        const val BUY_DIR_LONG = 2      //做多
        const val NORMAL_ORDER = 1      //普通单
        const val ENTRUST_ORDER = 2     //委托单
        const val FOLLOW_ORDER = 3      //跟单
    }
}
