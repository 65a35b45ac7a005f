package com.teltario.LiveWallpaperHex;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Requests an OpenGL ES 3 context; the version must be set before setRenderer.
 */
public class MyGLSurfaceView extends GLSurfaceView {
    public MyGLRenderer renderer;
    public MyGLSurfaceView(Context context) {
        super(context);

        // Create an OpenGL ES 3.0 context
        setEGLContextClientVersion(3);

        // Set the Renderer for drawing on the GLSurfaceView
        renderer = new MyGLRenderer(this);
        setRenderer(renderer);
    }

    /**
     * This constructor sets no context version or renderer, so the renderer field stays null.
     */
    public MyGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

}
