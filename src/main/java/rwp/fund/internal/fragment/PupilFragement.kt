/*
 * Shows one day's community comments in a pull-to-refresh list, and pages back one day at a time
 * on load-more. loadData fetches the day in nowDay and turns the first comment into a header that
 * carries the day's summary; loadDataMore then requests nowDay minus index days and appends that
 * page. The adapter picks the header, middle or bottom layout by position_nums, and sizes each
 * row's vertical line through measureSetLine, caching heights in map. Votes go through
 * postOperating, and EventBus price events update the cached header cm. loadData must succeed
 * before load-more, because it sets nowDay and resets index.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.CommunityModel
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.formatLatestPxDouble
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.ws.event.DataPriceEvent
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.fragment_pupil.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rwp.newsstream.R
import rwp.newsstream.widget.ScaleView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class PupilFragement : BaseFragment() {
    /**
     * Today's header item. It is set only when a header whose date reads "今日" is bound and cm is
     * still null, and loadData clears it before rebuilding the list. onDataPriceEvent writes the
     * live price into it, so later rebinds of that row show the updated values.
     */
    var cm: CommunityModel? = null
    /**
     * Built on first access. convert chooses a layout from position_nums: 0 and 3 use the header
     * layout (3 also shows the sp view), 1 uses the middle layout, and every other value uses the
     * bottom layout.
     */
    @delegate:SuppressLint("ResourceAsColor")
    private val adapter by lazy {
        (object : BaseQuickAdapter<CommunityModel, BaseViewHolder>(R.layout.item_pupil) {
            @SuppressLint("ResourceAsColor")
            override fun convert(helper: BaseViewHolder, item: CommunityModel) {
                // Resets sp on recycled holders. The middle and bottom branches never touch it, so
                // without this they could keep a separator shown for an earlier single-item day.
                helper.setGone(R.id.sp, false)
                when (item.position_nums) {
                    0, 3 -> {
                        helper.setText(R.id.tv_sp_price, item.spj)
                        helper.setGone(R.id.ll_pupil_head, true)
                        helper.setGone(R.id.ll_pupil_middle, false)
                        helper.setGone(R.id.ll_pupil_bottom, false)
                        // map is keyed by adapter position. The first bind of a position schedules
                        // a measurement. Later binds apply the cached height at once, so a
                        // recycled row gets its line height before it draws instead of keeping the
                        // previous row's value.
                        if (!map.containsKey(helper.position)) {
                            measureSetLine(helper.getView(R.id.rl_head), helper.getView(R.id.head_line), helper)
                        } else {
                            Log.d("ppp", "-------" + map.get(helper.position))
                            val layoutParams = helper.getView<View>(R.id.head_line).layoutParams
                            layoutParams.height = map.get(helper.position)!!
                            helper.getView<View>(R.id.head_line).layoutParams = layoutParams
                        }
                        helper.setText(R.id.tv_title, item.communityRetData!!.date)
                        // The scale passed to angle2yuan depends on the raw value: under 1000 uses
                        // 4 digits, 1000 and above uses 2. For example, 999 takes scale 4 and 1000
                        // takes scale 2. The close price at the next line follows the same rule.
                        helper.setText(R.id.tv_opening_price, if (item.communityRetData!!.open_price_e2 < 1000) angle2yuan(item.communityRetData!!.open_price_e2, 4).toPlainString() else angle2yuan(item.communityRetData!!.open_price_e2, 2).toPlainString())
                        val new_price = if (item.communityRetData!!.close_price_e2 < 1000) angle2yuan(item.communityRetData!!.close_price_e2, 4).toPlainString() else angle2yuan(item.communityRetData!!.close_price_e2, 2).toPlainString()
                        // Only today's header shows now_praise, the live value that
                        // onDataPriceEvent fills. Past days show their formatted close price
                        // instead.
                        if (item.communityRetData!!.date!! == "今日") {
                            // remember today's header item so live price events can update it
                            if (cm == null)
                                cm = item
                            helper.setText(R.id.tv_now_price, item.now_praise)
                        } else helper.setText(R.id.tv_now_price, new_price)
                        // The colour scheme swaps together. With isProfitRedGreenLoss, the up icon
                        // and the bullish count are red and the down side is green; otherwise the
                        // colours are reversed.
                        if (ColorService.isProfitRedGreenLoss()) {
                            helper.setImageResource(R.id.iv_up, R.drawable.icon_up_red)
                            helper.setImageResource(R.id.iv_down, R.drawable.icon_down_green)
                            helper.setTextColor(R.id.tv_many, resources.getColor(R.color.txt_money_red))
                            helper.setTextColor(R.id.tv_empty, resources.getColor(R.color.txt_green))
                        } else {
                            helper.setImageResource(R.id.iv_up, R.drawable.icon_up_green)
                            helper.setImageResource(R.id.iv_down, R.drawable.icon_down_red)
                            helper.setTextColor(R.id.tv_empty, resources.getColor(R.color.txt_money_red))
                            helper.setTextColor(R.id.tv_many, resources.getColor(R.color.txt_green))
                        }
                        helper.setText(R.id.tv_many, "看多 " + item.communityRetData!!.more.toString())
                        helper.setText(R.id.tv_flat, "看平 " + item.communityRetData!!.flat.toString())
                        helper.setText(R.id.tv_empty, "看空 " + item.communityRetData!!.less.toString())
                        val child = helper.getView<ScaleView>(R.id.view_scale)
                        // Flat votes are left out of the split. For example, more=30 and less=10
                        // give a sum of 40 and progress (30/40)*100 = 75. If both are 0, the
                        // division is NaN, which Kotlin's toInt turns into 0.
                        val sum = item.communityRetData!!.more + item.communityRetData!!.less
                        child.setProgress(((item.communityRetData!!.more.toDouble() / sum.toDouble()) * 100.00).toInt())
                        child.onProfitLossSettingChanged()
                        helper.setText(R.id.tv_head_time, item.date.toString())
                        helper.setText(R.id.tv_head_title, item.name.toString())
                        helper.setText(R.id.tv_head_content, item.content.toString())
                        helper.setText(R.id.tv_head_good, "赞 " + item.praise_nums)
                        helper.setText(R.id.tv_head_poor, "踩 " + item.tread_nums)
                        // flag 1 shows "多" and flag 2 shows "空", each with opposite colour choices
                        // under the same scheme check. Any other flag shows "平" on gray. The same
                        // mapping repeats in the middle and bottom branches.
                        if (item.flag == 1) {
                            helper.setText(R.id.tv_head_title_icon, "多")
                            if (ColorService.isProfitRedGreenLoss()) {
                                helper.setBackgroundRes(R.id.tv_head_title_icon, R.drawable.shape_bg_red)
                            } else {
                                helper.setBackgroundRes(R.id.tv_head_title_icon, R.drawable.shape_bg_green)
                            }
                        } else if (item.flag == 2) {
                            helper.setText(R.id.tv_head_title_icon, "空")
                            if (!ColorService.isProfitRedGreenLoss()) {
                                helper.setBackgroundRes(R.id.tv_head_title_icon, R.drawable.shape_bg_red)
                            } else {
                                helper.setBackgroundRes(R.id.tv_head_title_icon, R.drawable.shape_bg_green)
                            }
                        } else {
                            helper.setText(R.id.tv_head_title_icon, "平")
                            helper.setBackgroundRes(R.id.tv_head_title_icon, R.drawable.shape_bg_gray)
                        }
                        // Tapping the content lifts the line cap and measures again. The pre-draw
                        // listener then stretches the line to the taller row and overwrites this
                        // position's cached height.
                        helper.setOnClickListener(R.id.tv_head_content) {
                            helper.getView<TextView>(R.id.tv_head_content).maxLines = 100000
                            measureSetLine(helper.getView(R.id.rl_head), helper.getView(R.id.head_line), helper)
                        }
                        // z is 1 for a praise and 2 for a tread. This row's own icons and boxes
                        // are passed in, so the server's reply updates the counts and icons in
                        // this row.
                        helper.setOnClickListener(R.id.iv_head_good) {
                            postOperating(item.id!!, 1, helper.getView(R.id.iv_head_good), helper.getView(R.id.iv_head_poor), helper.getView(R.id.tv_head_good), helper.getView(R.id.tv_head_poor))
                        }

                        helper.setOnClickListener(R.id.iv_head_poor) {
                            postOperating(item.id!!, 2, helper.getView(R.id.iv_head_good), helper.getView(R.id.iv_head_poor), helper.getView(R.id.tv_head_good), helper.getView(R.id.tv_head_poor))
                        }
                        // Both the checked and unchecked paths send the same z. Checking this box
                        // unchecks tv_head_poor through setChecked, which fires that box's own
                        // listener when its state changes, so its request is sent as well.
                        helper.setOnCheckedChangeListener(R.id.tv_head_good) { buttonView, isChecked ->
                            if (isChecked) helper.setChecked(R.id.tv_head_poor, false)
                            if (isChecked) {
                                postOperating(item.id!!, 1, helper.getView(R.id.iv_head_good), helper.getView(R.id.iv_head_poor), helper.getView(R.id.tv_head_good), helper.getView(R.id.tv_head_poor))
                            } else {
                                postOperating(item.id!!, 1, helper.getView(R.id.iv_head_good), helper.getView(R.id.iv_head_poor), helper.getView(R.id.tv_head_good), helper.getView(R.id.tv_head_poor))
                            }
                        }
                        helper.setOnCheckedChangeListener(R.id.tv_head_poor) { buttonView, isChecked ->
                            if (isChecked) helper.setChecked(R.id.tv_head_good, false)
                            if (isChecked) {
                                postOperating(item.id!!, 2, helper.getView(R.id.iv_head_good), helper.getView(R.id.iv_head_poor), helper.getView(R.id.tv_head_good), helper.getView(R.id.tv_head_poor))
                            } else {
                                postOperating(item.id!!, 2, helper.getView(R.id.iv_head_good), helper.getView(R.id.iv_head_poor), helper.getView(R.id.tv_head_good), helper.getView(R.id.tv_head_poor))
                            }
                        }
                        // sp is visible only when the day has a single comment, which the loaders
                        // mark with position_nums 3.
                        if (item.position_nums == 3) {
                            helper.setGone(R.id.sp, true)
                        } else {
                            helper.setGone(R.id.sp, false)
                        }
                    }
                    // Middle rows repeat the header's binding, without the day summary, prices or
                    // scale view. The line is measured against rl_middle.
                    1 -> {
                        helper.setGone(R.id.ll_pupil_head, false)
                        helper.setGone(R.id.ll_pupil_middle, true)
                        helper.setGone(R.id.ll_pupil_bottom, false)
                        // Same height cache as the header branch, keyed by adapter position.
                        if (!map.containsKey(helper.position)) {
                            measureSetLine(helper.getView(R.id.rl_middle), helper.getView(R.id.middle_line), helper)
                        } else {
                            Log.d("ppp", "-------" + map.get(helper.position))
                            val layoutParams = helper.getView<View>(R.id.middle_line).layoutParams
                            layoutParams.height = map.get(helper.position)!!
                            helper.getView<View>(R.id.middle_line).layoutParams = layoutParams
                        }
                        helper.setText(R.id.tv_middle_time, item.date.toString())
                        helper.setText(R.id.tv_middle_title, item.name.toString())
                        helper.setText(R.id.tv_middle_content, item.content.toString())
                        helper.setText(R.id.tv_middle_good, "赞 " + item.praise_nums)
                        helper.setText(R.id.tv_middle_poor, "踩 " + item.tread_nums)
                        if (item.flag == 1) {
                            helper.setText(R.id.tv_middle_title_icon, "多")
                            if (ColorService.isProfitRedGreenLoss()) {
                                helper.setBackgroundRes(R.id.tv_middle_title_icon, R.drawable.shape_bg_red)
                            } else {
                                helper.setBackgroundRes(R.id.tv_middle_title_icon, R.drawable.shape_bg_green)
                            }
                        } else if (item.flag == 2) {
                            helper.setText(R.id.tv_middle_title_icon, "空")
                            if (!ColorService.isProfitRedGreenLoss()) {
                                helper.setBackgroundRes(R.id.tv_middle_title_icon, R.drawable.shape_bg_red)
                            } else {
                                helper.setBackgroundRes(R.id.tv_middle_title_icon, R.drawable.shape_bg_green)
                            }
                        } else {
                            helper.setText(R.id.tv_middle_title_icon, "平")
                            helper.setBackgroundRes(R.id.tv_middle_title_icon, R.drawable.shape_bg_gray)
                        }
                        helper.setOnClickListener(R.id.tv_middle_content) {
                            helper.getView<TextView>(R.id.tv_middle_content).maxLines = 100000
                            measureSetLine(helper.getView(R.id.rl_middle), helper.getView(R.id.middle_line), helper)
                        }
                        // Same vote wiring as the header: z=1 praises, z=2 treads, and the reply
                        // updates this row's views.
                        helper.setOnClickListener(R.id.iv_middle_good) {
                            postOperating(item.id!!, 1, helper.getView(R.id.iv_middle_good), helper.getView(R.id.iv_middle_poor), helper.getView(R.id.tv_middle_good), helper.getView(R.id.tv_middle_poor))
                        }

                        helper.setOnClickListener(R.id.iv_middle_poor) {
                            postOperating(item.id!!, 2, helper.getView(R.id.iv_middle_good), helper.getView(R.id.iv_middle_poor), helper.getView(R.id.tv_middle_good), helper.getView(R.id.tv_middle_poor))
                        }
                        // Checking one box unchecks the other, and both paths send the request for
                        // this box's z.
                        helper.setOnCheckedChangeListener(R.id.tv_middle_good) { buttonView, isChecked ->
                            if (isChecked) helper.setChecked(R.id.tv_middle_poor, false)
                            if (isChecked) {
                                postOperating(item.id!!, 1, helper.getView(R.id.iv_middle_good), helper.getView(R.id.iv_middle_poor), helper.getView(R.id.tv_middle_good), helper.getView(R.id.tv_middle_poor))
                            } else {
                                postOperating(item.id!!, 1, helper.getView(R.id.iv_middle_good), helper.getView(R.id.iv_middle_poor), helper.getView(R.id.tv_middle_good), helper.getView(R.id.tv_middle_poor))
                            }
                        }
                        helper.setOnCheckedChangeListener(R.id.tv_middle_poor) { buttonView, isChecked ->
                            if (isChecked) helper.setChecked(R.id.tv_middle_good, false)
                            if (isChecked) {
                                postOperating(item.id!!, 2, helper.getView(R.id.iv_middle_good), helper.getView(R.id.iv_middle_poor), helper.getView(R.id.tv_middle_good), helper.getView(R.id.tv_middle_poor))
                            } else {
                                postOperating(item.id!!, 2, helper.getView(R.id.iv_middle_good), helper.getView(R.id.iv_middle_poor), helper.getView(R.id.tv_middle_good), helper.getView(R.id.tv_middle_poor))
                            }
                        }
                    }
                    else -> {
                        // Used for position_nums 2 (the last comment of a page) and for any value
                        // not matched above. Unlike the other branches, the line is measured
                        // against the whole ll_pupil_bottom container.
                        helper.setGone(R.id.ll_pupil_head, false)
                        helper.setGone(R.id.ll_pupil_middle, false)
                        helper.setGone(R.id.ll_pupil_bottom, true)
                        if (!map.containsKey(helper.position)) {
                            measureSetLine(helper.getView(R.id.ll_pupil_bottom), helper.getView(R.id.bottom_line), helper)
                        } else {
                            Log.d("ppp", "-------" + map.get(helper.position))
                            val layoutParams = helper.getView<View>(R.id.bottom_line).layoutParams
                            layoutParams.height = map.get(helper.position)!!
                            helper.getView<View>(R.id.bottom_line).layoutParams = layoutParams
                        }
                        helper.setText(R.id.tv_bottom_time, item.date.toString())
                        helper.setText(R.id.tv_bottom_title, item.name.toString())
                        helper.setText(R.id.tv_bottom_content, item.content.toString())
                        helper.setText(R.id.tv_bottom_good, "赞 " + item.praise_nums)
                        helper.setText(R.id.tv_bottom_poor, "踩 " + item.tread_nums)
                        if (item.flag == 1) {
                            helper.setText(R.id.tv_bottom_title_icon, "多")
                            if (ColorService.isProfitRedGreenLoss()) {
                                helper.setBackgroundRes(R.id.tv_bottom_title_icon, R.drawable.shape_bg_red)
                            } else {
                                helper.setBackgroundRes(R.id.tv_bottom_title_icon, R.drawable.shape_bg_green)
                            }
                        } else if (item.flag == 2) {
                            helper.setText(R.id.tv_bottom_title_icon, "空")
                            if (!ColorService.isProfitRedGreenLoss()) {
                                helper.setBackgroundRes(R.id.tv_bottom_title_icon, R.drawable.shape_bg_red)
                            } else {
                                helper.setBackgroundRes(R.id.tv_bottom_title_icon, R.drawable.shape_bg_green)
                            }
                        } else {
                            helper.setText(R.id.tv_bottom_title_icon, "平")
                            helper.setBackgroundRes(R.id.tv_bottom_title_icon, R.drawable.shape_bg_gray)
                        }
                        // Expands the content and measures again, which overwrites the cached
                        // height for this position.
                        helper.setOnClickListener(R.id.tv_bottom_content) {
                            helper.getView<TextView>(R.id.tv_bottom_content).maxLines = 100000
                            measureSetLine(helper.getView(R.id.ll_pupil_bottom), helper.getView(R.id.bottom_line), helper)
                        }
                        // Vote clicks for the bottom layout, with the same z meanings as above.
                        helper.setOnClickListener(R.id.iv_bottom_good) {
                            postOperating(item.id!!, 1, helper.getView(R.id.iv_bottom_good), helper.getView(R.id.iv_bottom_poor), helper.getView(R.id.tv_bottom_good), helper.getView(R.id.tv_bottom_poor))
                        }

                        helper.setOnClickListener(R.id.iv_bottom_poor) {
                            postOperating(item.id!!, 2, helper.getView(R.id.iv_bottom_good), helper.getView(R.id.iv_bottom_poor), helper.getView(R.id.tv_bottom_good), helper.getView(R.id.tv_bottom_poor))
                        }
                        // Checking one box unchecks the other; both checked and unchecked paths
                        // call postOperating with this box's z.
                        helper.setOnCheckedChangeListener(R.id.tv_bottom_good) { buttonView, isChecked ->
                            if (isChecked) helper.setChecked(R.id.tv_bottom_poor, false)
                            if (isChecked) {
                                postOperating(item.id!!, 1, helper.getView(R.id.iv_bottom_good), helper.getView(R.id.iv_bottom_poor), helper.getView(R.id.tv_bottom_good), helper.getView(R.id.tv_bottom_poor))
                            } else {
                                postOperating(item.id!!, 1, helper.getView(R.id.iv_bottom_good), helper.getView(R.id.iv_bottom_poor), helper.getView(R.id.tv_bottom_good), helper.getView(R.id.tv_bottom_poor))
                            }
                        }
                        helper.setOnCheckedChangeListener(R.id.tv_bottom_poor) { buttonView, isChecked ->
                            if (isChecked) helper.setChecked(R.id.tv_bottom_good, false)
                            if (isChecked) {
                                postOperating(item.id!!, 2, helper.getView(R.id.iv_bottom_good), helper.getView(R.id.iv_bottom_poor), helper.getView(R.id.tv_bottom_good), helper.getView(R.id.tv_bottom_poor))
                            } else {
                                postOperating(item.id!!, 2, helper.getView(R.id.iv_bottom_good), helper.getView(R.id.iv_bottom_poor), helper.getView(R.id.tv_bottom_good), helper.getView(R.id.tv_bottom_poor))
                            }
                        }
                    }
                }

                helper.itemView.setTag(helper.itemView)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pupil
    }

    /**
     * The order of setup matters. The RecyclerView and refresh callbacks are set, LoadSir wraps
     * refresh_layout, loading is shown, the first load starts, and EventBus registration comes
     * last. Price events can reach onDataPriceEvent before any header is bound; its catch block
     * absorbs the null cm.
     */
    override fun initView() {
        super.initView()
        refresh_layout.setEnableLoadmore(true)
        rc_view.layoutManager = LinearLayoutManager(activity)
        rc_view.itemAnimator = DefaultItemAnimator()
        // A pull refresh clears the no-more-data state set by an earlier empty page, then rebuilds
        // from today.
        refresh_layout.setOnRefreshListener {
            refresh_layout.resetNoMoreData()
            loadData()
        }
        // Load-more always passes true, so loadDataMore appends its page and reports through the
        // load-more footer.
        refresh_layout.setOnLoadmoreListener {
            loadDataMore(true)
        }
        // Tapping the retry view shows loading and reloads, so a second failure shows the error
        // page again.
        loadService = LoadSir.getDefault().register(refresh_layout) { loadService?.showLoading();loadData() }
        loadService?.showLoading()
        loadData()
        EventBus.getDefault().register(this)
    }

    private var loadService: LoadService<Any>? = null
    /**
     * How many days back the next load-more requests. loadData resets it to 1, and each successful
     * loadDataMore reply raises it by one, even when that day was empty.
     */
    private var index = 1
    /**
     * Anchor date in df's yyyyMMdd form. Load-more dates are counted back from it.
     */
    private var nowDay = ""
    /**
     * Adapter position mapped to the measured row height in pixels. measureSetLine fills it, and
     * loadData clears it, because positions then refer to new items.
     */
    var map = HashMap<Int, Int>()
    /**
     * Resets the paging state to today and fetches it. On a reply, the adapter, cm and map are
     * cleared before the new list is built, so no stale header or cached height survives a
     * refresh. Only the first comment gets the day summary attached.
     */
    private fun loadData(loadMore: Boolean = false) {
        index = 1
        nowDay = df.format(Date())
        RetrofitManager.model
                .getCommunityList(nowDay)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    rc_view?.removeAllViews()
                    rc_view?.adapter = null
                    adapter.setNewData(ArrayList<CommunityModel>())
                    cm = null
                    map.clear()
                    val comment = it?.retData?.comment ?: arrayListOf()
                    var index = 0
                    val empty = ArrayList<CommunityModel>()
                    for (temp in comment) {
                        // The first comment becomes the header: it carries retData and position 0.
                        // If it was published today, the date label becomes "今日", which is the
                        // value convert and onDataPriceEvent test for.
                        if (index == 0) {
                            temp.communityRetData = it?.retData
                            temp.position_nums = 0
                            if (mmToDate(temp.publish_time) == nowDay) {
                                temp.communityRetData!!.date = "今日"
                            } else {
                                // In this branch nowDay takes the header's "yyyyMMdd" date, and the
                                // header's communityRetData.date is then rewritten to "MM-dd".
                                nowDay = temp.communityRetData!!.date
                                temp.communityRetData!!.date = stampToDate(temp.communityRetData!!.date)
                            }
                        } else if (it?.retData?.comment != null) {
                            // The last comment is marked 2 for the bottom layout. With three
                            // comments, index 0 gets 0, index 1 keeps its model value, and index 2
                            // gets 2.
                            if (it?.retData?.comment!!.size == index + 1) {
                                temp.position_nums = 2
                            }
                        }
                        // publish_time is read as seconds and shown as HH:mm. A zero timestamp
                        // leaves date as the model had it.
                        if (temp.publish_time != 0L) temp.date = stampToDate(temp.publish_time)
                        empty.add(temp)
                        index++
                    }
                    if (empty.size == 1) {
                        empty[0].position_nums = 3
                    }
                    rc_view?.adapter = adapter
                    adapter.setNewData(empty)
                    with(loadService) {
                        this?.showSuccess()
                        if (empty.isEmpty()) {
                            this?.showEmpty()
                            refresh_layout.finishLoadmoreWithNoMoreData()
                        }
                    }
                    refresh_layout.finishRefresh(true)
                }, onError = {
                    it.printStackTrace()
                    if (loadMore) refresh_layout.finishLoadmore(false) else loadService?.showError()
                    refresh_layout.finishRefresh(false)
                })
    }

    /**
     * Requests the day index days before nowDay and appends it. For example, with index 3 it asks
     * for the date three days before nowDay. Requires nowDay to hold a yyyyMMdd date, which
     * loadData sets. The local index in the reply shadows the field, so the field is reached as
     * this.index.
     */
    private fun loadDataMore(loadMore: Boolean = false) {
        val calendar: Calendar = Calendar.getInstance()
        // df.parse throws ParseException if nowDay does not match yyyyMMdd.
        calendar.setTime(df.parse(nowDay))
        calendar.add(Calendar.DATE, -index)
        val time = df.format(calendar.getTime())
        RetrofitManager.model
                .getCommunityList(time)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    val comment = it?.retData?.comment ?: arrayListOf()
                    var index = 0
                    val empty = ArrayList<CommunityModel>()
                    for (temp in comment) {
                        // Every page's header gets its date shown as MM-dd. There is no "今日" check
                        // here, so only loadData's page can feed cm.
                        if (index == 0) {
                            temp.communityRetData = it?.retData
                            temp.position_nums = 0
                            temp.communityRetData!!.date = stampToDate(temp.communityRetData!!.date)
                        } else if (it?.retData?.comment != null) {
                            // The last comment of the page is marked 2, and a lone comment is
                            // re-marked 3 after the loop, as in loadData.
                            if (it?.retData?.comment!!.size == index + 1) {
                                temp.position_nums = 2
                            }
                        }
                        if (temp.publish_time != 0L) temp.date = stampToDate(temp.publish_time)
                        empty.add(temp)
                        index++
                    }
                    if (empty.size == 1) {
                        empty[0].position_nums = 3
                    }
                    if (loadMore) {
                        // An empty day shows a toast and stops further load-more. A non-empty one
                        // is appended below the pages already shown.
                        if (empty.isEmpty()) {
                            showLongToast(this.getString(R.string.show_empty))
                            refresh_layout.finishLoadmoreWithNoMoreData()
                        } else {
                            adapter.addData(empty)
                            refresh_layout.finishLoadmore()
                        }
                    }
                    refresh_layout.finishRefresh(true)
                    this.index++
                }, onError = {
                    it.printStackTrace()
                    if (loadMore) refresh_layout.finishLoadmore(false) else loadService?.showError()
                    refresh_layout.finishRefresh(false)
                })
    }


    /**
     * Registers a one-shot pre-draw listener on r. Just before the next frame, it copies r's
     * height to line and caches it under the holder's current position. The listener removes
     * itself, so later frames do not resize again. It returns true, so that frame still draws.
     */
    fun measureSetLine(r: View, line: View, helper: BaseViewHolder) {
        val vto = r.getViewTreeObserver()
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val layoutParams = line.layoutParams
                layoutParams.height = r.height
                line.layoutParams = layoutParams
                r.viewTreeObserver.removeOnPreDrawListener(this)
                map.put(helper.position, r.height)
                return true
            }
        })
    }

    /**
     * Sends one vote, with z 1 for praise and 2 for tread. The reply replaces both counts and
     * picks green or white icons from is_praise and is_tread. Errors are only printed, so the row
     * keeps its previous state.
     */
    fun postOperating(id: String, z: Int, tv_good: ImageView, tv_poor: ImageView, cb_good: CheckBox, cb_poor: CheckBox) {
        RetrofitManager.model
                .postOperating(id, z)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    cb_good.text = "赞 " + it.retData.praise_nums
                    cb_poor.text = "踩 " + it.retData.tread_nums
                    if (it.retData.is_praise) tv_good.setImageResource(R.drawable.icon_good_green) else tv_good.setImageResource(R.drawable.icon_good_white)
                    if (it.retData.is_tread) tv_poor.setImageResource(R.drawable.icon_poor_green) else tv_poor.setImageResource(R.drawable.icon_poor_white)
                }, onError = {
                    it.printStackTrace()
                })
    }

    /**
     * Runs on the main thread. It acts only when cm is today's header: it stores the formatted BTC
     * quote and the "当前价" label on cm, then writes both into the row at adapter position 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataPriceEvent(event: DataPriceEvent) {
        // Any missing piece throws into the catch block: a null cm before the first bind, no BTC
        // entry in the event, or no laid-out holder at position 0 (casting null fails). The event
        // is then dropped, but cm keeps any fields already set.
        try {
            if (cm!!.communityRetData!!.date!! == "今日") {
                cm!!.now_praise = event.data!!["BTC"]!!.toQuote()?.let { it1 -> it1.formatLatestPxDouble() }
                cm!!.spj = "当前价"
                (rc_view.findViewHolderForAdapterPosition(0) as BaseViewHolder).setText(R.id.tv_now_price, cm!!.now_praise).setText(R.id.tv_sp_price, cm!!.spj)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Multiplying by 1000 turns seconds into the milliseconds Date expects. The result uses the
     * default time zone; for example, 3600 formats as 01:00 when that zone is UTC.
     */
    fun stampToDate(s: Long): String {
        val res: String
        val simpleDateFormat = SimpleDateFormat("HH:mm")
        val lt = s
        val date = Date(1000 * lt)
        res = simpleDateFormat.format(date)
        return res
    }

    /**
     * Produces the same yyyyMMdd form as df, so loadData can compare a publish day with nowDay as
     * plain strings.
     */
    fun mmToDate(s: Long): String {
        val res: String
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
        val lt = s
        val date = Date(1000 * lt)
        res = simpleDateFormat.format(date)
        return res
    }

    /**
     * Reformats a yyyyMMdd string as MM-dd. The pattern is parsed leniently by default, and text
     * that does not match throws ParseException.
     */
    fun stampToDate(s: String): String {
        val res: String
        var simpleDateFormat = SimpleDateFormat("yyyyMMdd")
        val date = simpleDateFormat.parse(s)
        simpleDateFormat = SimpleDateFormat("MM-dd")
        res = simpleDateFormat.format(date)
        return res
    }

    /**
     * df's yyyyMMdd pattern is shared by nowDay, the request dates from both loaders and parse in
     * loadDataMore. A different pattern here would break parse in loadDataMore and would no longer
     * match mmToDate's output.
     */
    companion object {
        @SuppressLint("SimpleDateFormat")
        val df = SimpleDateFormat("yyyyMMdd")

        @SuppressLint("SimpleDateFormat")
        val df1 = SimpleDateFormat("M月d日")

        @SuppressLint("SimpleDateFormat")
        val df2 = SimpleDateFormat("HH:mm")

        @SuppressLint("SimpleDateFormat")
        val df3 = SimpleDateFormat("MM-dd")
    }
}
