/*
 * Builds a share card view and renders it to a bitmap. Construction inflates the card layout into
 * this view, binds its text and image children, and starts loading the current user's avatar;
 * setInfo then fills in the text and the QR image. Rendering goes one of two ways. createImage
 * measures the card to the full screen by itself. layoutView followed by loadBitmapFromView sizes
 * it to the screen width and the content height.
 */
package ai.rrr.rwp.ui;

import ai.rrr.rwp.R;
import ai.rrr.rwp.http.bean.User;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import rwp.user.export.ExtKt;

public class ShareView extends FrameLayout {

    private TextView text_content;
    private TextView text_title;
    private TextView date_day;
    private TextView date_week;
    private CircleImageView img_head;
    private ImageView img_qrcode;//二维码
    private TextView tv_name;//名字
    private TextView tv_zj;//总金额
    private View layout;
    private LinearLayout linearLayout_id;

    private final int IMAGE_WIDTH = 720;
    private final int IMAGE_HEIGHT = 1280;

    private Context mContext;

    public ShareView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // With this view as the parent, inflate attaches the layout and returns this view itself,
        // so layout and this are the same view.
        layout = inflate(getContext(), R.layout.share_view_layout, this);
        text_content = (TextView) layout.findViewById(R.id.text_content);
        text_title = (TextView) layout.findViewById(R.id.text_title);
        date_day = (TextView) layout.findViewById(R.id.date_day);
        date_week = (TextView) layout.findViewById(R.id.date_week);
        tv_name = (TextView) layout.findViewById(R.id.tv_name);
        tv_zj = (TextView) layout.findViewById(R.id.tv_zj);
        img_qrcode = (ImageView) layout.findViewById(R.id.img_qrcode);
        img_head = layout.findViewById(R.id.img_head);
        linearLayout_id = layout.findViewById(R.id.linearLayout_id);

        // With no current user the avatar stays as the layout defines it; otherwise Glide shows
        // the placeholder until the image arrives.
        User mUser = ExtKt.getCurrentUser(User.Companion);
        if (null != mUser) {
            Glide.with(mContext).load(mUser.getUser().getHead_img())
                    .apply(new RequestOptions().placeholder(R.drawable.icon_employee)).into(img_head);
        }

    }


    /**
     * Leaves the name and total-amount fields untouched; only the seven-argument overload sets
     * those.
     */
    public void setInfo(String info, String title, String day, String week, Bitmap bitmap) {
        text_content.setText(info);
        text_title.setText(title);
        date_day.setText(day);
        date_week.setText(week);
        img_qrcode.setImageBitmap(bitmap);
    }

    public void setInfo(String info, String title, String day, String week, Bitmap bitmap, String name, String moneyZj) {
        text_content.setText(info);
        text_title.setText(title);
        date_day.setText(day);
        date_week.setText(week);
        tv_name.setText(name);
        tv_zj.setText(moneyZj);
        img_qrcode.setImageBitmap(bitmap);
    }


    public Bitmap createImage() {
        Bitmap bmp;
        // Both specs are EXACTLY the screen size, so the bitmap is screen-sized whatever the
        // content. A 1080 by 2340 screen gives 1080 × 2340 × 4 bytes in ARGB_8888, about 10 MB.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), View.MeasureSpec.EXACTLY);

        layout.measure(widthMeasureSpec, heightMeasureSpec);

        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        bmp = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        layout.draw(c);

        return bmp;
    }

    public void layoutView(FragmentActivity mActivity) {
        // 测量使得view指定大小
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;  // 屏幕高度（像素）
        // This first layout gives bounds before measuring; the final bounds come from the measure
        // and layout below.
        layout.layout(0, 0, width, height);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // AT_MOST 10000 lets the height wrap the content, capped at 10000 px, while the width
        // stays exactly the screen width.
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        layout.measure(measuredWidth, measuredHeight);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
    }


    /**
     * Draws at the size of the last layout, so layoutView must run first. With zero width or
     * height, Bitmap.createBitmap throws IllegalArgumentException.
     */
    public Bitmap loadBitmapFromView() {
        int w = layout.getWidth();
        int h = layout.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        layout.layout(0, 0, w, h);
        layout.draw(c);
        return bmp;
    }







}
