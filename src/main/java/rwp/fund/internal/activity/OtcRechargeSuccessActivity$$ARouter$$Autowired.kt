/*
 * Copies the launching Intent's extras into OtcRechargeSuccessActivity's fields when ARouter
 * injection runs; inusdt keeps its current value when its extra is absent.
 */
package rwp.fund.internal.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `OtcRechargeSuccessActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as OtcRechargeSuccessActivity
        // The route declares inusdt as an int, so ARouter puts it as an int extra.
        substitute.inusdt = substitute.intent.getIntExtra("inusdt", substitute.inusdt)
    }
}
