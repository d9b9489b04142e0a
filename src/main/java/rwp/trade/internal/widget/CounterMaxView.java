/*
 * Provides a numeric stepper made of an EditText between plus and minus buttons. Holding a button
 * starts a thread that posts a message every 100 ms. The handler then adds or subtracts a step
 * with BigDecimal, but only while the value stays between minvalue and maxvalue. Every text
 * change, typed or stepped, is checked against the bounds and then passed as a string to the
 * registered listener. isOnLongClick is shared by the touch handling and both threads, and it
 * stops the repeat.
 */
package rwp.trade.internal.widget;

import ai.rrr.rwp.base.Ex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.math.BigDecimal;

import rwp.trade.R;

public class CounterMaxView extends FrameLayout {

    //声明界面要使用的变量
    EditText et_numbers;
    TextView tv_add;
    TextView tv_sub;

    //商品 默认的数量
    int mGoodsNumber = 1;
    //定义数量的最大值
    int mMaxCount;

    //该接口返回了回调数据，外界需要的时候直接设置监听就可以了
    private UpdateGoodsNumberListener mUpdateGoodsNumberListener;

    public CounterMaxView(Context context) {
        this(context, null);
    }

    public CounterMaxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Refreshed by setBtnEnable; they gate each handler step, not the buttons' clickability.
     */
    private boolean plusEnable, miusEnable;
    private Context mcontext;

    public CounterMaxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext = context;
        init();

    }

    //用代码的方式加载布局
    private void init() {
        // Inflated with attachToRoot false and then added explicitly, so rootView is the inflated
        // layout and not this FrameLayout.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_car_number_add_sub_max_layout, this, false);

        ButterKnife.bind(this, rootView);
        addView(rootView);

        et_numbers = ButterKnife.findById(rootView, R.id.et_numbers);
        tv_add = ButterKnife.findById(rootView, R.id.tv_add);
        tv_sub = ButterKnife.findById(rootView, R.id.tv_sub);

        //增加 / 减少触摸事件
        tv_add.setOnTouchListener(new CompentOnTouch());
        // Both buttons share one listener class, which tells them apart by view id.
        tv_sub.setOnTouchListener(new CompentOnTouch());
        et_numbers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //st / before/ count表示从 ，st开始到 想要的位置 即多少文字 count
                if (start < 0 || minvalue == -1 || maxvalue == -1) {
                    // Negative start or a -1 bound skips both the bound check and the listener
                    // call.
                    return;
                }
                try {

                    // Empty or non-numeric text such as "" or "." throws here. The exception is
                    // logged, and the listener is still called below.
                    double total = Double.parseDouble(s.toString());
                    if (total > maxvalue) {
                        String s1 = String.valueOf(maxvalue);
                        // setText re-enters this watcher with exactly maxvalue, which passes the
                        // check and notifies the listener. The outer call then notifies it again,
                        // so the listener sees the clamped value twice.
                        et_numbers.setText(s1);
                        Ex.Toast(mcontext).show("不能超过" + maxvalue);
                    } else if (total < minvalue) {
                        // Below the minimum the user only gets a toast; the typed text stays in
                        // the field.
                        Ex.Toast(mcontext).show("不能小于" + minvalue);
                        String s1 = String.valueOf(minvalue);
                    }

                } catch (NumberFormatException mE) {
                    Ex.Log().e("ontextchanged", "==" + mE.toString());

                }

                updateGoodsNumber();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 当发生变化的时候回调出去
     */
    public void updateGoodsNumber() {
        // Without a listener, changes are not reported anywhere.
        if (null != mUpdateGoodsNumberListener) {
            //数量 变化的时候 调用回调中的
            mUpdateGoodsNumberListener.updateGoodsNumber(et_numbers.getText().toString());
        }
    }


    private boolean isOnLongClick;

    /**
     * 按下和抬起的事件拿到之后,根据情况 增加/ 添加数量
     * 实现自动连加的思路
     *
     * @param methodName         哪个方法
     * @param eventDownMoveAction 对应的事件
     */
    private void onTouchChange(String methodName, int eventDownMoveAction) {

        // A press starts a fresh thread and overwrites the field. Any older thread then fails its
        // identity check and exits. Release or cancel only clears the shared flag.
        if ("mius".equals(methodName)) {
            if (eventDownMoveAction == MotionEvent.ACTION_DOWN) {
                //启动一个线程
                miusThread = new MiusThread();
                isOnLongClick = true;
                miusThread.start();
            } else if (eventDownMoveAction == MotionEvent.ACTION_UP) {
                if (miusThread != null) {
                    isOnLongClick = false;
                }
            } else if (eventDownMoveAction == MotionEvent.ACTION_CANCEL) {
                if (miusThread != null) {
                    isOnLongClick = false;
                }
            }


        } else if ("plus".equals(methodName)) {
            if (eventDownMoveAction == MotionEvent.ACTION_DOWN) {
                Ex.Log().d("11111ACTION_DOWN");
                //启动一个线程
                plusThread = new PlusThread();
                isOnLongClick = true;
                plusThread.start();
            } else if (eventDownMoveAction == MotionEvent.ACTION_UP) {
                Ex.Log().d("11111ACTION_UP");
                if (plusThread != null) {
                    isOnLongClick = false;

                }
            } else if (eventDownMoveAction == MotionEvent.ACTION_CANCEL) {
                Ex.Log().d("11111ACTION_MOVE");
                if (plusThread != null) {
                    isOnLongClick = false;
                }
            }


        }


    }

    /**
     * 触摸事件
     */
    class CompentOnTouch implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int id = view.getId();

            // Returning true consumes every event, so the matching UP or CANCEL reaches this
            // listener after the DOWN.
            if (id == R.id.tv_add) {
                onTouchChange("plus", motionEvent.getAction());


            } else if (id == R.id.tv_sub) {
                onTouchChange("mius", motionEvent.getAction());

            }
            return true;
        }
    }

    /**
     * 这个Handle接收线程的值 ,限制子线程来更新ui
     */
    Handler myHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that created the view. If that
        // is the UI thread, every text change below runs there.
        @Override
        public void handleMessage(Message msg) {
            try
            {
                // Empty text returns before BigDecimal would throw on it.
                if(TextUtils.isEmpty(et_numbers.getText().toString())){
                    return;
                }
                setBtnEnable();
                switch (msg.what) {
                        case 1:
                            // The enable flags are refreshed from the current value before each step.
                            if (miusEnable) {

                                //大于等于10时步长为0.01，否则为0.0001
                                if (Double.parseDouble(et_numbers.getText().toString()) >= 10) {
                                    // setText fires the TextWatcher, so each step is bound-checked
                                    // and reported like typing. The subtraction keeps the larger
                                    // scale, so 12.00 − 0.01 gives 11.99 and 5 − 0.0001 gives
                                    // 4.9999.
                                    et_numbers.setText("" + new BigDecimal(et_numbers.getText().toString()).subtract(new BigDecimal("0.01")));
                                } else {
                                    et_numbers.setText("" + new BigDecimal(et_numbers.getText().toString()).subtract(new BigDecimal("0.0001")));
                                }

                                // Moves the cursor to the end, because setText resets the
                                // selection.
                                et_numbers.setSelection(et_numbers.getText().length());
                            }

                            break;

                        case 2:
                            if (plusEnable) {

                                if (Double.parseDouble(et_numbers.getText().toString()) >= 10) {
                                    // 9.9999 + 0.0001 gives 10.0000. From 10 on, the step becomes
                                    // 0.01, so the next tick gives 10.0100.
                                    et_numbers.setText("" + new BigDecimal(et_numbers.getText().toString()).add(new BigDecimal("0.01")));
                                } else {
                                    et_numbers.setText("" + new BigDecimal(et_numbers.getText().toString()).add(new BigDecimal("0.0001")));
                                }

                                et_numbers.setSelection(et_numbers.getText().length());

                            }
                            break;
                    }
                    // Recomputed so that the flags match the value just written.
                    setBtnEnable();

            } catch (Exception mE)
            {
                // Catches parse failures of the current text, such as "-" or ".", so that one bad
                // message does not stop later ones.
                mE.printStackTrace();
            }
        }
    };
    private MiusThread miusThread;
    private PlusThread plusThread;

    /**
     * Shared by the text clamp and the button flags; neither is reassigned anywhere in this class.
     */
    private int minvalue = 0;
    private int maxvalue = 999999;

    class PlusThread extends Thread {
        public void run() {
            // The flag is checked only before each sleep, so a tap released within 100 ms still
            // sends one step. Holding for one second sends about ten.
            while (isOnLongClick && plusThread == this) {
                try {
                    Thread.sleep(100);//延时为100毫秒
                    myHandler.sendEmptyMessage(2);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                super.run();
            }
        }
    }

    class MiusThread extends Thread {
        public void run() {
            // Mirrors PlusThread but sends message 1, which is the decrement.
            while (isOnLongClick && miusThread == this) {
                try {
                    Thread.sleep(100);//延时为100毫秒
                    myHandler.sendEmptyMessage(1);

                } catch (InterruptedException e) {

                    e.printStackTrace();

                }
                super.run();
            }
        }
    }


    /**
     * 设置减的按钮是否可点击
     */
    private void setBtnEnable() {

        // The comparisons are strict, so at exactly minvalue, minus is disabled, and at exactly
        // maxvalue, plus is. For example, "0" with min 0 gives miusEnable false. Non-numeric text
        // throws NumberFormatException to the caller.
        if (new BigDecimal(et_numbers.getText().toString()).compareTo(new BigDecimal("" + minvalue)) > 0) {
            miusEnable = true;

        } else {
            miusEnable = false;
        }
        // 设置 加的按钮是否可点击
        if (new BigDecimal(et_numbers.getText().toString()).compareTo(new BigDecimal("" + maxvalue)) < 0) {
            plusEnable = true;

        } else {
            plusEnable = false;
        }

    }


    public String getGoodsNumber() {

        // Returns the raw text, which may be empty or not a number.
        return et_numbers.getText().toString();
    }

    public void setGoodsNumber(String str) {


        // Goes through the TextWatcher, so the bound check and listener call happen here as well.
        et_numbers.setText(str);
    }


    /**
     * 设置该自定义控件的回调接口，设置监听器
     */
    public void setUpdateGoodsNumberListener(UpdateGoodsNumberListener mListener) {
        // Replaces any previous listener; passing null turns the callbacks off.
        mUpdateGoodsNumberListener = mListener;
    }

    //增加以及删除的数量的时候回调改接口在对应的参数
    public interface UpdateGoodsNumberListener {
        void updateGoodsNumber(String goodsCount);
    }
}
