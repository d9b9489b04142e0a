/*
 * Copies the launching Intent's extras into TradeRecordActivity's fields when ARouter injection
 * runs; each field keeps its current value when its extra is absent.
 */
package rwp.tradeplan.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `TradeRecordActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as TradeRecordActivity
        // type is read as an int extra, so callers put it with withInt.
        substitute.type = substitute.intent.getIntExtra("type", substitute.type)
        substitute.planerid = substitute.intent.getStringExtra("planerid") ?: substitute.planerid
        substitute.orderid = substitute.intent.getStringExtra("orderid") ?: substitute.orderid
    }
}
