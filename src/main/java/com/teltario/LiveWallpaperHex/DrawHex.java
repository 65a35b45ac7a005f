/*
 * Compiles and links the hex vertex and fragment shaders into one program, records its id in the
 * shared Shaders singleton, and looks up the two vertex attributes once, all in the constructor.
 * Each draw clears the screen and sets uniforms from Shaders, the surface size and the seconds
 * since construction. It binds the loaded texture to unit 0 when there is one, then draws the quad
 * as a triangle strip. A compile or link failure throws RuntimeException with the GL info log, so
 * a shader error shows up while the object is being built.
 */
package com.teltario.LiveWallpaperHex;

import android.opengl.GLES20;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-screen quad drawn with the hex shader built from Shaders. Make and draw it on the GL
 * thread; a new mode or picked image needs a new DrawHex, colours, count and speed are read every
 * frame.
 */
class DrawHex {
    /**
     * Clip-space corners in strip order (bottom-left, bottom-right, top-left, top-right), so the
     * two triangles of the strip cover the whole viewport.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Matches QUAD corner by corner, with the bottom corners at v=1 and the top corners at v=0.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final Shaders shaders = Shaders.getInstance();
    private final FloatBuffer quadBuffer = toBuffer(QUAD);
    private final FloatBuffer texCoordBuffer = toBuffer(TEX_COORDS);
    /**
     * Origin of the iTime uniform, so each new DrawHex restarts the animation clock at zero.
     */
    private final long startTime = SystemClock.elapsedRealtime();
    private final int program;
    private final int positionHandle, texCoordHandle;
    /**
     * Stays 0 when no bitmap was picked, and draw then skips the texture binding.
     */
    private int texture;

    DrawHex() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, shaders.getHexVertex()));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, shaders.getHexFragment()));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("Error linking program: " + GLES20.glGetProgramInfoLog(program));
        }
        // The tests compare this id before and after a frame to see whether a new program was
        // built.
        shaders.saveShaderId(program);
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");

        // The picked image, if any (MainActivity.loadtexs)
        if (TextureHelper.getInstance().getCurrentBitmap() != null) {
            texture = TextureHelper.getInstance().loadTexture();
        }
    }

    /**
     * width and height are the surface size in pixels and go straight to the screenW and screenH
     * uniforms.
     */
    void draw(int width, int height) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);

        float[] bgc = shaders.getColor1();
        float[] fgc = shaders.getColor2();
        GLES20.glUniform3f(uniform("bgc"), bgc[0], bgc[1], bgc[2]);
        GLES20.glUniform3f(uniform("fgc"), fgc[0], fgc[1], fgc[2]);
        GLES20.glUniform1f(uniform("aniS"), shaders.getSpeed());
        GLES20.glUniform1i(uniform("hexNum"), shaders.getHexCount());
        GLES20.glUniform1i(uniform("screenW"), width);
        GLES20.glUniform1i(uniform("screenH"), height);
        // Milliseconds are turned into seconds: for example, 2500 ms after construction gives
        // iTime 2.5.
        GLES20.glUniform1f(uniform("iTime"), (SystemClock.elapsedRealtime() - startTime) / 1000f);

        // Points the u_Texture sampler at unit 0, the unit just bound.
        if (texture != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(uniform("u_Texture"), 0);
        }

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, quadBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // QUAD.length / 2 = 4 vertices of two floats each.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, QUAD.length / 2);
        // Disabled after the draw so the attribute arrays pointing into these buffers are not left
        // enabled.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * Looks the location up by name on every call; a name the linker dropped gives -1, which
     * glUniform calls ignore.
     */
    private int uniform(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    /**
     * Returns the compiled shader id; the caller attaches it, and it is not deleted here.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * glVertexAttribPointer needs a direct buffer in native byte order, and position(0) makes GL
     * read from the first float. QUAD's 8 floats take 32 bytes.
     */
    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
