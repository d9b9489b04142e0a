/*
 * Inflates a banner layout and shows a list of banners as paging images with a marker row, and
 * opens a banner's url through the router when it is tapped. Callers hand in data through setData,
 * which stores the list and a freshness flag and then rebuilds the pager configuration.
 * hasLatestData reports that flag until cleanData clears it. The stored list is read both while
 * configuring and later when a tap arrives, so a tap resolves against whatever list was set last.
 */
package rwp.newsstream.widget

import ai.rrr.rwp.banner.widget.AutoImageViewPager
import ai.rrr.rwp.banner.widget.PagerMarkerView
import ai.rrr.rwp.http.bean.Banners
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.view_banner.view.*
import rwp.newsstream.R

class BannerView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {
    /**
     * Last list passed to setData; it is read again at tap time, so a later setData changes which
     * banner a tap opens.
     */
    private var mBanners: List<Banners>? = null

    /**
     * Freshness flag set by setData and cleared only by cleanData; it does not affect what is
     * drawn.
     */
    private var newData: Boolean = false

    init {
        // Inflating into this view makes view_pager and pager_marker2 resolve to its own children.
        inflate(context, R.layout.view_banner, this)
    }


    /**
     * Both fields are stored before configuring because configConvenientBanner reads mBanners, not
     * an argument.
     */
    fun setData(banners: List<Banners>?, newData: Boolean) {
        mBanners = banners
        this.newData = newData
        configConvenientBanner()
    }

    /**
     * Always marks the data as new, so setData(list) behaves like setData(list, true).
     */
    fun setData(banners: ArrayList<Banners>?) {
        setData(banners, true)
    }


    fun getData() = mBanners

    fun hasLatestData() = newData

    fun cleanData() {
        newData = false
    }

    /**
     * 配置轮播图
     */
    private fun configConvenientBanner() {
        // A null list returns here and leaves the listeners and marker from the previous
        // configuration in place; an empty list takes the branch below.
        val banners = mBanners ?: return
        val imageList = getImageUrlList(banners)
        // With no image urls the marker count drops to 0 and the click listener is cleared, but
        // the pager's images are not reset here.
        if (imageList.isEmpty()) {
            view_pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageSelected(position: Int) {
                    pager_marker2.setCurrent(position)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }
            })
            pager_marker2.setCount(0)
            view_pager.setOnClickListener(null)
        } else {
            view_pager.setImageUrls(imageList)

            view_pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageSelected(position: Int) {
                    pager_marker2.setCurrent(position)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float,
                                            positionOffsetPixels: Int) {
                }
            })
            pager_marker2.setRadius(10)
            pager_marker2.setFocusResource(R.drawable.icon_banner_selected)
            pager_marker2.setNoFocusResource(R.drawable.icon_banner_not_selected)
            // One marker dot per image, so three banners give setCount(3).
            pager_marker2.setCount(imageList.size)
            view_pager.setOnItemClickListener(object : AutoImageViewPager.OnItemClickListener {
                override fun onItemClick(autoImageViewPager: AutoImageViewPager, i: Int) {
                    // The banner is looked up by the pager's current item rather than by the index
                    // i passed to the callback.
                    val banner = mBanners?.getOrNull(view_pager.currentItem) ?: return
                    // The banner url is passed as the "url" extra; a null url sends null. A stale
                    // tap with no banner at that position does nothing.
                    ARouter.getInstance().build("/rwp/web")
                            .withString("url", banner.url)
                            .navigation()
                }
            })
        }
    }

    /**
     * Maps each banner to its img in list order, so entry n matches banner n and page n; it also
     * logs the whole list at error level on every call.
     */
    fun getImageUrlList(banners: List<Banners>): List<String> {
        val imageUrlList = ArrayList<String>()
        Log.e("banners ==", "$banners")
        for (i in banners.indices) {
            imageUrlList.add(banners[i].img)
        }
        return imageUrlList
    }
}
