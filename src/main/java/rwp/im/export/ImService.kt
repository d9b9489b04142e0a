/*
 * Contract for the IM provider that ARouter resolves. It opens and closes IM as Observables and
 * manages message-count listeners. The empty companion is the receiver that get and getOrNull
 * extend.
 */
package rwp.im.export

import ai.rrr.rwp.socket.model.ImMessageDatas
import ai.rrr.rwp.socket.model.Resp
import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable
import org.json.JSONObject

interface ImService : IProvider {

    fun open(page: Int = IM_PAGE_OTHER): Observable<Resp<ImMessageDatas>>

    fun closeIm(): Observable<JSONObject>

    fun registerOnImMsgCountListener(listener: OnImMsgCountListener)

    fun unregisterOnImMsgCountListener(listener: OnImMsgCountListener)

    companion object {

    }
}
