/*
 * A numeric stepper made of an edit field between plus and minus labels. Holding a label starts a
 * worker thread that posts a message every 100 ms, and the handler then adds or subtracts 0.1 on
 * the handler's thread, but only while the matching enable flag allows it. Typed text is parsed on
 * each change, and a value above maxvalue is replaced by maxvalue with a toast. The listener is
 * then given the raw text. The shared isOnLongClick flag is set on ACTION_DOWN and cleared on
 * ACTION_UP or ACTION_CANCEL, and clearing it is what ends the repeat loop.
 */
package rwp.trade.internal.widget;

import ai.rrr.rwp.base.Ex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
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

public class CounterView extends FrameLayout {

    /**
     * Bounds used both when checking typed input and when deciding whether a step is allowed; -1
     * in either one makes onTextChanged skip its checks and the listener call.
     */
    private int minvalue = 0;
    private int maxvalue = 999999;
    int mGoodsNumber = 1;
    int mMaxCount;

    EditText et_numbers;
    TextView tv_add;
    TextView tv_sub;

    public CounterView(Context context) {
        this(context, null);
    }

    public CounterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mcontext is assigned before init so that toasts raised later from the text watcher have
        // a context.
        mcontext = context;
        init();
    }

    private void init() {
        // The layout is inflated with attachToRoot false and then added by hand, so it becomes
        // this frame's child, and the ids are looked up on that view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_car_number_add_sub_layout, this, false);
        ButterKnife.bind(this, view);
        addView(view);
        et_numbers = ButterKnife.findById(view, R.id.et_numbers);
        tv_add = ButterKnife.findById(view, R.id.tv_add);
        tv_sub = ButterKnife.findById(view, R.id.tv_sub);

        // Each label gets its own listener instance, which picks plus or minus by the view id.
        tv_add.setOnTouchListener(new CompentOnTouch());
        tv_sub.setOnTouchListener(new CompentOnTouch());

        et_numbers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (start < 0 || minvalue == -1 || maxvalue == -1) {
                    return;
                }
                try {
                    // For example, "1000000" parses above 999999, so the field is reset to
                    // "999999", and that setText re-enters this watcher with an in-range value.
                    // Text that does not parse, such as an emptied field, throws here and is only
                    // logged.
                    double inputValue = Double.parseDouble(charSequence.toString());
                    String temp = "";
                    if (inputValue > maxvalue) {
                        temp = String.valueOf(maxvalue);
                        et_numbers.setText(temp);
                        Ex.Toast(mcontext).show("不能超过" + maxvalue);
                    } else if (inputValue < minvalue) {
                        Ex.Toast(mcontext).show("不能小于" + minvalue);
                        temp = String.valueOf(minvalue);
                    }


                } catch (NumberFormatException e) {
                    Ex.Log().e("ontextchanged", "==" + e.toString());
                }
                // Runs whether or not parsing succeeded, so the listener can receive empty or
                // non-numeric text.
                updateGoodsNumber();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // setFilters replaces any filters set by the layout with a single MoneyValueFilter
        // configured with setDigits(1).
        et_numbers.setFilters(new InputFilter[]{new MoneyValueFilter().setDigits(1)});

    }

    /**
     * Passes the field text unparsed and does nothing while no listener is set.
     */
    public void updateGoodsNumber() {
        if (mUpdateGoodsNumberListener != null) {
            mUpdateGoodsNumberListener.updateGoodsNumber(et_numbers.getText().toString());
        }
    }


    /**
     * Written only by setBtnEnable and read by the handler before each step.
     */
    private boolean miusEnable; //控制- 号长按事件可关闭
    private boolean plusEnable; //控制+号长按事件可关闭
    /**
     * Shared by both labels and both worker threads, so releasing either label ends whichever loop
     * is running.
     */
    private boolean isOnLongClick; //长按状态，抬起或取消时关闭
    private Context mcontext;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. Message 1
     * subtracts and message 2 adds.
     */
    Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {

            // The flags are recomputed before stepping so that a step from a bound is refused:
            // with "999999" and maxvalue 999999, compareTo returns 0, plusEnable becomes false,
            // and the add is skipped.
            setBtnEnable();
            switch (msg.what) {

                case 1:
                    if (miusEnable) {

                        // BigDecimal keeps the step exact: "1.0" minus "0.1" gives "0.9" with no
                        // binary rounding. Text that is not a number leaves both steps disabled.
                        et_numbers.setText(new BigDecimal(et_numbers.getText().toString()).subtract(new BigDecimal("0.1")) + "");
                        // Moves the cursor to the end of the new text after setText.
                        et_numbers.setSelection(et_numbers.getText().length());
                    }
                    break;

                case 2:
                    if (plusEnable) {
                        et_numbers.setText(new BigDecimal(et_numbers.getText().toString()).add(new BigDecimal("0.1")) + "");
                        et_numbers.setSelection(et_numbers.getText().length());
                    }
                    break;

                default:
                    break;
            }
            // Recomputed after the step so the flags match the new value for the next message.
            setBtnEnable();

        }


    };


    /**
     * Receives the field's raw text, which may be empty or not a number.
     */
    public interface UpdateGoodsNumberListener {
        void updateGoodsNumber(String number);
    }


    /**
     * The loop checks before it sleeps, so one message is still posted after release; a tap
     * shorter than 100 ms steps once, and a 350 ms hold posts at 100, 200, 300 and 400 ms.
     * Comparing with plusThread makes an older thread exit once a newer press replaces the field.
     */
    class PlusThread extends Thread {
        public void run() {
            while (isOnLongClick && plusThread == this) {
                try {
                    Thread.sleep(100);
                    myHandler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();

            }

        }
    }

    /**
     * Mirrors PlusThread but posts message 1 and compares with miusThread.
     */
    class MiusThread extends Thread {
        public void run() {

            while (isOnLongClick && miusThread == this) {
                try {
                    Thread.sleep(100);
                    myHandler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }
    }


    /**
     * Returns true for every event, because a touch listener that declines ACTION_DOWN would not
     * receive the later UP or CANCEL of that gesture.
     */
    class CompentOnTouch implements OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();

            if (id == R.id.tv_add) {
                onTouchChange("plus", event.getAction());
            } else if (id == R.id.tv_sub) {
                onTouchChange("mius", event.getAction());

            }
            return true;
        }

    }

    private PlusThread plusThread;
    private MiusThread miusThread;


    /**
     * Only ACTION_DOWN starts anything; UP and CANCEL just clear the shared flag, and other
     * actions such as MOVE are ignored.
     */
    private void onTouchChange(String type, int action) { //按住down 抬起是up.移动getCancle
        if ("mius".equals(type)) {


            if (action == MotionEvent.ACTION_DOWN) {
                // The field is assigned before start() so the new thread's check against
                // miusThread passes on its first pass.
                miusThread = new MiusThread();
                isOnLongClick = true;
                miusThread.start();

            } else if (action == MotionEvent.ACTION_UP) {
                if (miusThread != null) {
                    isOnLongClick = false;
                }


            } else if (action == MotionEvent.ACTION_CANCEL) {
                if (miusThread != null) {
                    isOnLongClick = false;
                }

            }


        } else if ("plus".equals(type)) {
            if (action == MotionEvent.ACTION_DOWN) {
                Ex.Log().d("11111ACTION_DOWN");

                plusThread = new PlusThread();
                isOnLongClick = true;
                plusThread.start();

            } else if (action == MotionEvent.ACTION_UP) {
                Ex.Log().d("11111ACTION_UP");
                if (plusThread != null) {
                    isOnLongClick = false;
                }


            } else if (action == MotionEvent.ACTION_CANCEL) {
                Ex.Log().d("11111ACTION_MOVE");
                if (plusThread != null) {
                    isOnLongClick = false;
                }

            }

        }


    }

    /**
     * Minus is allowed only when the value is strictly above minvalue, and plus only when it is
     * strictly below maxvalue. BigDecimal compareTo ignores scale, so stepping "0.1" down to "0.0"
     * with minvalue 0 compares equal and disables minus.
     */
    private void setBtnEnable() {
        try {
            if (new BigDecimal(et_numbers.getText().toString()).compareTo(new BigDecimal("" + minvalue)) > 0) {
                miusEnable = true;
            } else {
                miusEnable = false;
            }

            if (new BigDecimal(et_numbers.getText().toString()).compareTo(new BigDecimal("" + maxvalue)) < 0) {
                plusEnable = true;
            } else {
                plusEnable = false;
            }
        } catch (NumberFormatException e) {
            miusEnable = false;
            plusEnable = false;
        }


    }


    public String getGoodsNumber() {
        // Returns the raw text without parsing it.
        return et_numbers.getText().toString();
    }

    public void setGoodsNumber(String goodsNumber) {

        // The new text goes through the text watcher, so it is checked against maxvalue and
        // reported to the listener.
        et_numbers.setText(goodsNumber);
    }


    private UpdateGoodsNumberListener mUpdateGoodsNumberListener;

    public void setUpdateGoodsNumberListener(UpdateGoodsNumberListener listener) {
        mUpdateGoodsNumberListener = listener;
    }


}
