package ai.rrr.rwp.base.utils

import android.app.Activity
import android.content.Context
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * UMeng share helpers. The link shares carry no platform of their own and go to WeChat; the image
 * share goes to the platform the caller picked. The result reaches [UMShareListener].
 */
object shareUtils {

    /**
     * Shares the web page [targetUrl] with [title] and [description] to WeChat.
     */
    @JvmStatic
    fun umengShare(activity: Activity, targetUrl: String?, title: String?, description: String?, listener: UMShareListener) {
        val web = UMWeb(targetUrl)
        web.setTitle(title)
        web.setDescription(description)
        shareWeb(activity, web, listener)
    }

    /**
     * As the other umengShare, with the image at [imgUrl] as the page's thumbnail.
     */
    @JvmStatic
    fun umengShare(activity: Activity, targetUrl: String?, imgUrl: String?, title: String?, description: String?, listener: UMShareListener) {
        val web = UMWeb(targetUrl)
        web.setTitle(title)
        web.setDescription(description)
        web.setThumb(UMImage(activity, imgUrl))
        shareWeb(activity, web, listener)
    }

    /**
     * Shares [image] to [media]. [context] must be an Activity.
     */
    @JvmStatic
    fun umengShareImg(context: Context, media: SHARE_MEDIA, image: UMImage, listener: UMShareListener) {
        ShareAction(context as Activity)
                .setPlatform(media)
                .withMedia(image)
                .setCallback(listener)
                .share()
    }

    private fun shareWeb(activity: Activity, web: UMWeb, listener: UMShareListener) {
        ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(listener)
                .share()
    }
}
