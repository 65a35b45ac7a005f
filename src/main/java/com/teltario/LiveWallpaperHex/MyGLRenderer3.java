package com.teltario.LiveWallpaperHex;

import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the hex wallpaper and throttles frames with the delay taken from the shared Shaders
 * settings.
 */
class MyGLRenderer3 implements GLSurfaceView.Renderer {
    private DrawHex drawHex;
    private Shaders shaders = Shaders.getInstance();

    private long startTime;
    private long frameTime;
    private int width;
    private int height;
    private long lastTick = 0;
    /**
     * Static, so a change flagged through any renderer instance rebuilds the DrawHex of every
     * instance on its next frame: each one rebuilds while this count differs from the count it
     * last rebuilt for.
     */
    private static volatile int changeCount = 0;
    private int changesDrawn = changeCount;

    public MyGLRenderer3(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES30.glClearColor(0.5f, 0.0f, 0.0f, 1.0f);

        // An existing DrawHex is kept when the surface is recreated; it is only built on the first
        // creation.
        if (drawHex == null)
            drawHex = new DrawHex();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Drawing follows the new size too, in place of the one from the constructor or
        // setScreenDims.
        GLES30.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl10) {

            RenderStuff();
        // The first frame only records its time and skips the wait, since there is no earlier
        // frame to measure from.
        if (lastTick == 0) {
            lastTick = System.currentTimeMillis();
            return;
        }

        // Sleep until the frame delay from Shaders has passed since the last frame
        long nextFrameTime = lastTick + shaders.getFpsCap();
        while (true) {
            long time = System.currentTimeMillis();
            if (time >= nextFrameTime) {
                lastTick = time;
                return;
            }
            // An interrupted sleep loops back and sleeps the remaining time, so the frame never
            // ends before the deadline.
            try {
                Thread.sleep(nextFrameTime - time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void RenderStuff() {
        // Texture and shader-mode changes share this count; either one rebuilds DrawHex on the GL
        // thread before drawing. Read before the rebuild, so a change flagged meanwhile is not lost.
        int changes = changeCount;
        if (changes != changesDrawn) {
            drawHex = new DrawHex();
            changesDrawn = changes;
        }

        drawHex.draw(width, height);
        measureFPS();
    }

    private void measureFPS() {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        } else {
            // Milliseconds between consecutive draws; the first call only sets the start time.
            frameTime = SystemClock.elapsedRealtime() - startTime;
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void setTextureChanged(boolean val) {
        if (val) changeCount++;
    }

    public void setShaderModeChanged(boolean val) {
        if (val) changeCount++;
    }

    public void setScreenDims(int deviceScreenWidth, int deviceScreenHeight) {
        width = deviceScreenWidth;
        height = deviceScreenHeight;
    }
}
