/*
 * Registers the fund service at "/fund/service" and connects fund data to the trading socket. init
 * clears DataManager on logout, installs the response interceptor and subscribes to the OTC
 * recharge push, which opens a success page only while a user is logged in. cachedAccount reads
 * DataManager, cachedOrders reads MoneyCenter, and neither makes a request. Position listeners are
 * passed straight to AssetsManager.
 */
package rwp.fund.internal

import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.Account
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.RwpResponseHandler
import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import org.json.JSONObject
import rwp.fund.export.FundService
import rwp.fund.export.MoneyCenter
import rwp.fund.export.OnPositionsListener
import rwp.user.export.UserService
import rwp.user.export.currentUser
import rwp.user.export.get
import java.util.ArrayList

@Route(path = "/fund/service")
class FundServiceImpl : FundService {

    override fun init(context: Context?) {
        // Cached fund data is dropped on logout, so the next user does not see the previous
        // account.
        UserService.get().registerLogoutCallbacks {
            DataManager.clear()
        }
        // Adds the interceptor that fills DataManager from balance and hold-order replies, which
        // is what cachedAccount reads.
        TradeClient.getInterceptorChain().addInterceptor(FundSocketInterceptor())
        // Registered with this service as owner, so the handler runs for each recharge push.
        TradeClient.registerNotify(this, RwpCmd.PUSH_OTC_RECHARGE_SUCCESS, object : RwpResponseHandler<JSONObject>() {
            override fun onSuccess(command: Int, response: JSONObject) {
                if (User.currentUser != null) {
                    // optInt gives 0 when "orderusdt" is missing and truncates decimals, e.g. 50
                    // gives "/fund/otc_recharge_success?inusdt=50".
                    val uri = Uri.parse("/fund/otc_recharge_success?inusdt=${response.optInt("orderusdt")}")
                    // The target is not opened directly; it goes to "/rwp/filter" as the
                    // "scheme_uri" parcelable.
                    ARouter.getInstance().build("/rwp/filter").withParcelable("scheme_uri", uri).navigation()
                }
            }
        })
    }

    /**
     * Returns whatever was last stored, which includes null when the balance reply carried no
     * usable "info".
     */
    override val cachedAccount: Account? get() = DataManager.account

    /**
     * Comes from MoneyCenter, not from the DataManager.orders list that the interceptor fills.
     */
    override val cachedOrders: ArrayList<Order>? get() = MoneyCenter.getOrderList()

    override fun registerOnPositionsListener(listener: OnPositionsListener) {
        AssetsManager.registerOnPositionsListener(listener)
    }

    override fun unregisterOnPositionsListener(listener: OnPositionsListener) {
        AssetsManager.unregisterOnPositionsListener(listener)
    }
}
