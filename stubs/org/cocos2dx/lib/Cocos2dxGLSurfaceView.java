// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: a plain SurfaceView with the
// engine's GL thread as one daemon thread that runs queued events in order (no OpenGL here).
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs events with no renderer set; GLSurfaceView requires setRenderer first.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable r) {
        glThread.execute(r);
    }
}
