/*
 * Base dialog fragment that inflates getLayoutId over a transparent window background, then runs
 * initView, an optional view-created callback and a lazy-load hook. Most lifecycle callbacks
 * notify FragmentLifecycleManager first and only then call super. mActivity is set in onAttach,
 * and getContext and progressHUD both read it, so neither may be used before attach.
 */
package ai.rrr.rwp.base

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleRegistry
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.bigkoo.svprogresshud.SVProgressHUD
import com.trello.rxlifecycle2.components.support.RxDialogFragment

import org.greenrobot.eventbus.EventBus

abstract class BaseDialogFragment : RxDialogFragment() {

    lateinit var mActivity: FragmentActivity

    //Fragment的View加载完毕的标记
    private var isPrepared: Boolean = false

    /**
     * Defaults to a no-op so onViewCreated can call it unconditionally. It must be set before the
     * view is created to take effect.
     */
    private var onViewCreatedHandler: () -> Unit = {}

    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    val progressHUD: SVProgressHUD by lazy { SVProgressHUD(mActivity) }

    /**
     * Always posts to the main looper, so the action runs after the current message even on the UI
     * thread.
     */
    fun runOnUiThread(action: () -> Unit) {
        handler.post { action() }
    }
    /**
     * 设置Dialog布局
     *
     * @return layoutId
     */
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With a null parent, the root's own layout_ attributes are not applied; width and gravity
        // come from setWindowParams instead.
        return inflater.inflate(getLayoutId(), null)
    }

    /**
     * The view made in onCreateView; throws IllegalStateException before it exists or after it is
     * destroyed.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    open fun setWindowParams() {
        dialog.window?.run {
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.CENTER
            dialog.window?.attributes = params
        }
    }

    fun show(manager: FragmentManager?) {
        try {
            // Tagged with the simple class name. Anything thrown, such as an IllegalStateException
            // from committing after state is saved, is swallowed, and the dialog simply does not
            // appear.
            super.show(manager, javaClass.simpleName)
        } catch (ignore: Throwable) {
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        onViewCreatedHandler()
        // Set only after initView and the callback, so ensureLazyLoad sees a ready view. Nothing
        // in this class resets it.
        isPrepared = true
        ensureLazyLoad()
    }

    fun showProgress() = progressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Clear)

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
    override fun getContext(): Activity = mActivity

    /**
     * 初始化view
     *
     *
     * 调用时间在onViewCreated中
     */
    open fun initView() {

    }

    /**
     * 懒加载
     *
     * 该函数是在Fragment对用户可见的时候调用 <br></br>
     * 调用时机在isViewPrepared && userVisibleHint为true && initView()之后;
     */
    open fun lazyLoad() {

    }

    /**
     * View已加载且对用户可见时执行懒加载
     */
    private fun ensureLazyLoad() {
        // If the hint is false when the view is created, lazyLoad waits for
        // setUserVisibleHint(true). Each later true hint runs it again.
        if (userVisibleHint && isPrepared) lazyLoad()

    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser)
            ensureLazyLoad()
    }

    fun setOnViewCreatedHandler(handler: () -> Unit) {
        onViewCreatedHandler = handler
    }

    val isViewPrepared: Boolean
        get() = isPrepared


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isPrepared) {
            // While prepared, hiding pushes ON_PAUSE into the registry and showing marks it
            // RESUMED. The cast requires the fragment's lifecycle to be a LifecycleRegistry.
            if (hidden) {
                (lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            } else
                (lifecycle as LifecycleRegistry).markState(Lifecycle.State.RESUMED)
        }
    }

    override fun onAttach(context: Context) {
        FragmentLifecycleManager.dispatchFragmentAttach(this)
        super.onAttach(context)
        mActivity = context as FragmentActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FragmentLifecycleManager.dispatchFragmentCreated(this, savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        FragmentLifecycleManager.dispatchFragmentActivityCreated(this, savedInstanceState)
        super.onActivityCreated(savedInstanceState)
        // Runs after super, which attaches the view to the dialog, so the attributes apply to a
        // populated window.
        setWindowParams()
    }

    override fun onStart() {
        FragmentLifecycleManager.dispatchFragmentStarted(this)
        super.onStart()
    }

    override fun onResume() {
        FragmentLifecycleManager.dispatchFragmentResumed(this)
        super.onResume()
    }

    override fun onPause() {
        FragmentLifecycleManager.dispatchFragmentPaused(this)
        super.onPause()
    }

    override fun onStop() {
        FragmentLifecycleManager.dispatchFragmentStopped(this)
        super.onStop()
    }

    override fun onDestroyView() {
        FragmentLifecycleManager.dispatchFragmentDestroyView(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Drops every pending post so queued actions do not run after destruction, then
        // unregisters from the default EventBus.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDetach() {
        FragmentLifecycleManager.dispatchFragmentDetach(this)
        super.onDetach()
    }
}
