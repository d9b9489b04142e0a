/*
 * Base activity that pins text scale to the default, hides the soft keyboard when a touch lands
 * outside the focused EditText, and reports resume and pause to MobclickAgent. dispatchTouchEvent
 * asks isShouldHideKeyboard on each touch, then forwards the event unchanged. getResources resets
 * the font scale, and onConfigurationChanged also goes through it. onDestroy unregisters from the
 * default EventBus and drops queued handler work.
 */
package ai.rrr.rwp.base

import ai.rrr.rwp.base.ktx.app.hideSoftInput

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.bigkoo.svprogresshud.SVProgressHUD
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus

/**
 * <pre>
 * desc     : BaseActivity
 *            支持
 *            1.字体大小固定为默认缩放、
 *            2.点击EditText以外区域自动隐藏键盘、
 *            3.UmengSdk统计页面
 *
 * </pre>
 */
abstract class BaseActivity : RxAppCompatActivity() {

    /**
     * Posts to the main thread; anything still queued is removed in onDestroy.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    val progressHUD: SVProgressHUD by lazy { SVProgressHUD(this) }

    val context: BaseActivity by lazy {
        return@lazy this
    }

    fun showProgress() = progressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 同showProgress(), 可指定SVProgressHUDMaskType
     *
     * @param maskType
     */
    fun showProgressWithMaskType(maskType: SVProgressHUD.SVProgressHUDMaskType) = progressHUD.showWithMaskType(maskType)


    /**
     * 隐藏ProgressDialog
     *
     * @param animation true - 带动画效果 false - 关闭对话框
     */
    fun hideProgress(animation: Boolean = true) {
        if (animation)
            progressHUD.dismiss()
        else progressHUD.dismissImmediately()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture, and the
        // event still reaches super either way.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                hideSoftInput()
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     * 根据EditText所在坐标和用户点击的坐标相对比,来判断是否隐藏键盘
     *
     * @param v     当前焦点
     * @param event 用户事件
     * @return 是否隐藏
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            // Bounds are strict. With left 100 and width 200, right is 300, so a touch at x 300
            // counts as outside and hides the keyboard. A null or non-EditText focus never hides
            // it.
            return !(event.x > left && event.x < right &&
                    event.y > top && event.y < bottom)
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f)//非默认值
            // Reading resources runs the override below, so the scale is reset before super
            // handles the new configuration.
            resources
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // A user scale of 1.3 is replaced by a full default Configuration, so sp text renders as
        // at 1.0. The shared Resources object is updated in place on each lookup that finds a
        // non-default scale.
        if (res.configuration.fontScale != 1f) {
            val newConfig = Configuration()
            newConfig.setToDefaults()//设置默认
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

}
