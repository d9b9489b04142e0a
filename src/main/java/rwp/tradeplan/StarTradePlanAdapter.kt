/*
 * Shows a RecyclerView list of trade plans, built from FollowInfo rows, with an optional header
 * row above them for the user's own follow order. The header appears only when that order's status
 * is 1. setHeadData records the header state, and setNewData or addDatas fill the list and redraw
 * it. getItemViewType, getItemCount and onBindViewHolder each apply the same status rule, so list
 * rows are shifted by one position whenever the header shows. Button taps go to one
 * OnItemClickListener, with type 0 from the header and 1 from plan rows, while card taps open
 * other screens through ARouter routes.
 */
package rwp.tradeplan

import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.FollowInfo
import ai.rrr.rwp.socket.model.MyFollowOrderInfo
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.util.angle2yuan
import ai.rrr.rwp.socket.util.toBigDecimalFormatString
import ai.rrr.rwp.socket.util.toMillisecond

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat

import rwp.tradeplan.widget.CompostText

/**
 * The context is used for Glide image loads, string and color lookups, and nothing else shown
 * here.
 */
class StarTradePlanAdapter(val context: Context) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Header data; when it is null or its status is not 1, no header row is counted or shown.
     */
    private var myFollowOrderInfo: MyFollowOrderInfo? = null
    /**
     * Set in setHeadData from the same rule getItemCount uses, so header type and item count
     * agree; it is also passed as the "hasFollowed" extra to the detail screen.
     */
    private var hasFollowed: Boolean = false
    /**
     * Assigning a non-null quote redraws every row; assigning null only stores it.
     */
    var quote: Quote? = null
        set(value) {
            field = value
            if (value != null) {
                notifyQuoteChanged()
            }
        }
    /**
     * Plan rows in display order; a row's index is its adapter position, minus one when the header
     * shows.
     */
    private val mDatas = ArrayList<FollowInfo>()
    private var listener: OnItemClickListener? = null

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_NORMAL = 1
        /**
         * Shared by all instances; formats a timestamp as two-digit month, day, hour and minute,
         * with no year.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("MM-dd HH:mm")
    }

    private fun notifyQuoteChanged() {
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows, as when loading further pages, and then redraws the whole
     * list.
     */
    fun addDatas(datas: ArrayList<FollowInfo>) {

        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * This only stores the header state and does not redraw, so it should run before setNewData or
     * addDatas for the header to take effect on that refresh.
     */
    fun setHeadData(myFollowOrderInfo: MyFollowOrderInfo?) {
        this.myFollowOrderInfo = myFollowOrderInfo
        if (myFollowOrderInfo != null && myFollowOrderInfo.status == 1) {
            hasFollowed = true
        } else {
            hasFollowed = false
        }
    }

    /**
     * Replaces all plan rows; the header state is untouched.
     */
    fun setNewData(datas: ArrayList<FollowInfo>) {
        mDatas.clear()
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be the header, and only while hasFollowed is true.
        return if (position == 0 && hasFollowed) {
            TYPE_HEADER
        } else {
            TYPE_NORMAL
        }
    }

    /**
     * Both layouts are inflated without attaching, because RecyclerView attaches the returned view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == TYPE_HEADER) {
            var headView = LayoutInflater.from(parent.context).inflate(R.layout.item_my_follow_order, parent, false)
            BaseViewHolder(headView)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_star_trade_plan, parent, false)
            BaseViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, adapterPosition: Int) {
        var position = adapterPosition
        if (getItemViewType(position) == TYPE_HEADER) {
            // The non-null assertion holds here because the header type implies hasFollowed, which
            // is set only for non-null info with status 1.
            bindHeadViewData(viewHolder, myFollowOrderInfo!!)
        } else {
            // the header row takes the first position
            if (myFollowOrderInfo != null && myFollowOrderInfo!!.status == 1) {
                // Example: with the header shown, adapter position 3 binds mDatas[2].
                position--
            }
            bindNormalItemData(viewHolder, mDatas.get(position))
        }
    }

    /**
     * Fills the header with the user's profile and totals, and wires its cancel button and card.
     * It then shows the latest operation, chosen by opetype.
     */
    private fun bindHeadViewData(helper: BaseViewHolder, info: MyFollowOrderInfo) {
        val ct_profit_rate = helper.getView<CompostText>(R.id.ct_profit_rate)
        val ct_precision_rate = helper.getView<CompostText>(R.id.ct_precision_rate)
        val ct_follow_num = helper.getView<CompostText>(R.id.ct_follow_num)
        val iv_avater = helper.getView<CircleImageView>(R.id.iv_avater)
        val tv_cancel_follow = helper.getView<SuperButton>(R.id.tv_cancel_follow)
        val rl_create_order = helper.getView<RelativeLayout>(R.id.rl_create_order)
        val ll_my_follow_order = helper.getView<LinearLayout>(R.id.ll_my_follow_order)

        Glide.with(context).load(info.headimg).apply(RequestOptions().placeholder(R.drawable.default_head)).into(iv_avater)
        helper.setText(R.id.tv_name, info.nickname)
        ct_profit_rate.leftTop.setText(info.totalplratio.toBigDecimalFormatString("0.00").toString())
        ct_precision_rate.leftTop.setText(angle2yuan(info.totalpl, 2).toPlainString().toString())
        ct_follow_num.leftTop.setText(info.tradecount.toString())

        tv_cancel_follow.setOnClickListener {
            // Reports type 0 with the MyFollowOrderInfo as the object; with no listener set the
            // tap does nothing.
            listener?.onItemClick(0, tv_cancel_follow, info)
        }
        ll_my_follow_order.setOnClickListener {
            // Opens plan detail as a followed plan that is not the user's own, with a limit of
            // 0.0.
            ARouter.getInstance().build("/tradeplan/starplan_detail")
                    .withString("nickname", info.nickname)
                    .withString("planerid", info.planerid)
                    .withBoolean("isfollow", true)
                    .withBoolean("ismyplan", false)
                    .withBoolean("hasFollowed", hasFollowed)
                    .withDouble("limit", 0.0)
                    .navigation()
        }
        // A null operation or time passes null text to the view.
        helper.setText(R.id.tv_time, info.opeinfo?.time?.let { DATE_FORMAT.format(it.toMillisecond()) })
        // Operation kinds: 1 opens a position, 2 sets take-profit and stop-loss ratios, 3 closes.
        // Any other value sets none of these views, so they keep whatever text they had.
        when (info.opetype) {
            1 -> {
                // A bsflag of 1 shows the short label in loss color; any other value shows the
                // long label in profit color.
                if (info.opeinfo.bsflag == 1) {
                    helper.setText(R.id.tv_left, context.getResources().getString(R.string.buy_short) + "  " + angle2yuan(info.opeinfo.openprice, 1))
                    helper.setTextColor(R.id.tv_left, ColorService.getLossColor())
                } else {
                    helper.setText(R.id.tv_left, context.getResources().getString(R.string.buy_long) + "  " + angle2yuan(info.opeinfo.openprice, 1))
                    helper.setTextColor(R.id.tv_left, ColorService.getProfitColor())
                }
                helper.setText(R.id.tv_middel, "/" + angle2yuan(info.opeinfo.money, 2) + "USDT")
                helper.setText(R.id.tv_right, "/" + info.opeinfo.lever + "倍杠杆")

                rl_create_order.setOnClickListener {
                    // Open and stop-setting operations both open the trade record with type 1.
                    ARouter.getInstance().build("/tradeplan/trade_record")
                            .withString("planerid", info.planerid)
                            .withString("orderid", info.opeinfo.orderid)
                            .withInt("type", 1)
                            .navigation()
                }
            }
            2 -> {
                // The ratios are shown as stored, unformatted, in white; tv_right is not set for
                // this kind.
                helper.setText(R.id.tv_left, "止盈 " + info.opeinfo.spratio)
                helper.setTextColor(R.id.tv_left, context.getResources().getColor(R.color.white))
                helper.setText(R.id.tv_middel, "止损 " + info.opeinfo.slratio)
                helper.setTextColor(R.id.tv_middel, context.getResources().getColor(R.color.white))
                rl_create_order.setOnClickListener {
                    ARouter.getInstance().build("/tradeplan/trade_record")
                            .withString("planerid", info.planerid)
                            .withString("orderid", info.opeinfo.orderid)
                            .withInt("type", 1)
                            .navigation()
                }
            }
            3 -> {
                val tv_middel = helper.getView<TextView>(R.id.tv_middel)
                helper.setText(R.id.tv_left, angle2yuan(info.opeinfo.closeprice, 1).toString() + " 平仓")
                helper.setTextColor(R.id.tv_left, context.getResources().getColor(R.color.white))

                // The sign of pl picks the prefix and color of the amount, and the sign of plratio
                // picks the color of the percentage. Example: pl > 0 and plratio -1.5 give
                // "/+<amount>USDT(-1.50%)", with the amount in profit color and the percentage in
                // loss color.
                val plratio = info.opeinfo.plratio
                if (info.opeinfo.pl > 0) {
                    val compostStr = "/+" + angle2yuan(info.opeinfo.pl, 2) + "USDT"
                    if (plratio > 0) {
                        val builder = SpannableStringBuilder(compostStr + "(+" + plratio.toBigDecimalFormatString("0.00") + "%" + ")")
                        tv_middel.setText(builder)
                        tv_middel.setTextColor(ColorService.getProfitColor())
                    } else {
                        val builder = SpannableStringBuilder(compostStr + "(" + plratio.toBigDecimalFormatString("0.00") + "%" + ")")
                        // The two spans split the text at the end of compostStr, so the amount and
                        // the percentage each get their own color.
                        builder.setSpan(ForegroundColorSpan(ColorService.getProfitColor()), 0, compostStr.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                        builder.setSpan(ForegroundColorSpan(ColorService.getLossColor()), compostStr.length, builder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                        tv_middel.setText(builder)
                    }
                } else {
                    // A pl of exactly 0 lands here, so it gets no plus sign and is drawn in loss
                    // color.
                    val compostStr = "/" + angle2yuan(info.opeinfo.pl, 2) + "USDT"
                    if (plratio > 0) {
                        val builder = SpannableStringBuilder(compostStr + "(+" + plratio.toBigDecimalFormatString("0.00") + "%" + ")")
                        builder.setSpan(ForegroundColorSpan(ColorService.getLossColor()), 0, compostStr.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                        builder.setSpan(ForegroundColorSpan(ColorService.getProfitColor()), compostStr.length, builder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                        tv_middel.setText(builder)

                    } else {
                        // A plratio of exactly 0 has no "+" and takes the loss color.
                        val builder = SpannableStringBuilder(compostStr + "(" + plratio.toBigDecimalFormatString("0.00") + "%" + ")")
                        tv_middel.setText(builder)
                        tv_middel.setTextColor(ColorService.getLossColor())

                    }
                }
                rl_create_order.setOnClickListener {
                    // Close operations open the trade record with type 0, unlike kinds 1 and 2.
                    ARouter.getInstance().build("/tradeplan/trade_record")
                            .withString("planerid", info.planerid)
                            .withString("orderid", info.opeinfo.orderid)
                            .withInt("type", 0)
                            .navigation()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindNormalItemData(helper: BaseViewHolder, item: FollowInfo) {
        val ct_profit_rate = helper.getView<CompostText>(R.id.ct_profit_rate)
        val ct_precision_rate = helper.getView<CompostText>(R.id.ct_precision_rate)
        val iv_avater = helper.getView<CircleImageView>(R.id.iv_avater)
        val tv_follow = helper.getView<TextView>(R.id.tv_follow)
        val ll = helper.getView<LinearLayout>(R.id.ll)

        Glide.with(context).load(item.headimg).apply(RequestOptions().placeholder(R.drawable.default_head)).into(iv_avater)
        helper.setText(R.id.tv_name, item.nickname)
        helper.setText(R.id.tv_follow_num, item.followusers.toString() + "人跟单")
        // Precedence: the user's own plan wins over an already-followed plan, and the plain follow
        // button is the fallback.
        if (item.isMyPlan()) {
            tv_follow.setText(context.getResources().getString(R.string.my_plan))
            tv_follow.setBackgroundResource(R.drawable.shape_rect_disable)
            tv_follow.setTextColor(context.getResources().getColor(R.color.ds_second_level_text))
        } else if (item.isFollowed()) {
            tv_follow.setText(context.getResources().getString(R.string.following_order))
            tv_follow.setBackgroundResource(R.drawable.shape_rect_disable)
            tv_follow.setTextColor(context.getResources().getColor(R.color.ds_second_level_text))

        } else {
            tv_follow.setText(context.getResources().getString(R.string.follow_order))
            tv_follow.setBackgroundResource(R.drawable.shape_rect_blue)
            tv_follow.setTextColor(context.getResources().getColor(R.color.ds_content))
        }

        // Visibility is reset each time because a recycled view may have had its badge hidden for
        // a rank beyond 3.
        helper.setVisible(R.id.iv_rank, true)
        when (item.rank) {
            1 -> helper.setImageResource(R.id.iv_rank, R.drawable.icon_rank_no1)
            2 -> helper.setImageResource(R.id.iv_rank, R.drawable.icon_rank_no2)
            3 -> helper.setImageResource(R.id.iv_rank, R.drawable.icon_rank_no3)
            else -> helper.setVisible(R.id.iv_rank, false)
        }

        // Zero counts as profit, so 0 is shown as "+0.00" in profit color.
        if (item.weekplratio >= 0) {
            ct_profit_rate.leftTop?.setText("+" + item.weekplratio.toBigDecimalFormatString("0.00"))
            ct_profit_rate.leftTop.setTextColor(ContextCompat.getColor(context, R.color.ds_profit))
            ct_profit_rate.rightTop.setTextColor(ContextCompat.getColor(context, R.color.ds_profit))
        } else {
            ct_profit_rate.leftTop?.setText(item.weekplratio.toBigDecimalFormatString("0.00").toString())
            ct_profit_rate.leftTop.setTextColor(ContextCompat.getColor(context, R.color.ds_loss))
            ct_profit_rate.rightTop.setTextColor(ContextCompat.getColor(context, R.color.ds_loss))
        }

        ct_precision_rate.leftTop?.setText(item.weeksuccess.toBigDecimalFormatString("0.00").toString())

        // The minimum follow amount is shown at scale 0, with no decimals.
        helper.setText(R.id.tv_limit, angle2yuan(item.money, 0).toString() + "USDT 起跟")
        helper.setText(R.id.tv_offen, item.offen)
        helper.setText(R.id.tv_lever, item.lever.toString() + "倍杠杆")

        tv_follow.setOnClickListener {
            // Both the button and the whole card report type 1 with the FollowInfo; the listener
            // can tell them apart by the view passed in.
            listener?.onItemClick(1, tv_follow, item)
        }
        ll.setOnClickListener {
            listener?.onItemClick(1, ll, item)
        }
    }

    /**
     * The header is counted only when status is 1, the same case in which getItemViewType shows
     * the header.
     */
    override fun getItemCount(): Int {
        // With five plan rows and a status-1 header this returns 6, and positions 1 to 5 map to
        // mDatas[0] through mDatas[4].
        return if (myFollowOrderInfo != null && myFollowOrderInfo!!.status == 1) {
            mDatas.size + 1
        } else {
            mDatas.size
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Receives type 0 with a MyFollowOrderInfo from the header, or type 1 with a FollowInfo from a
     * plan row.
     */
    interface OnItemClickListener {
        fun onItemClick(type: Int, view: View, obj: Any)
    }
}
