/*
 * Shows a bitmap in a dialog whose actions save it to the gallery or share it through the Umeng
 * share SDK. onCreateView puts the constructor's bitmap into the image view. setUiBeforShow then
 * binds the click handlers, which reuse that same bitmap. Every share button goes through
 * shareContent, which reports back to either the caller's listener or a default one that shows
 * toasts.
 */
package rwp.newsstream.widget;

import ai.rrr.rwp.base.utils.shareUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flyco.dialog.widget.base.BaseDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import rwp.newsstream.R;
import rwp.newsstream.Utils.ImgUtils;

public class AdDialog extends BaseDialog<AdDialog> {

    private Context context;
    private ImageView iv_ad;
    private ImageView back;
    private LinearLayout action_img_save;
    private LinearLayout action_img_wechat;
    private LinearLayout action_img_wechatgroup;
    private LinearLayout action_img_qq;
    private LinearLayout action_img_weibo;
    private LinearLayout action_cancel;
    private Bitmap bitmap;
    private UMShareListener shareListener;

    /**
     * Use this constructor when the caller needs no share callbacks of its own; it installs a
     * listener that only reports success or failure.
     */
    public AdDialog(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.bitmap = bitmap;
        // Start and cancel are ignored on purpose, so a cancelled share shows no toast; only
        // onResult and onError give feedback.
        shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(AdDialog.this.context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(AdDialog.this.context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };


    }


    /**
     * The caller's listener is handed to every share as is, and the default toasts are not
     * installed.
     */
    public AdDialog(Context context, Bitmap bitmap, UMShareListener shareListener) {
        super(context);
        this.context = context;
        this.bitmap = bitmap;
        this.shareListener = shareListener;
    }

    @Override
    public View onCreateView() {
        // Every view field is assigned here, and setUiBeforShow dereferences them. The view must
        // therefore be created before the handlers are bound.
        View inflate = View.inflate(context, R.layout.share_dialog, null);
        iv_ad = inflate.findViewById(R.id.iv_ad);
        action_img_save = inflate.findViewById(R.id.action_img_save);
        action_img_wechat = inflate.findViewById(R.id.action_img_wechat);
        action_img_wechatgroup = inflate.findViewById(R.id.action_img_wechatgroup);
        action_img_qq = inflate.findViewById(R.id.action_img_qq);
        action_img_weibo = inflate.findViewById(R.id.action_img_weibo);
        action_cancel = inflate.findViewById(R.id.action_cancel);
        iv_ad.setImageBitmap(bitmap);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        action_cancel
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AdDialog.this.dismiss();
                            }
                        });

        // The dialog is dismissed and the success toast is shown right after the gallery save call
        // returns, whatever that call did.
        action_img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImgUtils.saveImageToGallery(context, bitmap);
                AdDialog.this.dismiss();
                Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
            }
        });

        action_img_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share buttons, unlike save and cancel, do not dismiss the dialog, so the user
                // can share to several targets in turn.
                shareContent(SHARE_MEDIA.WEIXIN);
            }
        });
        action_img_wechatgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });

        action_img_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent(SHARE_MEDIA.QQ);
            }
        });

        action_img_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent(SHARE_MEDIA.SINA);
            }
        });


    }

    /**
     * Builds the main image and its thumbnail from the same bitmap. Only the main image is set to
     * scale compression. Both are passed with the chosen SHARE_MEDIA target to
     * shareUtils.umengShareImg.
     */
    private void shareContent(SHARE_MEDIA share_media) {
        UMImage image = new UMImage(context, bitmap);
        UMImage thumb = new UMImage(context, bitmap);
        image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩

        image.setThumb(thumb);
        shareUtils.umengShareImg(context, share_media, image, shareListener);
    }


}
