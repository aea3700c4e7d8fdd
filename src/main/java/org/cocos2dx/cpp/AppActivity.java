/*
 * Hosts the Cocos2d-x game activity and forwards its Android lifecycle, permission,
 * activity-result and back-key events to SysFunc, YmnSdk, YmnSupport and ScreenSdk. onCreate
 * stores the instance in the static mactivity field, which the static initSDK helper relies on,
 * and sets up SysFunc before the later callbacks use it. Each later lifecycle override calls the
 * superclass first, then the helpers.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.bf.sysfunc.SysFunc;
import com.renvanex.gongxiang.screenlib.ScreenSdk;
import com.renvanex.libuniverse.Universe;
import com.renvanex.ymnsdk.YmnSdk;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Static handle set in onCreate; it stays null until then, so initSDK must not run earlier.
     */
    public static AppActivity mactivity=null;
    private SysFunc sysfunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so mactivity is already set while the superclass
        // initializes.
        mactivity=this;
        super.onCreate(savedInstanceState);
        YmnSdk.onCreate(this);
        sysfunc = new SysFunc(this, this);
        // Register and InitBundle run here, before onResume, onPause, onActivityResult and
        // dispatchKeyEvent dereference sysfunc.
        sysfunc.Register();
        sysfunc.InitBundle();
        Universe.onCreate(this);
        // The id string from YmnSupport is passed straight on to SysFunc.
        String strid = YmnSupport.getAppidAndPackageid();
        sysfunc.setAppidAndPackageid(strid);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenSdk.showSplashView(this, "R.drawable.bf_logo_image");
        ScreenSdk.hideSplashView(mactivity);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = super.onCreateView();
        return glSurfaceView;
    }

     static void hideSplash(){
    }

    static void initSDK(){
        // Posted to the UI thread, so YmnSupport.init runs there whatever thread calls initSDK.
        mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YmnSupport.init(mactivity);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        YmnSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // YmnSdk receives every permission result; only request code 7003 on API 23 (M) or later
        // also triggers the SDK-init callback.
        if(requestCode == 7003&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            Log.i("AppActivity", "-----------------\u00c8\u00a8\u00cf\u00de\u00bb\u00d8\u00b5\u00f7-----------------");
            YmnSupport.callbackInitSdk();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("AppActivity", "-----------------AppActivity.onStart-----------------");
        YmnSupport.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sysfunc.onResume();
        YmnSupport.onResume();
        ScreenSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sysfunc.onPause();
        YmnSupport.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YmnSupport.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YmnSupport.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YmnSupport.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sysfunc.onActivityResult(requestCode, resultCode, data);
        YmnSupport.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a first, non-repeated back-key press is offered to SysFunc; the && chain
        // short-circuits, so onKeyDown is not called for other events. If it returns true the
        // event is consumed, otherwise normal dispatch continues.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0 &&sysfunc.onKeyDown(event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
