/*
 * A fallback screen registered at /rwp/not_found that shows a fixed layout and goes back when the
 * toolbar's navigation icon is tapped.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.activity_not_found.*

@Route(path = "/rwp/not_found")
class NotFoundActivity :BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_not_found)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

    }
}
