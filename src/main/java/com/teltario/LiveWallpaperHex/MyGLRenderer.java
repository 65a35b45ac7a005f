package com.teltario.LiveWallpaperHex;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MyGLRenderer implements GLSurfaceView.Renderer {

    private int height;
    private int width;
    /**
     * Static, so a change flagged on any renderer makes every instance rebuild DrawHex: each one
     * rebuilds while this count differs from the count it last rebuilt for. Texture and mode
     * changes share this one count.
     */
    private static volatile int changeCount;
    private int changesDrawn = changeCount;
    private Context context;
    MyGLSurfaceView myGLSurfaceView;

    private DrawHex drawHex;

    private long frameTime , startTime;

    public MyGLRenderer(MyGLSurfaceView myGLSurfaceView) {
        this.myGLSurfaceView = myGLSurfaceView;
        context = myGLSurfaceView.getContext();
    }

    private long lastTick = 0;
    private Shaders shaders = Shaders.getInstance();

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

        GLES30.glClearColor(0.5f , 0 , 0 ,1);

        // draw() uses this size until onSurfaceChanged gives the new one.
        width = myGLSurfaceView.getWidth();
        height = myGLSurfaceView.getHeight();

        if (drawHex == null){
            drawHex = new DrawHex();
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES30.glViewport(0,0 , width , height);
        this.width = width;
        this.height = height;


    }

    @Override
    public void onDrawFrame(GL10 gl10) {



        RenderStuff();

        // The first frame only records the tick. Later frames sleep until lastTick + getFpsCap()
        // ms; a cap of 33 spaces frames at least 33 ms apart, about 30 fps.
        if (lastTick == 0) {
            // Initialize the lastTick counter
            lastTick = System.currentTimeMillis();
            return;
        }
        // Next frame should start getFpsCap() milliseconds after the last frame
        long nextFrameTick = lastTick + shaders.getFpsCap();
        long time;// Idle until next frame
        while ((time = System.currentTimeMillis()) < nextFrameTick) {
            try {
                Thread.sleep(nextFrameTick - time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        lastTick = time;

    }

    private void RenderStuff() {

        // Read before the rebuild, so a change flagged meanwhile rebuilds again on the next frame
        int changes = changeCount;
        if (changes != changesDrawn){
            drawHex = new DrawHex();

            changesDrawn = changes;
            Log.i("TAG", "onDrawFrame: updated texture");
        }

        drawHex.draw(width,height);
        measureFPS();
    }

    private void measureFPS() {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        } else {
            // frameTime is the time in ms between the starts of consecutive draws.
            frameTime = SystemClock.elapsedRealtime() - startTime;
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void setTextureChanged(boolean somethingChanged) {
        if (somethingChanged) changeCount++;
    }

    public void setShaderModeChanged(boolean somethingChanged) {
        if (somethingChanged) changeCount++;
    }
}
