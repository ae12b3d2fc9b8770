// Stand-in for the Cocos2d-x engine's GL view (the engine is not served): a plain view, and a GL thread for queued events.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView instance;
    private static Handler glHandler;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(0xFF1A237E);
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(48);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    /**
     * Runs the event on the engine's GL thread.
     */
    public void queueEvent(Runnable event) {
        // Cocos2d-x runs these on GLSurfaceView's render thread; here a shared HandlerThread made
        // on first use runs them, with no GL context.
        synchronized (Cocos2dxGLSurfaceView.class) {
            if (glHandler == null) {
                HandlerThread thread = new HandlerThread("GLThread");
                thread.start();
                glHandler = new Handler(thread.getLooper());
            }
        }
        glHandler.post(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText("GAME", getWidth() / 2f, getHeight() / 2f, paint);
    }
}
