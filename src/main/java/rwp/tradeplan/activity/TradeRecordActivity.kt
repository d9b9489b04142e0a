/*
 * Shows a trade record screen with two tabs, closed orders and held positions, each backed by a
 * child fragment stacked in one container and toggled by hide and show. The router fills type,
 * planerid and orderid. The two ids are passed to both fragments as arguments, and type picks the
 * first selected tab. A new intent to an existing instance only re-selects the tab from its
 * "index" extra, and the fragments keep the arguments from the first launch.
 */
package rwp.tradeplan.activity

import ai.rrr.rwp.base.BaseActivity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_trade_record.*
import rwp.tradeplan.R
import rwp.tradeplan.fragment.HasClosePositionFragment
import rwp.tradeplan.fragment.HoldPositionFragment
import rwp.tradeplan.widget.TabBar
import rwp.user.export.Service

@Route(path = "/tradeplan/trade_record")
class TradeRecordActivity : BaseActivity() {
    companion object {
        const val CLOSED_ORDER = 0
        const val HOLDER_ORDER = 1
    }

    private var lastCheckedPostion = CLOSED_ORDER

    /**
     * Starting tab is CLOSED_ORDER or HOLDER_ORDER; any other value leaves the tab unchecked in
     * onCreate.
     */
    @Autowired(desc = "交易记录类型")
    @JvmField
    var type: Int = CLOSED_ORDER

    @Autowired(desc = "明星的id")
    @JvmField
    var planerid: String = ""

    @Autowired(desc = "订单id")
    @JvmField
    var orderid: String = ""


    private val hasClosePositionFragment: HasClosePositionFragment by lazy {
        supportFragmentManager.findFragmentByTag(HasClosePositionFragment::class.java.name) as? HasClosePositionFragment
                ?: HasClosePositionFragment()
    }
    private val holdPositionFragment: HoldPositionFragment by lazy {
        supportFragmentManager.findFragmentByTag(HoldPositionFragment::class.java.name) as? HoldPositionFragment
                ?: HoldPositionFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_record)
        // Injection must run before initView, which copies planerid and orderid into the fragment
        // arguments; in the reverse order, both fragments would get the empty defaults.
        ARouter.getInstance().inject(this)
        initView()
        if (type == CLOSED_ORDER) {
            tab?.check(CLOSED_ORDER)
        } else if (type == HOLDER_ORDER) {
            tab?.check(HOLDER_ORDER)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reads the "index" extra rather than the router field. A null intent yields null and
        // matches neither branch, so the tab stays as it is.
        val type = intent?.getIntExtra("index", CLOSED_ORDER)
        if (type == CLOSED_ORDER) {
            tab?.check(CLOSED_ORDER)
        } else if (type == HOLDER_ORDER) {
            tab?.check(HOLDER_ORDER)
        }
    }

    private fun initView() {
        iv_left.setOnClickListener { finish() }
        ib_record.setOnClickListener { Service.showService(this) }

        val transaction = supportFragmentManager.beginTransaction()
        if (!hasClosePositionFragment.isAdded) {
            // One Bundle instance is set on both fragments, so they see the same ids.
            val bundle = Bundle()
            bundle.putString("planerid", planerid)
            bundle.putString("orderid", orderid)
            hasClosePositionFragment.arguments = bundle
            holdPositionFragment.arguments = bundle

            transaction.add(R.id.fl_content, hasClosePositionFragment, HasClosePositionFragment::class.java.name)
                    .add(R.id.fl_content, holdPositionFragment, HoldPositionFragment::class.java.name)
        }
        transaction
                .hide(holdPositionFragment)
                .show(hasClosePositionFragment)
                .commit()

        tab.setOnItemClickListener(object : TabBar.OnItemClickListener {
            override fun onItemClick(tabBar: TabBar, position: Int) {
                // Clicking the already selected tab does nothing, avoiding a redundant
                // transaction.
                if (lastCheckedPostion == position) return

                if (position == CLOSED_ORDER) {

                    supportFragmentManager.beginTransaction()
                            .hide(holdPositionFragment)
                            .show(hasClosePositionFragment)
                            .commitAllowingStateLoss()

                } else if (position == HOLDER_ORDER) {
                    supportFragmentManager.beginTransaction()
                            .hide(hasClosePositionFragment)
                            .show(holdPositionFragment)
                            .commitAllowingStateLoss()

                }
                lastCheckedPostion = position
            }
        })
    }

}
