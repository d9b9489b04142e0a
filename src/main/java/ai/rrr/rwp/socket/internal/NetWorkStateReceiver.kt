/*
 * Reconnects the trade socket when a network-change broadcast arrives. It does so only when the
 * device reports a connection, TradeClient is not connected, and the reconnection manager exists
 * and asks for a reconnect.
 */
package ai.rrr.rwp.socket.internal

import ai.rrr.rwp.socket.TradeClient
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.blankj.utilcode.util.NetworkUtils

/**
 * 描述：监听网络状态的广播接收者
 */

class NetWorkStateReceiver : BroadcastReceiver() {
    private val TAG = NetWorkStateReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent?) {
        Log.d(TAG, "Network Connected")
        // These checks run on every broadcast, so events that arrive while already connected do
        // nothing.
        if (NetworkUtils.isConnected() && !TradeClient.isConnected()) {
            val rm = TradeClient.socketConnection.reconnectionManager
            if (rm != null && rm.isNeedRecnect) {
                Log.d(TAG, "reconnect from NetWorkStateReceiver")
                TradeClient.doReconnect()
            }
        }
    }
}
