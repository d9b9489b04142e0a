/*
 * Reuses WithdrawFragment's withdrawal flow but sends its balance query and its withdrawal
 * submission to the agent endpoints of TradeClient.api.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.model.OtcBuyOrSellOrder
import ai.rrr.rwp.socket.model.Resp
import com.alibaba.android.arouter.facade.annotation.Route
import io.reactivex.Observable
import org.json.JSONObject

@Route(path = "/fund/fragment_broker_withdraw")
open class BrokerWithdrawFragment : WithdrawFragment() {

    override fun getQueryTxBalanceObservable(): Observable<JSONObject> {
        return TradeClient.api.getAgentTxBalance()
    }

    override fun getWithdrawObservable(params: JSONObject): Observable<Resp<OtcBuyOrSellOrder>> {
        return TradeClient.api.otcOutAgent(params)
    }

    /**
     * Left empty, so this variant adds no notice view.
     */
    override fun addNoticeView() {
    }
}
