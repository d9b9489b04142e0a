/*
 * Declares the app's HTTP API as a Retrofit interface, with one method per server endpoint
 * covering login and registration, profile and binding, contract and limit orders, deposits and
 * withdrawals, news, coupons, messages, push binding, C2C lists and guessing orders. Retrofit
 * builds the implementation, so each method holds only annotations: the verb, the path, and how
 * each argument becomes a form field, query parameter, multipart part or JSON body. Requests are
 * lazy, and nothing is sent until the returned stream is subscribed. Results come back either as
 * typed wrappers such as BaseReponse, ListResponse and ListResp, or as a raw JSONObject that
 * callers must pick apart themselves.
 */
package ai.rrr.rwp.http

import ai.rrr.rwp.http.bean.Activity
import ai.rrr.rwp.http.bean.AppConfig
import ai.rrr.rwp.http.bean.Banners
import ai.rrr.rwp.http.bean.BaseReponse
import ai.rrr.rwp.http.bean.BindingPushMappingReq
import ai.rrr.rwp.http.bean.CQAHomeModel
import ai.rrr.rwp.http.bean.CommunityRetData
import ai.rrr.rwp.http.bean.ContractOrder
import ai.rrr.rwp.http.bean.CouponBuy
import ai.rrr.rwp.http.bean.CouponModel
import ai.rrr.rwp.http.bean.CouponNotify
import ai.rrr.rwp.http.bean.GrantsModel
import ai.rrr.rwp.http.bean.GuessConfigMain
import ai.rrr.rwp.http.bean.GuessHistoryModel
import ai.rrr.rwp.http.bean.InMoneyConf
import ai.rrr.rwp.http.bean.InOutMoneyConfig
import ai.rrr.rwp.http.bean.IsPModel
import ai.rrr.rwp.http.bean.LeftMoney
import ai.rrr.rwp.http.bean.ListResponse
import ai.rrr.rwp.http.bean.Message
import ai.rrr.rwp.http.bean.MulticurrencySpend
import ai.rrr.rwp.http.bean.NewOrder
import ai.rrr.rwp.http.bean.NewsNormalModel
import ai.rrr.rwp.http.bean.Operating
import ai.rrr.rwp.http.bean.Rate
import ai.rrr.rwp.http.bean.RateReponse
import ai.rrr.rwp.http.bean.Shop
import ai.rrr.rwp.http.bean.TradeModel
import ai.rrr.rwp.http.bean.UpdateZipModel
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.model.ListResp

import io.reactivex.Flowable
import io.reactivex.Observable

import okhttp3.MultipartBody

import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface HttpService {

    /*
* 登录相关
* */

    @FormUrlEncoded
    @POST("site/login")
    fun login(@Field("mobile") mobile: String?, @Field("password") password: String?):Flowable<BaseReponse<User>>
    //快速登录
    @FormUrlEncoded
    @POST("site/new-login")
    fun codeLogin(@Field("mobile") mobile: String?, @Field("code") code: String?):Flowable<BaseReponse<User>>
    //修改用户信息
    @FormUrlEncoded
    @POST("user/modify-nickname")
    fun updateProfile(@Field("nickname") nickname: String?):Flowable<JSONObject>
    //用户绑定邮箱or手机号码
    @FormUrlEncoded
    @POST("user/api/bind")
    fun bindPhoneOrEmail(@Field("loginString") loginString: String? , @Field("code") code: String?):Flowable<JSONObject>
    //发送绑定验证码
    @FormUrlEncoded
    @POST("user/api/sendBindVCode")
    fun sendBindVCode(@Field("loginString") loginString: String? ):Flowable<JSONObject>
    //向七牛云存储获取token
    @FormUrlEncoded
    @POST("user/qiniu-token")
    fun getQiniuToken(@Field("token") token: String?,@Field("bucket") bucket:String?):Flowable<JSONObject>
    //改变用户图片的状态值(code)
    @FormUrlEncoded
    @POST("user/modify-head-img")
    fun uploadHeadImage(@Field("url") url: String):Flowable<BaseReponse<CouponNotify>>

    //用户设置密码
    @FormUrlEncoded
    @POST("user/set-password")
    fun setPwd(@Field("captcha") code: String?,@Field("password") password: String?):Flowable<JSONObject>

//退出登录
    @GET("user/logout")
    fun loginOut():Flowable<JSONObject>

    /**
     * Posts a single form field, currency_id. It is non-null, so it is always present in the body.
     * The typed RateReponse is parsed directly, with no BaseReponse envelope around it.
     */
    @FormUrlEncoded
    @POST("/site/fund-rate-list")
    fun getRateHistory(@Field("currency_id")currency_id:String):Flowable<RateReponse>

    /**
     * 提取BTC贡献值历史列表
     */
    @FormUrlEncoded
    @POST("/transaction/commition-outmoney-list")
    fun commitionOutmoneyHistory(@Field("page") page: String?):Flowable<JSONObject>

    @POST("/site/config")
    fun getAppConfig(): Flowable<BaseReponse<AppConfig>>
/*
* 用户相关
* */

    @FormUrlEncoded
    @POST("user/api/registerUser")
    fun registerUser(@Field("loginString") loginString: String?,@Field("code") code:String?,@Field("password") password:String?,@Field("source") source:String? = "android"):Flowable<User>

    /**
     * Every field is nullable, so a call with a null code or register_source sends a form that
     * lacks that key.
     */
    @FormUrlEncoded
    @POST("site/register")
    fun register(@Field("mobile") mobile: String?, @Field("code") code: String?, @Field("password") password: String?,@Field("register_source") register_source: String?):Flowable<BaseReponse<User>>

    /**
     * The code-based variant of register. It sends share_uid in place of password, and any null
     * among the four arguments is left out of the form.
     */
    @FormUrlEncoded
    @POST("site/new-register")
    fun codeRegister(@Field("mobile") mobile: String?,@Field("share_uid") share_uid: String? ,@Field("code") code: String? ,@Field("register_source") register_source: String?):Flowable<BaseReponse<User>>

    //发布分享
    @POST("/red-packet/share")
    fun addShare():Flowable<JSONObject>
    //领取到账
    @GET("/red-packet/total")
    fun redtotal():Flowable<JSONObject>

    //用户绑定手机号
    @FormUrlEncoded
    @POST("/site/bind-mobile")
    fun bindPhone(@Field("data") data: String?,@Field("mobile") mobile: String? ,@Field("code") code: String?):Flowable<BaseReponse<User>>
    //修改用户密码
    @FormUrlEncoded
    @POST("user/modify-password")
    fun changePwd(@Field("old_password") password1: String?,@Field("new_password") password2: String?,@Field("new_password_confirm") new_password_confirm: String?):Flowable<JSONObject>

    //向手机号发送验证码
    @FormUrlEncoded
    @POST("site/send-sms")
    fun sendRegisterVCode(@Field("mobile") mobile: String?, @Field("type") type: String?,@Field("ticket") ticket: String?,@Field("randstr") randstr: String?):Flowable<JSONObject>

    /**
     * A plain GET with no parameters, returning raw JSON.
     */
    @GET("user/api/sms/codes")
    fun smsCodes():Flowable<JSONObject>

    //重置登录密码
    @FormUrlEncoded
    @POST("site/password-reset")
    fun resetPwd(@Field("mobile") loginString: String?,@Field("captcha") code: String?,@Field("password") password:String?,@Field("confirmPassword") confirmPassword: String?):Flowable<JSONObject>

    //重新设置登录密码
    @FormUrlEncoded
    @POST("user/modify-password")
    fun editPwd(@Field("captcha") code: String?,@Field("password") password: String?):Flowable<JSONObject>

    //获取公告数据
    @GET("user/api/news/banners")
    fun getBanners():Flowable<ListResp<Banners>>

    //获取活动信息
    @GET("user/api/activity/list")
    fun getActivities():Flowable<ListResp<Activity>>

    /**
     * Comes back as ListResp, the list wrapper from the socket model package. It is not the
     * BaseReponse<ListResponse> envelope that other list calls use.
     */
    @GET("user/api/friends")
    fun getFriends():Flowable<ListResp<User>>

    /**
     * A bodiless POST whose result is wrapped in BaseReponse<IsPModel>.
     */
    @POST("/community/is-partner")
    fun getIsPartner():Flowable<BaseReponse<IsPModel>>
    //更新compact Zip
    @FormUrlEncoded
    @POST("site/get-plug")
    fun getZip(@Field("version") version: String):Flowable<BaseReponse<UpdateZipModel>>


    /*
    * AI微人圈相关
    * */
    @FormUrlEncoded
    @POST("/site/list")
    fun getCommunityList(@Field("next_date") next_date:String):Flowable<BaseReponse<CommunityRetData>>

    /**
     * type is an Int and is sent as its decimal text. For example, 2 becomes "type=2". id is
     * required.
     */
    @FormUrlEncoded
    @POST("/community/operating")
    fun postOperating(@Field("id") id:String,@Field("type") type:Int):Flowable<BaseReponse<Operating>>

    /* AI通证 相关*/
    @FormUrlEncoded
    @POST("/transaction/create-order")
    fun createOrder(@Field("lever") lever:String?,@Field("coupon_type") coupon_type:String?,@Field("bs_flag") bs_flag:String?,@Field("open_amount") open_amount:String?,@Field("sl_ratio") sl_ratio:String?,@Field("sp_ratio") sp_ratio:String?,
                    @Field("coupon_amount") coupon_amount:String?, @Field("coupon_nums") coupon_nums:String?,@Field("use_grants") use_grants:String?, @Field("currency_id") currency_id:String?):Flowable<JSONObject>

    /**
     * Takes the same fields as createOrder plus price, posted to a separate path. Fields are
     * written in parameter order, and null ones are skipped. For example, a null sl_ratio means
     * the server never sees that key.
     */
    @FormUrlEncoded
    @POST("/transaction/create-price-order")
    fun createLimitOrder(@Field("lever") lever:String?,@Field("coupon_type") coupon_type:String?,@Field("bs_flag") bs_flag:String?,@Field("open_amount") open_amount:String?,@Field("sl_ratio") sl_ratio:String?,
                         @Field("sp_ratio") sp_ratio:String?,@Field("coupon_amount") coupon_amount:String?, @Field("price") price:String?, @Field("coupon_nums") coupon_nums:String?,@Field("use_grants") use_grants:String?, @Field("currency_id") currency_id:String?):Flowable<JSONObject>



    /**
     * Uses GET on /transaction/left-money, whereas queryBalance uses POST on the same path and
     * returns raw JSON instead of LeftMoney.
     */
    @GET("/transaction/left-money")
    fun getLeftMoney():Flowable<BaseReponse<LeftMoney>>
    /**
     * Kotlin fills in the defaults at the call site. So getTradeHistory() posts page=1 and
     * coupon_type=1. The path is relative, while onOrders uses the root-anchored
     * "/transaction/order-list".
     */
    @FormUrlEncoded
    @POST("transaction/order-list")
    fun getTradeHistory(@Field("page") page: Int = 1 ,@Field("coupon_type") coupon_type:String = "1"):Flowable<BaseReponse<ListResponse<TradeModel>>>
    /*
    * 对接合约相关
    * */
    @FormUrlEncoded
    @POST("/order/append-bail")
    fun appendOrder(@Field("is_append_bail") is_append_bail:Int?,
                    @Field("order_id") order_id:String?,@Field("open_amount") open_amount:Int?):Flowable<JSONObject>

    /**
     * 查询合约产品信息
     */
    @POST("/transaction/trans-info")
    fun queryProductInfo():Flowable<JSONObject>
    /**
     * 查询合约余额
     */
    @POST("/transaction/left-money")
    fun queryBalance():Flowable<JSONObject>

    /**
     * 我的订单列表
     */
    @FormUrlEncoded
    @POST("/transaction/order-list")
    fun onOrders(@Field("close_type") close_type: String?):Flowable<BaseReponse<NewOrder>>

    /**
     * Posts to /user/order-list, not the /transaction/order-list used by onOrders, but parses into
     * the same NewOrder envelope.
     */
    @FormUrlEncoded
    @POST("/user/order-list")
    fun onAllOrders(@Field("coupon_type") coupon_type: String?):Flowable<BaseReponse<NewOrder>>
    /**
     * 设置合约止盈止损
     */
    @FormUrlEncoded
    @POST("/transaction/set-ratio")
    fun setRatio(@Field("order_id") orderId:String?, @Field("sp_ratio") spRatio:String?,@Field("sl_ratio") slRatio:String?):Flowable<JSONObject>
    /**
     * 平仓
     */
    @FormUrlEncoded
    @POST("/transaction/close-order")
    fun closeOrder(@Field("id") id:String?):Flowable<JSONObject>

    //撤销限价单
    @FormUrlEncoded
    @POST("/transaction/cancel-order")
    fun closeLimitOrder(@Field("id") id:String?):Flowable<JSONObject>
    //根据币的名称获取当前类型信息
    @FormUrlEncoded
    @POST("/site/currency-spend")
    fun getSpend(@Field("currency_name") currency_name: String):Flowable<BaseReponse<MulticurrencySpend>>

    /**
     * A bodiless POST. paymethodsConf parses its result into the same InMoneyConf type.
     */
    @POST("/transaction/inmoney-conf")
    fun inmoneyConf():Flowable<BaseReponse<InMoneyConf>>

    /**
     * page is a String while intype is an Int. Both are required, so both always appear in the
     * form.
     */
    @FormUrlEncoded
    @POST("/transaction/inmoney-list")
    fun rechargeList(@Field("page")page:String,@Field("intype")intype:Int):Flowable<JSONObject>

    /**
     * Same shape as rechargeList, except page is nullable. Passing null requests the list without
     * a page field.
     */
    @FormUrlEncoded
    @POST("/transaction/outmoney-list")
    fun outmoneyHistory(@Field("page")page:String?,@Field("intype")intype:Int):Flowable<JSONObject>


    /**
     * A POST on /transaction/pay-methods. depositList reads the same path with GET and keeps the
     * response as raw JSON.
     */
    @POST("/transaction/pay-methods")
    fun paymethodsConf():Flowable<BaseReponse<InMoneyConf>>

    /**
     * Despite the name, this is a read-only GET that returns CouponBuy data inside BaseReponse.
     */
    @GET("/transaction/coupon-nums")
    fun couponBuy(): Flowable<BaseReponse<CouponBuy>>

    /**
     * A GET on the path that paymethodsConf POSTs to. Which verb is used decides which of the two
     * response types the caller gets.
     */
    @GET("/transaction/pay-methods")
    fun depositList():Flowable<JSONObject>

    /**
     * Both fields are non-null, so the amount and name are always sent.
     */
    @FormUrlEncoded
    @POST("/transaction/inmoney")
    fun rechargeMoney(@Field("orderusdt")orderusdt:String,@Field("name")name:String):Flowable<JSONObject>

    /**
     * Every argument is nullable. A missing captcha or mobile is dropped from the form rather than
     * sent blank.
     */
    @FormUrlEncoded
    @POST("/transaction/outmoney")
    fun outmoney(@Field("orderusdt")orderusdt:String?,@Field("account_id")account_id:String?,@Field("captcha")captcha:String?,@Field("mobile")mobile:String?):Flowable<JSONObject>

    /**
     * 提取BTC入口：计算USDT(BTC数量，换算价格）
     */
    @FormUrlEncoded
    @POST("/transaction/commition-outmoney")
    fun commitionOutmoney(@Field("orderusdt")orderusdt:String?,@Field("account_id")account_id:String?,@Field("captcha")captcha:String?,@Field("mobile")mobile:String?):Flowable<JSONObject>

    /*
     取消充值
     */
    @FormUrlEncoded
    @POST("/transaction/cancel-inmoney")
    fun cancleRecharge(@Field("id")id:String):Flowable<JSONObject>

    /*
    确认充值金额接口
    */
    @FormUrlEncoded
    @POST("/transaction/confirm-inmoney")
    fun confirmRecharge(@Field("id")id:String?):Flowable<JSONObject>

    /*
    取消提币申请
    */
    @FormUrlEncoded
    @POST("/transaction/cancel-order-show")
    fun calcelOrderShow(@Field("id")id:String?):Flowable<JSONObject>


    @Multipart
    @POST("user/api/f/uploadIdCardImage")
    fun uploadIdCardImage( @Part imgPart: MultipartBody.Part):Flowable<JSONObject>

    /**
     * Same multipart shape as uploadIdCardImage, posted to a different upload path.
     */
    @Multipart
    @POST("user/api/f/uploadImImage")
    fun uploadImImage(@Part imgPart: MultipartBody.Part):Flowable<JSONObject>
    /**
     * 实名认证提交
     */
    @FormUrlEncoded
    @POST("user/api/kyc/update2")
    fun kycUpdate2(@Field("idImg1")idImg1:String?):Flowable<JSONObject>

    /**
     * A GET with no parameters. The raw JSON result is left for the caller to interpret.
     */
    @GET("user/api/kyc/status")
    fun kycStatus():Flowable<JSONObject>

    /**
     * Returns Observable rather than Flowable like the rest, so callers compose it differently.
     * All four fields are required Strings.
     */
    @FormUrlEncoded
    @POST("/transaction/bind-card")
    fun bindCard(@Field("type")type:String,@Field("name")name:String,@Field("bank")bank:String,@Field("account")account:String): Observable<JSONObject>

    /**
     * Sends id plus the same card fields as bindCard, with type written last in the form.
     */
    @FormUrlEncoded
    @POST("/transaction/modify-card")
    fun modifyCard(@Field("id")id:String,@Field("name")name:String,@Field("bank")bank:String,@Field("account")account:String,@Field("type")type:String): Observable<JSONObject>

    /**
     * Removes a payment method by id. The same id space presumably belongs to the cards created by
     * bindCard, so the id always goes in the body.
     */
    @FormUrlEncoded
    @POST("/transaction/del-pay-method")
    fun deleteCard(@Field("id")id:String): Flowable<JSONObject>

    /**
     * type defaults to 1 when a Kotlin caller omits it. The nullable fields, such as inaddr or
     * currency_id, vanish from the form when null.
     */
    @FormUrlEncoded
    @POST("/new-transaction/outmoney")
    fun newoutmoney(@Field("orderusdt")orderusdt:String?,@Field("captcha")captcha:String?,@Field("inaddr")inaddr:String?,
                    @Field("currency_id")currency_id:String?,@Field("mobile")mobile:String?,@Field("type")type:Int = 1):Flowable<JSONObject>

    /**
     * A form POST with one field, type, which defaults to 1. addr() therefore posts type=1.
     */
    @FormUrlEncoded
    @POST("/new-transaction/addr")
    fun addr(@Field("type")type:Int = 1):Flowable<JSONObject>

    /**
     * 微人圈部分开始
     */

    /**
     * 获取快讯首页
     */
    @FormUrlEncoded
    @POST("/site/news")
    fun getNewsHomeList(@Field("type")type: Int = 6,@Field("show_in_first_page")show_in_first_page:Int = 1):Flowable<BaseReponse<CQAHomeModel>>

    /**
     * 获取快讯列表
     */
    @FormUrlEncoded
    @POST("/site/news")
    fun getNewsList(@Field("type")type:Int = 6):Flowable<BaseReponse<CQAHomeModel>>

    /**
     * 获取优惠券列表
     */
    @FormUrlEncoded
    @POST("user/coupons")
    fun getCouponsList(@Field("page")page:Int = 1):Flowable<BaseReponse<ListResponse<CouponModel>>>

    /**
     * 获取短快讯倒叙
     */
    @FormUrlEncoded
    @POST("site/news")
    fun getNewsStream(@Field("first_id")first_id:Int,@Field("type")type:Int = 4):Flowable<BaseReponse<ListResponse<NewsNormalModel>>>

    /**
     * 短快讯正序
     */
    @FormUrlEncoded
    @POST("site/news")
    fun getNewsStreamMore(@Field("last_id")last_id:Int = 1,@Field("type")type:Int = 4):Flowable<BaseReponse<ListResponse<NewsNormalModel>>>

    /**
     * 第三方登录
     */
    @FormUrlEncoded
    @POST("/site/third-part-login")
    fun getPartLogin(@Field("data")data:String?):Flowable<BaseReponse<User>>

    /**
     * 获取已读/未读信息
     */
    @FormUrlEncoded
    @POST("user/notify")
    fun getMessages(@Field("last_id")last_id:Int?):Flowable<BaseReponse<ListResponse<Message>>>

    /**
     * A bodiless POST that returns raw JSON.
     */
    @POST("site/callback")
    fun getCallBack():Flowable<JSONObject>


    /**
     * Takes no arguments. It posts an empty body and relies on the server to mark messages as
     * read.
     */
    @POST("/user/notify-read")
    fun readAllMsg():Flowable<JSONObject>

    /**
     * Returns the same BaseReponse<CouponNotify> envelope as the coupon and share calls.
     */
    @POST("/user/notify-unread-num")
    fun getUnreadMsgCount():Flowable<BaseReponse<CouponNotify>>
    /**
     * 添加领取分享
     */
    @FormUrlEncoded
    @POST("/user/addname")
    fun sendAddName(@Field("name")name:String):Flowable<BaseReponse<CouponNotify>>
    /**
     * 领取到优惠劵（平台）
     */
    @FormUrlEncoded
    @POST("/user/is-notify")
    fun sendCoupon(@Field("route")route:String):Flowable<BaseReponse<CouponNotify>>
    /**
     * 创建分享链接
     */
    @FormUrlEncoded
    @POST("/site/create-url")
    fun createShareUrl(@Field("typeString")typeString:String,@Field("id")id:String):Flowable<BaseReponse<CouponNotify>>
    /**
     * 绑定后续个推信息
     */
    @POST("push/api/rwp/device/token/binding")
    fun bindPushMapping(@Body req: BindingPushMappingReq?): Flowable<JSONObject>

    /**
     * 解除绑定
     */
    @DELETE("push/api/rwp/device/token/binding")
    fun unBindGeTui(@Query("userId") userId:String?,@Query("deviceToken") deviceToken:String?): Flowable<JSONObject>

    /**
     * 游客身份
     */
    @GET("user/api/visit")
    fun getVisitToken():Flowable<JSONObject>

    /**
     * Fetches a single contract order by id. A null id drops the only field, leaving an empty
     * form.
     */
    @FormUrlEncoded
    @POST("/user/order")
    fun userOrder(@Field("id")id:String?):Flowable<BaseReponse<ContractOrder>>

    /**
     * 获取银行卡信息
     */
    @GET("user/api/checkCardNo")
    fun checkCardNo(@Query("cardNo")cardNo:String?):Flowable<JSONObject>

    /**
     * 获取C2C首页状态栏
     */
    @GET("user/api/otc/rate")
    fun getRate():Flowable<Rate>

    /**
     * A GET with no parameters, parsed as ListResp<Shop>.
     */
    @GET("user/api/otc/buy/list")
    fun getBuyList():Flowable<ListResp<Shop>>

    /**
     * The mirror of getBuyList on the sell path, with the same ListResp<Shop> shape.
     */
    @GET("user/api/otc/sell/list")
    fun getSellList():Flowable<ListResp<Shop>>

    /**
     * A bodiless POST whose configuration comes back inside BaseReponse.
     */
    @POST("/site/in-out-config")
    fun inOutConfig():Flowable<BaseReponse<InOutMoneyConfig>>

    /**
     * name and id_no are nullable and skipped when null. The two image fields are non-null, so
     * both are always sent.
     */
    @FormUrlEncoded
    @POST("user/verified")
    fun userVerify(@Field("name") name: String?,@Field("id_no") id_no: String?,@Field("img_front") img_front: String,@Field("img_back") img_back: String):Flowable<JSONObject>

    //获得新短快讯指定
    @FormUrlEncoded
    @POST("/site/short-news-detail")
    fun newsDetail(@Field("id") id:Int):Flowable<BaseReponse<NewsNormalModel>>

    /**
     * see_type and type both default to 1. A Kotlin call with only device and news_id therefore
     * sends see_type=1 and type=1. A null device or news_id is omitted.
     */
    @FormUrlEncoded
    @POST("/site/see")
    fun postSee(@Field("device") device: String?,@Field("news_id") news_id:Int?,@Field("see_type") see_type:Int=1,@Field("type") type:Int=1):Flowable<BaseReponse<ListResponse<CouponModel>>>

    /**
     * 领取历史记录
     */
    @FormUrlEncoded
    @POST("/user/grants-list")
    fun getShareMore(@Field("last_id") last_id: Int = 1):Flowable<BaseReponse<GrantsModel>>

    /**
     * This overload and getShareMore(last_id) map to the same path. When called as getShareMore()
     * with no arguments, Kotlin picks this parameterless overload over the default, so no form
     * body or last_id is sent.
     */
    @POST("/user/grants-list")
    fun getShareMore():Flowable<BaseReponse<GrantsModel>>

    /**
     * The path is relative ("guess/list"), while getGuessConfig and guessCreateOrder use
     * root-anchored "/guess/...". A base URL that has a path will therefore route them
     * differently. page defaults to 1.
     */
    @FormUrlEncoded
    @POST("guess/list")
    fun getGuessHistory(@Field("page") page: Int = 1):Flowable<BaseReponse<GuessHistoryModel>>

    /**
     * A bodiless POST returning the guessing configuration in BaseReponse.
     */
    @POST("/guess/config")
    fun getGuessConfig():Flowable<BaseReponse<GuessConfigMain>>

    /**
     * All four fields are required. bs_flag is an Int sent as text, so 1 becomes "bs_flag=1",
     * while period and open_amount pass through unchanged as strings.
     */
    @FormUrlEncoded
    @POST("/guess/create-order")
    fun guessCreateOrder(@Field("currency_id") currency_id: String,
                         @Field("bs_flag") bs_flag: Int,
                         @Field("period") period: String,
                         @Field("open_amount") open_amount: String):Flowable<JSONObject>
}
