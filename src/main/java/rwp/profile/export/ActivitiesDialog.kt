/*
 * Shows a dialog that cannot be cancelled, with a ViewPager of activity pages. Tapping a page
 * navigates to "/rwp/filter" with that activity's jumpUrl parsed as "scheme_uri". initView creates
 * the adapter and sizes the pager, then lazyLoad reads the "activities" argument into it, so
 * initView must run first.
 */
package rwp.profile.export

import ai.rrr.rwp.base.BaseDialogFragment
import ai.rrr.rwp.http.bean.Activity
import android.widget.ImageButton
import android.net.Uri
import android.support.v4.view.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

class ActivitiesDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.dialog_activities


    private lateinit var adapter: ActivityAdapter
    override fun initView() {
        super.initView()
        requireView().findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            dismiss()
        }
        isCancelable = false
        adapter = ActivityAdapter(requireContext())
        adapter.itemClickBlock = {
            ARouter.getInstance().build("/rwp/filter").withParcelable("scheme_uri", Uri.parse(it.jumpUrl)).navigation()
        }
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        var width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100f)
        // Keeps a 250:315 width-to-height ratio with integer division, for example width 880 px
        // gives 880*315/250 = 1108.
        var height = width * 315 / 250
        val params = requireView().findViewById<ViewPager>(R.id.view_pager).layoutParams
        // Adds 30dp to the image height, which ActivityAdapter computes the same way for each
        // page.
        params.height = SizeUtils.dp2px(30f) + (height)
        requireView().findViewById<ViewPager>(R.id.view_pager).setLayoutParams(params)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // A missing or wrongly typed argument gives null, which leaves the pager empty on first
        // load.
        val activities: ArrayList<Activity>? = arguments?. getSerializable("activities") as? ArrayList<Activity>

        adapter.setData(activities)
    }
}
