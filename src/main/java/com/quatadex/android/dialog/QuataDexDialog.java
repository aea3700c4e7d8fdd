/*
 * Shows a full-screen view added straight to the application's WindowManager, with a tappable veil
 * behind the inflated layout. show attaches it when an activity is running and registers for
 * lifecycle callbacks. Going to the background saves state into lastBundle and removes the view;
 * returning re-adds the view and restores that state. A change in both dimensions rebuilds the
 * views after a short delay, and dismiss removes the view and unregisters.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.quatadex.android.R;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitorInterface;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

@SuppressLint("ViewConstructor")
public class QuataDexDialog extends FrameLayout implements ActivityLifecycleMonitorInterface.CallbackListener {

    public QuataDexDialog(Context context, int layoutResId) {
        super(context);
        resId = layoutResId;
        handler = new Handler();
        // Inflation, resources and the WindowManager use the application context; otherwise the
        // passed context feeds only the lifecycle monitor.
        this.application = (Application) context.getApplicationContext();
        windowManager = (WindowManager) application
                .getSystemService(Context.WINDOW_SERVICE);
        attachViews();
        mActivityLifecycleMonitor = new ActivityLifecycleMonitor(context,
                new WindowManagerWrapper(context));
    }

    public boolean dismissOnClickOutside = true;
    public boolean dismissOnBack = true;

    /**
     * Called just before dismiss on BACK or an outside tap, when the matching flag allows; calling
     * dismiss directly skips it.
     */
    public PopupWindow.OnDismissListener onDismissListener;
    public final Application application;

    public int resId;
    Handler handler;
    ActivityLifecycleMonitor mActivityLifecycleMonitor;
    protected WindowManager windowManager;

    /**
     * Carries state from saveState to restoreState across a detach and reattach; starts as an
     * empty Bundle, not null.
     */
    Bundle lastBundle = new Bundle();

    void attach() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(0);
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;

        // addView's IllegalStateException, as for a view already added, is ignored.
        try {
            windowManager.addView(this, params);
        } catch (IllegalStateException ise) {
        }

    }

    void attachViews() {
        // Clearing first lets a rebuild replace the old veil and content rather than stack new
        // ones over them.
        removeAllViews();
        FrameLayout veil = new FrameLayout(application);
        veil.setBackgroundResource(R.drawable.quatadex_background);
        View lg = LayoutInflater.from(application).inflate(resId, null);
        addView(veil);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        int marginHorizontal = (int) application.getResources()
                .getDimension(R.dimen.quatadex_dialog_horizontal_margin);
        int marginVertical = (int) application.getResources()
                .getDimension(R.dimen.quatadex_dialog_vertical_margin);

        params.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);

        addView(lg, params);

        veil.setOnClickListener(new DismissOnClickOutsideListener(this));

        lg.setOnClickListener(new NoOpClickListener(this));

    }

    void detach() {
        try {
            // An IllegalArgumentException for a view not attached is ignored, so detach may run
            // more than once.
            windowManager.removeViewImmediate(this);
        } catch (IllegalArgumentException iae) {
            // view not attached
        }
    }

    public void dismiss() {
        // Once unregistered, a later foreground event no longer reattaches the view.
        detach();
        mActivityLifecycleMonitor.unregister(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the BACK release is consumed and handled; the BACK press and every other key go to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    public boolean getDismissOnClickOutside() {
        return dismissOnClickOutside;
    }

    /**
     * With dismissOnBack false the release is still consumed, so BACK does nothing at all.
     */
    public void onBackPressed() {
        if (dismissOnBack) {
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
            dismiss();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Lets make sure we are really re-layouting
        if ((oldh != 0) && (oldw != 0)) {
            if ((w != oldw) && (h != oldh)) {
                rotate();
            }
        }
    }

    protected void restoreState(Bundle state) {
    }

    void rotate() {
        handler.postDelayed(new RecreateRunnable(this), 10);
    }

    protected Bundle saveState() {
        return new Bundle();
    }

    public void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }

    public void setDismissOnClickOutside(boolean dismissOnClickOutside) {
        this.dismissOnClickOutside = dismissOnClickOutside;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void show() {

        // if the app is in the background, show later when it comes to foreground
        if (new WindowManagerWrapper(getContext()).getRunningActivities() >= 1) {
            attach();
        }

        mActivityLifecycleMonitor.register(this);
    }

    @Override
    public void wentToBackground() {
        handler.post(new DetachRunnable(this));

    }

    @Override
    public void wentToForeground() {
        handler.post(new ReattachRunnable(this));

    }

}
