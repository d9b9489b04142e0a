/*
 * Shows the about screen, reached through the "/rwp/about" route, and returns to the previous
 * screen when the toolbar's navigation button is tapped.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity

import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/rwp/about")
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
