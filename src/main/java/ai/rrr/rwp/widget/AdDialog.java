/*
 * Shows a dialog that displays one bitmap and lets the user save it to the gallery or share it to
 * WeChat, WeChat Moments, QQ or Weibo. onCreateView inflates the layout, finds the action views
 * and shows the bitmap. setUiBeforShow then wires each action view to a click handler. Every share
 * button goes through shareContent, which hands the bitmap and the stored UMShareListener to
 * shareUtils. The bitmap, context and listener are fixed in the constructor and shared by all
 * handlers.
 */
package ai.rrr.rwp.widget;

import ai.rrr.rwp.R;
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

import rwp.newsstream.Utils.ImgUtils;

/**
 *
 * 分享的弹窗
 */
public class AdDialog extends BaseDialog<AdDialog> {
	private ImageView back,iv_ad;
	private LinearLayout action_img_save,action_img_wechat,action_img_wechatgroup,action_img_qq,action_img_weibo,action_cancel;
	private Context context;
	private Bitmap bitmap;
	private UMShareListener shareListener;//分享回调

	/**
	 * Builds its own listener that toasts on success and on error, and stays silent when a share
	 * starts or is cancelled.
	 */
	public AdDialog(Context contexts,Bitmap bitmap) {
		super(contexts);
		context=contexts;
		this.bitmap=bitmap;
		shareListener = new UMShareListener() {
			/**
			 * @descrption 分享开始的回调
			 * @param platform 平台类型
			 */
			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

			/**
			 * @descrption 分享成功的回调
			 * @param platform 平台类型
			 */
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}

			/**
			 * @descrption 分享失败的回调
			 * @param platform 平台类型
			 * @param t 错误原因
			 */
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}

			/**
			 * @descrption 分享取消的回调
			 * @param platform 平台类型
			 */
			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}
		};
	}

	/**
	 * Uses the caller's listener in place of the built-in toasts, so the caller decides what
	 * feedback a share gives.
	 */
	public AdDialog(Context context,Bitmap bitmap,UMShareListener listener) {
		super(context);
		this.context=context;
		this.bitmap=bitmap;
		shareListener=listener;
	}

	@Override
	public View onCreateView() {
		// The fields assigned here are dereferenced in setUiBeforShow, so this method must run
		// before that one.
		View inflate = View.inflate(context, R.layout.share_dialog, null);
		iv_ad=inflate.findViewById(R.id.iv_ad);
		action_img_save=inflate.findViewById(R.id.action_img_save);
		action_img_wechat=inflate.findViewById(R.id.action_img_wechat);
		action_img_wechatgroup=inflate.findViewById(R.id.action_img_wechatgroup);
		action_img_qq=inflate.findViewById(R.id.action_img_qq);
		action_img_weibo=inflate.findViewById(R.id.action_img_weibo);
		action_cancel=inflate.findViewById(R.id.action_cancel);
		iv_ad.setImageBitmap(bitmap);

		return inflate;
	}

	@Override
	public void setUiBeforShow() {
		action_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		action_img_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImgUtils.saveImageToGallery(context, bitmap);
				// The dialog is closed before the confirmation toast appears, and the toast uses
				// the stored context rather than the dialog.
				dismiss();
				Toast.makeText(context,"图片保存成功",Toast.LENGTH_SHORT).show();
			}
		});
		action_img_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	private void shareContent(SHARE_MEDIA media) {
		// The same bitmap is wrapped twice, once as the shared image and once as its thumbnail.
		// Only the main image is set to scale compression.
		UMImage umImage = new UMImage(context, bitmap);
		UMImage thumb = new UMImage(context, bitmap);
		umImage.compressStyle= UMImage.CompressStyle.SCALE;//大小压缩
		umImage.setThumb(thumb);
		shareUtils.umengShareImg(context,media,umImage,shareListener);

	}
}
