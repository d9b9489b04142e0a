/*
 * Runs a two-page sign-in screen. Page 0 logs in with a password or with a code sent to the
 * account, page 1 registers with a code, and a wallet button authorizes through the MYKEY SDK.
 * Text watchers on both pages copy the account into id_2 and the password or code field that
 * changed last into pwd, while thisPageSelected and the password/code switch set loginType;
 * onLogin reads these three fields to choose the request. Password, code and wallet logins all end
 * in onRetrofitLoginData, which saves the account, installs the token for HTTP and WebSocket,
 * hands the user to UserService and then closes or routes on. Code requests pass a captcha first
 * and then start one 60-second countdown shared by both pages' code buttons.
 */
package rwp.user.internal

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.Ex
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.AESEncryptUtil
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.base.utils.isTongCustomApp
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.BaseReponse
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.ws.WSClient
import ai.rrr.rwp.socket.ws.model.WsRequest
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.TextView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.meituan.android.walle.WalleChannelReader
import com.mykey.sdk.MYKEYSdk
import com.mykey.sdk.connect.scheme.callback.MYKEYWalletCallback
import com.mykey.sdk.entity.client.request.AuthorizeRequest
import com.mykey.sdk.entity.client.request.InitSimpleRequest
import com.orhanobut.hawk.Hawk
import com.tencent.captchasdk.TCaptchaVerifyListener
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_new_login.*
import kotlinx.android.synthetic.main.viewpage_login.*
import kotlinx.android.synthetic.main.viewpage_login.view.*
import kotlinx.android.synthetic.main.viewpage_register.view.*
import org.json.JSONObject
import rwp.user.R
import rwp.user.Util.CheckTXUtil
import rwp.user.Util.CheckUtil
import rwp.user.Util.MYKEYUtil
import rwp.user.export.RegisterSuccessEvent
import rwp.user.export.UserService
import rwp.user.export.get

/**
 * Registered with ARouter at /user/login. Callers can pass "scheme_uri" (forwarded to the main
 * screen after login), "type" (0 opens the login page, any other value the register page) and
 * "EXTRA_JUMP_TO_MAIN" (changes both back handling and where a successful login goes).
 */
@Route(path = "/user/login")
class LoginActivity : BaseActivity() {

    /**
     * Uri forwarded to /rwp/main after login; onNewIntent replaces it only when the new intent
     * carries one, so an earlier value survives an intent without it.
     */
    private var schemeUri: Uri? = null

    /**
     * Starting page read once in onCreate: 0 selects the login page in initVPager, any other value
     * the register page.
     */
    private var type: Int = 0
    /**
     * TAB_COUNT splits the screen width in initImageView; TAB_0 and TAB_1 are the page indices the
     * title clicks compare against.
     */
    private val TAB_COUNT = 2
    private var TAB_0 = 0
    private val TAB_1 = 1

    /**
     * Built by initVPager with the login view at index 0 and the register view at index 1;
     * onCreate reads index 0 to prefill saved credentials, so it is null until initView has run.
     */
    private var listViews: MutableList<View>? = null //tab页面列表
    /**
     * Same order as listViews, so titles[position] is the title highlighted for the selected page.
     */
    private var titles: Array<TextView>? = null//tab名称列表

    /**
     * Also the start point of the indicator animation; thisPageSelected animates from it before
     * overwriting it with the new position.
     */
    private var current_index: Int = 0// 当前页卡编号
    /**
     * Length of one indicator step in dp, turned into pixels by dip2px in thisPageSelected.
     */
    private var current_width: Float = 80f//80dp

    /**
     * Pixel width of the tab indicator and the left shift that centers it under the first tab;
     * both are set in initImageView.
     */
    private var lineWidth: Int = 0
    private var offset: Int = 0

    /**
     * Account text last typed on either page. Both pages share it, onLogin and sendVCode read it,
     * and the page init methods copy it into the other page's account field.
     */
    private var id_2: String = ""
    /**
     * Holds whichever of the password, login-code or register-code field changed last. It is reset
     * to empty on a mode switch and on every page change, so a value typed under one mode is not
     * sent under another.
     */
    private var pwd:String = ""
    /**
     * Code buttons of the login page (get_code) and register page (get_codes); startCountDown
     * dereferences both, and initVPager sets both before any button can be clicked.
     */
    private var get_code:TextView? = null
    private var get_codes:TextView? = null
    private var countDownTimer: CountDownTimer? = null
    private var isTiming: Boolean = false
    private var isWalletLogin: Boolean = false

    /**
     * 0 = password login, 1 = code login, 2 = register with code. thisPageSelected and the
     * btn_switch_pwd listener set it; onLogin and sendVCode branch on it.
     */
    internal var loginType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)

        schemeUri = intent.getParcelableExtra("scheme_uri")
        type = intent.getIntExtra("type",0)
        // initView must run before the prefill below because it builds listViews. Each setText
        // then fires that page's text watchers, so id_2, pwd and the login button state pick up
        // the saved values.
        initView()
        var phone = Hawk.get<String>("LAST_LOGIN_ACCOUNT")
        if (!TextUtils.isEmpty(phone)) {
            listViews!![0].et_account.setText(phone)
        }
        var last_pwd = Hawk.get<String>("LAST_LOGIN_PWD")
        if (!TextUtils.isEmpty(last_pwd)) {
            listViews!![0].et_pwd.setText(last_pwd)
        }

        // MYKEYUtil gets the base API address before its constants go into initSimple. A failed
        // SDK init is only logged, so the screen still opens.
        MYKEYUtil.init(ConfigCenter.getString("base_api"))

        try {
            MYKEYSdk.getInstance().initSimple(
                InitSimpleRequest()
                    .setDappName(MYKEYUtil.SAMPLE_DAPP_NAME)
                    .setDappIcon(MYKEYUtil.SAMPLE_DAPP_ICON)
                    .setCallback(MYKEYUtil.DAPP_CALLBACK)
                    .setDisableInstall(true)
                    .setContractPromptFree(true)
                    .setContext(this)
            )
        } catch (e: Exception) {
            Log.e("MYKEYSdk", e.toString())
        }


        // Lets onRegistSuccessEvent close this screen once registration succeeds.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val newSchemeUri = intent?.getParcelableExtra<Uri?>("scheme_uri")
        if (null != newSchemeUri) {
            schemeUri = newSchemeUri
        }
    }

    private fun initView() {
        // When an AppConfigHelper config exists, the promo label text is set; otherwise iv_ts is
        // hidden, and that also removes its shortcut to the register page.
        if (AppConfigHelper.getConfig(context) != null) {
            tv_zj_label.text = "送0.1BTC劵"
        } else {
            iv_ts.visibility = View.INVISIBLE
        }

        tv_close.setOnClickListener {
            onBackPressed()
        }
        // Title clicks only change the page; the ViewPager listener then handles highlighting and
        // loginType.
        tv_title_login.setOnClickListener {
            if (vPager.currentItem != TAB_0) {
                vPager.currentItem = TAB_0
            }
        }
        tv_title_register.setOnClickListener {
            if (vPager.currentItem != TAB_1) {
                vPager.currentItem = TAB_1
            }
        }

        iv_ts.setOnClickListener {
            vPager.currentItem = 1
        }
        // The indicator is placed before the pager is built because initVPager's first
        // thisPageSelected call animates it at once.
        initImageView()
        initVPager()
    }

    /**
     * Asks the wallet app to authorize and posts the raw result string to getPartLogin. A
     * successful reply sets isWalletLogin, so onRetrofitLoginData keeps the server's mobile
     * instead of overwriting it with id_2.
     */
    private fun initMyKEY() {
        var mAuthorizeRequest = AuthorizeRequest()
            .setUserName("币币机")
            .setCallbackUrl(MYKEYUtil.SAMPLE_DAPP_CALLBACK)
            .setInfo("BBJ")
        var mCallBack = object : MYKEYWalletCallback {
            override fun onSuccess(result: String?) {
                Log.e("MYKEYSdk", "onSuccess:" + result)
                JSONObject(result)

                RetrofitManager.model.getPartLogin(result)
                    .filterApiError()
                    .bindUntilEvent(this@LoginActivity, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy(
                        onNext = {
                            Log.e("MYKEYSdk", "getPartLogin:" + it)
                            isWalletLogin = true
                            onRetrofitLoginData(it)
                        },
                        onError = {
                            hideProgress()
                            if (TextUtils.isEmpty(it.message)) {
                                // An error with an empty message routes to phone binding and
                                // passes the raw wallet result along; errors with a message fall
                                // through to the toast, which shows API messages and replaces
                                // anything else with the network-error text.
                                ARouter.getInstance().build("/profile/bindphone").withString("data", result)
                                    .navigation(context)
                            } else {
                                this@LoginActivity.showLongToast(
                                    if (it.isApiExcetion()) it.message else
                                        getString(R.string.network_error)
                                )
                            }
                        }
                    )
            }

            override fun onCancel() {
                Log.e("MYKEYSdk", "onCancel")
            }

            // Whatever error text the SDK sends, the user sees the same not-installed toast.
            override fun onError(p0: String?) {
                Log.e("MYKEYSdk", "onError:" + p0)
                this@LoginActivity.showLongToast("您尚未安装MYKEY")
            }
        }
        MYKEYSdk.getInstance().authorize(mAuthorizeRequest, mCallBack)
    }

    /**
     * Main-thread EventBus handler; it also receives the RegisterSuccessEvent that onLogin posts
     * after a successful registration, so that registration closes this screen.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onRegistSuccessEvent(event: RegisterSuccessEvent) {
        finish()
    }

    /**
     * Checks run in order: empty account; empty pwd in mode 0 gives the password hint; any other
     * empty pwd gives the code hint; last, the account must pass the phone/email check. Example:
     * loginType 1 with an empty code skips the second check and shows verify_code_empty_hint.
     */
    private fun onLogin(ticket:String,randstr:String) {
        val account = id_2
        val password = pwd

        if (TextUtils.isEmpty(account)) {
            this.showLongToast(getString(R.string.acc_empty_hint))
            return
        }
        if (TextUtils.isEmpty(password) && loginType == 0) {
            this.showLongToast(getString(R.string.pwd_empty_hint))
            return
        }
        if (TextUtils.isEmpty(password)) {
            this.showLongToast(getString(R.string.verify_code_empty_hint))
            return
        }

        if (!CheckUtil.checkPhoneEmail(account)) {//不是邮箱，手机号
            this.showLongToast(getString(R.string.email_empty_phone))
            return
        }

        // The encrypted value is computed in every mode, but only mode 0 sends it; modes 1 and 2
        // send pwd as typed, as the verification code.
        val key = AESEncryptUtil.encryptPwd(password)
        // Every error branch below hides the progress; on success it is hidden in
        // onRetrofitLoginData or in the registration onNext.
        showProgress()
        if (loginType == 0) {
            RetrofitManager.model.login(account, key)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                    onNext = {
                        onRetrofitLoginData(it)
                    },
                    onError = {
                        hideProgress()
                        this.showLongToast(
                            if (it.isApiExcetion()) it.message else
                                getString(R.string.network_error)
                        )

                    }
                )
        } else if (loginType == 1) {
            RetrofitManager.model.codeLogin(account, password)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                    onNext = {
                        onRetrofitLoginData(it)
                    },
                    onError = {
                        hideProgress()
                        this.showLongToast(
                            if (it.isApiExcetion()) it.message else
                                getString(R.string.network_error)
                        )
                    }
                )
        } else if (loginType == 2) {
            // Reads the channel written into the APK; an empty result becomes "android-test", so
            // registration never sends an empty channel.
            var channel = WalleChannelReader.getChannel(Utils.getContext())
            if (TextUtils.isEmpty(channel)) {
                channel = "android-test"
            }
            // Registration success repeats onRetrofitLoginData's bookkeeping with these
            // differences: it always sets mobile to the account, posts RegisterSuccessEvent, opens
            // /account/set_nickname, sets isGGRe, writes no login_state and ignores
            // EXTRA_JUMP_TO_MAIN.
            RetrofitManager.model.codeRegister(account, "", password, channel)
                .filterApiError()
                .bindUntilEvent(this@LoginActivity, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                    onNext = {
                        hideProgress(false)
                        Log.d("login", it.toString())
                        /**记录用户输入----------得登陆成功后记录下*/
                        Hawk.put("LAST_LOGIN_ACCOUNT", account)
                        if (isTongCustomApp()) {
                            // The typed value is saved for the next prefill only when
                            // isTongCustomApp() holds.
                            Hawk.put("LAST_LOGIN_PWD", password)
                        }

                        RetrofitManager.token = it.retData.token

                        //需要重新发送ws请求刷新池子数据
                        var pschType = AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
                        val request = WsRequest(1004, pschType)
                        request.data?.token = it.retData.token
                        WSClient.send(request)

                        it.retData.user.mobile = account

                        UserService.get()
                            .onLogin(it.retData)
                        setResult(Activity.RESULT_OK)
                        hideProgress(false)

                        org.greenrobot.eventbus.EventBus.getDefault().post(RegisterSuccessEvent())

                        ARouter.getInstance().build("/account/set_nickname").navigation(this, object : NavCallback() {
                            // Finishes only once the nickname screen has arrived.
                            override fun onArrival(postcard: Postcard) {
                                finish()
                            }
                        })
                        this.showLongToast(getString(R.string.register_success))

                        AppConfigSharedPreferences.getSharedPreferences(context).isGGRe = true
                        AppConfigSharedPreferences.getSharedPreferences(context).hasPwd = it.retData.user.has_pwd

                        if (it.retData.isTrans) {
                            // Same marker as after a normal login: isTrans writes it into the
                            // SPUtils file spBuyDialog.
                            val spBuyDialog = SPUtils("spBuyDialog")
                            spBuyDialog.put("spBuyDialog", "spBuyDialog")
                        }


                    },
                    onError = {
                        hideProgress()
                        this.showLongToast(
                            if (it.isApiExcetion()) it.message else
                                getString(R.string.network_error)
                        )
                    }
                )
        }

    }

    /**
     * Shared success path for password, code and wallet logins. It persists the account, sets the
     * session token, registers the user with UserService, returns RESULT_OK and then either routes
     * to the main screen or finishes.
     */
    fun onRetrofitLoginData(user: BaseReponse<User>) {
        hideProgress(false)
        Log.d("login", user.toString())

        /**记录用户输入----------得登陆成功后记录下*/
        Hawk.put("LAST_LOGIN_ACCOUNT", id_2)

        // The last password is saved for the next onCreate prefill only when isTongCustomApp()
        // holds.
        if (isTongCustomApp()) {
            Hawk.put("LAST_LOGIN_PWD", pwd)
        }


        // The token goes to RetrofitManager and into a type-1004 WsRequest with the current
        // currency from AppConfigSharedPreferences; if request.data is null the token is not
        // attached, but the request is still sent.
        RetrofitManager.token = user.retData.token

        //需要重新发送ws请求刷新池子数据
        var pschType = AppConfigSharedPreferences.getSharedPreferences(context).nowCurrency
        val request = WsRequest(1004, pschType)
        request.data?.token = user.retData.token
        WSClient.send(request)

        // Wallet logins, and logins with no typed account, keep the server's mobile; otherwise the
        // typed account, which may be an email, is stored as mobile.
        if (!isWalletLogin && !TextUtils.isEmpty(id_2)) {
            user.retData.user.mobile = id_2
        }

        UserService.get()
            .onLogin(user.retData)
        // Sets a "login_state" flag in Ex.Perference; the registration path does not set it.
        Ex.Perference(this).putBoolean("login_state", true)
        setResult(Activity.RESULT_OK)
        hideProgress(false)
        AppConfigSharedPreferences.getSharedPreferences(context).hasPwd = user.retData.user.has_pwd

        if (user.retData.isTrans) {
            val spBuyDialog = SPUtils("spBuyDialog")
            spBuyDialog.put("spBuyDialog", "spBuyDialog")
        }

        // With EXTRA_JUMP_TO_MAIN, the main route gets schemeUri and this screen finishes only
        // after it arrives; otherwise the screen finishes at once, leaving RESULT_OK for the
        // caller.
        if (isJumpToMain()) {
            ARouter.getInstance().build("/rwp/main")
                .withParcelable("scheme_uri",schemeUri)
                .navigation(this, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                        finish()
                    }
                })
        } else {
            finish()
        }
    }

    /**
     * With EXTRA_JUMP_TO_MAIN, back brings the home launcher to the front in a new task and does
     * not finish this activity, so returning to the app shows the login screen again.
     */
    override fun onBackPressed() {
        if (isJumpToMain()) {
            var intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * False when the extra is absent.
     */
    private fun isJumpToMain():Boolean {
        return intent.getBooleanExtra("EXTRA_JUMP_TO_MAIN", false)
    }

    /**
     * Centers a 200px indicator in the first tab. Example: a 1080px screen gives (1080 / 2 - 200)
     * / 2 = 170px offset.
     */
    private fun initImageView() {
        lineWidth = 200
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenW = dm.widthPixels// 获取分辨率宽度
        offset = (screenW / TAB_COUNT - lineWidth) / 2//计算偏移量

        val matrix = Matrix()
        matrix.postTranslate(offset.toFloat(), 0f)
        iv_tab_bottom_img.imageMatrix = matrix// 设置动画初始位置
    }

    /**
     * Inflates both pages once and keeps them for the adapter. onPageSelected re-runs both init
     * methods after it moves the indicator.
     */
    private fun initVPager() {
        listViews = ArrayList()
        val mInflater = layoutInflater

        val v1 = mInflater.inflate(R.layout.viewpage_login, null)
        val v2 = mInflater.inflate(R.layout.viewpage_register, null)
        initItemView(v1)
        initItemViews(v2)

        listViews!!.add(v1)
        listViews!!.add(v2)

        vPager.adapter = MyPagerAdapter(listViews!!)

        titles = arrayOf(tv_title_login, tv_title_register)

        // A limit of 2 keeps both pages attached, so their views, text and watchers persist across
        // swipes.
        vPager.offscreenPageLimit = titles!!.size
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Re-running both init methods copies id_2 into each account field and clears the
            // password and code fields and pwd on every page change.
            override fun onPageSelected(position: Int) {
                thisPageSelected(position, v1)
                initItemView(v1)
                initItemViews(v2)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // thisPageSelected is called directly, so the highlight and loginType are set before any
        // page-change callback fires.
        if (type == 0) {
            thisPageSelected(0,v1)
            vPager.currentItem = 0
        } else {
            thisPageSelected(1,v1)
            vPager.currentItem = 1
        }
    }

    /**
     * Slides the indicator one step per page, sets the title styles and derives loginType.
     * Example: at density 2.0 one step is 160px, so moving from 0 to 1 animates x from 0 to 160.
     */
    fun thisPageSelected(position: Int,v1: View) {
        val one = dip2px(this, current_width)// 移动一页的偏移量,比如1->3,or2->3,移动的偏移量us是2*one
        val x1 = (current_index * one).toFloat()
        val x2 = (one * position).toFloat()
        val animation = TranslateAnimation(x1, x2, 0f, 0f)//平移动画
        animation.fillAfter = true// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
        animation.duration = 500//动画持续时间500毫秒
        iv_tab_bottom_img.startAnimation(animation)//是用ImageView来显示动画的

        titles!!.forEach {
            it.setTextColor(resources.getColor(R.color.text_contentBBB))
            val paint = it.paint
            paint.isFakeBoldText = false
        }
        titles!![position].setTextColor(resources.getColor(R.color.txt_bold))
        titles!![position].paint.isFakeBoldText = true

        current_index = position// 页卡C对应下标0 1
        // On the login page the checkbox picks mode 0 (checked) or 1; the register page is always
        // mode 2.
        if (current_index == 0) {
            val btn_switch_pwd = v1.findViewById<CheckBox>(R.id.btn_switch_pwd)
            if (btn_switch_pwd.isChecked) {
                loginType = 0
            } else {
                loginType = 1
            }
        } else if (current_index == 1) {
            loginType = 2
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: 80dp at density 2.75
     * gives 220 + 0.5 = 220.5, which becomes 220.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * v1 can be either page; both layouts have a btn_login, which is enabled only when both id_2
     * and pwd are non-empty.
     */
    private fun sendValidation(v1: View) {
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(id_2)) {
            v1.findViewById<SuperButton>(R.id.btn_login).setBackgroundResource(R.drawable.shape_radius_ds)
            v1.findViewById<SuperButton>(R.id.btn_login).setTextColor(resources.getColor(R.color.txt_bold))
            v1.findViewById<SuperButton>(R.id.btn_login).isEnabled = true
        } else {
            v1.findViewById<SuperButton>(R.id.btn_login).setBackgroundResource(R.drawable.shape_radius_en)
            v1.findViewById<SuperButton>(R.id.btn_login).setTextColor(Color.parseColor("#CBCBCB"))
            v1.findViewById<SuperButton>(R.id.btn_login).isEnabled = false
        }
    }

    /**
     * Wires the login page. It runs at setup and again on every page change.
     */
    private fun initItemView(v1: View) {
        if (!TextUtils.isEmpty(id_2)) {
            v1.et_account.setText(id_2)
        }
        get_code = v1.findViewById(R.id.tv_get_code)
        v1.findViewById<SuperButton>(R.id.btn_login).setOnClickListener {
            onLogin("","")
        }
        v1.img_mykey.setOnClickListener {
            initMyKEY()
        }
        v1.btn_forget_pwd.setOnClickListener {
            ARouter.getInstance().build("/account/recovery").navigation(this@LoginActivity)
        }
        v1.tv_tk.setOnClickListener {
            ARouter.getInstance().build("/rwp/web")
                .withString("title", getString(R.string.user_agreement))
                .withString("url", ConfigCenter.getString("static")+"user-agreement.html")
                .withBoolean("enableShare", false)
                .navigation()
        }
        get_code!!.setOnClickListener {
            sendVCode(v1.tv_get_code)
        }
        // Toggling clears both inputs and pwd, switches which input row (ll_pwd_1 or ll_pwd_2) is
        // visible and labels the button with the other mode.
        v1.btn_switch_pwd.setOnCheckedChangeListener { buttonView, isChecked ->
            v1.et_pwd.text.clear()
            v1.et_code.text.clear()
            pwd = ""
            if (buttonView.isChecked) {
                loginType = 0
                v1.et_account.hint = getText(R.string.login_acc_hint)
                ll_pwd_1.visibility = View.VISIBLE
                ll_pwd_2.visibility = View.GONE

                buttonView.text = getString(R.string.switch_code)
            } else {
                loginType = 1
                v1.et_account.hint = getText(R.string.login_acc_hint)
                ll_pwd_2.visibility = View.VISIBLE
                ll_pwd_1.visibility = View.GONE

                buttonView.text = getString(R.string.switch_pwd)
            }
            sendValidation(v1)
        }
        // Checked shows the password as plain text; unchecked masks it again.
        v1.cb_isAis.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isChecked) {
                v1.et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                v1.iv_ais.setImageResource(R.drawable.icon_show_ais)
            } else {
                v1.et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                v1.iv_ais.setImageResource(R.drawable.icon_dis_ais)
            }
        }
        // The password and code fields both write pwd, so pwd holds whichever field changed last.
        v1.et_pwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pwd = s.toString()
                sendValidation(v1)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        v1.et_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pwd = s.toString()
                sendValidation(v1)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        v1.et_account.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                id_2 = s.toString()
                sendValidation(v1)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // On later calls, clearing fires the watchers added earlier; the explicit reset covers the
        // first call, when no watcher exists yet.
        v1.et_pwd.text.clear()
        v1.et_code.text.clear()
        pwd = ""
    }

    /**
     * Wires the register page, with the same field-to-state flow as initItemView.
     */
    private fun initItemViews(v1: View) {
        if (!TextUtils.isEmpty(id_2)) {
            v1.et_accounts.setText(id_2)
        }
        get_codes = v1.findViewById(R.id.tv_get_codes)
        v1.tv_yd.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        v1.tv_yd.paint.isAntiAlias = true
        v1.tv_yd.setOnClickListener {
            ARouter.getInstance().build("/rwp/web")
                .withString("title", getString(R.string.user_agreement))
                .withString("url", ConfigCenter.getString("static")+"user-agreement.html")
                .withBoolean("enableShare", false)
                .navigation()
        }
        // Registration is blocked until the agreement checkbox cb_tk is checked.
        v1.findViewById<SuperButton>(R.id.btn_login).setOnClickListener {
            if (!v1.cb_tk.isChecked) {
                this.showLongToast(getString(R.string.user_agreement_not_empty))
                return@setOnClickListener
            }
            onLogin("","")
        }
        get_codes!!.setOnClickListener {
            sendVCode(get_codes!!)
        }
        v1.et_codes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pwd = s.toString()
                sendValidation(v1)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        v1.et_accounts.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                id_2 = s.toString()
                sendValidation(v1)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        v1.et_codes.text.clear()
        pwd = ""
    }

    /**
     * Validates id_2, then shows the captcha; the code request runs only from its callback.
     */
    private fun sendVCode(btn_code: TextView) {
        if (TextUtils.isEmpty(id_2)) {
            this.showLongToast(getText(R.string.phone_empty_hint))
            return
        }

        if (!CheckUtil.checkPhoneEmail(id_2)) {//不是邮箱，手机号
            this.showLongToast(getString(R.string.email_empty_phone))
            return
        }

        val captchaVerifyListener = TCaptchaVerifyListener {
            Log.d("captchaVerifyListener",it.toString())
            try {
                // Only ret 0 requests a code; any other result leaves the button as it was.
                if (it.optInt("ret")==0) {
                    var strTag = "login"
                    // The server is told whether the code is for login ("login") or registration
                    // ("reg").
                    if (loginType==2) {
                        strTag = "reg"
                    }
                    btn_code.isEnabled = false
                    btn_code.text = getString(R.string.retrieving_verify_code)
                    RetrofitManager.model.sendRegisterVCode(id_2,strTag,it.optString("ticket"),it.optString("randstr"))
                        .filterApiError()
                        .bindUntilEvent(this@LoginActivity, Lifecycle.Event.ON_DESTROY)
                        .subscribeBy(
                            onNext = {
                                this@LoginActivity.showLongToast(R.string.vcode_request_success)
                                startCountDown()
                            },
                            onError = {
                                this@LoginActivity.showLongToast(
                                    if (it.isApiExcetion()) it.message else getString(R.string.send_error)
                                )
                                btn_code.isEnabled = true
                                btn_code.text = getString(R.string.reget_vcode)

                            }
                        )

                }

            }catch (e:Exception) {

            }
        }

        CheckTXUtil.showTXUtil(this,captchaVerifyListener)
    }

    /**
     * Starts one 60-second countdown that disables and labels the code buttons on both pages; any
     * running timer is cancelled first.
     */
    internal fun startCountDown() {
        isTiming = true
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }

        get_code!!.isEnabled = false
        get_codes!!.isEnabled = false

        countDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {

            override fun onTick(millisUntilFinished: Long) {
                if (get_code != null) {
                    // Shows whole seconds left. Example: 59000 ms remaining is shown as 59 in
                    // vcode_count_down_format.
                    get_code!!.text = String.format(getString(R.string.vcode_count_down_format), millisUntilFinished / 1000)
                }
                if (get_codes != null) {
                    get_codes!!.text = String.format(getString(R.string.vcode_count_down_format), millisUntilFinished / 1000)
                }
            }

            // Clears the timer reference and re-enables both buttons with the re-get text.
            override fun onFinish() {
                isTiming = false
                countDownTimer = null
                get_code!!.text = getString(R.string.reget_vcode)
                get_code!!.isEnabled = true
                get_codes!!.text = getString(R.string.reget_vcode)
                get_codes!!.isEnabled = true
            }
        }

        countDownTimer?.start()
    }

    /**
     * Runs the same checks as onLogin, then shows the captcha; only ret 0 calls onLogin with the
     * returned ticket and randstr.
     */
    private fun onCheckDialog() {
        val account = id_2
        val password = pwd

        if (TextUtils.isEmpty(account)) {
            this.showLongToast(getString(R.string.acc_empty_hint))
            return
        }
        if (TextUtils.isEmpty(password) && loginType == 0) {
            this.showLongToast(getString(R.string.pwd_empty_hint))
            return
        }
        if (TextUtils.isEmpty(password)) {
            this.showLongToast(getString(R.string.verify_code_empty_hint))
            return
        }

        if (!CheckUtil.checkPhoneEmail(account)) {//不是邮箱，手机号
            this.showLongToast(getString(R.string.email_empty_phone))
            return
        }

        val captchaVerifyListener = TCaptchaVerifyListener {
            Log.d("captchaVerifyListener",it.toString())
            try {
                if (it.optInt("ret")==0) {
                    onLogin(it.optString("ticket"),it.optString("randstr"))
                }
            }catch (e: Exception) {}
        }


        CheckTXUtil.showTXUtil(context,captchaVerifyListener)
    }

    /**
     * 体页面适配器
     */
    inner class MyPagerAdapter(var mListViews: List<View>) : PagerAdapter() {

        /**
         * Removes the same prebuilt view it added; views are never re-inflated, so typed input
         * survives.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(mListViews[position])
        }

        /**
         * Adds the view at child index 0 and returns the view itself as the page key, matching the
         * identity check in isViewFromObject.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mListViews[position], 0)
            return mListViews[position]
        }

        override fun getCount(): Int {
            return mListViews.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

    /**
     * Cancelling the timer keeps onTick and onFinish from touching views after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        super.onDestroy()
    }

    companion object {

        private const val REQUEST_CODE_COUNTRY = 1
    }

}
