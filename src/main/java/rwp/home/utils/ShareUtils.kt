/*
 * Builds a shareable image of a trade order and shows it in a dialog. createShareUrl requests an
 * invitation URL for the current user, draws it as a 400 by 400 QR bitmap, and passes it to
 * createShareImage. createShareImage fills a ShareOrderView from the ShareOrder fields, renders it
 * to a bitmap and hands that to openShareDialog. The context must be an activity that is both a
 * LifecycleOwner and a FragmentActivity, because it is cast to each.
 */
package rwp.home.utils

import ai.rrr.rwp.base.utils.ZXingUtils
import ai.rrr.rwp.base.widget.OrderDialog
import ai.rrr.rwp.base.widget.ShareOrderView
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.model.ShareOrder
import ai.rrr.rwp.socket.util.angle2yuan

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.Toast

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import rwp.user.export.UserService
import rwp.user.export.get

class ShareUtils {

    fun createShareUrl(context: Context, model: ShareOrder, tip: String, photoId: Int) {
        // A null uid and an empty uid both become an empty string, so the request is always sent
        // with a non-null id.
        val UID = if (TextUtils.isEmpty(UserService.get().user?.uid)) {
            ""
        } else UserService.get().user?.uid.toString()
        RetrofitManager.model
                .createShareUrl("invitation", UID)
                .filterApiError()
                .bindUntilEvent(context as LifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
                }, onNext = {
                    val bitmap = ZXingUtils.createQRImage(it.retData.url, 400, 400)
                    createShareImage(context, model, tip, bitmap, photoId)
                })
    }

    fun createShareImage(context: Context, model: ShareOrder, tip: String, bitmap: Bitmap, photoId: Int) {
        val shareView = ShareOrderView(context)
        // isLongOrder must be non-null, because !! throws otherwise. True selects the long label
        // and background, and false selects the short ones; both labels are followed by the lever
        // and an X.
        if (model.isLongOrder!!) {
            shareView.textForBuy.text = context.resources.getString(rwp.home.R.string.buy_long) + model.lever + "X"
            shareView.textForBuy.setBackgroundResource(rwp.home.R.drawable.shape_bg_money_long)
        } else {
            shareView.textForBuy.text = context.resources.getString(rwp.home.R.string.buy_short) + model.lever + "X"
            shareView.textForBuy.setBackgroundResource(rwp.home.R.drawable.shape_bg_money)
        }
        // order_rate_e2 is parsed as integer text, so it must hold a whole number. For example,
        // "12" takes the else branch and shows "+12%" in red, while "0" or "-3" is shown unchanged
        // in green with no plus sign.
        if (model.order_rate_e2!!.toInt() <= 0) {
            shareView.textForEarnings.text = model.order_rate_e2 + "%"
            shareView.textForEarnings.setTextColor(context.resources.getColor(rwp.home.R.color.buy_number_color_green))
            shareView.textForProfitLoss.text = angle2yuan(model.contract_pl_e2, 2).toPlainString()
            shareView.textForProfitLoss.setTextColor(context.resources.getColor(rwp.home.R.color.buy_number_color_green))
        } else {
            shareView.textForEarnings.text = "+" + model.order_rate_e2 + "%"
            shareView.textForEarnings.setTextColor(context.resources.getColor(rwp.home.R.color.buy_number_color_red))
            shareView.textForProfitLoss.text = "+" + angle2yuan(model.contract_pl_e2, 2).toPlainString()
            shareView.textForProfitLoss.setTextColor(context.resources.getColor(rwp.home.R.color.buy_number_color_red))
        }
        shareView.cc.text = model.cc + "合约收益率"
        shareView.textForBuyUnwind.text = angle2yuan(model.close_price_e2, 2).toPlainString()
        shareView.textForBuyInPrice.text = angle2yuan(model.open_price_e2, 2).toPlainString()
        shareView.setInfo(tip, bitmap, photoId)
        shareView.layoutView(context as FragmentActivity?)
        val image = shareView.loadBitmapFromView()
        openShareDialog(context, image)
    }

    fun openShareDialog(context: Context, bitmap: Bitmap) {
        val adDialog = OrderDialog(context, bitmap)
        adDialog.onCreateView()
        adDialog.setUiBeforShow()
        adDialog.setCanceledOnTouchOutside(false)
        adDialog.show()
    }
}
