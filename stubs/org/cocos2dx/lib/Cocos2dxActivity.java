// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the real engine is not available here).
// The activity shows the view its onCreateView gives; the engine's GL thread is a plain single
// thread. When the engine starts, the game's native code calls the activity class's static
// initSDK() (through JNI in the real engine); the stand-in makes that call by reflection on the
// GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Unlike Cocos2d-x, whose onCreate loads the game's native library and shows a layout holding the
 * GL view and a text-input field, this shows the bare view.
 */
public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = onCreateView();
        setContentView(mGLSurfaceView);
        // 引擎启动：游戏原生代码调用 Activity 类的静态 initSDK()
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Cocos2dxActivity.this.getClass().getDeclaredMethod("initSDK");
                    m.setAccessible(true);
                    m.invoke(null);
                } catch (NoSuchMethodException e) {
                    Log.i(TAG, "no initSDK in " + Cocos2dxActivity.this.getClass().getName());
                } catch (Exception e) {
                    Log.e(TAG, "initSDK failed", e);
                }
            }
        });
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
