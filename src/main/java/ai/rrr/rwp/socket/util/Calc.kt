/*
 * Does the money arithmetic for leveraged orders: fees, liquidation, take-profit and stop-loss
 * prices, coin conversion, profit and loss, and total assets. The Int and Double fee overloads
 * pass on to the BigDecimal one, which reads the shared mutable rate by default. The two-argument
 * profit overload calls the four-argument one, and the list overload calls that once per order
 * with a price taken from the event. Within this package, Double.toBigDecimal resolves to the
 * extension in Utils.kt, so Double inputs become exact binary BigDecimals.
 */
package ai.rrr.rwp.socket.util

import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.isLongOrder
import ai.rrr.rwp.socket.ws.event.DataPriceEvent
import android.util.Log
import java.math.BigDecimal

const val RATE = 0.003

object Calc {

    /**
     * Default rate for the fee overloads, read on each call, so changing it affects every later
     * call that leaves rate out.
     */
    var rate: Double = RATE

    /**
     * 计算手续费
     */
    fun calcServiceCharge(principal: Int, lever: Int, rate: Double = this.rate): BigDecimal {
        return calcServiceCharge(principal.toBigDecimal(), lever, rate)
    }

    fun calcServiceCharge(
        principal: Double,
        lever: Int,
        rate: Double = this.rate
    ): BigDecimal {
        return calcServiceCharge(principal.toBigDecimal(), lever, rate)
    }

    fun calcServiceCharge(
        principal: BigDecimal,
        lever: Int,
        rate: Double = this.rate
    ): BigDecimal {
        // Fee is principal × lever × rate: 100 × 10 × 0.003 gives about 3, with a binary tail
        // because rate goes through BigDecimal(double).
        return principal * lever.toBigDecimal() * rate.toBigDecimal()
    }

    /**
     * 计算强平价格
     */
    fun calcForcedSellPrice(
        //多
        isBuyLong: Boolean,
        //最新价
        latestPx: Double,
        //开仓金额
        openamount: Double,
        //手续费
        serviceCharge: Double,
        //杠杠倍数
        lever: Int
    ): BigDecimal {
        // b = (openamount − fee) × price / (openamount × lever), subtracted for long and added for
        // short. Price 100, openamount 1000, fee 30, lever 10 gives b = 9.7, so 90.3 long and
        // 109.7 short. The division has no MathContext, so it throws ArithmeticException when
        // openamount or lever is 0 or the quotient does not terminate.
        if (isBuyLong) {
            val a = latestPx.toBigDecimal()
            val b =
                (openamount.toBigDecimal() - serviceCharge.toBigDecimal()) * latestPx.toBigDecimal() / (openamount.toBigDecimal() * lever.toBigDecimal())
            return a - b
        } else {
            val a = latestPx.toBigDecimal()
            val b =
                (openamount.toBigDecimal() - serviceCharge.toBigDecimal()) * latestPx.toBigDecimal() / (openamount.toBigDecimal() * lever.toBigDecimal())
            return a + b
        }
    }

    //计算止盈价格
    fun calcTakeProfitPrice(
        isBuyLong: Boolean,
        latestPx: Double,
        limit: Int,
        lever: Int,
        rate: Double
    ): BigDecimal {
        // Moves the price by limit percent divided by lever, upward for long: limit 50, lever 10,
        // price 200 gives 210 long and 190 short.
        val price =
            if (isBuyLong) {
                (1 + limit / 100.0 / lever) * latestPx
            } else {
                (1 - limit / 100.0 / lever) * latestPx
            }
        // BigDecimal(double) throws NumberFormatException on NaN or infinity, for example lever 0,
        // and that case returns 0.
        return try {
            BigDecimal(price)
        } catch (e: NumberFormatException) {
            BigDecimal(0)
        }
    }

    //计算止损价格
    fun calcStopLossPrice(
        isBuyLong: Boolean,
        latestPx: Double,
        limit: Int,
        lever: Int,
        rate: Double
    ): BigDecimal {
        // Mirrors the take-profit formula with the signs swapped: limit 50, lever 10, price 200
        // gives 190 long and 210 short.
        val price =
            if (isBuyLong) {
                (1 - limit / 100.0 / lever) * latestPx
            } else {
                (1 + limit / 100.0 / lever) * latestPx
            }
        return try {
            BigDecimal(price)
        } catch (e: NumberFormatException) {
            BigDecimal(0)
        }
    }

    fun btc2usdt(
        btcAmount: Double,
        latestPx: Double
    ): BigDecimal {
        return (btcAmount * latestPx).toBigDecimal()
    }

    fun usdt2btc(
        usdtAmount: Double,
        latestPx: Double
    ): BigDecimal {
        // latestPx 0 gives an infinite quotient, which makes the BigDecimal constructor throw
        // NumberFormatException.
        return (usdtAmount / latestPx).toBigDecimal()
    }

    /**
     * 计算盈亏
     */
    fun calcProfitAndLoss(
        latestPx: Double,
        order: Order,
        filterCoupon: Boolean,
        withFee: Boolean
    ): BigDecimal {
        //原始保证金
        val csl = order.couponsl!!.toDouble()
        // t is the coupon margin, couponsl scaled by couponamount percent. It is computed before
        // any branch, so couponsl must be non-null even for cash orders.
        val t = csl * (order.couponamount / 100.0)
        // Contract count for cash orders: openamount 100, lever 10, openprice 50 gives 20, so a
        // long at price 55 earns 100, or 98 with withFee and openfee 2.
        val UsdtContractNum =
            order.openamount * order.lever / order.openprice
        return BigDecimal(
            (if (order.isLongOrder)
                (Log.d("core", "latestPx:$latestPx,order.openprice:${order.openprice},order.couponsl:${order.couponsl},order.couponamount：${order.couponamount},order.lever:${order.lever}"))
                .run {
                    (if (order.isCashBuy)
                        (if (withFee) ((latestPx - order.openprice).run {
                            UsdtContractNum.times(this)
                        } - order.openfee)
                        else ((latestPx - order.openprice).run {
                            UsdtContractNum.times(this)
                        }))
                    else (if ((((latestPx - order.openprice) / order.openprice) * (order.openprice * t)) < 0)
                        0.0
                    else ((latestPx - order.openprice) / order.openprice)
                        .run { (order.openprice * t).times(this) }))
                }
            else (if (order.isCashBuy)
                (if (withFee) ((order.openprice - latestPx).run {
                    UsdtContractNum.times(this)
                } - order.openfee)
                else ((order.openprice - latestPx).run {
                    UsdtContractNum.times(this)
                }))
            else (if (((((order.openprice - latestPx) / order.openprice) * (order.openprice * t)) < 0))
                0.0
            else ((order.openprice - latestPx) / order.openprice).run {
                (order.openprice * t).times(this)
            })))
                .also {
                    // The long branch also logs its inputs first; its run block ignores the log's
                    // return value. For coupon orders the profit is the relative price move times
                    // openprice × t, clamped at 0 below.
                    Log.d("core", "result:$it")
                }.let {
                    // With filterCoupon, a negative result on a coupon order is reported as 0.
                    if (filterCoupon && order.isCouponBuy && it < 0.0) 0.0 else it
                }
        )
    }

    /**
     * 计算平仓盈亏
     */
    fun calcProfitAndLoss(latestPx: Double, order: Order, withFee: Boolean = false): BigDecimal {
        // Always clamps losses on coupon orders.
        return calcProfitAndLoss(
            latestPx,
            order,
            filterCoupon = true,
            withFee = withFee
        )
    }

    fun calcProfitAndLoss(
        dpe: DataPriceEvent,
        orders: ArrayList<Order>?,
        filterCoupon: Boolean,
        withFee: Boolean = false
    ): BigDecimal {
        // Only orders with closeType "3" count, and coupon orders only when positive. Null orders
        // give 0, and a missing price entry for an order's currency throws.
        var profitAndLoss = 0.0
        if (orders != null) {
            for (order in orders) {
                calcProfitAndLoss(
                    dpe.data!![order.currency_id]!!.toQuote().latestPx,
                    order,
                    filterCoupon,
                    withFee
                ).toDouble().let { p ->

                    if (order.closeType == "3" && !order.isCouponBuy)
                        profitAndLoss += p
                    else if (order.closeType == "3" && order.isCouponBuy && p > 0)
                        profitAndLoss += p
                }
            }
        }
        return BigDecimal(profitAndLoss)
    }

    /**
     * 计算总资产
     */
    fun calcTotalAssets(
        balance: Double,
        totalProfitAndLoss: Double,
        orders: ArrayList<Order>?
    ): BigDecimal {
        // Adds the open amount of cash orders only: balance 1000, profit 50 and two cash orders of
        // 100 give 1250.
        var y = totalProfitAndLoss
        if (orders != null)
            for (order in orders) {
                if (order.isCashBuy)
                    y += order.openamount
            }
        return (balance + y).toBigDecimal()
    }
}
