/*
 * Dialog that inflates the order confirmation layout and hands its confirm and cancel text views
 * and agreement checkbox to the caller through getters, adding no click handling of its own. The
 * getters return null until onCreateView has filled the fields, so callers wire listeners only
 * after the dialog has built its view.
 */
package ai.rrr.rwp.base.widget;

import ai.rrr.rwp.base.R;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

public class OrderConfirmDialog extends BaseDialog<OrderConfirmDialog> {
    private TextView confirm;
    private TextView cancel;
    private CheckBox agreed;
    /**
     * Held only to inflate the layout in onCreateView.
     */
    private Context context;


    public OrderConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(context, R.layout.order_confirm, null);
        confirm = (TextView) inflate.findViewById(R.id.confirm);
        cancel = (TextView) inflate.findViewById(R.id.cancel);
        agreed = (CheckBox) inflate.findViewById(R.id.agreed);
        return inflate;
    }

    /**
     * Left empty, so all wiring of the three views is up to the caller.
     */
    @Override
    public void setUiBeforShow() {

    }

    public TextView getConfirm() {
        return confirm;
    }

    public TextView getCancel() {
        return cancel;
    }

    public CheckBox getAgreed() {
        return agreed;
    }
}
