/*
 * Routes users without a login to the login screen through ARouter; logged-in users get the
 * partner web page instead.
 */
package rwp.trade.internal.widget

import ai.rrr.rwp.http.bean.User
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import rwp.trade.internal.model.WebUrlConfig
import rwp.user.export.isLogin
import rwp.user.internal.AppConfigSharedPreferences

class CouponsPackage {
    fun partnerHome(context: Context) {
        if (!User.isLogin()) {
            ARouter.getInstance().build("/user/login").navigation()
        } else {
            var url = WebUrlConfig.getUrl()
            // The first visit appends partnerRule to the base URL and later visits append
            // partnerHome, because the flag is cleared just below.
            url += if (AppConfigSharedPreferences.getSharedPreferences(context).isFirstPartner) "partnerRule" else "partnerHome"
            if (AppConfigSharedPreferences.getSharedPreferences(context).isFirstPartner) {
                AppConfigSharedPreferences.getSharedPreferences(context).isFirstPartner = false
            }
            // Login state is read again to pick the route. The web page gets a fixed title,
            // sharing turned off and the built URL.
            ARouter.getInstance().build(if (User.isLogin()) "/rwp/web" else "/user/login")
                    .withString("title", "合伙人")
                    .withBoolean("enableShare", false)
                    .withString("url", url)
                    .navigation()
        }
    }

}
