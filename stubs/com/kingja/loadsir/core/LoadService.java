/* Stand-in for LoadSir 1.3 (com.kingja.loadsir): only the members that the app calls. */
package com.kingja.loadsir.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts a frame where the target was, holding the target (the success view) and, on top of it,
 * the view of the callback being shown. Tapping a callback's view calls the reload listener.
 */
public class LoadService<T> {

    private final FrameLayout loadLayout;
    private final View successView;
    private final Callback.OnReloadListener onReloadListener;
    private final Map<Class<? extends Callback>, Callback> callbacks = new HashMap<>();
    private final Map<Class<? extends Callback>, View> callbackViews = new HashMap<>();
    private Class<? extends Callback> current;

    LoadService(Object target, Callback.OnReloadListener onReloadListener,
                List<Callback> callbacks, Class<? extends Callback> defaultCallback) {
        this.onReloadListener = onReloadListener;
        for (Callback callback : callbacks) {
            this.callbacks.put(callback.getClass(), callback);
        }
        ViewGroup parent;
        if (target instanceof Activity) {
            parent = ((Activity) target).findViewById(android.R.id.content);
            successView = parent.getChildAt(0);
        } else {
            successView = (View) target;
            parent = (ViewGroup) successView.getParent();
        }
        int index = parent.indexOfChild(successView);
        ViewGroup.LayoutParams params = successView.getLayoutParams();
        parent.removeViewAt(index);
        loadLayout = new FrameLayout(successView.getContext());
        loadLayout.addView(successView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(loadLayout, index, params);
        if (defaultCallback != null) {
            showCallback(defaultCallback);
        }
    }

    /** Shows the target and removes any state view. */
    public void showSuccess() {
        show(null);
    }

    /** Shows the view of a callback that was added to LoadSir. */
    public void showCallback(Class<? extends Callback> callback) {
        if (!callbacks.containsKey(callback)) {
            throw new IllegalArgumentException("The Callback (" + callback.getSimpleName() + ") is nonexistent.");
        }
        show(callback);
    }

    private void show(final Class<? extends Callback> callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(callback);
                }
            });
            return;
        }
        if (callback == current) {
            return;
        }
        if (loadLayout.getChildCount() > 1) {
            loadLayout.removeViewAt(1);
        }
        current = callback;
        if (callback == null) {
            successView.setVisibility(View.VISIBLE);
            return;
        }
        successView.setVisibility(View.INVISIBLE);
        loadLayout.addView(callbackView(callback));
    }

    private View callbackView(Class<? extends Callback> callback) {
        View view = callbackViews.get(callback);
        if (view == null) {
            // Inflated without a parent, so the view fills the frame whatever its root layout says.
            view = LayoutInflater.from(loadLayout.getContext())
                    .inflate(callbacks.get(callback).getLayoutId(), null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReloadListener != null) {
                        onReloadListener.onReload(v);
                    }
                }
            });
            callbackViews.put(callback, view);
        }
        return view;
    }
}
