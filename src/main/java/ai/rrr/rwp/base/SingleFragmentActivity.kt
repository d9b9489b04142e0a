/*
 * Hosts exactly one fragment of type T. onCreate inflates the layout from getLayoutId, asks the
 * subclass for the fragment through createFragment, and swaps it into R.id.base_fl at once.
 */
package ai.rrr.rwp.base

import android.os.Bundle
import android.support.v4.app.Fragment

/**
 * 基础 SingleFragment 界面, 提供了一个容器.
 */
abstract class SingleFragmentActivity<T : BaseFragment> : BaseActivity() {
    /**
     * SingleFragment
     */
    protected lateinit var fragment: T

    /**
     * 返回根视图 id
     */
    open fun getLayoutId(): Int = R.layout.base_activity_single_fragment

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the transaction, because replace needs the base_fl
        // container to exist; a layout from an overriding getLayoutId must still contain that id.
        setContentView(getLayoutId())

        fragment = createFragment(savedInstanceState)

        // 立即提交替换事务，允许状态丢失
        supportFragmentManager.beginTransaction()
                .replace(R.id.base_fl, fragment as Fragment)
                .commitNowAllowingStateLoss()
    }

    /**
     * Called on every onCreate, including recreation. The replace then drops any fragment already
     * in base_fl, so subclasses restore state from savedInstanceState themselves.
     */
    abstract fun createFragment(savedInstanceState: Bundle?): T
}
