package com.teltario.LiveWallpaperHex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its host: MainActivity launched as Android does, one
 * preview frame drawn as the GL thread would, and a PNG of the screen written to
 * target/screen.png. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        FrameLayout gl = activity.findViewById(R.id.glView);
        MyGLSurfaceView preview = (MyGLSurfaceView) gl.getChildAt(0);
        preview.renderer.onSurfaceCreated(null, null);
        preview.renderer.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
        preview.renderer.onDrawFrame(null);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started; the screen is in target/screen.png");
    }
}
