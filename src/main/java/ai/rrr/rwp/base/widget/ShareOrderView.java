/*
 * FrameLayout that builds an order share card from a layout, fills in a tip, a photo resource and
 * a QR bitmap, and renders the card to a bitmap off-screen. Callers fill the text views through
 * the getters and setInfo, then either call createImage, which measures, lays out at full screen
 * size and draws in one step, or call layoutView followed by loadBitmapFromView, where the first
 * fixes the size and the second draws at that size. loadBitmapFromView depends on a prior layout
 * pass, because Bitmap.createBitmap throws on a zero width or height.
 */
package ai.rrr.rwp.base.widget;

import ai.rrr.rwp.base.R;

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
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;

/**
 * 自定义 view :图文混排
 */
public class ShareOrderView extends FrameLayout {

    private TextView tips;
    private TextView buy;
    private TextView unwind_price;
    private TextView buyin_price;
    private TextView earnings;
    private TextView cc;
    private ImageView photo;
    private ImageView img_qrcode;
    private TextView profit_loss;
    private View layout_2;
    private final int IMAGE_WIDTH = 720; // the width you need
    private final int IMAGE_HEIGHT = 1280; // the height you need
    private Context mContext;

    public ShareOrderView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();


    }


    private void init() {
        // Inflating with this view as root attaches the layout and returns this view itself, so
        // layout_2 is the whole card and measuring or drawing it covers every child.
        layout_2 = View.inflate(getContext(), R.layout.share_order_view, this);
        tips = (TextView) layout_2.findViewById(R.id.tips);
        buy = (TextView) layout_2.findViewById(R.id.buy);
        earnings = (TextView) layout_2.findViewById(R.id.earnings);
        cc = (TextView) layout_2.findViewById(R.id.tv_cc);
        unwind_price = (TextView) layout_2.findViewById(R.id.unwind_price);
        buyin_price = (TextView) layout_2.findViewById(R.id.buyin_price);
        photo = (ImageView) layout_2.findViewById(R.id.photo);
        img_qrcode = (ImageView) layout_2.findViewById(R.id.qr_code);
        profit_loss = (TextView) layout_2.findViewById(R.id.profit_loss);
    }


    /**
     * photo is a drawable resource id and bitmap is the QR code; the other fields are set through
     * the getters.
     */
    public void setInfo(String tip, Bitmap bitmap,int photo) {
        tips.setText(tip);
        this.photo.setImageResource(photo);
        img_qrcode.setImageBitmap(bitmap);
    }

    public TextView getTextForBuy() {
        return buy;
    }

    public TextView getTextForBuyInPrice() {
        return buyin_price;
    }

    public TextView getTextForBuyUnwind() {
        return unwind_price;
    }

    public TextView getTextForEarnings() {
        return earnings;
    }

    public TextView getTextForProfitLoss() {
        return profit_loss;
    }

    public TextView getCC() {
        return cc;
    }

    /**
     * EXACTLY specs at full screen width and height give the card the screen's size whatever its
     * content needs, so a 1080 by 1920 px screen yields a 1080 by 1920 px bitmap.
     */
    public Bitmap createImage() {
        int w = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(),
                View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(),
                View.MeasureSpec.EXACTLY);
        layout_2.measure(w, h);
        layout_2.layout(0, 0, layout_2.getMeasuredWidth(), layout_2.getMeasuredHeight());

        // ARGB_8888 stores 4 bytes per pixel, so a 1080 by 1920 px card takes about 8.3 MB.
        Bitmap bmp = Bitmap.createBitmap(layout_2.getWidth(), layout_2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */

        layout_2.draw(c);
        return bmp;
    }

    /**
     * Sizes the card to the screen width and lets height follow content, capped at 10000 px by the
     * AT_MOST spec; on a 1080 px wide screen, a card needing 2400 px is laid out at 1080 by 2400.
     * The first layout call gives a screen-sized frame before measuring, and the final layout
     * applies the measured size that loadBitmapFromView later reads.
     */
    public void layoutView(FragmentActivity mActivity) {
        // 整个View的大小 参数是左上角 和右下角的坐标
        DisplayMetrics metric = new DisplayMetrics();
        //获取像素点
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int ScreenWidth = metric.widthPixels; //宽px
        int ScreenHeight = metric.heightPixels; //高px

        layout_2.layout(0, 0, ScreenWidth, ScreenHeight);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(ScreenWidth, View.MeasureSpec.EXACTLY);
        /** 当然，measure完后，并不会实际改变View的尺寸，需要调用View.layout方法去进行布局。
         也就是将
         (left,top)-(right,bottom)这个矩形，赋给这个View，这样，这个View在父容器中的位置也就此确定了。
         注意这里measure是由父容器完成后，才会调用的，因此在之后的onLayout就能够拿到正确的宽高等信息了。
         */
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        layout_2.measure(measuredWidth, measuredHeight);
        layout_2.layout(0, 0, layout_2.getMeasuredWidth(), layout_2.getMeasuredHeight());
    }

    /**
     * 由View转换成Bitmap
     */
    public Bitmap loadBitmapFromView() {


        int w = layout_2.getWidth();
        int h = layout_2.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */

        layout_2.layout(0, 0, w, h);
        layout_2.draw(c);
        return bmp;

    }
}
