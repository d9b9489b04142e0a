/*
 * Shows a chat screen: it loads the conversation for the "page" argument through ImService,
 * listens for pushed messages over TradeClient, and sends text or image messages back. Loaded data
 * lands in imDatas and the adapter. A non-null imDatas is what lets pushes and sends go through,
 * so lazyload must run loadData before either works. Incoming pushes, send results and reloads all
 * end in appendMessage or a new adapter list, which is kept sorted by msgid and scrolled to the
 * end. Images go from the picker to onActivityResult, then compression and upload, then
 * sendMessage with type 2 and the uploaded path.
 */
package rwp.im

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.v7.widget.scrollToBottom
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.ImMessageDatas
import ai.rrr.rwp.socket.model.Message
import ai.rrr.rwp.socket.subscribeBy
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.nanchen.compresshelper.CompressHelper
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.config.ISListConfig
import kotlinx.android.synthetic.main.fragment_im.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import rwp.im.export.get
import rwp.im.export.ImService
import java.io.File

@Route(path = "/im/fragment_index")
class IMFragment : BaseFragment() {
    companion object {
        /**
         * Request code passed to the image picker and matched in onActivityResult; results with
         * any other code are ignored here.
         */
        const val REQUEST_CODE_IMG = 1
    }

    /**
     * Created in initView around rc_view and null before that, so every use goes through a safe
     * call.
     */
    private var loadService: LoadService<*>? = null
    /**
     * Set only by a successful loadData; while it is null, pushed messages are skipped and
     * sendMessage refuses to send.
     */
    var imDatas: ImMessageDatas? = null
    override fun getLayoutId(): Int
        = R.layout.fragment_im
    /**
     * Lazy, so context is read on first access in initView rather than when the fragment object is
     * built.
     */
    private val adapter: IMAdapter by lazy { IMAdapter(context) }


    override fun initView() {
        super.initView()
        toolbar.setNavigationOnClickListener { context.onBackPressed() }
        //监听软键盘的打开或关闭
        val window = context.window
        val activityRootView: View = window.decorView.findViewById(android.R.id.content)

        activityRootView
                .viewTreeObserver
                .addOnGlobalLayoutListener {
                    // The gap between the window root and the content view grows when the soft
                    // keyboard shrinks the content, e.g. a root of 1920 and content of 1100 give
                    // 820, which is read as open.
                    val heightDiff: Int = activityRootView.rootView.height - activityRootView.height
                    when {
                        heightDiff > 100 -> { // 大小超过100时，一般为显示软键盘
                            // Scrolls only on the closed-to-open transition, because this listener
                            // fires on every layout pass and would otherwise keep forcing the list
                            // down.
                            if (!isOpened) {
                                Log.d(TAG, "open key")
                                //将会滚动最后一个item 到屏幕底部
                                rc_view.scrollToBottom()
                            }
                            isOpened = true
                        }
                        // A difference of 100 or less after an open state counts as closed; while
                        // already closed, nothing happens.
                        isOpened -> {
                            Log.d(TAG, "close key")
                            isOpened = false
                        }
                    }
                }

        //editText键盘监听事件,发送
        im_et.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = im_et.text.toString()
                if (!TextUtils.isEmpty(content)) {
                    //发送文本
                    sendMessage(1, content)
                }
            }
            // Returns true for every action, not only send, so all IME actions are reported as
            // handled.
            true
        }

        // This button does not send text: it hides the keyboard and opens the image picker, and
        // text is sent only from the keyboard's send action.
        im_btn_send.setOnClickListener {
            //收起键盘
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(im_et.windowToken, 0) //隐藏键盘

            //选择图片
            selectImage()
        }

        rc_view.layoutManager = LinearLayoutManager(rc_view.context)
        rc_view.itemAnimator = DefaultItemAnimator()
        rc_view.adapter = adapter

        // The reload callback re-runs loadData from the error state.
        loadService = LoadSir.getDefault().register(rc_view) {
            //重新加载
            loadData()
        }
    }

    override fun lazyload() {
        super.lazyload()
        // Registers for pushes before the first load; until loadData succeeds the handler skips
        // them because imDatas is still null.
        TradeClient.registerNotify(this, RwpCmd.PUSH_IM_MESSAGE, receiveMsgResponseHandler)
        loadData()
        // Optional event name from the launching activity; nothing is recorded when it is missing
        // or empty.
        val eventName = arguments?.getString("eventName")
        if (!eventName.isNullOrEmpty()) {
            umengEvent(context, eventName)
        }
    }

    private fun loadData() {
        loadService?.showLoading()

        // Falls back to page 0 when there are no arguments or no "page" key.
        val page = arguments?.getInt("page", 0) ?: 0
        ImService.get().open(page).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    //任何异常都显示错误页
                    loadService?.showError()
                }) {
                    // Replaces the whole list rather than merging, so messages appended earlier
                    // are overwritten by the server's copy on reload.
                    imDatas = it.info
                    toolbar_title.text = imDatas?.kfnick
                    adapter.datas = imDatas?.datas
                    rc_view.scrollToBottom()
                    loadService?.showSuccess()
                }
    }

    /**
     * Reports the pushed message's id with state "1"; no callbacks are given, so the outcome is
     * not acted on.
     */
    internal fun sendFeedback(response: Message) {
        val params = JSONObject()
        params.put("id", response.msgid)
        params.put("state", "1")
        TradeClient.api.setMsgState(params).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy()
    }

    /**
     * 追加消息
     */
    internal fun appendMessage(message: Message) {
        // Copies the adapter list so a fresh list is assigned, then re-sorts it by msgid; for ids
        // 3 and 5, an arriving 4 ends up between them. Null adapter data starts from an empty
        // list.
        var msgs = ArrayList(adapter.datas ?: arrayListOf())
        msgs.add(message)
        msgs = ArrayList(msgs.sortedBy { it.msgid })
        adapter.datas = msgs
        rc_view.scrollToBottom()
    }

    /**
     * 监听新消息
     */
    private val receiveMsgResponseHandler by lazy {
        object : RwpResponseHandler<Message>() {
            override fun onSuccess(command: Int, response: Message) {
                // Posts to handler before touching imDatas and the views.
                handler.post {
                    if (imDatas != null) {
                        appendMessage(response)
                        sendFeedback(response)
                    }
                }
            }
        }
    }

    private var isOpened: Boolean = false

    /**
     * 发送消息
     * @param type 1 文字，2 图片
     */
    private fun sendMessage(type: Int, content: String) {
        // Without loaded chat data nothing is sent, and the user gets a failure toast.
        if (imDatas == null) {
            showLongToast(getString(R.string.send_fail))
            return
        }

        //构造消息参数
        val params = JSONObject()
        // Builds a body shaped like {"msg":{"type":"1","content":"..."}}, with type sent as a
        // string.
        val msg = JSONObject()
        msg.put("type", type.toString())
        msg.put("content", content)
        params.put("msg", msg)
        showProgress()
        TradeClient.api.sendMsg(params).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    hideProgress()
                    showLongToast(resources.getString(R.string.network_error))
                }) {
                    hideProgress()
                    // On success the input is cleared and the message echoed by the server, if
                    // any, is appended locally, so the sender sees it without waiting for a push.
                    im_et.setText("")
                    it.info?.let { it1 -> appendMessage(it1) }
                }
    }

    private fun selectImage() {
        ISListConfig.Builder()
                // 是否多选
                .multiSelect(false)
                // 是否记住上次选中记录
                .rememberSelected(false)
                // “确定”按钮背景色
                .btnBgColor(Color.GRAY)
                // “确定”按钮文字颜色
                .btnTextColor(Color.BLUE)
                // 状态栏颜色
                .statusBarColor(ContextCompat.getColor(context, R.color.colorPrimary))
                // 返回图标ResId
                .backResId(R.drawable.ic_back_black)
                // 标题
                .title(getString(R.string.image))
                // 全部图片文字
                .allImagesText(getString(R.string.all_images))
                .btnText(getString(R.string.confirm))
                // 标题文字颜色
                .titleColor(ContextCompat.getColor(context, R.color.ds_content))
                // TitleBar背景色
                .titleBgColor(ContextCompat.getColor(context, R.color.white))
                .needCamera(true)
                // 最大选择图片数量
                .maxNum(1)
                .build().let {
                    // 跳转到图片选择器
                    ISNav.getInstance().toListActivity(this, it, REQUEST_CODE_IMG)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns paths under "result"; each one is compressed and uploaded separately,
        // though maxNum(1) limits the selection to one.
        if (requestCode == REQUEST_CODE_IMG && resultCode == Activity.RESULT_OK && data != null) {
            (data.getStringArrayListExtra("result") as ArrayList<String>).forEach {
                val newFile = CompressHelper.getDefault(context).compressToFile(File(it))
                uploadImage(newFile)
            }
        }
    }

    private fun uploadImage(file: File) {
        // Sent as a multipart field named "file" and labelled image/jpeg, whatever the compressed
        // file's actual format.
        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        showProgress()
        RetrofitManager.model.uploadIdCardImage(part).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError =
                {
                    it.printStackTrace()
                    hideProgress()
                    showLongToast(getString(R.string.network_error))
                }) {
                    // The upload response's "path" becomes the content of a type 2 message.
                    hideProgress()
                    //发送消息
                    sendMessage(2, it.optString("path"))
                }
    }

    override fun onDestroy() {
        // Asks the server to close the chat before the lifecycle teardown; the result is ignored.
        ImService.get().closeIm().subscribeBy()
        super.onDestroy()
    }

    /**
     * Public entry point so the hosting activity can trigger a reload.
     */
    fun reloadData() {
        loadData()
    }
}
