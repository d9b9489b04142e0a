/*
 * Risk warning dialog at a width scale of 0.9 that shows a fixed web page in a WebView, with
 * confirm and cancel text views and an agreement checkbox handed to the caller. onCreateView finds
 * the views and setUiBeforShow then loads the page, so the page is requested only as the dialog is
 * about to show, not when it is built.
 */
package ai.rrr.rwp.base.widget;

import ai.rrr.rwp.base.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

/**
 * 风险提示弹框
 */
public class RiskDialog extends BaseDialog<RiskDialog> {

    private TextView confirm;
    private TextView cancel;
    private CheckBox agreed;

    private Context context;
    private Bitmap bitmap;
    private WebView webview;




    public RiskDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        // At 0.9 of the screen width, a 1080 px wide screen gives a dialog about 972 px wide.
        widthScale(0.9f);
        View inflate = View.inflate(context, R.layout.risk_dialog, null);
        webview = (WebView) inflate.findViewById(R.id.webview);
         confirm = (TextView) inflate.findViewById(R.id.confirm);
        cancel = (TextView) inflate.findViewById(R.id.cancel);
         agreed = (CheckBox) inflate.findViewById(R.id.agreed);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Relies on onCreateView having set webview; the address is fixed here rather than passed
        // in.
        webview.loadUrl("https://act.exchange.example/risk.html");
    }

    public TextView getConfirm() {
        return confirm;
    }

    public TextView getCancel() {
        return cancel;
    }

    /**
     * Callers can read its checked state to gate the confirm action; the dialog itself never
     * checks it.
     */
    public CheckBox getAgreed() {
        return agreed;
    }
}
