/*
 * Feeds a RecyclerView with one header row followed by news rows held in mDatas. getItemCount adds
 * one for the header, getItemViewType marks position 0 as the header, and onBindViewHolder
 * dispatches to bindHeaderData or bindItemData, which subtracts one to reach the data list. The
 * header shows the banners stored by setHeadData plus four column links. Each news row is laid out
 * as an article or an activity depending on its type and opens a web page through ARouter.
 * setNewData replaces the list, addData appends to it, and all three setters redraw the whole
 * list.
 */
package rwp.newsstream

import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.http.bean.Banners
import ai.rrr.rwp.http.bean.NewsStreamBean
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.util.share
import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.ArrayList
import rwp.newsstream.widget.BannerView
import rwp.user.export.isLogin

class NewsStreamAdapter(val context: Context) : RecyclerView.Adapter<BaseViewHolder>() {


    /**
     * The two view type constants are compared in onCreateViewHolder, onBindViewHolder and
     * getItemViewType; TIME_FORMAT turns a row's millisecond time into hours and minutes.
     */
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_NORMAL = 1
        @SuppressLint("SimpleDateFormat")
        val TIME_FORMAT = SimpleDateFormat("HH:mm")

        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("MM-dd")
    }

    interface OnItemClickListener {
        fun onItemClick(type: Int, view: View, obj: Any)
    }

    /**
     * Stays null until setHeadData receives a non-empty list, and is passed as is to the header's
     * BannerView on every header bind.
     */
    private var banners: ArrayList<Banners>? = null

    private var listener: OnItemClickListener? = null

    /**
     * News rows in display order; the row at index i is shown at adapter position i + 1.
     */
    private val mDatas = ArrayList<NewsStreamBean>()

    /**
     * Any view type other than TYPE_HEADER inflates the news row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder
        when (viewType) {
            TYPE_HEADER -> {
                val headView = LayoutInflater.from(parent.context).inflate(R.layout.item_news_header, parent, false)
                holder = BaseViewHolder(headView)
            }
            else -> {
                holder = BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_newsstream, parent, false))
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val type = getItemViewType(position)
        when (type) {
            TYPE_NORMAL -> {
                bindItemData(holder, position)
            }
            TYPE_HEADER -> {
                bindHeaderData(holder, position)
            }
        }
    }

    /**
     * Rebinds the banner data and reattaches all four column click listeners each time the header
     * is bound. Each listener opens the /rwp/web route with the static base from ConfigCenter plus
     * a column number from 1 to 4, with sharing turned off.
     */
    private fun bindHeaderData(holder: BaseViewHolder, position: Int) {

        val news_konw_btc = holder.getView<TextView>(R.id.news_konw_btc)
        val news_deep_watch = holder.getView<TextView>(R.id.news_deep_watch)
        val news_activity_notice = holder.getView<TextView>(R.id.news_activity_notice)
        val news_aidata = holder.getView<TextView>(R.id.news_aidata)
        val bannerView = holder.getView<BannerView>(R.id.banner)
        bannerView.setData(banners)
        news_konw_btc.setOnClickListener {
            ARouter.getInstance().build("/rwp/web")
                    .withString("title", context.resources.getString(R.string.konw_btc))
                    .withString("url", ConfigCenter.getString("static") + "/web/newsColumn?column=1")
                    .withBoolean("enableShare", false)
                    .navigation()
        }
        news_deep_watch.setOnClickListener {
            ARouter.getInstance().build("/rwp/web")
                    .withString("title", context.resources.getString(R.string.deep_watch))
                    .withString("url", ConfigCenter.getString("static") + "/web/newsColumn?column=2")
                    .withBoolean("enableShare", false)
                    .navigation()
        }
        news_activity_notice.setOnClickListener {
            ARouter.getInstance().build("/rwp/web")
                    .withString("title", context.resources.getString(R.string.activity_notice))
                    .withString("url", ConfigCenter.getString("static") + "/web/newsColumn?column=3")
                    .withBoolean("enableShare", false)
                    .navigation()
        }
        news_aidata.setOnClickListener {
            ARouter.getInstance().build("/rwp/web")
                    .withString("title", context.resources.getString(R.string.ai_data))
                    .withString("url", ConfigCenter.getString("static") + "/web/newsColumn?column=4")
                    .withBoolean("enableShare", false)
                    .navigation()
        }
    }


    /**
     * Lays out one news row by its bean type. Type "1" shows the article block and hides the
     * activity block, and type "2" does the reverse. Both branches set visibility explicitly
     * because RecyclerView reuses held views across rows of either type.
     */
    private fun bindItemData(holder: BaseViewHolder, position: Int) {

        // position 0 is the header, so data items are shifted by one
        val bean = mDatas[position - 1]

        val rl_share = holder.getView<RelativeLayout>(R.id.rl_share)
        when(bean.type){
            "1"->{
                val ll_articl = holder.getView<LinearLayout>(R.id.ll_articl)
                holder.setGone(R.id.ll_articl, true)
                holder.setGone(R.id.fl_activity, false)
                // The time is read as epoch milliseconds, and a null time leaves the text empty.
                holder.setText(R.id.tv_time, bean.time?.let { TIME_FORMAT.format(it.toLong()) } ?: "")
                holder.setText(R.id.tv_title, bean.title)
                holder.setText(R.id.tv_content, bean.content)
                // setGone shows the view when its flag is true, so the source, BTC price and
                // explanation views appear only when their strings are non-empty. The text is
                // still set either way.
                holder.setGone(R.id.tv_source, !bean.source.isNullOrEmpty())
                holder.setText(R.id.tv_source, "来源："+bean.source)
                holder.setGone(R.id.tv_btc_price, !bean.btcPrice.isNullOrEmpty())
                holder.setText(R.id.tv_btc_price, "发文时BTC价格：" + bean.btcPrice)
                holder.setGone(R.id.rl_read, !bean.explain.isNullOrEmpty())
                holder.setText(R.id.tv_bbj_read, bean.explain)
                // Rows with a direction get the long or short icon depending on isLong; all other
                // rows get the plain icon.
                if (bean.hasDircetion()) {
                    holder.setImageResource(R.id.iv_bbj_read, if (bean.isLong()) R.drawable.bbj_read_long else R.drawable.bbj_read_short)
                } else {
                    holder.setImageResource(R.id.iv_bbj_read, R.drawable.bbj_read)
                }

                holder.setGone(R.id.iv_article, !bean.img.isNullOrEmpty())
                val img_article = holder.getView<ImageView>(R.id.iv_article)
                // The placeholder shows while the image loads; the image view has already been
                // hidden when img is empty.
                Glide.with(context).load(bean.img).apply(RequestOptions().placeholder(R.drawable.ic_default_image)).into(img_article)

                // Article rows open the article page by oid and take clicks on the whole article
                // block, while activity rows take clicks on the image itself.
                ll_articl.setOnClickListener {
                    ARouter.getInstance().build("/rwp/web")
                            .withString("title", bean.title)
                            .withString("url", ConfigCenter.getString("static") + "/web/Article/?id=" + bean.oid)
                            .navigation()
                }
            }
            "2"->{
                holder.setGone(R.id.ll_articl, false)
                holder.setGone(R.id.fl_activity, true)
                val img_activity = holder.getView<ImageView>(R.id.iv_activity)
                img_activity.setOnClickListener {
                    ARouter.getInstance().build("/rwp/web").withString("title","活动").withString("url",bean.url).navigation()
                }
                // fitCenter scales the activity image to fit inside the view without cropping.
                val options = RequestOptions()
                options.placeholder(R.drawable.ic_default_image)
                options.fitCenter()
                Glide.with(context).load(bean.img).apply(options).into(img_activity)
            }
        }

        // Sharing does nothing unless User.isLogin is true. For type "1" it shares the same
        // article URL that the click opens, and for any other type it shares the bean's own url.
        rl_share.setOnClickListener {

            if (!User.isLogin){
                return@setOnClickListener
            }
            val shareTitle = bean.title
            val shareContent = bean.content
            val url = if (bean.type == "1"){
                ConfigCenter.getString("static") + "/web/Article/?id=" + bean.oid
            }else{
                bean.url
            }
            share(context,url!!,shareTitle,shareContent)
        }

    }

    /**
     * Appends a page of rows after the existing ones. For example, 10 rows plus 5 new ones gives
     * 15 rows and an item count of 16.
     */
    fun addData(datas: ArrayList<NewsStreamBean>) {
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Null or empty lists are ignored, so earlier banners stay visible.
     */
    fun setHeadData(banners: ArrayList<Banners>?) {
        if (banners == null || banners.size == 0) return
        this.banners = banners
        notifyDataSetChanged()
    }

    /**
     * Replaces all rows; the header row remains.
     */
    fun setNewData(datas: ArrayList<NewsStreamBean>) {
        mDatas.clear()
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }


    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            TYPE_HEADER
        else
            TYPE_NORMAL
    }

    /**
     * One header row always comes before the data, so an empty list still gives a count of 1.
     */
    override fun getItemCount(): Int {
        return mDatas.size + 1
    }


    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

}
