/*
 * Shows a share sheet for a bitmap supplied by the caller, with a preview, a save action, four
 * share targets and a cancel action. onCreateView inflates the layout, keeps its views in fields
 * and shows the bitmap. setUiBeforShow attaches click handlers to those fields, so the view must
 * be created first. Save writes the bitmap to the gallery, closes the sheet and shows a toast.
 * Each share target wraps the same bitmap and hands it to shareUtils, and results come back
 * through shareListener.
 */
package rwp.trade.internal.widget;

import ai.rrr.rwp.base.utils.ImgUtils;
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

import rwp.trade.R;

public class OrderDialog extends BaseDialog<OrderDialog> {
    private Context context;
    private ImageView iv_ad;
    private LinearLayout action_img_save;
    private LinearLayout action_img_wechat;
    private LinearLayout action_img_wechatgroup;
    private LinearLayout action_img_qq;
    private LinearLayout action_img_weibo;
    private LinearLayout action_cancel;
    private ImageView back;
    private Bitmap bitmap;

    /**
     * Only a result or an error produces a toast, using the context passed to the constructor;
     * start and cancel are silent.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };


    /**
     * The bitmap reference is held as given and used for the preview, the save and every share.
     */
    public OrderDialog(Context context,  Bitmap bitmap) {
        super(context);
        this.context = context;
        this.bitmap = bitmap;

    }

    @Override
    public View onCreateView() {
        // Inflated with no parent; the base dialog receives the returned view.
        View inflate = View.inflate(context, R.layout.order_share_dialog, null);
        iv_ad = (ImageView) inflate.findViewById(R.id.iv_ad);
        action_img_save = (LinearLayout) inflate.findViewById(R.id.action_img_save);
        action_img_wechat = (LinearLayout) inflate.findViewById(R.id.action_img_wechat);
        action_img_wechatgroup = (LinearLayout) inflate.findViewById(R.id.action_img_wechatgroup);
        action_img_qq = (LinearLayout) inflate.findViewById(R.id.action_img_qq);
        action_img_weibo = (LinearLayout) inflate.findViewById(R.id.action_img_weibo);
        action_cancel = (LinearLayout) inflate.findViewById(R.id.action_cancel);
        iv_ad.setImageBitmap(bitmap);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderDialog.this.dismiss();
            }
        });
        action_img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImgUtils.saveImageToGallery(context, bitmap);
                // The sheet closes before the toast, which uses the stored context rather than the
                // dialog.
                OrderDialog.this.dismiss();
                Toast.makeText(context,"图片保存成功", Toast.LENGTH_SHORT).show();
            }
        });
        action_img_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share actions do not dismiss, so the sheet stays open while sharing runs.
                shareContent(SHARE_MEDIA.WEIXIN);
            }
        });
        action_img_wechatgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        action_img_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareContent(SHARE_MEDIA.QQ);
            }
        });
        action_img_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareContent(SHARE_MEDIA.SINA);
            }
        });
    }

    private void shareContent(SHARE_MEDIA type) {

        // Two images are built from the same bitmap: the main one is reduced with SCALE
        // compression, and the other serves as its thumbnail.
        UMImage image = new UMImage(context, bitmap);//分享bitmap
        UMImage thumb = new UMImage(context, bitmap);

        image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩
        image.setThumb(thumb);
        // The outcome is reported asynchronously through shareListener, not by a return value.
        shareUtils.umengShareImg(context, type, image, shareListener);
    }
}
