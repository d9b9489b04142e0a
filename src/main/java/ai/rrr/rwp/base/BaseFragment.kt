/*
 * Base fragment that inflates getLayoutId, runs initView once the view exists, and runs lazyload
 * the first time that view is visible to the user. Every lifecycle callback is reported to
 * FragmentLifecycleManager before super runs. mActivity is set in onAttach, and getContext and
 * progressHUD both read it, so neither may be used before attach. onDestroy drops queued handler
 * work and unregisters from the default EventBus.
 */
package ai.rrr.rwp.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bigkoo.svprogresshud.SVProgressHUD
import com.trello.rxlifecycle2.components.support.RxFragment

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : RxFragment() {

    lateinit var mActivity: FragmentActivity

    /**
     * Log tag: the simple name of the concrete fragment class.
     */
    val TAG: String = javaClass.simpleName

    /**
     * Tag the host gave this fragment (MainActivity sets it before adding the fragment under the
     * same tag). A fragment re-created by the FragmentManager has no value set yet, so the
     * FragmentManager tag it was restored with is read instead.
     */
    var stringTag: String? = null
        get() = field ?: tag

    /**
     * Set once the first view has been created; nothing resets it.
     */
    var isViewPrepared: Boolean = false
        private set

    /**
     * True between onDestroyView and the next onViewCreated.
     */
    var isViewDestroyed: Boolean = false
        private set

    /**
     * Whether lazyload already ran for the current view. Cleared with the view, so a re-created
     * view (e.g. in a ViewPager) is loaded again when it is next visible.
     */
    private var isLazyLoaded: Boolean = false

    /**
     * Posts to the main thread; anything still queued is removed in onDestroy.
     */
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
     * 返回根布局 id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化view, 调用时间在onViewCreated中
     */
    open fun initView() {
    }

    /**
     * 懒加载: 在 initView() 之后, Fragment 第一次对用户可见时调用一次
     * (userVisibleHint 为 true 且未被 hide).
     */
    open fun lazyload() {
    }

    override fun getContext(): Activity = mActivity

    /**
     * The root view from onCreateView; throws if it does not exist (before onCreateView or after
     * onDestroyView).
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun showProgress() = progressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black)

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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewDestroyed = false
        initView()
        isViewPrepared = true
        ensureLazyLoad()
    }

    /**
     * Runs lazyload once per view, when the view exists and the fragment is visible to the user.
     */
    private fun ensureLazyLoad() {
        if (isViewPrepared && !isViewDestroyed && !isLazyLoaded && userVisibleHint && !isHidden) {
            isLazyLoaded = true
            lazyload()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) ensureLazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) ensureLazyLoad()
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
        isViewDestroyed = true
        isLazyLoaded = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        FragmentLifecycleManager.dispatchFragmentDestroyed(this)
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
