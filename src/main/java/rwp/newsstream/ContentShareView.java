/*
 * Builds a share card from a layout, fills it with text and a QR bitmap, and renders it to an
 * off-screen bitmap without attaching it to a window. After setInfo, a caller can call
 * createImage, which sizes the card to the full screen. Or it can call layoutView and then
 * loadBitmapFromView, which keeps the screen width but lets the height follow the content. Both
 * paths draw onto a white ARGB_8888 bitmap.
 */
package rwp.newsstream;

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

public class ContentShareView extends FrameLayout {

    private final int IMAGE_WIDTH = 720;
    private final int IMAGE_HEIGHT = 1280;
    private Context mContext;

    private View layout_2;
    private TextView text_content;
    private TextView tv_content;
    private TextView text_title;
    private TextView date_day;
    private TextView date_week;
    private ImageView img_qrcode;
    private LinearLayout linearLayout_id;

    public ContentShareView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * 加载布局
     */
    private void init() {
        // Inflating with this as root attaches the layout and returns this view itself, so
        // layout_2 and the container are the same object.
        layout_2 = View.inflate(getContext(), R.layout.share_view_layout_content, this);
        text_content = (TextView) layout_2.findViewById(R.id.text_content);
        tv_content = (TextView) layout_2.findViewById(R.id.tv_content);
        text_title = (TextView) layout_2.findViewById(R.id.text_title);
        date_day = (TextView) layout_2.findViewById(R.id.date_day);
        date_week = (TextView) layout_2.findViewById(R.id.date_week);
        img_qrcode = (ImageView) layout_2.findViewById(R.id.img_qrcode);
        linearLayout_id = (LinearLayout) layout_2.findViewById(R.id.linearLayout_id);
    }

    /**
     * 设置分享内容
     */
    public void setInfo(String content, String title, String day, String week, Bitmap bitmap, String tvContent) {
        text_content.setText(content);
        text_title.setText(title);
        date_day.setText(day);
        date_week.setText(week);
        tv_content.setText(tvContent);
        // The bitmap is shown as given; passing null clears the image.
        img_qrcode.setImageBitmap(bitmap);
    }

    /**
     * 将view转换为图片
     */
    public Bitmap createImage() {
        int w = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(),
                View.MeasureSpec.EXACTLY);//使View测量模式更改为精确的
        int h = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(),
                View.MeasureSpec.EXACTLY);//使View测量模式更改为精确的
        // Measure and layout must run here because the view is never attached, so no layout pass
        // would give it a size to draw at.
        layout_2.measure(w, h);
        layout_2.layout(0, 0, layout_2.getMeasuredWidth(), layout_2.getMeasuredHeight());//设置视图在屏幕中的显示位置
        Bitmap bmp = Bitmap.createBitmap(layout_2.getWidth(), layout_2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        layout_2.draw(canvas);
        return bmp;
    }

    public void layoutView(FragmentActivity mActivity) {
        // 手动测绘
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）
        layout_2.layout(0, 0, width, height);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // AT_MOST with a 10000-pixel cap lets the content choose its own height, up to that cap.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        layout_2.measure(widthSpec, heightSpec);
        layout_2.layout(0, 0, layout_2.getMeasuredWidth(), layout_2.getMeasuredHeight());
    }

    public Bitmap loadBitmapFromView() {
        // Uses the size from the last layout, so layoutView or createImage must run first; with a
        // zero width or height Bitmap.createBitmap throws IllegalArgumentException.
        int w = layout_2.getWidth();
        int h = layout_2.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // White fill gives the image an opaque background; a new ARGB_8888 bitmap is otherwise
        // transparent.
        c.drawColor(Color.WHITE);
        layout_2.layout(0, 0, w, h);
        layout_2.draw(c);
        return bmp;
    }

}
