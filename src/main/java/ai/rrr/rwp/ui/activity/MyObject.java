/*
 * Methods a web page can call through a JavaScript interface: show a toast, show a fixed
 * contact-list dialog, and finish the hosting activity. All of them use the context given at
 * construction. Closing casts that context to Activity, so it must be one.
 */
package ai.rrr.rwp.ui.activity;

import ai.rrr.rwp.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class MyObject {

    private Context context;

    public MyObject(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showToast(String name) {
        Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showDialog() {
        // The items have no click listener, and the null button listener only dismisses the
        // dialog.
        new AlertDialog.Builder(context).setTitle("联系人列表")
                .setIcon(R.mipmap.ic_launcher)
                .setItems(new String[]{"张三", "李四", "王五", "赵六", "钱七"}, null)
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    /**
     * The stored field is used; the argument is ignored.
     */
    @JavascriptInterface
    public void close(Context context) {
        ((Activity) this.context).finish();
    }


}
