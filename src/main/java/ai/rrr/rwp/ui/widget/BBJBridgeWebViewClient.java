/*
 * A web view client that routes bridge traffic, serves local resources and tracks page loading.
 * Each navigation URL is percent-decoded and ends any pending pull-to-refresh. It then either goes
 * to the bridge, as return data or a queue flush, or is offered to a subclass hook before the
 * default handling. When a page finishes, the bridge script is injected, startup messages are sent
 * once, and the finish hook runs. Every resource request first tries LocalIntercept and falls back
 * to default loading when that yields nothing.
 */
package ai.rrr.rwp.ui.widget;

import ai.rrr.rwp.ui.BBJBridgeWebView;
import ai.rrr.rwp.utils.local.LocalIntercept;
import ai.rrr.rwp.widget.ptr.PtrClassicFrameLayout;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.bbj.framework.hybrid.BridgeUtil;
import com.bbj.framework.hybrid.BridgeWebView;
import com.bbj.framework.hybrid.BridgeWebViewClient;
import com.bbj.framework.hybrid.Message;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BBJBridgeWebViewClient extends BridgeWebViewClient {

    /**
     * Kept to reach the bridge calls: return-data handling, queue flushing and startup messages.
     */
    private BridgeWebView webView;

    /**
     * True from onPageStarted until the end of onPageFinished; read through isLoading().
     */
    private boolean isLoading = false;

    /**
     * Stays null unless the three-argument constructor is used; every use checks for null.
     */
    private PtrClassicFrameLayout ptrClassicFrameLayout = null;

    public BBJBridgeWebViewClient(BridgeWebView webView) {
        super(webView);
        this.webView = webView;
    }

    public BBJBridgeWebViewClient(BBJBridgeWebView webView) {
        super(webView);
        this.webView = webView;
    }

    public BBJBridgeWebViewClient(BridgeWebView webView, PtrClassicFrameLayout ptr) {
        super(webView);
        this.webView = webView;
        this.ptrClassicFrameLayout = ptr;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("will-test", "shouldOverrideUrlLoading====1");
        String data;
        try {
            // A malformed escape throws IllegalArgumentException; the URL is then matched
            // undecoded and the refresh is not completed. For example, "a%20b" decodes to "a b".
            data = URLDecoder.decode(url, "UTF-8");
            url = data;
            if (null != ptrClassicFrameLayout && !ptrClassicFrameLayout.isRefreshComplete()) {
                ptrClassicFrameLayout.refreshComplete();
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (url.startsWith("yy://return/")) { // 如果是返回数据
            webView.handlerReturnData(url);
            return true;
        } else if (url.startsWith("yy://")) {
            webView.flushMessageQueue();
            return true;
        } else {
            // A subclass hook returning true consumes the URL; otherwise the default handling
            // decides, given the decoded URL.
            return onCustomShouldOverrideUrlLoading(url) ? true : super.shouldOverrideUrlLoading(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.d("will-test", "shouldOverrideUrlLoading====2");
        // Below API 24 this overload skips decoding and bridge routing and leaves the request to
        // the default handling.
        if (Build.VERSION.SDK_INT >= 24) {
            String url = request.getUrl().toString();
            Log.d("will-test", "url====" + url);
            String data;
            try {
                data = URLDecoder.decode(url, "UTF-8");
                url = data;
                if (null != ptrClassicFrameLayout && !ptrClassicFrameLayout.isRefreshComplete()) {
                    ptrClassicFrameLayout.refreshComplete();
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (url.startsWith("yy://return/")) { // 如果是返回数据
                webView.handlerReturnData(url);
                return true;
            } else if (url.startsWith("yy://")) {
                webView.flushMessageQueue();
                return true;
            } else {
                // Unlike the String overload, this fallback passes the original request, not the
                // decoded URL.
                return onCustomShouldOverrideUrlLoading(url) ? true : super.shouldOverrideUrlLoading(view, request);
            }
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        isLoading = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The bridge script is injected after every page load, since a new page drops earlier
        // scripts. Messages queued before it was ready are dispatched, then cleared to null, so
        // later pages do not send them again.
        BridgeUtil.webViewLoadLocalJs(view, "WebViewJavascriptBridge.js");
        if (this.webView.getStartupMessage() != null) {
            for (Message m : this.webView.getStartupMessage()) {
                this.webView.dispatchMessage(m);
            }
            this.webView.setStartupMessage(null);
        }
        onCustomPageFinishd(view, url);

        // Cleared only after the hook, so isLoading() stays true while the hook runs.
        isLoading = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Both default hooks do nothing; subclasses override them to claim URLs or react to finished
     * pages.
     */
    @Override
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    protected void onCustomPageFinishd(WebView view, String url) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Both overloads share intercept; a null response means no local file matched, and the
        // default request goes ahead.
        WebResourceResponse webResourceResponse = intercept(webView, webResourceRequest.getUrl().toString());
        if (null != webResourceResponse) {
            Log.d("ttt", "替换资源成功");
            return webResourceResponse;
        } else {
            Log.d("ttt", "使用外部资源");
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        WebResourceResponse webResourceResponse = intercept(webView, s);
        if (null != webResourceResponse) {
            Log.d("ttt", "替换资源成功");
            return webResourceResponse;
        } else {
            Log.d("ttt", "使用外部资源");
            return super.shouldInterceptRequest(webView, s);
        }
    }

    /**
     * resource 拦截
     */
    private WebResourceResponse intercept(WebView webview, String url) {
        // A null URL skips the lookup and yields null, so the caller falls back to the default.
        if (null != url) {
            Log.d("ttt", "尝试拦截资源:" + url);
            WebResourceResponse response = LocalIntercept.getInterceptFile(webview.getContext(), url);
            return response;
        }
        return null;
    }
}
