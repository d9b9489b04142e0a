/*
 * Keeps an in-memory map from symbol to its latest Quote. The map is filled by a full snapshot
 * request that repeats every 60 seconds and by pushed quote and snapshot messages from
 * TradeClient. Callers read a single symbol or take a copy of the whole map.
 */
package rwp.quote

import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.subscribeBy
import android.os.Handler

object QuoteService {

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that first touches
     * this object. Pushed quotes are written on that thread.
     */
    private val handler = Handler()
    private val data = HashMap<String, Quote>()

    private val quoteResponseHandler: RwpResponseHandler<Quote> by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                handler.post {
                    // Quotes without a symbol are dropped.
                    data[response.symbol ?: return@post] = response
                }
            }
        }
    }

    init {
        querySnapshoot()
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE_OTHER_CATEGORY, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.GET_SNAPSHOT, quoteResponseHandler)
    }

    fun querySnapshoot() {
        RetrofitManager.trade
                .getallsnapshot()
                .filterApiError()
                .subscribeBy {
                    it.info?.datas?.filter { it.symbol != null }?.forEach { data[it.symbol!!] = it }
                }

        // This reschedules on every call, whether or not the request succeeds, so each call starts
        // its own repeating 60-second chain.
        handler.postDelayed({ querySnapshoot() }, 60000)
    }

    fun getQuoteBySymbol(symbol: String) = data[symbol]

    /**
     * A copy, so callers can iterate it while updates keep arriving.
     */
    fun getCachedQuote(): HashMap<String, Quote> = HashMap(data)
}
