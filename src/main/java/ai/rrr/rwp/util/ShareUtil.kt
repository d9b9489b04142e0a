package ai.rrr.rwp.util

import ai.rrr.rwp.design.R
import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import cn.sharesdk.onekeyshare.OnekeyShare
import com.blankj.utilcode.util.AppUtils

/**
 * desc   分享URL
 *
 * @param context 上下文
 * @param url URL
 * @param title 标题
 * @param content 内容
 */
fun share(context: Context, url: String, title: String?, content: String?) {
    // Null or empty title and content fall back to the app name, so the share sheet never shows a
    // blank title or text.
    val appName = AppUtils.getAppName()
    val currentTitle = if (TextUtils.isEmpty(title)) appName else title
    val currentContent = if (TextUtils.isEmpty(content)) appName else content

    //关闭sso授权
    val oks = OnekeyShare()
    oks.disableSSOWhenAuthorize()
    oks.setTitle(currentTitle)
    oks.setTitleUrl(url)
    oks.setText(currentContent)
    // The launcher icon is decoded on every call and sent as the share thumbnail.
    val appIconDrawable = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
    oks.setImageData(appIconDrawable)
    // The same URL serves as title link, content link and site link.
    oks.setUrl(url)
    oks.setSiteUrl(url)
    //启动分享GUI
    oks.show(context)
}


/**
 * 分享图片
 *
 * @param context 上下文
 * @param imagePath 图片地址
 */
fun share(context: Context, imagePath: String) {
    //关闭sso授权
    val oks = OnekeyShare()
    // Image shares carry only the app name as title and text; the image comes from the local path.
    oks.disableSSOWhenAuthorize()
    val appName = AppUtils.getAppName()
    oks.setTitle(appName)
    oks.setText(appName)
    oks.setImagePath(imagePath)
    oks.show(context)
}
