/*
 * Declares the quote, order and index-signal endpoints served from the "socket_http_host" base
 * URL. Every method returns an RxJava Flowable. Most take one query parameter "p". Plain response
 * types are parsed by Gson, and the JSONObject reply goes to the raw converter.
 */
package ai.rrr.rwp.http

import ai.rrr.rwp.http.bean.BaseReponse
import ai.rrr.rwp.http.bean.NewOrder
import ai.rrr.rwp.socket.model.ClosedOrder
import ai.rrr.rwp.socket.model.Datas
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.model.Resp
import ai.rrr.rwp.socket.model.SignalDatas
import io.reactivex.Flowable
import org.json.JSONObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TradeService {
    /**
     * A path with a leading slash resolves against the host root and drops any path in the base
     * URL. Paths without a slash are relative to it.
     */
    @GET("/api/hq/sub.do")
    fun sub(@Query("p") config: String?): Flowable<JSONObject>

    @GET("api/hq/getmink.do")
    fun getMink(@Query("p") config: String?): Flowable<Resp<Datas<KLine>>>

    @GET("api/hq/getminline.do")
    fun getMinLine(@Query("p") config: String?): Flowable<Resp<Datas<KLine>>>

    @GET("api/hq/getdayk.do")
    fun getDayk(@Query("p") config: String?): Flowable<Resp<Datas<KLine>>>

    /**
     * The latest quote of every product, in one reply and with no parameters.
     */
    @GET("api/hq/getallsnapshot.do")
    fun getallsnapshot(): Flowable<Resp<Datas<Quote>>>

    /**
     * Sent as a form-encoded POST to a root-relative path; a null couponType leaves the field out.
     */
    @FormUrlEncoded
    @POST("/user/order-list")
    fun OrderList(@Field("coupon_type") couponType: String?): Flowable<BaseReponse<NewOrder>>

    @GET("api/trade/querycloseorderall.do")
    fun queryClosedOrder(@Query("p") config: String?): Flowable<Resp<Datas<ClosedOrder>>>

    @GET("api/indexcalc/getindexsignal.do")
    fun getIndexSignal(@Query("p") config: String?): Flowable<Resp<SignalDatas>>
}
