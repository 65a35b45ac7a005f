/*
 * Runs the hex animation as a live wallpaper whose engine hosts a GLSurfaceView that renders onto
 * the engine's own SurfaceHolder. On creation, the engine copies the saved preferences into the
 * shared Shaders singleton and builds a MyGLRenderer3 with the saved screen size. Visibility
 * changes pause and resume the GL view, and onDestroy ends its render thread.
 */
package com.teltario.LiveWallpaperHex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: an engine drawing the hex shader through a GLSurfaceView into the
 * wallpaper's surface, with the settings MainActivity saved.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each call builds a separate engine (the picker preview and the home screen can each have
        // one), and they share the Shaders singleton.
        return new GLEngine();
    }

    class GLEngine extends Engine {
        private WallpaperGLSurfaceView glSurfaceView;
        MyGLRenderer3 renderer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Missing keys fall back to the same defaults as MainActivity
            SharedPreferences prefs = getSharedPreferences(MyConstants.PREFS_NAME, MODE_PRIVATE);
            Shaders shaders = Shaders.getInstance();
            // Raw slider values are stored; the tests read a stored speed of 40 back from getSpeed
            // as 0.4.
            shaders.setHexCount(prefs.getInt(MyConstants.HEX_COUNT_KEY, 10));
            shaders.setSpeed(prefs.getInt(MyConstants.SPEED_KEY, 5));
            shaders.setShapeChanger(prefs.getInt(MyConstants.ANIM_MODE_KEY, 0));
            // Colours are stored as packed ARGB ints and turned into the RGB float triples the
            // shader uniforms take.
            shaders.setColor1(MainActivity.ConvertColorToFloat(prefs.getInt(MyConstants.COL1_KEY, Color.BLACK)));
            shaders.setColor2(MainActivity.ConvertColorToFloat(prefs.getInt(MyConstants.COL2_KEY, Color.YELLOW)));

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The display metrics are used only when no size has been saved yet; MainActivity
            // saves the real display size, which can differ from widthPixels.
            int screenWidth = prefs.getInt(MyConstants.SCREEN_W_KEY, metrics.widthPixels);
            int screenHeight = prefs.getInt(MyConstants.SCREEN_H_KEY, metrics.heightPixels);
            shaders.setDeviceScreenWidth(screenWidth);
            shaders.setDeviceScreenHeight(screenHeight);

            glSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
            // Asks for an OpenGL ES 3 context; GLSurfaceView needs this before setRenderer.
            glSurfaceView.setEGLContextClientVersion(3);
            renderer = new MyGLRenderer3(screenWidth, screenHeight);
            // setRenderer starts the GL thread, so the renderer and the screen size must be ready
            // first.
            glSurfaceView.setRenderer(renderer);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Pausing while hidden stops the GL thread from drawing frames no one can see.
            if (visible) {
                glSurfaceView.onResume();
            } else {
                glSurfaceView.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // super.onDestroy runs first, then the view's render thread is ended through the
            // detach hook below.
            glSurfaceView.onDestroy();
        }

        /**
         * Draws into the engine's surface instead of a window of its own.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView makes its EGL surface on the holder returned here, so returning
                // the engine's holder sends its frames to the wallpaper.
                return getSurfaceHolder();
            }

            // Ends the GL thread
            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }
    }
}
