/*
 * Runs the trading socket and the quote WebSocket under Robolectric against a BackendServer that
 * setUp starts and tearDown stops, after the TradeClient connection is dropped. The first test
 * registers a push handler and connects. It then waits for TradeClient.isConnected, a snapshot
 * answer and a quote push. The second test subscribes a PriceListener on the default EventBus and
 * waits for a PriceEvent from WSClient.
 */
package ai.rrr.rwp

import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.event.PriceEvent
import ai.rrr.rwp.ui.activity.NotFoundActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import android.os.Looper
import backend.BackendServer
import bizsocket.core.ResponseHandler
import bizsocket.tcp.Packet
import okio.ByteString
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.internal.connectSocket

/** The trading socket and the quote WebSocket against the backend stand-in on this machine. */
@RunWith(RobolectricTestRunner::class)
class SocketTest {
    private val backend = BackendServer()

    @Before
    fun setUp() {
        Routes.reset(RuntimeEnvironment.getApplication())
        backend.start()
        UserService.get()
    }

    @After
    fun tearDown() {
        // TradeClient is used without an instance, so its connection would outlive the test unless
        // it is dropped here.
        TradeClient.disconnect()
        backend.stop()
    }

    /**
     * Returns the first non-null result of what. It polls up to 100 times, with a 50 ms sleep and
     * a main-looper idle between tries, so it fails with AssertionError after roughly five
     * seconds. Yes/no conditions are written as true-or-null.
     */
    private fun <T> await(what: () -> T?): T {
        repeat(100) {
            what()?.let { return it }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("timed out")
    }

    @Test
    fun aVisitorLogsInGetsASnapshotAndReceivesQuotePushes() {
        var pushed: JSONObject? = null
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE_OTHER_CATEGORY, object : ResponseHandler {
            override fun sendSuccessMessage(command: Int, requestBody: ByteString?, packet: Packet) {
                pushed = JSONObject(packet.content)
            }

            override fun sendFailureMessage(command: Int, error: Throwable?) {}
        })
        connectSocket(null)
        await { if (TradeClient.isConnected) true else null }
        var snapshot: JSONObject? = null
        TradeClient.api.getSnapshot("eth").subscribe({ snapshot = it }, { throw it })
        assertTrue(await { snapshot }.toString().contains("eth", true))
        assertNotNull(await { pushed })
    }

    class PriceListener {
        var price: PriceEvent? = null

        @Subscribe
        fun onPrice(event: PriceEvent) {
            price = event
        }
    }

    @Test
    fun theQuoteWebSocketDeliversPrices() {
        val listener = PriceListener()
        EventBus.getDefault().register(listener)
        try {
            WSClient.init()
            WSClient.connect(Robolectric.buildActivity(NotFoundActivity::class.java).setup().get())
            val price = await { listener.price }
            assertTrue(price.P > 0)
        } finally {
            // Unregistering in finally keeps the shared default EventBus free of the listener even
            // when await times out.
            EventBus.getDefault().unregister(listener)
        }
    }
}
