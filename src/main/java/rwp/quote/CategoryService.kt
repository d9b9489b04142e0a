/*
 * Keeps the product configs received over the trade socket together with the currently selected
 * symbol, and notifies listeners when either changes. At startup the object registers a push
 * handler for the product-info command and sends one query; each reply stores the list, runs quote
 * handling and then fires the product-configs callbacks. Setting symbol fires the current-config
 * callbacks and then quote handling. The derived getters look up the current config by symbol at
 * each read, and both callback lists are guarded by locking on the list itself.
 */
package rwp.quote

import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Datas
import ai.rrr.rwp.socket.model.ProductConfig
import ai.rrr.rwp.socket.subscribeBy
import java.util.Locale

object CategoryService {


    /**
     * Listeners run on the setter's thread, after the new value is stored, so productConfig
     * already resolves against it.
     */
    var symbol: String = "btc"
        set(value) {
            field = value
            invokeAll(currentConfigChangedCallbacks)
            handleQuote()
        }


    // 报价
    private fun handleQuote() {
    }


    // 产品配置推送回调
    internal val productResponseHandler = object : RwpResponseHandler<Datas<ProductConfig>>() {
        // A null payload clears productConfigs, so configs and allCategoryNames become empty and
        // productConfig becomes null.
        override fun onSuccess(command: Int, data: Datas<ProductConfig>?) {
            productConfigs = data?.datas
            handleQuote()
            invokeAll(productConfigsChangedCallbacks)
        }
    }






    /**
     * Each read returns a fresh copy, so callers cannot change the stored list; it is empty until
     * configs arrive.
     */
    val configs: List<ProductConfig>
        get() {
            val configs = mutableListOf<ProductConfig>()
            productConfigs?.let {
                configs.addAll(it)
            }
            return configs
        }

    private var productConfigs: ArrayList<ProductConfig>? = null

    /**
     * The list is copied under the lock and the callbacks run outside it, so a callback may
     * register or unregister without altering the array being iterated; an empty list yields null
     * and nothing runs.
     */
    private fun invokeAll(methods: ArrayList<() -> Unit>) {
        synchronized(methods) {
            methods.takeIf { it.size > 0 }?.toTypedArray()
        }?.forEach {
            it?.invoke()
        }
    }

    /**
     * The symbol match is exact and case-sensitive, so "btc" does not match a config whose symbol
     * is "BTC".
     */
    val productConfig: ProductConfig?
        get() = productConfigs?.find { config ->
            config.symbol == symbol
        }


    /**
     * Price divisor of the current product (currentCategoryToYuan divides by it); 100, as in
     * toYuan, while no config matches.
     */
    val currentConfigUnit: Int
        get() = productConfig?.unit ?: 100

    /**
     * Decimal places of the current product's prices; 2, as in toYuan, while no config matches.
     */
    val currentConfigDecimal: Int
        get() = productConfig?.decimal ?: 2

    private val productConfigsChangedCallbacks = arrayListOf<() -> Unit>()

    /**
     * There is one entry per config, in list order, and a null name becomes "", so indexes line up
     * with configs.
     */
    val allCategoryNames: List<String>
        get() = mutableListOf<String>().apply {
            productConfigs?.forEach {
                add(it.name ?: "")
            }
        }


    private val currentConfigChangedCallbacks = arrayListOf<() -> Unit>()

    fun registerProductConfigsChangedCallback(block: () -> Unit) {
        synchronized(productConfigsChangedCallbacks) {
            productConfigsChangedCallbacks.add(block)
        }
    }

    /**
     * Removal relies on equality, so the same lambda instance that was registered must be passed
     * here.
     */
    fun unregisterProductConfigsChangedCallback(block: () -> Unit) {
        synchronized(productConfigsChangedCallbacks) {
            productConfigsChangedCallbacks.remove(block)
        }
    }

    fun registerCurrentConfigChangedCallback(block: () -> Unit) {
        synchronized(currentConfigChangedCallbacks) {
            currentConfigChangedCallbacks.add(block)
        }
    }

    fun unregisterCurrentConfigChangedCallback(block: () -> Unit) {
        synchronized(currentConfigChangedCallbacks) {
            currentConfigChangedCallbacks.remove(block)
        }
    }

    init {
        TradeClient.registerNotify(this, RwpCmd.QUERY_PRODUCT_INFO, productResponseHandler)
        // The reply also reaches productResponseHandler, registered above for the same command,
        // which runs handleQuote and the callbacks.
        TradeClient.api.queryProductInfo().subscribeBy(onNext = {
            productConfigs = it.info?.datas
        })
    }

    /**
     * For example, "btc" becomes "BTC/USDT".
     */
    val currentTradeSymbol: String
        get() = "${symbol.uppercase(Locale.getDefault())}/USDT"
}
