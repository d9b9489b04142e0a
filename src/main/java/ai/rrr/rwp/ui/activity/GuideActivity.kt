/*
 * Shows a three-page onboarding pager and then hands off to the main screen. initView fills the
 * views list with three inflated pages whose text has some characters colored white, and the
 * inline adapter serves those same view instances to the ViewPager. The activity listens for page
 * changes to highlight the matching dot in ll_bottom, and removes itself as listener in onDestroy.
 * Only the third page's image is clickable; it navigates away and finishes this activity once the
 * route arrives.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.view.hide
import ai.rrr.rwp.design.ColorService

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/rwp/guide")
class GuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    /**
     * Holds the page views in order; the adapter indexes it directly by position, so list order is
     * page order.
     */
    private val views: ArrayList<View> = ArrayList()

    /**
     * Pages are never recreated: instantiateItem attaches the stored view and returns that view as
     * the key, destroyItem detaches it, and isViewFromObject can therefore match by equality with
     * the same object.
     */
    private val adapter = object : PagerAdapter() {

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun destroyItem(view: ViewGroup, position: Int, obj: Any) {
            view.removeView(views[position])
        }

        override fun instantiateItem(view: ViewGroup, position: Int): Any {
            view.addView(views[position])
            return views[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        initView()
    }

    private fun initView() {
        // Clearing first keeps a repeated call from appending a second set of pages.
        views.clear()

        val ssb1 = SpannableStringBuilder("做多做空\n涨跌都赚钱")
        // Span indices count characters including the newline: the first line takes indices 0 to 3
        // and the newline sits at 4, so 5 to 8 colors the first three characters of the second
        // line.
        ssb1.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 5, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val view1 = View.inflate(this, R.layout.view_guide, null)
        view1.findViewById<TextView>(R.id.tv).setText(ssb1)
        view1.findViewById<View>(R.id.sb_trade).hide()
        views.add(view1)

        val ssb2 = SpannableStringBuilder("100倍杠杆\n赚1%本金翻倍")
        ssb2.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 4, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // This span is measured from the end, so ssb2.length - 4 to ssb2.length always colors the
        // last four characters, here indices 10 to 14 of a 14-character string.
        ssb2.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), ssb2.length - 4, ssb2.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val view2 = View.inflate(this, R.layout.view_guide, null)
        view2.findViewById<TextView>(R.id.tv).setText(ssb2)
        view2.findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.guide_icon2)
        view2.findViewById<View>(R.id.sb_trade).hide()
        views.add(view2)

        val ssb3 = SpannableStringBuilder("新人送0.1BTC\n首单0成本")
        ssb3.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // Here 0 to 3 covers the first three characters, and 9 to 11 covers the newline at index 9
        // and the first character of the second line.
        ssb3.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 9, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val view3 = View.inflate(this, R.layout.view_guide, null)
        view3.findViewById<TextView>(R.id.tv).setText(ssb3)
        view3.findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.guide_icon3)
        view3.findViewById<View>(R.id.sb_trade).hide()
        view3.findViewById<View>(R.id.iv).setOnClickListener {
            // The left operand compares two different string literals and is always false, so
            // colorSetting is always the main route and isProfitLossColorInit is never called.
            val colorSetting = if ("" == "normal" && !ColorService.isProfitLossColorInit()) {
                "/profile/profit_loss_setting"
            } else {
                "/rwp/main"
            }
            // Finishing in onArrival rather than right after the call keeps the guide on screen
            // until routing has actually reached its target.
            ARouter.getInstance().build(colorSetting).navigation(this, object : NavCallback() {
                override fun onArrival(postcard: Postcard) {
                    finish()
                }
            })
        }
        views.add(view3)

        val pager = findViewById<ViewPager>(R.id.view_pager)
        pager.adapter = adapter
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(this)

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        val size = findViewById<LinearLayout>(R.id.ll_bottom).childCount
        // The range is inclusive, so i reaches childCount; getChildAt returns null there and the
        // safe call skips it. A position with no matching child leaves every dot gray.
        for (i in 0..size) {
            if (i == position) {
                findViewById<LinearLayout>(R.id.ll_bottom).getChildAt(i)?.setBackgroundResource(R.drawable.shape_circular_white)
            } else {
                findViewById<LinearLayout>(R.id.ll_bottom).getChildAt(i)?.setBackgroundResource(R.drawable.shape_circular_gray)
            }
        }
    }

    override fun onDestroy() {
        // Detaches this activity from the pager so the pager no longer holds it as a page-change
        // listener.
        findViewById<ViewPager>(R.id.view_pager).removeOnPageChangeListener(this)
        super.onDestroy()
    }
}
