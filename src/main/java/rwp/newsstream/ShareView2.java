/*
 * Builds an invite-reward card showing an amount, a multiplier and their product, then renders it
 * to an off-screen bitmap. setInfo must come first. After it, call either createImage, sized to
 * the full screen, or layoutView followed by loadBitmapFromView, whose height follows the content.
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
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;

public class ShareView2 extends FrameLayout {

    private final int IMAGE_WIDTH = 720;
    private final int IMAGE_HEIGHT = 1280;
    private Context mContext;

    private View layout_2;
    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;
    private TextView tv_04;

    public ShareView2(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * 加载布局
     */
    private void init() {
        // Inflating with this as root returns this view, so layout_2 is the container itself.
        layout_2 = View.inflate(getContext(), R.layout.share_view_layout2, this);
        tv_01 = (TextView) layout_2.findViewById(R.id.tv_01);
        tv_02 = (TextView) layout_2.findViewById(R.id.tv_02);
        tv_03 = (TextView) layout_2.findViewById(R.id.tv_03);
        tv_04 = (TextView) layout_2.findViewById(R.id.tv_04);
    }

    /**
     * 设置分享内容
     */
    public void setInfo(String money, int multiple) {
        tv_01.setText(money+"BTC");
        tv_02.setText("×"+multiple+"倍");
        // money must be a decimal string, since Double.parseDouble throws on anything else; for
        // money "0.001" and multiple 5 this line reads "0.00500000BTC".
        tv_03.setText(String.format("%.8f",Double.parseDouble(money)*multiple)+"BTC");
        tv_04.setText("邀请好友注册，最高获得"+multiple+"倍红包奖励"+"同时好友也将获得一个初始金额红包");
    }

    /**
     * 将view转换为图片
     */
    public Bitmap createImage() {
        int w = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(),
                View.MeasureSpec.EXACTLY);//使View测量模式更改为精确的
        int h = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(),
                View.MeasureSpec.EXACTLY);//使View测量模式更改为精确的
        // The view is never attached to a window, so it is measured and laid out by hand at exact
        // screen size before drawing.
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
        // Width is fixed to the screen while height may grow up to 10000 pixels as the content
        // needs.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        layout_2.measure(widthSpec, heightSpec);
        layout_2.layout(0, 0, layout_2.getMeasuredWidth(), layout_2.getMeasuredHeight());
    }

    public Bitmap loadBitmapFromView() {
        // Relies on the size set by layoutView or createImage; a zero width or height makes
        // Bitmap.createBitmap throw IllegalArgumentException.
        int w = layout_2.getWidth();
        int h = layout_2.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // No background is filled here, unlike createImage, so areas the layout leaves undrawn
        // stay transparent.
        layout_2.layout(0, 0, w, h);
        layout_2.draw(c);
        return bmp;
    }

}
