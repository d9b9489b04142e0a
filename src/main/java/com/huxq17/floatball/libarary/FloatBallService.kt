/*
 * Shows a floating ball with the latest quote price, colored and marked with an up or down arrow,
 * and switches it to a placeholder when the trade socket drops. The first call to show or
 * showSkipCheckPermission runs init once. That call builds the FloatBallManager, wires its
 * permission and click callbacks, and registers one quote handler for both the snapshot and the
 * push command. It also listens for connection events. Quote and connection callbacks post their
 * view updates through one Handler, so all changes to the ball run on that Handler's looper
 * thread.
 */
package com.huxq17.floatball.libarary

import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.util.toYuan
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.Log
import bizsocket.tcp.ConnectionListener
import bizsocket.tcp.SocketConnection
import com.blankj.utilcode.util.Utils
import com.huxq17.floatball.libarary.floatball.FloatBallCfg
import com.huxq17.floatball.libarary.permission.FloatPermissionManager
import com.huxq17.floatball.libarary.permission.PermissionActivity
import com.huxq17.floatball.libarary.permission.TransparentActivity

object FloatBallService : ConnectionListener {
    private var initialized = false

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first
     * initializes this object; every view update is posted here.
     */
    private val handler = Handler()

    private val quoteResponseHandler by lazy {
        object : RwpResponseHandler<Quote>() {
            override fun onSuccess(command: Int, response: Quote) {
                handler.post {
                    // Picks the scale passed to toYuan from the raw price, e.g. latestPx 999 is
                    // shown with 4 decimals and 1000 with 2.
                    if (response.latestPx < 1000) {
                        mFloatballManager.setText(response.latestPx.toYuan(4).toPlainString())
                    } else {
                        mFloatballManager.setText(response.latestPx.toYuan(2).toPlainString())
                    }

                    when {
                        // Text color compares against the previous close, while the arrow below
                        // compares against the last stored quote.
                        response.latestPx > response.prevClosePx -> {  // 上涨
                            mFloatballManager.setTextColor(ColorService.getProfitColor())
                        }
                        response.latestPx < response.prevClosePx -> { // 下跌
                            mFloatballManager.setTextColor(ColorService.getLossColor())
                        }
                        else -> { // 持平
                            mFloatballManager.setTextColor(Color.WHITE)
                        }
                    }

                    val drawable = when {
                        // With no stored quote the reference is 0.0, so the first positive price
                        // shows an up arrow. An unchanged price also counts as up.
                        response.latestPx >= (quote?.latestPx ?: 0.0) -> {  // 上涨
                            ContextCompat.getDrawable(Utils.getContext(),
                                if (ColorService.isProfitRedGreenLoss()) {
                                    R.drawable.fb_ic_up_red
                                } else {
                                    R.drawable.fb_ic_up_green
                                }
                            )
                        }
                        else -> { // 下跌
                            ContextCompat.getDrawable(Utils.getContext(),
                                if (ColorService.isProfitRedGreenLoss()) {
                                    R.drawable.fb_ic_down_green
                                } else {
                                    R.drawable.fb_ic_down_red
                                }
                            )
                        }
                    }
                    mFloatballManager.setLeftDrawable(drawable)

                    // The stored quote is replaced only when the price differs, so the next arrow
                    // compares against the most recent distinct price.
                    if (quote == null || quote!!.latestPx != response.latestPx) {
                        quote = response
                    }
                }
            }

        }
    }

    // 悬浮球控制对象
    @SuppressLint("StaticFieldLeak")
    private lateinit var mFloatballManager: FloatBallManager

    private lateinit var mFloatPermissionManager: FloatPermissionManager

    /**
     * Last quote received; it is read only for the arrow direction.
     */
    private var quote: Quote? = null
    private var socketConnected = false

    fun show() {
        init()
        mFloatballManager.show()
    }

    fun showSkipCheckPermission() {
        init()
        mFloatballManager.showSkipCheckPermission()
    }

    fun cancel() {
        // Without this guard, hide would run on the lateinit manager before init and throw.
        if (!initialized) {
            return
        }
        mFloatballManager.hide()
    }

    private fun init() {
        if (initialized) {
            return
        }
        // Set before any setup, so later calls to show return early and never register the
        // listeners a second time.
        initialized = true
        // 配置悬浮球
        val config = FloatBallCfg(0, ColorDrawable(Color.BLACK), FloatBallCfg.Gravity.LEFT_CENTER)
        config.setHideHalfLater(false)

        // 创建悬浮球控制对象
        mFloatballManager = FloatBallManager(Utils.getContext(), config)
        // Must follow the manager's creation because it calls setPermission on it.
        setFloatPermission()
        // 监听悬浮球点击事件
        mFloatballManager.setOnFloatBallClickListener(object : FloatBallManager.OnFloatBallClickListener {
            override fun onFloatBallClick() {
                Log.d("FloatBallService", "jump to mainActivity")
                val intent = Intent(Utils.getContext(), TransparentActivity::class.java)
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                Utils.getContext().startActivity(intent)
            }
        })

        // Initial placeholder stays until the first quote callback overwrites the icon, text and
        // color.
        mFloatballManager.setLeftDrawable(ContextCompat.getDrawable(Utils.getContext(), R.drawable.fb_ic_network_closed))
        mFloatballManager.setText("正在连接...")
        mFloatballManager.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ds_third_level_text))

        // The same handler serves the snapshot and live pushes, so an initial snapshot and later
        // ticks update the ball identically.
        TradeClient.registerNotify(this, RwpCmd.GET_SNAPSHOT, quoteResponseHandler)
        TradeClient.registerNotify(this, RwpCmd.PUSH_QUOTE, quoteResponseHandler)
        TradeClient.socketConnection.addConnectionListener(this)
    }


    private fun setFloatPermission() {
        mFloatPermissionManager = FloatPermissionManager()
        mFloatballManager.setPermission(object : FloatBallManager.IFloatBallPermission {
            // Opens PermissionActivity with the context from Utils and reports true right away,
            // without waiting for the user's choice.
            override fun onRequestFloatBallPermission(): Boolean {
                requestFloatBallPermission(Utils.getContext())
                return true
            }

            override fun hasFloatBallPermission(context: Context): Boolean {
                // Permission state is checked again on each call through FloatPermissionManager,
                // not cached here.
                return mFloatPermissionManager.checkPermission(context)
            }

            override fun requestFloatBallPermission(activity: Context) {
                val intent = Intent(activity, PermissionActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            }
        })
    }

    /**
     * Changes no view; the placeholder set on disconnect remains until the next quote arrives.
     */
    override fun connected(connection: SocketConnection?) {
        socketConnected = true
    }
    
    /**
     * Error closes and normal closes both reset the ball to the same reconnecting placeholder.
     */
    override fun connectionClosedOnError(e: Exception?) {
        socketConnected = false
        handler.post {
            mFloatballManager.setLeftDrawable(ContextCompat.getDrawable(Utils.getContext(), R.drawable.fb_ic_network_closed))
            mFloatballManager.setText("正在重连...")
            mFloatballManager.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ds_third_level_text))
        }
    }

    override fun reconnectingIn(seconds: Int) {

    }

    override fun connectionClosed() {
        socketConnected = false
        handler.post {
            mFloatballManager.setLeftDrawable(ContextCompat.getDrawable(Utils.getContext(), R.drawable.fb_ic_network_closed))
            mFloatballManager.setText("正在重连...")
            mFloatballManager.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ds_third_level_text))
        }
    }
}
