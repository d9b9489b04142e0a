/*
 * Hosts IMFragment as its single fragment, passing the intent's "page" and "eventName" extras as
 * arguments, and reloads the chat when a new intent arrives.
 */
package rwp.im

import ai.rrr.rwp.base.SingleFragmentActivity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/im/im")
class ImActivity : SingleFragmentActivity<IMFragment>() {

    override fun createFragment(savedInstanceState: Bundle?): IMFragment {
        return IMFragment().apply {
            arguments = Bundle().apply {
                // A missing "page" extra becomes 0.
                putInt("page", intent.getIntExtra("page", 0))
                putString("eventName", intent.getStringExtra("eventName"))
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Reloads with the fragment's existing arguments; the new intent's extras are not copied
        // in.
        fragment.reloadData()
    }
}
