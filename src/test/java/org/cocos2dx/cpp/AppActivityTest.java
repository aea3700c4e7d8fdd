/*
 * Tests AppActivity under Robolectric by reading YmnSdk.CALLS, the recorded list of calls that
 * reached the Ymn SDK, and checking both which calls arrive and their order. start() builds the
 * activity through setup and then waits on the GL thread and the main looper, so the engine's
 * start-up work has run before the checks. The tests cover the start-up views and the ordering of
 * SDK init, the forwarding of permissions, intents, results and lifecycle events, and the back key
 * handled by SysFunc.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bf.sysfunc.SysFunc;
import com.caltedex.gamelobby.R;
import com.renvanex.ymnsdk.YmnSdk;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** starts AppActivity as Android does and lets the engine's start (initSDK on the GL thread) land */
    private ActivityController<AppActivity> start() throws Exception {
        // CALLS is static and keeps entries between tests, so it is cleared before each start.
        YmnSdk.CALLS.clear();
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        CountDownLatch gl = new CountDownLatch(1);
        // The latch task is queued on the GL thread behind the engine's own work. Waiting up to 5
        // seconds for it fails the test if the GL thread never runs it.
        c.get().runOnGLThread(gl::countDown);
        assertTrue(gl.await(5, TimeUnit.SECONDS));
        // Runs whatever the GL-thread work posted back to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void startShowsCocosViewSplashSysFuncAndInitsYmnOnUiThread() throws Exception {
        AppActivity a = start().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Child 1 of the content is the splash image. After one second of main-looper time it is
        // removed, leaving only the GL view.
        ImageView splash = (ImageView) content.getChildAt(1);
        assertEquals(R.drawable.bf_logo_image, shadowOf(splash.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, content.getChildCount());

        // sysfunc is private and read by reflection. These are the app id and package the activity
        // handed to SysFunc.
        SysFunc sysfunc = ReflectionHelpers.getField(a, "sysfunc");
        assertEquals("ymn100001", sysfunc.getAppid());
        assertEquals("com.caltedex.gamelobby", sysfunc.getPackageid());

        // Lifecycle calls must reach the SDK in the order onCreate, onStart, onResume.
        assertTrue(YmnSdk.CALLS.indexOf("onCreate AppActivity") < YmnSdk.CALLS.indexOf("onStart"));
        assertTrue(YmnSdk.CALLS.indexOf("onStart") < YmnSdk.CALLS.indexOf("onResume"));
        // the engine's initSDK reached YmnSupport.init
        assertTrue(YmnSdk.CALLS.contains("callFunction init"));
        assertTrue(YmnSdk.getCallbacks().size() > 0);

        YmnSdk.CALLS.clear();
        // Called from a plain thread, initSDK records nothing until the main looper runs. It then
        // registers the callback before init, so its SDK work is posted to the UI thread.
        Thread t = new Thread(AppActivity::initSDK);
        t.start();
        t.join();
        assertTrue(YmnSdk.CALLS.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("registCallback", "callFunction init"), YmnSdk.CALLS);
    }

    @Test
    public void permissionLifecycleIntentAndResultReachYmn() throws Exception {
        ActivityController<AppActivity> c = start();
        AppActivity a = c.get();
        YmnSdk.CALLS.clear();
        // Request code 7003 is forwarded and also triggers init again. Code 100 is only forwarded.
        a.onRequestPermissionsResult(7003, new String[0], new int[0]);
        assertEquals(Arrays.asList("onRequestPermissionsResult 7003", "callFunction init"), YmnSdk.CALLS);
        YmnSdk.CALLS.clear();
        a.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(Arrays.asList("onRequestPermissionsResult 100"), YmnSdk.CALLS);

        YmnSdk.CALLS.clear();
        c.newIntent(new Intent("ymn.LOGIN"));
        Intent req = new Intent("ymn.PAY");
        a.startActivityForResult(req, 5);
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent());
        c.pause().stop().destroy();
        // -1 is Activity.RESULT_OK. The callback is removed between onStop and onDestroy, and no
        // callbacks remain afterwards.
        assertEquals(Arrays.asList("onNewIntent ymn.LOGIN", "onActivityResult 5 -1",
                "onPause", "onStop", "removeCallback", "onDestroy"), YmnSdk.CALLS);
        assertTrue(YmnSdk.getCallbacks().isEmpty());
    }

    @Test
    public void firstBackKeyGoesToSysFunc() throws Exception {
        AppActivity a = start().get();
        // The first back press is consumed by SysFunc, which shows its toast and leaves the
        // activity running.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // a second press soon after is not taken by SysFunc and ends the activity
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
