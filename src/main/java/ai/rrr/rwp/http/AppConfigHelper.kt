/*
 * Holds app state shared across the process in a companion object. The AppConfig is cached in
 * memory and also stored as JSON through AppConfigSharedPreferences. The buy type, coupon and
 * OrderLever are kept in memory only.
 */
package ai.rrr.rwp.http

import ai.rrr.rwp.http.bean.AppConfig
import ai.rrr.rwp.http.bean.Coupon
import ai.rrr.rwp.http.bean.InOutMoneyConfig
import ai.rrr.rwp.http.bean.MulticurrencySpend
import ai.rrr.rwp.http.bean.OrderLever
import ai.rrr.rwp.socket.util.AppConfigSharedPreferences
import android.content.Context
import com.google.gson.Gson

class AppConfigHelper {
    companion object {
        private var appConfig: AppConfig? = null
        private const val HAWK_APP_CONFIG = "hawk_app_config"

        var inOutMoneyConfig: InOutMoneyConfig? = null
        var spend: MulticurrencySpend? = null

        private const val HAWK_APP_BUY_TYPE = "hawk_app_buyType"

        /**
         * The buy type is 1 until setBuyType receives a non-null value.
         */
        private var TYPE = 1
        private var coupon: Coupon? = null
        private var orderLever: OrderLever? = null //  存储用户最大值和最小值

        fun getConfig(c: Context): AppConfig? {
            try {
                // Stored text equal to "{}" counts as no config, and the cached value is returned
                // instead. Otherwise the stored JSON is parsed again on each call and replaces the
                // cache. A parse failure is printed, and the previous cache is returned.
                if (!AppConfigSharedPreferences.getSharedPreferences(c).appConfig.equals("{}")) {
                    val gson = Gson()
                    appConfig = gson.fromJson(
                        AppConfigSharedPreferences.getSharedPreferences(c).appConfig, AppConfig::class.java
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return appConfig
        }

        fun setConfig(appConfig: AppConfig?, c: Context) {
            // A null argument changes nothing, so neither the cache nor the stored JSON is
            // cleared.
            appConfig?.let {
                val gs = Gson()
                AppConfigHelper.appConfig = it
                try {
                    AppConfigSharedPreferences.getSharedPreferences(c).appConfig = gs.toJson(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun setBuyType(type: Int?) {
            // A null argument keeps the previous type.
            type?.let { TYPE = it }
        }

        fun getBuyType(): Int {
            return TYPE
        }

        fun setCoupon(coupons: Coupon?) {
            // A null argument keeps the previous coupon.
            coupons?.let { coupon = it }
        }

        fun getCoupon(): Coupon? = coupon

        fun setProfitMaxAndMin(orderLevers: OrderLever) {
            orderLever = orderLevers
        }

        fun getProfitMaxAndMin(): OrderLever {
            // This throws a NullPointerException unless setProfitMaxAndMin has been called first.
            return orderLever!!
        }
    }
}
