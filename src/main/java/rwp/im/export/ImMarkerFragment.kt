/*
 * Fragment that inflates im_fragment_marker and opens Service.showService from its contact button.
 * It registers with ImService as a message-count listener after lazy loading and unregisters when
 * its view is destroyed.
 */
package rwp.im.export

import ai.rrr.rwp.base.BaseFragment
import android.os.Bundle
import android.widget.ImageView
import rwp.user.export.Service

class ImMarkerFragment : BaseFragment(), OnImMsgCountListener {

    override fun getLayoutId(): Int {
        return R.layout.im_fragment_marker
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<ImageView>(R.id.im_btn_contact_us).setOnClickListener {
            Service.showService(activity!!)
        }
    }

    override fun lazyload() {
        super.lazyload()
        // Registration waits for lazyload. The safe call skips it when getOrNull returns null.
        ImService.getOrNull()?.registerOnImMsgCountListener(this)
    }

    override fun onImMsgCountChanged(count: Int) {

    }

    override fun onDestroyView() {
        // Mirrors the registration in lazyload, so each register has a matching unregister through
        // the same lookup.
        ImService.getOrNull()?.unregisterOnImMsgCountListener(this)
        super.onDestroyView()
    }

    companion object {
        /**
         * Packs page and an optional eventName, which may be null, into the fragment arguments
         * under EXTRA_PAGE and EXTRA_EVENTNAME.
         */
        fun newInstance(page: Int, eventName: String? = null): ImMarkerFragment {
            val fragment = ImMarkerFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_PAGE, page)
            bundle.putString(EXTRA_EVENTNAME, eventName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
