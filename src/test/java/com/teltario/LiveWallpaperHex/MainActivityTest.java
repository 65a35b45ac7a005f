/*
 * Drives MainActivity under Robolectric and checks that its controls reach the shared Shaders
 * singleton, the saved preferences and the intents it starts. The helpers start the activity and
 * run 100 ms of queued main-looper work, send touches and clicks, and call the preview renderer's
 * callbacks directly on the test thread. This lets GL program ids from Shaders.getShader be
 * compared before and after a change. Shaders, TextureHelper and AppRate keep state for the whole
 * process, so they are reset before each test to keep results independent of test order. The last
 * test runs the wallpaper engine on the preferences written by the Set Wallpaper button.
 */
package com.teltario.LiveWallpaperHex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * The values set here match the fallbacks MainActivity and the wallpaper engine use: mode 0,
     * hex count 10, speed 5.
     */
    @Before
    public void resetSingletons() throws Exception {
        // AppRate keeps the first test's context, and with it that test's launch count
        Field rate = AppRate.class.getDeclaredField("singleton");
        // The field is private, so reflection clears it; otherwise the rate-dialog test would
        // count launches from earlier tests.
        rate.setAccessible(true);
        rate.set(null, null);
        Shaders shaders = Shaders.getInstance();
        shaders.setShapeChanger(0);
        shaders.setHexCount(10);
        shaders.setSpeed(5);
        // A bitmap left over from another test would give renderers a texture and break the
        // picked-image test's null check.
        TextureHelper.getInstance().setCurrentBitmap(null);
    }

    private void start() {
        // setup() takes the activity through its launch lifecycle, and idle() then runs the work
        // it posted, such as saving the screen size.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Moves the paused main looper forward by 100 ms, so runnables posted or delayed up to
        // then are run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private MyGLRenderer renderer() {
        FrameLayout gl = activity.findViewById(R.id.glView);
        // The preview surface is the FrameLayout's first child, and its renderer field is read
        // directly.
        MyGLRenderer renderer = ((MyGLSurfaceView) gl.getChildAt(0)).renderer;
        // Called by hand because no GL thread runs in the test; the renderer sets up its program
        // before any frame is drawn.
        renderer.onSurfaceCreated(null, null);
        return renderer;
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MyConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Touches the bar at the given fraction of its track and lifts the finger there. */
    private void release(int seekBarId, float fraction) {
        SeekBar bar = activity.findViewById(seekBarId);
        // Maps the fraction onto the track between the paddings. For example, a 1000 px bar with
        // 20 px padding on each side turns 0.55 into x = 20 + 0.55 * 960 = 548.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same point with no move in between; the tests expect the value
        // to be applied when the finger lifts.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Intent nextStarted() {
        // Takes the next intent started through the application that has not been read yet, so
        // repeated calls return the launches in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startRestoresSavedSettingsAndSavesScreenSize() {
        // Written before start() so the activity's creation reads these values instead of the
        // defaults.
        prefs().edit().putInt(MyConstants.ANIM_MODE_KEY, 2).putInt(MyConstants.SPEED_KEY, 40)
                .putInt(MyConstants.HEX_COUNT_KEY, 30).putInt(MyConstants.COL1_KEY, Color.RED)
                .putInt(MyConstants.COL2_KEY, Color.BLUE).apply();
        start();

        Shaders shaders = Shaders.getInstance();
        assertTrue(shaders.getHexFragment().contains("sin(abs(hc.z)+abs(hc.w)+iTime*aniS)"));
        // A stored speed of 40 reads back as 0.4, one hundredth of the slider value.
        assertEquals(0.4f, shaders.getSpeed(), 1e-6);
        assertEquals(30, shaders.getHexCount());
        // Color.RED unpacks to the RGB floats 1, 0, 0.
        assertArrayEquals(new float[]{1, 0, 0}, shaders.getColor1(), 1e-6f);
        assertArrayEquals(new float[]{0, 0, 1}, shaders.getColor2(), 1e-6f);
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spin_modes)).getSelectedItemPosition());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.sek_speed)).getProgress());
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.sek_hexCount)).getProgress());

        DisplayMetrics real = new DisplayMetrics();
        // The saved size must be the real display size, system bars included, not the app window's
        // size.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertEquals(real.widthPixels, prefs().getInt(MyConstants.SCREEN_W_KEY, 0));
        assertEquals(real.heightPixels, prefs().getInt(MyConstants.SCREEN_H_KEY, 0));
    }

    @Test
    public void settingsButtonHidesAndShowsTheSettings() {
        start();
        View settings = activity.findViewById(R.id.linearLayout_settings);
        click(R.id.bu_showSettings);
        // The panel starts visible, so the first press hides it and the second brings it back.
        assertEquals(View.GONE, settings.getVisibility());
        click(R.id.bu_showSettings);
        assertEquals(View.VISIBLE, settings.getVisibility());
    }

    @Test
    public void chosenModeRebuildsThePreviewProgram() {
        start();
        // An earlier settings screen whose preview still runs
        MyGLRenderer earlier = renderer();
        // Drawing once gives this renderer its own program before the second activity's renderer
        // builds another.
        earlier.onDrawFrame(null);
        start();
        MyGLRenderer renderer = renderer();
        renderer.onDrawFrame(null);
        // Program id in use after the first frame, the baseline for spotting a rebuild.
        int before = Shaders.getInstance().getShader();

        ((Spinner) activity.findViewById(R.id.spin_modes)).setSelection(4);
        // The spinner reports the selection through a posted callback, so the looper must run
        // before the next frame can see it.
        idle();
        renderer.onDrawFrame(null);

        assertTrue(Shaders.getInstance().getHexFragment().contains("sin(abs(hc.z)*abs(hc.w)+iTime*aniS)"));
        int rebuilt = Shaders.getInstance().getShader();
        // Mode 4 swaps the fragment source, and the next frame links a new program.
        assertNotEquals(before, rebuilt);
        earlier.onDrawFrame(null);
        // The earlier renderer, still alive, must also rebuild for the new mode; its new program
        // id differs from the one just built.
        assertNotEquals(rebuilt, Shaders.getInstance().getShader());
    }

    @Test
    public void seekBarsApplyOnRelease() {
        start();
        // 0.04 of the track asks for about 4 hexes, but progress and count both read 10, so values
        // below 10 are raised to 10.
        release(R.id.sek_hexCount, 0.04f);
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.sek_hexCount)).getProgress());
        assertEquals(10, Shaders.getInstance().getHexCount());

        release(R.id.sek_hexCount, 0.55f);
        assertEquals(55, Shaders.getInstance().getHexCount());

        // 0.4 of the track is progress 40, which becomes speed 0.4.
        release(R.id.sek_speed, 0.4f);
        assertEquals(0.4f, Shaders.getInstance().getSpeed(), 1e-6);
    }

    @Test
    public void colourButtonsApplyThePickedColour() {
        start();
        String[] colors = activity.getResources().getStringArray(R.array.my_colors);
        int[] buttons = {R.id.bu_color1, R.id.bu_color2};
        // b = 0 tests the first colour button and b = 1 the second; each picks list item b + 2 so
        // the choice differs from the defaults.
        for (int b = 0; b < 2; b++) {
            click(buttons[b]);
            android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            ListView list = picker.getListView();
            assertEquals(colors.length, list.getAdapter().getCount());
            // One tap on a list item must both apply the colour and close the dialog.
            list.performItemClick(null, b + 2, b + 2);
            assertFalse(picker.isShowing());

            int color = Color.parseColor(colors[b + 2]);
            // Each channel over 255, the same conversion the saved-colour path uses.
            float[] expected = {Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f};
            Shaders shaders = Shaders.getInstance();
            assertArrayEquals(expected, b == 0 ? shaders.getColor1() : shaders.getColor2(), 1e-6f);
        }
    }

    @Test
    public void fpsChoiceIsProOnly() {
        start();
        Spinner fps = activity.findViewById(R.id.spin_fps);
        // Position 3 is a choice locked to the Pro version, so the app must reset the spinner and
        // explain why.
        fps.setSelection(3);
        idle();

        // Reset to position 1, whose cap of 35 frames per second is checked below.
        assertEquals(1, fps.getSelectedItemPosition());
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertTrue(((TextView) message.findViewById(android.R.id.message)).getText().toString().contains("Pro version"));
        assertEquals(35, Shaders.getInstance().getFpsCap());
    }

    @Test
    public void setWallpaperSavesSettingsAndOpensThePicker() {
        start();
        release(R.id.sek_hexCount, 0.55f);
        // The slider change is only in Shaders until this click saves the settings.
        click(R.id.bu_SetWallpaper);

        assertEquals(55, prefs().getInt(MyConstants.HEX_COUNT_KEY, 0));
        // Settings that were not touched are saved with their defaults: speed 5, mode 0 and yellow
        // as the second colour.
        assertEquals(5, prefs().getInt(MyConstants.SPEED_KEY, 0));
        assertEquals(0, prefs().getInt(MyConstants.ANIM_MODE_KEY, -1));
        assertEquals(Color.YELLOW, prefs().getInt(MyConstants.COL2_KEY, 0));
        Intent picker = nextStarted();
        // Opens the system live-wallpaper picker with GLWallpaperService already chosen.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        ComponentName service = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(GLWallpaperService.class.getName(), service.getClassName());
    }

    @Test
    public void shareSendsTheScreenshotThroughTheProvider() throws Exception {
        start();
        // Sharing writes a screenshot to the cache and offers it through a content provider.
        click(R.id.bu_share);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider maps the cache folder myPic to this URI; the file must exist and decode as
        // an image.
        assertEquals("content://com.teltario.LiveWallpaperHex.provider/myPic/pic.jpg", uri.toString());
        assertTrue(new File(activity.getCacheDir(), "myPic/pic.jpg").isFile());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    /**
     * Clicks a button whose confirmation dialog must be accepted before anything is started.
     */
    private void pressOk(int buttonId) {
        click(buttonId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void storePagesOpenInTheStoreAppElseOnTheWeb() {
        start();
        String pro = "details?id=com.teltario.LiveWallpaperHexPro";
        pressOk(R.id.bu_GoPro);
        // Nothing resolves the market: URI yet, so the app falls back to the web address.
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/" + pro, web.getDataString());

        pressOk(R.id.bu_moreApps);
        assertEquals("https://play.google.com/store/apps/developer?id=SampleStudio", nextStarted().getDataString());

        // Registering a store activity for the market: URI makes it resolvable, so the same button
        // now opens that activity instead.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "Store";
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + pro)), store);
        pressOk(R.id.bu_GoPro);
        Intent app = nextStarted();
        assertEquals("market://" + pro, app.getDataString());
        // The intent names the resolved store component explicitly.
        assertEquals(new ComponentName("com.android.vending", "Store"), app.getComponent());
    }

    @Test
    public void rateDialogShowsFromTheSecondLaunch() {
        start();
        // No prompt on the first launch; the reset AppRate singleton counts launches from here.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        // The second start counts as a second launch, which is enough for the dialog to show.
        android.app.AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(activity.getString(hotchemi.android.rate.R.string.rate_dialog_message),
                shadowOf(rate).getMessage().toString());
    }

    @Test
    public void pickedImageBecomesTheTextureOfTheNextFrame() throws Exception {
        start();
        MyGLRenderer renderer = renderer();
        renderer.onDrawFrame(null);
        int before = Shaders.getInstance().getShader();

        File image = new File(activity.getCacheDir(), "picked.png");
        // A 4000x1000 image, much wider than the preview, so it has to be cropped and resized to
        // the view's size.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap wide = Bitmap.createBitmap(4000, 1000, Bitmap.Config.ARGB_8888);
            wide.eraseColor(Color.GREEN);
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent data = new Intent().setData(Uri.fromFile(image));

        // A cancelled pick with the same data must leave no bitmap; the sleep and idle give any
        // background load time to finish first.
        activity.onActivityResult(0, Activity.RESULT_CANCELED, data);
        SystemClock.sleep(500);
        idle();
        assertNull(TextureHelper.getInstance().getCurrentBitmap());

        activity.onActivityResult(0, Activity.RESULT_OK, data);
        // The load runs off the main thread, so this polls up to 200 times, 10 s at most, until
        // the bitmap appears.
        for (int i = 0; i < 200 && TextureHelper.getInstance().getCurrentBitmap() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        Bitmap texture = TextureHelper.getInstance().getCurrentBitmap();
        View gl = activity.findViewById(R.id.glView);
        // The texture bitmap matches the preview's size exactly.
        assertEquals(gl.getWidth(), texture.getWidth());
        assertEquals(gl.getHeight(), texture.getHeight());

        renderer.onDrawFrame(null);
        // With a bitmap present, the next frame builds a new program.
        assertNotEquals(before, Shaders.getInstance().getShader());
    }
    @Test
    public void wallpaperDrawsWithTheSettingsSavedBySetWallpaper() {
        start();
        release(R.id.sek_hexCount, 0.55f);
        release(R.id.sek_speed, 0.4f);
        click(R.id.bu_color1);
        // Picks item 2 of the colour list, whose RGB bytes F4, 43, 36 are checked below.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        click(R.id.bu_SetWallpaper);

        // As in the wallpaper's own process, Shaders starts from its defaults
        Shaders shaders = Shaders.getInstance();
        shaders.setHexCount(10);
        shaders.setSpeed(5);
        shaders.setColor1(new float[]{0, 0, 0});
        // A zero width makes it visible whether the engine reloads the saved screen size.
        shaders.setDeviceScreenWidth(0);

        GLWallpaperService service = Robolectric.buildService(GLWallpaperService.class).create().get();
        GLWallpaperService.GLEngine engine = (GLWallpaperService.GLEngine) service.onCreateEngine();
        // No real surface exists, so the engine's lifecycle callbacks are called by hand.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);

        assertEquals(55, shaders.getHexCount());
        assertEquals(0.4f, shaders.getSpeed(), 1e-6);
        assertArrayEquals(new float[]{0xF4 / 255f, 0x43 / 255f, 0x36 / 255f}, shaders.getColor1(), 1e-6f);
        // The engine restores the saved screen width over the zero set above.
        assertEquals(prefs().getInt(MyConstants.SCREEN_W_KEY, 0), shaders.getDeviceScreenWidth());

        int before = shaders.getShader();
        // The renderer callbacks are called directly, as the GL thread would call them, and the
        // draw must build a new program.
        engine.renderer.onSurfaceCreated(null, null);
        engine.renderer.onSurfaceChanged(null, shaders.getDeviceScreenWidth(), shaders.getDeviceScreenHeight());
        engine.renderer.onDrawFrame(null);
        assertNotEquals(before, shaders.getShader());

        // The picker's preview and the home screen each run an engine; a change flagged through
        // one rebuilds both
        GLWallpaperService.GLEngine home = (GLWallpaperService.GLEngine) service.onCreateEngine();
        home.onCreate(home.getSurfaceHolder());
        home.renderer.onSurfaceCreated(null, null);
        home.renderer.onDrawFrame(null);
        // Flags the mode change on the home engine's renderer only.
        home.renderer.setShaderModeChanged(true);
        // The preview engine's renderer sees the shared flag and rebuilds first.
        engine.renderer.onDrawFrame(null);
        int rebuilt = shaders.getShader();
        home.renderer.onDrawFrame(null);
        // One renderer seeing the flag must not stop the other from rebuilding too.
        assertNotEquals(rebuilt, shaders.getShader());

        // Ends both engines' GL threads so none outlive the test.
        home.onDestroy();
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
