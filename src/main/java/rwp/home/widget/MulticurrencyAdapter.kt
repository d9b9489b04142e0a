/*
 * Binds each DBZModel to one row of the currency popup list. A model with an empty title becomes a
 * selectable currency row, and any other model becomes a section header. A currency row shows the
 * symbol followed by a smaller gray "/USDT", the change text on a green or red badge, and the
 * price in a matching color. Tapping a currency row dismisses the popup, stores the symbol as the
 * current currency in app preferences and posts a DataUpdate event. All resources come from
 * popup.context, so the popup must have been built with an Activity.
 */
package rwp.home.widget

import ai.rrr.rwp.http.bean.DBZModel
import ai.rrr.rwp.socket.ws.event.DataUpdate

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.greenrobot.eventbus.EventBus

import rwp.home.R
import rwp.user.internal.AppConfigSharedPreferences

class MulticurrencyAdapter(private val popup: MulticurrencyPopupWindow) : BaseQuickAdapter<DBZModel, BaseViewHolder>(R.layout.item_pop_multicurrency) {

    override fun convert(helper: BaseViewHolder, item: DBZModel) {
        try {
            // An empty title marks a currency row; a header row only shows its title text.
            if (TextUtils.isEmpty(item.title)) {
                val sizeContent = popup.context!!.resources.getDimension(R.dimen.abc_text_size_menu_material).toInt()
                val sizePercent = popup.context!!.resources.getDimension(R.dimen.abc_text_size_caption_material).toInt()
                // For content "BTC" the string is "BTC/USDT" (length 8): characters 0 to 3 get the
                // menu text size and the ds_content color, and characters 3 to 8 get the gray
                // caption style.
                val content = item.content + "/USDT"
                val WordtoSpan = SpannableString(content)
                WordtoSpan.setSpan(AbsoluteSizeSpan(sizeContent), 0, item.content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                WordtoSpan.setSpan(ForegroundColorSpan(popup.context!!.resources.getColor(R.color.ds_content)), 0, item.content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                WordtoSpan.setSpan(ForegroundColorSpan(popup.context!!.resources.getColor(R.color.txt_gray)), item.content.length, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                WordtoSpan.setSpan(AbsoluteSizeSpan(sizePercent), item.content.length, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                helper.setText(R.id.tv_ups_downs, item.upsDowns)
                helper.setText(R.id.tv_content, WordtoSpan)
                // Only isGreen == 1 selects the green badge and green price; every other value,
                // including 0 for rows built without a quote, falls to the red styling.
                if (item.isGreen == 1) {
                    helper.setBackgroundRes(R.id.tv_ups_downs, R.drawable.shape_bg_gradient_green_round)

                    helper.setTextColor(R.id.tv_index, popup.context!!.resources.getColor(R.color.txt_green))
                } else {
                    helper.setBackgroundRes(R.id.tv_ups_downs, R.drawable.shape_bg_gradient_red_round)
                    helper.setTextColor(R.id.tv_index, popup.context!!.resources.getColor(R.color.txt_money_red))
                }
                helper.setText(R.id.tv_index, item.contents)
                // The same selection action is attached to the row, its content area and the price
                // text, so a tap on any of them selects the currency; binding a recycled holder
                // again replaces the previous listener on each view.
                helper.getView<LinearLayout>(R.id.ll).setOnClickListener {
                    if (TextUtils.isEmpty(item.title)) {
                        // Dismissing goes through the popup's dismiss override, which also
                        // restores the activity window's alpha to 1.
                        popup.dismiss()
                        AppConfigSharedPreferences.getSharedPreferences(popup.context).nowCurrency = (item as DBZModel).content
                        // The preference is written before the event is posted, so DataUpdate
                        // subscribers that read nowCurrency see the new symbol.
                        EventBus.getDefault().post(DataUpdate())
                    }
                }
                helper.getView<LinearLayout>(R.id.v_content).setOnClickListener {
                    if (TextUtils.isEmpty(item.title)) {
                        popup.dismiss()
                        AppConfigSharedPreferences.getSharedPreferences(popup.context).nowCurrency = (item as DBZModel).content
                        EventBus.getDefault().post(DataUpdate())
                    }
                }
                helper.getView<TextView>(R.id.tv_index).setOnClickListener {
                    if (TextUtils.isEmpty(item.title)) {
                        popup.dismiss()
                        AppConfigSharedPreferences.getSharedPreferences(popup.context).nowCurrency = (item as DBZModel).content
                        EventBus.getDefault().post(DataUpdate())
                    }
                }
                // Both visibilities are set in each branch because holders are recycled between
                // header and currency rows; setGone(id, false) hides the view and true shows it.
                helper.setGone(R.id.tv_title, false)
                helper.setGone(R.id.v_content, true)
            } else {
                helper.setText(R.id.tv_title, item.title)
                helper.setGone(R.id.tv_title, true)
                helper.setGone(R.id.v_content, false)
            }


        } catch (e: Exception) {
            // Any exception while binding, such as a null popup context, is only printed, and the
            // row keeps whatever the holder last showed.
            e.printStackTrace()
        }

    }
}
