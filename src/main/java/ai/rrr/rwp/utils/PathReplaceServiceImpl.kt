/*
 * Rewrites ARouter paths before navigation. Every path string or Uri is normalised to start with a
 * slash and to have at least two slash-separated parts. It is then looked up in a fixed table that
 * sends old /rwp/ paths to routes in other groups. Paths missing from the table pass through in
 * their normalised form. The Uri form reuses the string logic and only rebuilds the Uri when the
 * path changed.
 */
package ai.rrr.rwp.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.PathReplaceService

/**
 * desc   : 分组之间的路由替换
 */
@Route(path = "/xxx/xxx")
class PathReplaceServiceImpl : PathReplaceService {

    /**
     * Every key has two segments, so a path normalised to a single segment with a trailing slash,
     * such as /rwp/, never matches and passes through.
     */
    private val relationshipMap = HashMap<String, String>().apply {
        this["/rwp/login"] = "/user/login"
        this["/rwp/register_phone"] = "/account/register_phone"
        this["/rwp/register_email"] = "/account/register_email"
        this["/rwp/recovery"] = "/account/recovery"
        this["/rwp/realname"] = "/account/realname"
        this["/rwp/refresh_token"] = "/user/refresh_token"
        this["/rwp/recharge"] = "/fund/recharge"
        this["/rwp/withdraw"] = "/fund/withdraw"
        this["/rwp/recharge_history"] = "/fund/recharge_history"
        this["/rwp/withdraw_history"] = "/fund/withdraw_history"
        this["/rwp/recharge_wait_pay"] = "/fund/recharge_wait_pay"
        this["/rwp/recharge_wait_confirm"] = "/fund/recharge_wait_confirm"
        this["/rwp/receive_money_channel"] = "/fund/receive_money_channel"
        this["/rwp/buy"] = "/trade/buy"
        this["/rwp/trade_history"] = "/trade/history"
        this["/rwp/coupons"] = "/trade/coupons"
        this["/rwp/coupons_history"] = "/trade/coupons_history"
        this["/trade/auto_close_order_history"] = "/trade/auto_close_order_history"
        this["/rwp/common_question"] = "/profile/common_question"
        this["/rwp/message_center"] = "/profile/message_center"
        this["/rwp/profit_loss_setting"] = "/profile/profit_loss_setting"
        this["/rwp/setting"] = "/profile/setting"
        this["/rwp/first_close"] = "/home/first_close"
        this["/rwp/im"] = "/im/im"
        this["/rwp/transfer_to_account"] = "/broker/transfer_to_account"
        this["/rwp/friends"] = "/broker/friends"
        this["/rwp/cash_task"] = "/broker/cash_task"
        this["/rwp/rebate_detail"] = "/broker/rebate_detail"
        this["/rwp/agent_withdraw_history"] = "/broker/agent_withdraw_history"
        this["/rwp/star_closed_order"] = "/tradeplan/star_closed_order"
        this["/rwp/star_hold_order"] = "/tradeplan/star_hold_order"
        this["/rwp/starplan_detail"] = "/tradeplan/starplan_detail"
        this["/rwp/starplan_record"] = "/tradeplan/trade_record"
        this["/rwp/chart"] = "/chart/main"
    }

    override fun init(context: Context?) {
    }

    override fun forString(path: String?): String? {
        return ensumePath(path)
    }

    override fun forUri(uri: Uri?): Uri? {
        return ensumeUri(uri)
    }

    // ==================== 私有方法 ====================

    /**
     * 转换 Path
     *
     * @param path path
     */
    private fun ensumePath(path: String?): String? {
        // 检查 path 格式
        var ensumePath = if ((path?.startsWith("/")) == true) {
            path
        } else {
            "/$path"
        }
        //适配 /A/ 与 /A
        if (!TextUtils.isEmpty(ensumePath) && ensumePath?.indexOf("/", 1) == -1) {
            // A path with no slash after its first character gets one appended, so /chart becomes
            // /chart/, while /rwp/chart keeps its form.
            ensumePath += "/"
        }
        // 检查映射表
        val ensumePathEntry = relationshipMap[ensumePath] ?: return ensumePath
        // Example: rwp/login gains a leading slash, already has a second slash, and is found here
        // as /user/login; /rwp/unknown is not in the table and is returned as /rwp/unknown.
        return ensumePathEntry
    }

    /**
     * 转换 Uri
     *
     * @param uri uri
     */
    private fun ensumeUri(uri: Uri?): Uri? {
        val ensumePath = ensumePath(uri?.path)
        // Comparing with the original path decides whether to rebuild. A path changed only by
        // normalisation, such as /a to /a/, also produces a new Uri. A null uri yields null
        // through the null-safe calls.
        return if (ensumePath != uri?.path) {
            uri?.buildUpon()?.encodedPath(ensumePath)?.build()
        } else {
            uri
        }
    }


}
