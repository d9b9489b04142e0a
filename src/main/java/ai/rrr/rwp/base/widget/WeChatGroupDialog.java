/*
 * Dialog at a width scale of 0.8 that shows caller-supplied text together with a copy text view
 * and an image view, both handed out through getters for the caller to fill and wire. The
 * constructor stores the text, onCreateView finds the views, and setUiBeforShow copies the text
 * into tv_content, so the text appears only once the dialog is about to show.
 */
package ai.rrr.rwp.base.widget;

import ai.rrr.rwp.base.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

/**
 * 微信群分享提示弹框
 */
public class WeChatGroupDialog extends BaseDialog<WeChatGroupDialog> {
    private Context context;

    private TextView copy_wechat;
    private TextView tv_content;
    private ImageView wechat_code;
    private String content;
    private Bitmap bitmap;


    /**
     * content is put into tv_content before the dialog shows, and bitmap assigns the field to
     * itself, so it stays null.
     */
    public WeChatGroupDialog(Context context, String content) {
        super(context);
        this.context = context;
        this.content = content;
        this.bitmap = bitmap;
    }

    @Override
    public View onCreateView() {
        widthScale(0.8f);
        View inflate = View.inflate(context, R.layout.wechat_group_dialog, null);
        copy_wechat = (TextView) inflate.findViewById(R.id.copy_wechat);
        wechat_code = (ImageView) inflate.findViewById(R.id.wechat_code);
        tv_content = (TextView) inflate.findViewById(R.id.tv_centent);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Runs after onCreateView, so tv_content is already found; a null content leaves the view
        // empty.
        tv_content.setText(content);

    }

    /**
     * Returns null until onCreateView runs; the dialog sets no click handler on it.
     */
    public TextView getCopyWechat() {
        return copy_wechat;
    }

    /**
     * Returns the image view itself; the dialog never sets an image on it, so the caller supplies
     * one.
     */
    public ImageView getCopyWechatImgCode() {
        return wechat_code;
    }

}
