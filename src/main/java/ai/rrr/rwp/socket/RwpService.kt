/*
 * Declares the socket commands the client sends for trading, market data, deposits and
 * withdrawals, OTC orders, copy-trading plans, agent rebates and customer-service chat. Each
 * method is tied by its @Request annotation to a numeric command, and the JSONObject marked
 * @QueryMap carries the request fields. Replies arrive as RxJava Observables, either parsed into
 * Resp wrappers around model types or left as raw JSONObject for the caller to read. Several
 * methods build a default params object in a Kotlin default argument, which is evaluated anew on
 * each call, so no JSONObject is shared between calls.
 */
package ai.rrr.rwp.socket

import ai.rrr.rwp.socket.model.Account
import ai.rrr.rwp.socket.model.AgentDayInfoDatas
import ai.rrr.rwp.socket.model.AgentTotalInfo
import ai.rrr.rwp.socket.model.BuyAndSell
import ai.rrr.rwp.socket.model.CaskTask
import ai.rrr.rwp.socket.model.ClosedOrder
import ai.rrr.rwp.socket.model.Count
import ai.rrr.rwp.socket.model.Coupon
import ai.rrr.rwp.socket.model.CouponSummary
import ai.rrr.rwp.socket.model.Datas
import ai.rrr.rwp.socket.model.FollowInfo
import ai.rrr.rwp.socket.model.Friend
import ai.rrr.rwp.socket.model.FundFlow
import ai.rrr.rwp.socket.model.ImMessageDatas
import ai.rrr.rwp.socket.model.KLine
import ai.rrr.rwp.socket.model.Message
import ai.rrr.rwp.socket.model.MyFollowOrderInfo
import ai.rrr.rwp.socket.model.MyPlanInfo
import ai.rrr.rwp.socket.model.News
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.model.OtcBuyOrSellOrder
import ai.rrr.rwp.socket.model.PlanDetail
import ai.rrr.rwp.socket.model.ProductConfig
import ai.rrr.rwp.socket.model.Rate
import ai.rrr.rwp.socket.model.ReceiveMoneyChannel
import ai.rrr.rwp.socket.model.Resp
import ai.rrr.rwp.socket.model.SignalDatas
import ai.rrr.rwp.socket.model.StarPlanCloseOrder
import ai.rrr.rwp.socket.model.StarPlanHoldOrder
import ai.rrr.rwp.socket.model.StarPlanInfo
import ai.rrr.rwp.socket.model.TradeDetail

import bizsocket.base.QueryMap
import bizsocket.base.Request

import io.reactivex.Observable

import org.json.JSONObject

/**
 * rwp 相关接口
 */
interface RwpService {


    /**
     * Opening with cash and opening with a coupon use separate commands, 12001 and 12002, but both
     * reply with the same Resp<Order> shape.
     */
    @Request(cmd = 12001, desc = "现金建仓")
    fun buyByCash(@QueryMap params: JSONObject): Observable<Resp<Order>>

    /**
     * Shares command 12002 with buyByCoupon; this variant sends no parameters and hands back the
     * reply as a raw JSONObject instead of a parsed Order.
     */
    @Request(cmd = 12002, desc = "限价单:委托下单")
    fun orderWtOpen(): Observable<JSONObject>

    @Request(cmd = 12002, desc = "btc券购买")
    fun buyByCoupon(@QueryMap params: JSONObject): Observable<Resp<Order>>

    /**
     * The close reply is parsed as ClosedOrder, the same model that queryClosedOrder pages
     * through.
     */
    @Request(cmd = 12003, desc = "平仓")
    fun sell(@QueryMap params: JSONObject): Observable<Resp<ClosedOrder>>

    /**
     * The result stays a raw JSONObject, so the caller reads the outcome fields itself rather than
     * receiving an updated Order.
     */
    @Request(cmd = 12004, desc = "设置止赢/止损")
    fun updateOrder(@QueryMap params: JSONObject): Observable<JSONObject>

    @Request(cmd = 12100, desc = "查询资金信息")
    fun queryAssets(): Observable<Resp<Account>>

    /**
     * Called with no argument, this sends coupontype as the string "0"; passing params replaces
     * the default entirely, so callers must then add coupontype themselves.
     */
    @Request(cmd = 12101, desc = "查询券汇总信息")
    fun queryCouponAll(@QueryMap params: JSONObject = JSONObject().also { it.put("coupontype", "0") }): Observable<Resp<Datas<CouponSummary>>>

    @Request(cmd = 12102, desc = "分页查询券详细信息")
    fun queryTickets(@QueryMap params: JSONObject): Observable<Resp<Datas<Coupon>>>

    @Request(cmd = 12103, desc = "分页查询持仓单")
    fun queryHoldOrders(@QueryMap params: JSONObject = JSONObject().also {
        it.put("page", "1")
        // Short.MAX_VALUE makes count 32767, sent as the string "32767", so the default call asks
        // for page 1 sized to hold up to 32767 orders instead of paging through smaller pages.
        it.put("count", Short.MAX_VALUE.toString())
    }): Observable<Resp<Datas<Order>>>

    @Request(cmd = 12105, desc = "查询平仓单")
    fun queryClosedOrder(@QueryMap params: JSONObject): Observable<Resp<Datas<ClosedOrder>>>

    /**
     * OTC buy and sell histories use neighbouring commands 12113 and 12115 and parse into the same
     * OtcBuyOrSellOrder model.
     */
    @Request(cmd = 12113, desc = "OTC购买USDT订单 分页查询所有")
    fun queryOtcInOrderAll(@QueryMap params: JSONObject): Observable<Resp<Datas<OtcBuyOrSellOrder>>>

    @Request(cmd = 12115, desc = "OTC出售USDT订单 分页查询所有")
    fun queryOtcOutOrderAll(@QueryMap params: JSONObject): Observable<Resp<Datas<OtcBuyOrSellOrder>>>


    /**
     * The params default reads symbol, which Kotlin evaluates first, so getSnapshot("eth") sends
     * symbol "eth"; once params is passed explicitly, the symbol argument no longer shapes the
     * request.
     */
    @Request(cmd = 13001, desc = "查询指定品种行情当天快照")
    fun getSnapshot(symbol: String = "btc", @QueryMap params: JSONObject = JSONObject().also { it.put("symbol", symbol) }): Observable<JSONObject>

    /**
     * Intraday, minute and day-or-longer lines all parse into Datas<KLine>; they differ only by
     * command, 13002, 13003 and 13004.
     */
    @Request(cmd = 13002, desc = "查询指定品种行情当天分时")
    fun getMinLine(@QueryMap params: JSONObject): Observable<Resp<Datas<KLine>>>

    @Request(cmd = 13003, desc = "查询指定品种行情分钟K线")
    fun getMink(@QueryMap params: JSONObject): Observable<Resp<Datas<KLine>>>

    @Request(cmd = 13004, desc = "查询指定品种行情K线(1日/7周/30月/365年)")
    fun getDayk(@QueryMap params: JSONObject): Observable<Resp<Datas<KLine>>>

    /**
     * Defaults to symbol "btc" like getSnapshot, but offers no separate symbol argument, so any
     * other symbol has to be put into params.
     */
    fun getOtherSnapshot(@QueryMap params: JSONObject = JSONObject().also { it.put("symbol", "btc") }): Observable<JSONObject>

    @Request(cmd = 13101, desc = "查询产品信息")
    fun queryProductInfo(): Observable<Resp<Datas<ProductConfig>>>

    /**最新汇率*/
    @Request(cmd = 13104, desc = "获取最新USDT汇率")
    fun getRate(): Observable<Resp<Rate>>
    /**
     * 首页公告
     */
    @Request(cmd = 13105, desc = "获取首页最新公告信息")
    fun getNews(): Observable<Resp<News>>


    /**入金相关*/
    @Request(cmd = 16001, desc = "获取入金地址")
    fun getRechargeAddress(): Observable<JSONObject>


    /**出金相关*/
    @Request(cmd = 16002, desc = "出金")
    fun withdraw(@QueryMap params: JSONObject): Observable<JSONObject>

    /**OTC出售USDT订单创建*/
    @Request(cmd = 16111, desc = "OTC出售USDT订单创建")
    fun withdrawWithOtc(@QueryMap params: JSONObject): Observable<Resp<OtcBuyOrSellOrder>>

    /**OTC购买USDT订单创建*/
    @Request(cmd = 16101, desc = "OTC购买USDT订单创建")
    fun rechargeWithOtc(@QueryMap params: JSONObject): Observable<Resp<OtcBuyOrSellOrder>>

    /**OTC购买USDT订单取消*/
    @Request(cmd = 16102, desc = "OTC购买USDT订单取消")
    fun closeRechargeWithOtcOrder(@QueryMap params: JSONObject): Observable<JSONObject>

    /**OTC购买USDT订单设置已付款*/
    @Request(cmd = 16103, desc = "OTC购买USDT订单设置已付款")
    fun setPayRechargeWithOtcOrder(@QueryMap params: JSONObject): Observable<JSONObject>

    /**OTC卖出USDT收款账号查询*/
    @Request(cmd = 16124, desc = "查询OTC用户出售USDT的收款账号")
    fun queryOtcAccounts(): Observable<Resp<Datas<ReceiveMoneyChannel>>>

    /**OTC卖出USDT收款账号添加*/
    @Request(cmd = 16121, desc = "OTC用户出售USDT的收款账号添加")
    fun addOtcAccount(@QueryMap params: JSONObject): Observable<JSONObject>

    /**OTC卖出USDT收款账号删除*/
    @Request(cmd = 16123, desc = "OTC用户出售USDT的收款账号删除")
    fun deleteOtcAccount(@QueryMap params: JSONObject): Observable<JSONObject>

    /**OTC卖出USDT收款账号修改*/
    @Request(cmd = 16122, desc = "OTC用户出售USDT的收款账号修改")
    fun updateOtcAccount(@QueryMap params: JSONObject): Observable<JSONObject>

    /**
     * The KYC check for the OTC sale path uses 16125, while the blockchain withdrawal path has its
     * own check, 16005 below; both return raw JSONObject.
     */
    @Request(cmd = 16125, desc = "OCT出售USDT是否需要KYC")
    fun queryOtcOutKyc(@QueryMap params: JSONObject): Observable<JSONObject>

    //提幣相关
    @Request(cmd = 16005, desc = "USDT提币是否需要KYC")
    fun queryOutKyc(@QueryMap params: JSONObject): Observable<JSONObject>

    /**区块链入金流水*/
    @Request(cmd = 12109, desc = "区块链入金流水分页查询")
    fun queryInOrderAll(@QueryMap params: JSONObject): Observable<Resp<Datas<FundFlow>>>

    /**区块链出金流水*/
    @Request(cmd = 12111, desc = "区块链出金流水分页查询")
    fun queryOutOrderAll(@QueryMap params: JSONObject): Observable<Resp<Datas<FundFlow>>>

    /**
     * Address validation is its own command, so a caller can check an address before sending
     * withdraw (16002).
     */
    @Request(cmd = 19001, desc = "提币地址是否有效")
    fun queryAddrValid(@QueryMap params: JSONObject): Observable<JSONObject>

    /**
     * Signal data parses into SignalDatas rather than the generic Datas wrapper the list queries
     * use.
     */
    @Request(cmd = 25001, desc = "太极线信号请求数据")
    fun getIndexSignal(@QueryMap params: JSONObject): Observable<Resp<SignalDatas>>

    @Request(cmd = 17001, desc = "多空笔数请求")
    fun getBuyAndSell(): Observable<Resp<BuyAndSell>>

    @Request(cmd = 17004, desc = "查询充值活动是否开启")
    fun getRechargeActivityStatus(): Observable<JSONObject>

    /**
     * This query is paged like the other Datas queries, with the paging fields supplied by the
     * caller in params.
     */
    @Request(cmd = 17005, desc = "行情图-成交明细 分页查询所有")
    fun getTradeDetail(@QueryMap params: JSONObject): Observable<Resp<Datas<TradeDetail>>>

    /**
     * The plan and follow commands 28001 to 28005 are declared out of numeric order; start, stop,
     * recover and cancel take no parameters, and only startFollowOrder sends params.
     */
    @Request(cmd = 28003, desc = "  恢复计划")
    fun recoverMyPlan(): Observable<JSONObject>

    @Request(cmd = 28005, desc = "  取消跟单")
    fun cancelFollowOrder(): Observable<JSONObject>

    @Request(cmd = 28004, desc = "  设置跟单")
    fun startFollowOrder(@QueryMap params: JSONObject): Observable<JSONObject>

    @Request(cmd = 28001, desc = "  开启计划")
    fun startMyPlan(): Observable<JSONObject>

    @Request(cmd = 28002, desc = "  暂停计划")
    fun stopMyPlan(): Observable<JSONObject>

    /**
     * The caller's own follow status and plan detail come back as single objects, not pages.
     */
    @Request(cmd = 28101, desc = " 查看我的跟单情况")
    fun queryMyFollowOrder(): Observable<Resp<MyFollowOrderInfo>>

    @Request(cmd = 28107, desc = "查询我的计划详情")
    fun queryMyplanInfo(): Observable<Resp<MyPlanInfo>>

    /**
     * This returns pages of published plans, while queryStarPlanInfo, queryPlanDetail,
     * queryPlanHoldOrder and queryPlanTradeOrder each take params to look into a single plan.
     */
    @Request(cmd = 28102, desc = " 分页查询明细发布的计划列表")
    fun queryFollowInfo(@QueryMap params: JSONObject): Observable<Resp<Datas<FollowInfo>>>

    @Request(cmd = 28103, desc = " 查询明星的计划详情")
    fun queryStarPlanInfo(@QueryMap params: JSONObject): Observable<Resp<StarPlanInfo>>

    @Request(cmd = 28104, desc = "查询提成明细")
    fun queryPlanDetail(@QueryMap params: JSONObject): Observable<Resp<Datas<PlanDetail>>>

    @Request(cmd = 28105, desc = "分页查询明星持仓单")
    fun queryPlanHoldOrder(@QueryMap params: JSONObject): Observable<Resp<Datas<StarPlanHoldOrder>>>

    @Request(cmd = 28106, desc = "分页查询明星成交单")
    fun queryPlanTradeOrder(@QueryMap params: JSONObject): Observable<Resp<Datas<StarPlanCloseOrder>>>

    /**一起赚-经纪人*/
    @Request(cmd = 27001, desc = "一起赚:查询经纪人汇总信息")
    fun getAgentTotalInfo(): Observable<Resp<AgentTotalInfo>>

    /**
     * The default sends order as the string "1"; supplying params drops it.
     */
    @Request(cmd = 27002, desc = "一起赚:查询经纪人最近每日返利信息")
    fun getAgentDayInfo(@QueryMap params: JSONObject = JSONObject().also { it.put("order", "1") }): Observable<Resp<AgentDayInfoDatas>>

    /**
     * Rank, per-day detail and period detail all parse into the Friend model, under commands 27003
     * to 27005.
     */
    @Request(cmd = 27003, desc = "一起赚:查询经纪人某天返利排名")
    fun getAgentDayRank(@QueryMap params: JSONObject): Observable<Resp<Datas<Friend>>>

    @Request(cmd = 27004, desc = "一起赚:分页查询经纪人某天的返利明细")
    fun getAgentDayDetail(@QueryMap params: JSONObject): Observable<Resp<Datas<Friend>>>

    @Request(cmd = 27005, desc = "一起赚:分页查询经纪人某个时间段的注册,充值,手续费等数据")
    fun getAgentDayDetailInfo(@QueryMap params: JSONObject): Observable<Resp<Datas<Friend>>>

    /**
     * The agent rebate balance is a separate command from queryTxBalance (12117); both return raw
     * JSONObject.
     */
    @Request(cmd = 27006, desc = "一起赚:查询经纪人返利金额可提余额")
    fun getAgentTxBalance(): Observable<JSONObject>

    @Request(cmd = 27007, desc = "一起赚:查询经纪人最新注册的好友")
    fun queryNewFriends(): Observable<Resp<Datas<Friend>>>

    @Request(cmd = 27008, desc = "一起赚:查询经纪人现金任务信息")
    fun queryTaskInfo(): Observable<Resp<Datas<CaskTask>>>

    @Request(cmd = 27009, desc = "一起赚:经纪人领取现金任务奖励")
    fun getTaskMoney(@QueryMap params: JSONObject): Observable<JSONObject>

    @Request(cmd = 27010, desc = "一起赚:查询经纪人提现流水")
    fun queryAgentOtcOutOrderAll(@QueryMap params: JSONObject): Observable<Resp<Datas<OtcBuyOrSellOrder>>>

    /**
     * The unclaimed-reward count comes back as raw JSONObject, unlike getUnreadCount, which parses
     * into Count.
     */
    @Request(cmd = 27011, desc = "一起赚:查询经纪人未领取现金任务的奖励数量")
    fun queryTaskCount(): Observable<JSONObject>

    /**
     * Agent OTC withdrawal sits among the 16xxx OTC order creations and returns the same order
     * model as withdrawWithOtc.
     */
    @Request(cmd = 16131, desc = "一起赚:经纪人返利余额OTC提现")
    fun otcOutAgent(@QueryMap params: JSONObject): Observable<Resp<OtcBuyOrSellOrder>>

    @Request(cmd = 12117, desc = "查询可提现金额")
    fun queryTxBalance(): Observable<JSONObject>

    /**IM相关*/
    @Request(cmd = 26001, desc = "IM:客户发送信息给客服")
    fun sendMsg(@QueryMap params: JSONObject): Observable<Resp<Message>>

    /**
     * openIm returns the same ImMessageDatas model as this history query.
     */
    @Request(cmd = 26002, desc = "IM:客户查询和客服的聊天纪录")
    fun queryMsg(): Observable<Resp<ImMessageDatas>>

    @Request(cmd = 26051, desc = "IM:客户打开IM")
    fun openIm(@QueryMap params: JSONObject): Observable<Resp<ImMessageDatas>>

    /**
     * closeIm takes no params, whereas openIm requires them.
     */
    @Request(cmd = 26052, desc = "IM:客户关闭IM")
    fun closeIm(): Observable<JSONObject>

    /**
     * The state update uses 26003, next to send and history, while open, close and unread count
     * sit at 26051 to 26054.
     */
    @Request(cmd = 26003, desc = "IM:客户设置和客服聊天记录的状态")
    fun setMsgState(@QueryMap params: JSONObject): Observable<JSONObject>

    @Request(cmd = 26054, desc = "IM:客户查询离线消息数量")
    fun getUnreadCount(): Observable<Resp<Count>>
}
