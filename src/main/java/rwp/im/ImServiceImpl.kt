/*
 * Implements ImService and is found by ARouter under ROUTE_SERVICE_IM. open and closeIm send the IM
 * session commands over the trade socket. The count of unread offline messages is fetched when a
 * listener registers and again on every IM message push, and handed to every registered listener.
 */
package rwp.im

import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.model.ImMessageDatas
import ai.rrr.rwp.socket.model.Resp
import ai.rrr.rwp.socket.subscribeBy
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import io.reactivex.Observable
import org.json.JSONObject
import rwp.im.export.ImService
import rwp.im.export.OnImMsgCountListener
import rwp.im.export.ROUTE_SERVICE_IM

@Route(path = ROUTE_SERVICE_IM)
class ImServiceImpl : ImService {

    private val onImMsgCountListeners = ArrayList<OnImMsgCountListener>()

    override fun init(context: Context?) {
        TradeClient.registerNotify(this, RwpCmd.PUSH_IM_MESSAGE, object : RwpResponseHandler<JSONObject>() {
            override fun onSuccess(command: Int, response: JSONObject) {
                refreshUnreadCount()
            }
        })
    }

    /**
     * page is one of the IM_PAGE_* codes: the screen the user opened IM from.
     */
    override fun open(page: Int): Observable<Resp<ImMessageDatas>> {
        return TradeClient.api.openIm(JSONObject().put("page", page))
    }

    override fun closeIm(): Observable<JSONObject> {
        return TradeClient.api.closeIm()
    }

    override fun registerOnImMsgCountListener(listener: OnImMsgCountListener) {
        onImMsgCountListeners.add(listener)
        refreshUnreadCount()
    }

    override fun unregisterOnImMsgCountListener(listener: OnImMsgCountListener) {
        onImMsgCountListeners.remove(listener)
    }

    /**
     * A failed query (for example when nobody is logged in) is dropped and the listeners keep
     * their last count.
     */
    private fun refreshUnreadCount() {
        TradeClient.api.getUnreadCount().filterApiError().subscribeBy {
            val count = it.info?.count ?: 0
            // A copy is walked, so a listener may unregister itself from its callback.
            onImMsgCountListeners.toTypedArray().forEach { listener -> listener.onImMsgCountChanged(count) }
        }
    }
}
