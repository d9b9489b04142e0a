/*
 * Copies the launching Intent's extras into StarPlanDetailActivity's fields when ARouter injection
 * runs; boolean and double extras fall back to the field's current value when absent, while string
 * extras are read with getStringExtra.
 */
package rwp.tradeplan.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `StarPlanDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as StarPlanDetailActivity
        substitute.planerid = substitute.intent.getStringExtra("planerid")
        substitute.nickname = substitute.intent.getStringExtra("nickname")
        substitute.isfollow = substitute.intent.getBooleanExtra("isfollow", substitute.isfollow)
        substitute.ismyplan = substitute.intent.getBooleanExtra("ismyplan", substitute.ismyplan)
        substitute.hasFollowed = substitute.intent.getBooleanExtra("hasFollowed", substitute.hasFollowed)
        // limit is read as a double extra, so it must be put into the Intent as a double.
        substitute.limit = substitute.intent.getDoubleExtra("limit", substitute.limit)
    }
}
