/*
 * Payment confirmation dialog at a width scale of 0.8 that inflates its layout and exposes the
 * confirm and cancel text views for the caller to wire up; it adds no handlers itself.
 */
package ai.rrr.rwp.base.widget;

import ai.rrr.rwp.base.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

/**
 * 支付确认弹框
 */
public class PayConfirmDialog extends BaseDialog<PayConfirmDialog> {

    private TextView confirm;
    private TextView cancel;
    private CheckBox agreed;

    private Context context;
    private Bitmap bitmap;




    public PayConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        // The scale is a fraction of the screen width, so on a 1080 px wide screen the dialog is
        // about 864 px wide.
        widthScale(0.8f);
        View inflate = View.inflate(context, R.layout.pay_confirm, null);
         confirm = (TextView) inflate.findViewById(R.id.confirm);
        cancel = (TextView) inflate.findViewById(R.id.cancel);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }

    /**
     * Returns null until onCreateView has run, so listeners must be attached after the view is
     * built.
     */
    public TextView getConfirm() {
        return confirm;
    }

    public TextView getCancel() {
        return cancel;
    }
}
