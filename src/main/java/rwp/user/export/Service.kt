package rwp.user.export

import ai.rrr.rwp.http.AppConfigHelper

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter

/**
 * 联系客服
 */
object Service {

    /**
     * Opens the customer-service screen (/rwp/add_service) with the service QR image and WeChat
     * id from the app config's cs_config. Without a stored config both extras are null.
     */
    fun showService(context: Context?) {
        val csConfig = AppConfigHelper.getConfig(context!!)?.cs_config
        ARouter.getInstance().build("/rwp/add_service")
            .withString("cs_img", csConfig?.cs_img)
            .withString("cs_weixin", csConfig?.cs_weixin)
            .navigation(context)
    }
}
