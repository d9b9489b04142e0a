/*
 * Hosts two child plan fragments in one container and switches between them with a tab bar,
 * keeping both alive by hiding and showing instead of replacing. The star-plan tab is always
 * reachable and shows the rule link. The other tab needs a logged-in user; otherwise the login
 * screen opens and the selection snaps back. Logout events from the event bus also return the tab
 * to the star-plan position.
 */
package rwp.tradeplan

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.http.bean.User
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.fragment_tradeplan.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rwp.tradeplan.fragment.MyPlanFragment
import rwp.tradeplan.fragment.StarPlanFragment
import rwp.tradeplan.widget.TabBar
import rwp.user.export.LogoutEvent
import rwp.user.export.isLogin

@Route(path = "/tradeplan/index")
class TradePlanFragment : BaseFragment() {
    companion object {
        const val STAR_PLAN = 0
    }

    private var lastCheckedPosition = STAR_PLAN;
    /**
     * Created on first access, which happens in initView, reusing a child already restored by the
     * child fragment manager when there is one.
     */
    private val starPlanFragment: StarPlanFragment by lazy {
        childFragmentManager.fragments.filterIsInstance<StarPlanFragment>().firstOrNull() ?: StarPlanFragment()
    }
    private val myPlanFragment: MyPlanFragment by lazy {
        childFragmentManager.fragments.filterIsInstance<MyPlanFragment>().firstOrNull() ?: MyPlanFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_tradeplan

    override fun initView() {
        tv_rule.setOnClickListener {
            ARouter.getInstance().build("/tradeplan/follow_rule")
                    .navigation()
        }

        EventBus.getDefault().register(this)

        // Checked before the listener is attached, so this first selection does not run the click
        // handler; the transaction below sets the matching visibility itself.
        tab.check(STAR_PLAN)
        val transaction = childFragmentManager.beginTransaction()
        if (!starPlanFragment.isAdded) transaction.add(R.id.fl_content, starPlanFragment)
        if (!myPlanFragment.isAdded) transaction.add(R.id.fl_content, myPlanFragment)
        transaction.hide(myPlanFragment)
                .show(starPlanFragment)
                .commitAllowingStateLoss()
        tab.setOnItemClickListener(object : TabBar.OnItemClickListener {
            override fun onItemClick(tabBar: TabBar, position: Int) {
                if (position == STAR_PLAN) {
                    tv_rule.show()
                    childFragmentManager.beginTransaction()
                            .hide(myPlanFragment)
                            .show(starPlanFragment)
                            .commitAllowingStateLoss()
                } else {
                    // A logged-out user is sent to login and the tab is reset, returning before
                    // the visibility swap and before lastCheckedPosition is updated.
                    if (!User.isLogin()) {
                        ARouter.getInstance()
                                .build("/user/login")
                                .navigation()
                        tab.check(STAR_PLAN)
                        return
                    }
                    tv_rule.gone()
                    childFragmentManager.beginTransaction()
                            .hide(starPlanFragment)
                            .show(myPlanFragment)
                            .commitAllowingStateLoss()

                }
                lastCheckedPosition = position
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        tab.check(STAR_PLAN)
    }

}
