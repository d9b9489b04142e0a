/*
 * Pager adapter that keeps one inflated view per activity and shows each as a page. setData grows
 * the view list to the list size, then binds each view's tag, click callback and Glide-loaded
 * image, then notifies. Views are never removed, so getCount is the largest list size seen so far.
 */
package rwp.profile.export

import ai.rrr.rwp.http.bean.Activity
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ActivityAdapter(val context: Context) : PagerAdapter() {
    /**
     * Index in this list equals page position, and views are reused across setData calls.
     */
    private val views = ArrayList<View>()
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so identity suffices.
        return view == obj
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun destroyItem(view: ViewGroup, position: Int, obj: Any) {
        // Only detaches the view; it stays in the list for reuse.
        view.removeView(views[position])
    }

    /**
     * Read at click time, so reassigning it after setData still takes effect.
     */
    var itemClickBlock: (Activity) -> Unit = {}
    override fun instantiateItem(view: ViewGroup, position: Int): Any {

        view.addView(views[position])
        return views[position]
    }

    fun setData(activities: List<Activity>?) {
        val target = activities?.size ?: 0
        // Adds only the shortfall, for example 3 views and 5 activities adds 2; with fewer
        // activities the range is empty, so extra pages keep their old content.
        for (i in 0 until target - views.size) {
            views.add(View.inflate(context, R.layout.view_activity, null))
        }
        activities?.forEachIndexed { i, activity ->
            var view = views[i]
            view.setTag(activity)
            view.setOnClickListener {
                itemClickBlock(activity)
            }
            var iv = view.findViewById<ImageView>(R.id.iv)
            val width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(100f)
            val height = width * 315 / 250
            var params = iv.getLayoutParams()
            params.height = height
            iv.setLayoutParams(params)
            // The same white drawable serves as placeholder and error image.
            Glide.with(context)
                    .load(activity.picture)
                    .apply(RequestOptions().placeholder(R.drawable.default_bg_white).error(R.drawable.default_bg_white))
                    .into(iv)
        }
        notifyDataSetChanged()
    }
}
