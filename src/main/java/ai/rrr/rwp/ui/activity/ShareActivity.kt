/*
 * Shows an invitation screen: it loads the first page of grant records with the invite count and
 * total, loads more records each time the scroll view reaches its end, and offers two share
 * buttons. For paging, data holds every loaded row, and lastId, the id of the last row, is the
 * cursor for the next request. loadMore stops further requests once a page comes back empty or
 * ends on the same id as data. Both buttons fill a NewsNormalModel and call createShareUrl. btnId,
 * set before that call, decides whether the returned URL goes straight to the share helper or
 * becomes a QR poster shown in AdDialog; the share result then triggers addShare.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.ZXingUtils
import ai.rrr.rwp.base.utils.shareUtils
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.GrantsListModel
import ai.rrr.rwp.http.bean.NewsNormalModel
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.ui.CustomScrollView
import ai.rrr.rwp.ui.ShareView
import ai.rrr.rwp.utils.LoadingView
import ai.rrr.rwp.widget.AdDialog

import android.arch.lifecycle.Lifecycle
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import rwp.user.export.UserService
import rwp.user.export.get
import rwp.user.export.getCurrentUser

import unnamed.createVerticalDividerItemDecoration

/**
 * Registered for routing under this path, so other screens open it by path rather than by class.
 */
@Route(path = "/profile/share")
class ShareActivity : BaseActivity() ,CustomScrollView.OnScrollChangeListener{
    /**
     * Reaching the top of the scroll view needs no action.
     */
    override fun onScrollToStart() {

    }

    /**
     * Called by CustomScrollView through the listener registered in initView; lastId stays -1 when
     * the first page is empty, so paging never starts then.
     */
    override fun onScrollToEnd() {
        // load the next page only once the first page has provided a last id
        if (lastId!=-1)
        loadDataMore()
    }

    /**
     * All rows shown in the list: the first page replaces it and later pages append to it; it
     * stays null until loadData succeeds.
     */
    private var data : ArrayList<GrantsListModel>?=null
    private var loadService : LoadService<Any>?=null
    /**
     * Cleared once a later page is empty or repeats the last row; after that loadDataMore returns
     * at once for the rest of the activity's life.
     */
    private  var loadMore=true
    /**
     * True while a later page request is in flight, so further scroll-end events wait for it.
     */
    private var loadingMore=false
    /**
     * Page most recently received by loadDataMore, kept to compare its last id and to advance the
     * cursor.
     */
    private var moreList : ArrayList<GrantsListModel>?=null
    /**
     * Cursor passed to getShareMore; -1 means no page with rows has arrived yet.
     */
    private var lastId=-1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_share)
        initView()

    }

    /**
     * 0 for the direct share button, 1 for the poster button; createShareUrl reads it in its async
     * callback, so the click must set it before calling.
     */
    private var btnId = -1

    override fun onResume() {
        super.onResume()

    }

    /**
     * Fetches the first page with no cursor; binding to ON_DESTROY drops callbacks after the
     * activity is destroyed. The adapter is attached only when this succeeds, then the counters
     * are filled and the view scrolls back to the top.
     */
    private fun loadData() {

        RetrofitManager.model.getShareMore()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(

                onError = {
                    it.printStackTrace()
                    if (loadMore) {

                    }
                }, onNext = {



                    data = it?.retData?.list?:arrayListOf()

                            adapter.setNewData(data)
                    findViewById<RecyclerView>(R.id.rc_view)?.adapter = adapter
                    if (!data.isNullOrEmpty())
                        lastId = data!![data!!.size -1].id

                    findViewById<TextView>(R.id.tv_number).text = "${it?.retData?.invite_nums}人"
                    findViewById<TextView>(R.id.tv_money).text = "${it?.retData?.total}USDT"
                    findViewById<CustomScrollView>(R.id.sll).smoothScrollTo(0,0)

                })
    }

    /**
     * Wires the buttons and the list, then starts loadData; the scroll listener is registered
     * first so end-of-scroll events reach onScrollToEnd as soon as rows exist.
     */
    private fun initView() {

        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.btn_gz).setOnClickListener {
            AlertDialog.Builder(context)
                .setView(R.layout.dialog_gz)
                .setNegativeButton("知道了")
                .show()

        }
        // The content embeds grant_amount from the app config, which the !! requires to be loaded
        // already.
        findViewById<TextView>(R.id.btn_share).setOnClickListener {
            btnId = 0
            val m = NewsNormalModel()
            m.content ="来就送0.1BTC+${AppConfigHelper.getConfig(context)!!.grant_amount}USDT赠金，边挖矿，边交易，百倍杠杆，秒变大富翁！"
            m.title =getString(R.string.yqhy_title)
            createShareUrl(m)
        }
        // Same model as the share button, but btnId 1 turns the result into a QR poster instead of
        // a direct share.
        findViewById<TextView>(R.id.btn_yq).setOnClickListener {
            btnId = 1
            val m = NewsNormalModel()
            m.content ="来就送0.1BTC+${AppConfigHelper.getConfig(context)!!.grant_amount}USDT赠金，边挖矿，边交易，百倍杠杆，秒变大富翁！"
            m.title =getString(R.string.yqhy_title)
            createShareUrl(m)
        }

        // Rows are separated by a transparent 15dp divider drawable, so it adds spacing only.
        findViewById<RecyclerView>(R.id.rc_view).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(
                createVerticalDividerItemDecoration(
                    context,
                    ContextCompat.getDrawable(context, R.drawable.devider_transparent_height_15dp)!!
                )
            )
        }

        findViewById<TextView>(R.id.tv_zj).setOnClickListener {
            AlertDialog.Builder(context)
                .setView(R.layout.dialog_zj)
                .setNegativeButton("知道了")
                .show()
        }
        // Nested scrolling is off so the outer CustomScrollView handles all scrolling, and its
        // scroll end is what triggers paging.
        findViewById<RecyclerView>(R.id.rc_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rc_view).isNestedScrollingEnabled = false

        findViewById<CustomScrollView>(R.id.sll).setOnScrollChangeListener(this)
        loadData()

    }
    /**
     * Requests the rows after lastId. If the response is empty, or its last id equals the last id
     * already in data (say both end in 57), there is nothing new: a toast shows, the indicator
     * switches to its text state and loadMore is cleared. Otherwise the rows are appended and the
     * cursor moves to the new last id.
     */
    private  fun loadDataMore(){
        if (!loadMore || loadingMore) return
        loadingMore = true
        // The indicator shown here is replaced by showSuccess or showSuccessForTxt in onNext.
        findViewById<LoadingView>(R.id.lv).showLoading()
        RetrofitManager.model.getShareMore(lastId)
            .filterApiError()
            .bindUntilEvent(this,Lifecycle.Event.ON_DESTROY)
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    loadingMore = false
                    findViewById<LoadingView>(R.id.lv).showSuccess()
                    if (loadMore) {

                    }
                },
                onNext = {
                    loadingMore = false
                    findViewById<LoadingView>(R.id.lv).showSuccess()
                    moreList = it?.retData?.list
                            ?: arrayListOf()

                    if (moreList.isNullOrEmpty() || data!![data!!.size - 1].id == moreList!![moreList!!.size - 1].id) {
                        showLongToast(getString(R.string.show_empty))
                        findViewById<LoadingView>(R.id.lv).showSuccessForTxt()
                        loadMore = false
                        return@subscribeBy
                    }
                    if (loadMore) {
                        // Appends at the end so earlier rows keep their order, then hands the
                        // whole list to the adapter.
                        data!!.addAll(data!!.size, moreList!!)
                        adapter.setNewData(data)
                        if (moreList.isNullOrEmpty()) {
                            showLongToast(getString(R.string.show_empty))
                            findViewById<LoadingView>(R.id.lv).showSuccessForTxt()
                            loadMore = false
                        } else{
                            // A page ending in id 31 makes the next request start after 31.
                            lastId = moreList!![moreList!!.size -1].id
                                            }

                    } else {
                        adapter.setNewData(data)
                        if (moreList.isNullOrEmpty()) {
                            showLongToast(getString(R.string.show_empty))
                            findViewById<LoadingView>(R.id.lv).showSuccessForTxt()
                            loadMore = false
                        }
                    }
                    hideProgress()
                }
            )


    }

    /**
     * Created lazily on first use in loadData; each row shows phone, time and amt from
     * GrantsListModel.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<GrantsListModel, BaseViewHolder>(R.layout.item_grants){
            override fun convert(helper: BaseViewHolder, item: GrantsListModel) {
                helper.setText(R.id.tv_left,item.phone)
                helper.setText(R.id.tv_center,item.time)
                helper.setText(R.id.tv_right,item.amt)
            }

        }
    }

    /**
     * Sends the current user's uid, or an empty string when there is none, under the invitation
     * type; a failure only shows a toast.
     */
    fun createShareUrl(model: NewsNormalModel){
        val clickedBtnId = btnId
        var UID = ""
        if (!TextUtils.isEmpty(UserService.get().getUser()?.uid)) {
            UID = UserService.get().getUser()?.uid.toString()
        }
        RetrofitManager.model.createShareUrl("invitation", UID)
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(

                onError = {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()


                }, onNext = {

                    val url = it.retData.url
                    if (clickedBtnId==0){
                        // Passes shareListener, so the share result reaches addShare.
                        shareUtils.umengShare(context,it.retData.url,model.title!!,model.content!!,shareListener)
                    }else{
                        // Encodes the returned URL as a 400 by 400 QR bitmap for the poster.
                        val qrImage = ZXingUtils.createQRImage(url, 400, 400)
                        createShareImage(model.content!!,model.title!!,"","",qrImage)
                    }

                })
    }
    /**
     * Calls setInfo and layoutView before loadBitmapFromView so the captured bitmap holds the
     * filled-in view; day and week arrive empty from createShareUrl, and the current user must be
     * non-null.
     */
    fun createShareImage(textContent: String, title:String, day: String, week: String, bitmap:Bitmap){
        val shareView = ShareView(this)
        shareView.setInfo(textContent, title, day, week, bitmap, "你的好友:${User.getCurrentUser()!!.user.nickname}", "送您 0.1BTC")
        shareView.layoutView(this)
        val loadBitmapFromView = shareView.loadBitmapFromView()
        openShareDialog(loadBitmapFromView)
    }
    /**
     * One listener shared by the direct share and by AdDialog.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {


        }

        // Success and error both call addShare, while start and cancel do nothing.
        override fun onResult(platform: SHARE_MEDIA) {

            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show()
            addShare()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
            addShare()

        }

        override fun onCancel(platform: SHARE_MEDIA) {


        }
    }
    /**
     * Reports a share to the server; both the result and any error are ignored.
     */
    private fun addShare(){
        RetrofitManager.model.addShare()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(

                onError = {

                }, onNext = {




                })
    }
    /**
     * onCreateView and setUiBeforShow run before show, and touches outside the dialog do not
     * dismiss it.
     */
    fun openShareDialog(bitmap: Bitmap) {
        val adDialog = AdDialog(this, bitmap,shareListener)
        adDialog.onCreateView()
        adDialog.setUiBeforShow()
        adDialog.setCanceledOnTouchOutside(false)
        adDialog.show()

    }

}
