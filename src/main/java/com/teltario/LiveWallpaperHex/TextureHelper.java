/*
 * Holds the current image and noise bitmaps in one shared object and uploads either to a new GL
 * texture on request. Callers set a bitmap first, then call its load method on the thread that
 * owns the current GL context, which receives the new texture handle.
 */
package com.teltario.LiveWallpaperHex;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureHelper {
    /**
     * Read only at upload time; setting a new bitmap leaves textures already uploaded unchanged.
     */
    private Bitmap bitmap;
    private Bitmap bitmapNoise;
    private static TextureHelper instance;

    public static TextureHelper getInstance() {
        if (instance == null) {
            instance = new TextureHelper();
        }
        return instance;
    }

    /**
     * Nearest filtering without mipmaps keeps the texture complete, since the default minification
     * filter expects mipmaps that are never generated here. A zero handle means generation failed
     * and throws.
     */
    public int loadTexture() {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }
        return textureHandle[0];
    }
    /**
     * Same as loadTexture but uploads bitmapNoise; both leave their texture bound to
     * GL_TEXTURE_2D.
     */
    public int loadTextureNoise() {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapNoise, 0);
        }
        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading textureNoise.");
        }
        return textureHandle[0];
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public Bitmap getCurrentBitmap() {
        return bitmap;
    }
    public void setBitmapNoise(Bitmap bitmap){this.bitmapNoise = bitmap;}
}
