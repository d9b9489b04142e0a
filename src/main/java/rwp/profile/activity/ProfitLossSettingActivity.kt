/*
 * Lets the user choose whether profit is shown in red or green, and saves the choice. initView
 * preselects the radio button from the current ColorService flag. Submit writes the flag and posts
 * a ProfitLossSettingEvent on the default EventBus so subscribers can react. It then routes to
 * /rwp/main and finishes this screen once navigation arrives.
 */
package rwp.profile.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.ColorService
import android.os.Bundle
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_profit_loss_setting.*
import org.greenrobot.eventbus.EventBus
import rwp.profile.R
import rwp.profile.export.ProfitLossSettingEvent

@Route(path = "/profile/profit_loss_setting")
class ProfitLossSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profit_loss_setting)

        initView()
    }

    private fun initView() {
        if (ColorService.isProfitRedGreenLoss()) {
            rg.check(R.id.rb_red_profit)
        } else {
            rg.check(R.id.rb_green_profit)
        }

        btn_submit.setOnClickListener {
            // Any checked id other than the red-profit button, including no selection, saves
            // false.
            if (rg.checkedRadioButtonId == R.id.rb_red_profit) {
                ColorService.setProfitRedGreenLoss(true)
            } else {
                ColorService.setProfitRedGreenLoss(false)
            }

            EventBus.getDefault().post(ProfitLossSettingEvent())

            ARouter.getInstance()
                    .build("/rwp/main")
                    .navigation(this@ProfitLossSettingActivity, object : NavCallback() {
                        override fun onArrival(postcard: Postcard) {
                            finish()
                        }
                    })
        }
    }
}
