/*
 * Lets the user choose whether profit shows red and loss green, or the other way round. initView
 * preselects the radio button from ColorService.isProfitRedGreenLoss. Submitting writes the choice
 * back, posts ProfitLossSettingEvent so its subscribers can react, and then opens /rwp/main.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.ColorService

import android.os.Bundle

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.android.synthetic.main.activity_profit_loss_setting.*

import org.greenrobot.eventbus.EventBus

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
            // Any selection other than rb_red_profit, including no selection, stores false.
            if (rg.checkedRadioButtonId == R.id.rb_red_profit) {
                ColorService.setProfitRedGreenLoss(true)
            } else ColorService.setProfitRedGreenLoss(false)

            EventBus.getDefault().post(ProfitLossSettingEvent())
            // finish is called only from onArrival, so this screen stays open if navigation to
            // /rwp/main never arrives.
            ARouter.getInstance().build("/rwp/main").navigation(this, object : NavCallback() {
                override fun onArrival(postcard: Postcard) {
                    finish()

                }
            })


        }
    }
}
