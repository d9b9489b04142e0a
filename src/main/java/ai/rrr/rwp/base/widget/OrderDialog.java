/*
 * Dialog for sharing an order image: it previews the bitmap passed in and offers to save it to the
 * gallery or send it to one of four share targets through the Umeng share SDK. onCreateView
 * inflates the layout, finds each action row and puts the bitmap in the preview; setUiBeforShow
 * then attaches the click handlers, so it depends on those lookups having already run. Each share
 * row goes through shareContent, and every result comes back to the one shared listener, which
 * reports success or failure as a toast.
 */
package ai.rrr.rwp.base.widget;

import ai.rrr.rwp.base.R;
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

/**
 * 订单分享弹框
 */
public class OrderDialog extends BaseDialog<OrderDialog> {

    private ImageView iv_ad;
    private LinearLayout action_img_save;
    private LinearLayout action_img_wechat;
    private LinearLayout action_img_wechatgroup;
    private LinearLayout action_img_qq;
    private LinearLayout action_img_weibo;
    private LinearLayout action_cancel;
    private Context context;
    /**
     * The one image previewed, saved and shared; every action reads this same instance, set only
     * by the constructor.
     */
    private Bitmap bitmap;
    /**
     * A single listener serves all four targets; only result and error give feedback, while start
     * and cancel do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };


    public OrderDialog(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(context, R.layout.order_share_dialog, null);
        iv_ad = (ImageView) inflate.findViewById(R.id.iv_ad);
        action_img_save = (LinearLayout) inflate.findViewById(R.id.action_img_save);
        action_img_wechat = (LinearLayout) inflate.findViewById(R.id.action_img_wechat);
        action_img_wechatgroup = (LinearLayout) inflate.findViewById(R.id.action_img_wechatgroup);
        action_img_qq = (LinearLayout) inflate.findViewById(R.id.action_img_qq);
        action_img_weibo = (LinearLayout) inflate.findViewById(R.id.action_img_weibo);
        action_cancel = (LinearLayout) inflate.findViewById(R.id.action_cancel);
        // The preview shows the constructor's bitmap as soon as the view is built.
        iv_ad.setImageBitmap(bitmap);
        return inflate;
    }

    /**
     * Handlers are attached only here and read the row fields set in onCreateView; run before
     * that, the fields would still be null.
     */
    @Override
    public void setUiBeforShow() {
        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Save and cancel close the dialog, while the share rows leave it open.
        action_img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImgUtils.saveImageToGallery(context, bitmap);
                dismiss();
                Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
            }
        });

        action_img_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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


    /**
     * Wraps the dialog's bitmap twice, once as the image to send and once as its thumbnail, sets
     * SCALE compression on the main image only, and passes both with the shared listener to
     * shareUtils.umengShareImg.
     */
    private void shareContent(SHARE_MEDIA shareMedia) {
        UMImage umImage = new UMImage(context, bitmap);

        UMImage thumb = new UMImage(context, bitmap);
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        umImage.setThumb(thumb);

        shareUtils.umengShareImg(context,shareMedia,umImage,shareListener);

    }
}
