/*
 * Shows a withdrawal result page whose layout depends on the "type" extra. Tapping its submit
 * button closes the page with RESULT_OK.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import rwp.fund.R

@Route(path = "/fund/withdraw_result")
class WithdrawResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type=intent.getIntExtra("type",0)
        if(type==0){
            setContentView(R.layout.activity_withdraw_result)
        }else{
            setContentView(R.layout.activity_withdraw_money_result)
        }
        // Both layouts must contain a Button with id btn_submit. The caller's onActivityResult
        // then receives RESULT_OK.
        this.findViewById<Button>(R.id.btn_submit).apply {
            setOnClickListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
