/*
 * Hosts the settings screen for a hex live wallpaper: a live OpenGL preview fills a frame while
 * buttons, seek bars, spinners and color pickers feed the shared Shaders singleton. Saved settings
 * are loaded from private preferences at start and written back only when the user taps the
 * set-wallpaper button, just before the system live wallpaper picker opens for GLWallpaperService.
 * Changes that need the renderer to rebuild its drawing, such as a new animation mode or a picked
 * image, are flagged on glSurfaceView.renderer. The activity also handles sharing a bundled
 * screenshot, store links and a rating prompt.
 */
package com.teltario.LiveWallpaperHex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import petrov.kristiyan.colorpicker.ColorPicker;

public class MainActivity extends AppCompatActivity {


    /**
     * Fixed flag that decides whether the upgrade button is shown; with false it stays visible.
     */
    private final boolean Pro = false;
   /**
    * Inclusive bounds that the hex-count seek bar is clamped to when the user lets go of it.
    */
   private int maxHexCount = 100 , minHexCount = 10;
   /**
    * Current settings; these starting values also serve as preference defaults when nothing has
    * been saved yet.
    */
   private int animationMode = 0 , speed = 5 , hexCount = 10;
   private MyGLSurfaceView glSurfaceView;
    private Context context;
    /**
     * Size of the preview frame in pixels, filled in after layout by GetScreenSize and used to
     * crop picked images.
     */
    private int width, height;

    private Button buShare, buSettings, buColor1, buColor2 , buGoPro , buMoreApps;

   private Spinner spinModes , spinFps;

   /**
    * Assigned in restoreDefaultValues; saveDefaultValues and getRealScreenSize depend on that
    * having run first.
    */
   SharedPreferences sharedPreferences;

    private SeekBar sekHexCount , sekSpeed;

    private int color1 , color2;

    private LinearLayout settingsLayout;
    private LongOperation longOperation;
    private int PICK_IMAGE ;
    private boolean firstStart = true;  //to check if its the first time the spinner loads

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before restoreDefaultValues, which pushes saved values into the seek bars and
        // spinner that this call looks up and wires.
        Buttons();

        restoreDefaultValues();



        // The mode spinner listener wired above dereferences glSurfaceView.renderer, so the view
        // must exist before any selection callback is delivered.
        if (glSurfaceView == null){
            glSurfaceView = new MyGLSurfaceView(this);
        }

        hideSystemUI();
        FrameLayout gl = findViewById(R.id.glView);
        gl.addView(glSurfaceView);

        Button bu_SetWallpaper = findViewById(R.id.bu_SetWallpaper);
        bu_SetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the current settings first so they are stored before the system picker
                // takes over.
                saveDefaultValues();
                SetWallpaper();
            }
        });

        // Only queues a read of the frame size; width and height stay 0 until the frame has been
        // laid out.
        GetScreenSize(gl);

        // Needed by askUserToGoStore, shareit and LongOperation, which all read this field.
        context = this;

        // Runs after restoreDefaultValues because it writes through sharedPreferences.
        getRealScreenSize();

        showRateMyApp();
    }

    /**
     * Writes the five user settings with separate apply calls; its one caller is the set-wallpaper
     * button, so settings are stored only when that button is tapped.
     */
    private void saveDefaultValues() {
        sharedPreferences.edit().putInt(MyConstants.HEX_COUNT_KEY , hexCount).apply();
        sharedPreferences.edit().putInt(MyConstants.SPEED_KEY , speed).apply();
        sharedPreferences.edit().putInt(MyConstants.ANIM_MODE_KEY , animationMode).apply();
        sharedPreferences.edit().putInt(MyConstants.COL1_KEY , color1).apply();
        sharedPreferences.edit().putInt(MyConstants.COL2_KEY , color2).apply();
    }

    /**
     * Loads each saved setting, falling back to the current field value (mode 0, speed 5, count
     * 10) or to black and yellow for the colors, then pushes it both into Shaders and into its
     * control. Colors are stored as packed ARGB ints and converted to RGB floats only when handed
     * to Shaders.
     */
    private void restoreDefaultValues() {
        Shaders shaders = Shaders.getInstance();

        sharedPreferences = getSharedPreferences(MyConstants.PREFS_NAME , MODE_PRIVATE);

        int animMode = sharedPreferences.getInt(MyConstants.ANIM_MODE_KEY , animationMode);
        shaders.setShapeChanger(animMode);
        spinModes.setSelection(animMode);

        int savedSpeed = sharedPreferences.getInt(MyConstants.SPEED_KEY , speed);
        speed = savedSpeed;
        shaders.setSpeed(savedSpeed);
        sekSpeed.setProgress(savedSpeed);

        int savedHexCount = sharedPreferences.getInt(MyConstants.HEX_COUNT_KEY , hexCount);
        hexCount = savedHexCount;
        shaders.setHexCount(savedHexCount);
        sekHexCount.setProgress(savedHexCount);

        color2 = sharedPreferences.getInt(MyConstants.COL2_KEY , Color.YELLOW);
        color1 = sharedPreferences.getInt(MyConstants.COL1_KEY , Color.BLACK);
        shaders.setColor2(ConvertColorToFloat(color2));
        shaders.setColor1(ConvertColorToFloat(color1));
    }

    private void showRateMyApp() {
        // Configures the rating prompt: eligible right after install, from the second launch on,
        // with a one-day reminder interval and a later button but no never button. monitor() comes
        // before the condition check so the current launch is counted.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(2)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setShowNeverButton(false)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(MainActivity.this);

    }

    /**
     * Takes the full physical display size, including areas under the system bars, unlike the
     * preview frame size kept in width and height. The result goes to Shaders and is also stored
     * in preferences.
     */
    private void getRealScreenSize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        Shaders.getInstance().setDeviceScreenWidth(screenWidth);
        Shaders.getInstance().setDeviceScreenHeight(screenHeight);

        sharedPreferences.edit().putInt(MyConstants.SCREEN_W_KEY , screenWidth).apply();
        sharedPreferences.edit().putInt(MyConstants.SCREEN_H_KEY , screenHeight).apply();
    }

    /**
     * Looks up every control and attaches its listener; the three helper calls at the end wire
     * colors, seek bars and spinners.
     */
    private void Buttons() {
        buGoPro = findViewById(R.id.bu_GoPro);

        if (Pro){
            buGoPro.setVisibility(View.INVISIBLE);
        }else{
            buGoPro.setVisibility(View.VISIBLE);
        }

        buMoreApps = findViewById(R.id.bu_moreApps);


        buShare = findViewById(R.id.bu_share);
        buSettings = findViewById(R.id.bu_showSettings);
        settingsLayout = findViewById(R.id.linearLayout_settings);
        buColor1 = findViewById(R.id.bu_color1);
        buColor2 = findViewById(R.id.bu_color2);
        sekHexCount = findViewById(R.id.sek_hexCount);
        sekSpeed = findViewById(R.id.sek_speed);
        spinModes = findViewById(R.id.spin_modes);
        spinFps = findViewById(R.id.spin_fps);

        buShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareit();
            }
        });

        buSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the settings panel; GONE rather than INVISIBLE so the panel takes no
                // layout space while hidden.
                if (settingsLayout.getVisibility() == View.VISIBLE){
                    settingsLayout.setVisibility(View.GONE);
                }else{
                    settingsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        buGoPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askUserToGoStore();
            }
        });

        buMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askUserToSeeMoreApps();
            }
        });

        ColorSetters();

        SeekBars();

        SpinnerModes();
    }

    private void askUserToSeeMoreApps() {

        // Confirms before leaving the app; the base context passed to openAppPage is not an
        // Activity, which openAppPage handles by adding FLAG_ACTIVITY_NEW_TASK.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("Press OK to go to our apps store page ")
                .setNegativeButton("No",null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppPage(getBaseContext(), "https://play.google.com/store/apps/developer?id=SampleStudio", "market://play.google.com/store/apps/developer?id=SampleStudio");
                    }
                })
                .create();
        alertDialog.show();
    }

    private void askUserToGoStore() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("Press OK to go to Pro version store page " +
                        ", please consider buying the Pro version to support a lone developer " +
                        ", thanks")
                .setNegativeButton("No",null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String appPackageName = getPackageName();
                        // The target listing is this package name with Pro appended, tried first
                        // as a market URI and then as a web page.
                        openAppPage(context, "https://play.google.com/store/apps/details?id=" + appPackageName + "Pro", "market://details?id=" + appPackageName + "Pro");
                    }
                })
                .create();
        alertDialog.show();
    }


    /**
     * Opens the system live wallpaper preview preselected on this app's GLWallpaperService; the
     * service class name is a literal string, so renaming that service requires changing it here.
     */
    private void SetWallpaper() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(getPackageName(),
                        "com.teltario.LiveWallpaperHex.GLWallpaperService"));
        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
        startActivity(intent);

    }

    /**
     * Wires the animation-mode spinner to Shaders and the renderer, and keeps the frame-rate
     * spinner fixed at position 1.
     */
    private void SpinnerModes() {

        spinModes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner position is passed straight through as the mode, so reordering the
                // spinner entries changes which mode each entry selects.
                Shaders.getInstance().setShapeChanger(position);
                animationMode = position;
                // Increments the renderer's shared change count, so the next frame rebuilds
                // DrawHex on the GL thread instead of GL state being touched from this UI thread.
                glSurfaceView.renderer.setShaderModeChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set before the listener is attached, so the callback that reports this initial selection
        // is the one firstStart lets through.
        spinFps.setSelection(1);
        spinFps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first callback only reports the initial selection; every later pick snaps
                // back to position 1 and shows the upgrade message. Setting firstStart back to
                // true lets the callback caused by that reset pass silently: pick 3, reset to 1
                // with the message, then the reset's callback just clears the flag.
                if (firstStart){
                    firstStart = false;
                }else{
                    spinFps.setSelection(1);
                    GoProMessage();
                    firstStart = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void GoProMessage() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("You need to get the Pro version of the app to change this setting " +
                        ", you will get many many color options to customise and enjoy the wallpaper" +
                        " , thank you ")
                .setNegativeButton("OK",null)
                .create();
        alertDialog.show();
    }



    /**
     * Both bars apply their value only when the finger lifts, so dragging does not reconfigure the
     * shader on every step.
     */
    private void SeekBars() {

        sekHexCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clamps to minHexCount..maxHexCount: releasing at 4 stores 10 and moves the thumb
                // to 10, releasing at 150 stores 100. The animated setProgress overload exists
                // only from API 24, hence the version check.
                if (seekBar.getProgress() < minHexCount){
                    hexCount = minHexCount;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        seekBar.setProgress(minHexCount , true);
                    }else{
                        seekBar.setProgress(minHexCount);
                    }

                    Shaders.getInstance().setHexCount(minHexCount);
                }else if (seekBar.getProgress() > maxHexCount){

                    hexCount = maxHexCount;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        seekBar.setProgress(maxHexCount , true);
                    }else{
                        seekBar.setProgress(maxHexCount);
                    }

                    Shaders.getInstance().setHexCount(maxHexCount);
                }else{
                    hexCount  = seekBar.getProgress();
                    Shaders.getInstance().setHexCount(seekBar.getProgress());
                }
            }
        });

        sekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Speed is taken as is, with no clamping, over whatever range the bar's layout
                // allows.
                speed = seekBar.getProgress();
                Shaders.getInstance().setSpeed(seekBar.getProgress());
            }
        });
    }

    /**
     * Both pickers share one color list loaded from the my_colors string array resource.
     */
    private void ColorSetters() {

        ArrayList<String> colors = new ArrayList<>();
        colors.addAll(Arrays.asList(getResources().getStringArray(R.array.my_colors)));

        buColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPicker colorPicker = new ColorPicker(MainActivity.this);
                colorPicker.setColors(colors);
                // The fast-choose callback fires as soon as a swatch is tapped; the packed color
                // is kept for saving and its RGB parts go to Shaders.
                colorPicker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {
                        color1 = color;
                        Shaders.getInstance().setColor1(ConvertColorToFloat(color));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                colorPicker.show();
            }
        });

        buColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPicker colorPicker = new ColorPicker(MainActivity.this);
                colorPicker.setColors(colors);
                colorPicker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {
                        color2 = color;
                        float[] rgb = ConvertColorToFloat(color);
                        Log.w("TAG", "setOnFastChooseColorListener: color is "  + rgb);
                        Shaders.getInstance().setColor2(rgb);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                colorPicker.show();
            }
        });
    }

    /**
     * Splits a packed ARGB int into red, green and blue scaled to 0..1 and drops alpha; for
     * 0xFFFF8000 the result is 1.0, about 0.502 and 0.0.
     */
    static float[] ConvertColorToFloat(int color) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >>  8) & 0xFF) / 255f;
        float b = ((color      ) & 0xFF) / 255f;
        Log.w("TAG", "ConvertColorToFloat: " + r + "  " + g + "  " + b );
        return new float[]{r, g, b};
    }

    /**
     * Posting defers the read until after the frame has been measured and laid out, when getWidth
     * and getHeight return real values instead of 0.
     */
    private void GetScreenSize(FrameLayout gl) {
        gl.post(new Runnable() {
            @Override
            public void run() {
                width = gl.getWidth();
                height = gl.getHeight();
            }
        });
    }

    @Override
    protected void onResume() {
        // Reapplied on each resume because the system can clear these flags while the activity is
        // in the background.
        hideSystemUI();
        super.onResume();
    }

    /**
     * Hides the status bar and lets the layout extend beneath it.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Offers a chooser built on ACTION_GET_CONTENT with the gallery pick intent added as an extra
     * option; the result arrives in onActivityResult under PICK_IMAGE.
     */
    private void ShowChoosingIntent() {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getContentIntent , "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS , new Intent[]{ pickIntent});
        startActivityForResult(chooserIntent, PICK_IMAGE);
    }



    private static final int PERMISSION_CODE_STORAGE = 22;

    /**
     * The context must be an Activity, since it is cast for the request; the answer comes back
     * under PERMISSION_CODE_STORAGE.
     */
    public void RequestPermission(Context thisContext) {

        ActivityCompat.requestPermissions((Activity) thisContext,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_CODE_STORAGE);
    }

    /**
     * True only when both write and read storage permissions are granted.
     */
    public boolean hasRWStoragePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Loads the picked image off the main thread and hands it to loadtexs back on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private final class LongOperation  extends AsyncTask<Intent , Void , Bitmap> {

        @Override
        protected Bitmap doInBackground(Intent... params) {
            // submit().get() blocks until Glide finishes, which is why this runs in
            // doInBackground; any failure is logged and leaves the result null.
            RequestBuilder<Bitmap> bitmapTypeRequest = Glide.with(context)
                    .asBitmap()
                    .load(params[0].getData());
            Bitmap bitmap = null;
            try {
                bitmap = bitmapTypeRequest.submit().get();
            } catch (Exception e) {
                Log.e("TAG", "onActivityResult: " + e );
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result from a failed load is dropped, leaving the current texture in place.
            if (result != null) {
                loadtexs(result);
            }
        }
    }

    /**
     * Round-trips the bitmap through a quality-100 JPEG and decodes it with inScaled off so no
     * density scaling alters its pixel size, then crops and resizes it to the preview frame and
     * gives it to TextureHelper. The renderer flag makes the next frame rebuild DrawHex on the GL
     * thread.
     */
    void loadtexs(Bitmap bitmap) {
        Log.i("TAG", "loadtexs: bitmap size " + bitmap.getWidth() );

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] pictureAsArray = stream.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        bitmap = BitmapFactory.decodeByteArray(pictureAsArray , 0 , pictureAsArray.length , options);

        Log.i("TAG", "loadtexs: bitmap size " + bitmap.getByteCount() + "  screenW " + width + "  screeH " + height);

        // width and height are still 0 if the preview frame has not been laid out yet.
        Bitmap resizedBitmap = ImageResizer.getInstance().cropAndResizeImage(bitmap ,width, height);
        TextureHelper.getInstance().setCurrentBitmap(resizedBitmap);
        glSurfaceView.renderer.setTextureChanged(true);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful image pick with a non-null result Intent starts the load.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK) {

                if (data == null) {
                    //no data present
                    return;
                }

                longOperation = new LongOperation();
                longOperation.execute(data);

            }
        }
    }

    /**
     * Copies the bundled screenshot drawable into myPic/pic.jpg under the cache directory and
     * shares it with a text link through a chooser. The file is exposed via the FileProvider
     * authority packageName plus .provider, which must match the provider declared in the
     * manifest, and FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
     */
    public void shareit() {
        File file = new File(getCacheDir() + "/myPic");
        if (!file.exists()) {
            file.mkdir();
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources() ,
                R.drawable.screenshot);

        File file2 = new File(file + "/pic.jpg");

        try {
            file2.createNewFile();
            FileOutputStream fOutputStream = new FileOutputStream(file2);
            icon.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
        } catch (Exception e) {
            // A write failure is only printed; the share intent is still sent afterwards.
            e.printStackTrace();
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName()+ ".provider", file2);

        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this awesome Hex Live Wallpaper by SampleStudio , Download it now at : https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent,
                "Share image using"));

    }

    /**
     * Prefers the Play Store app: among activities that can handle appURI it looks for the
     * com.android.vending package and, if found, pins the intent to that activity. Otherwise it
     * falls back to webURL in any browser. FLAG_ACTIVITY_NEW_TASK is added on both paths because
     * callers may pass a non-Activity context such as the base context.
     */
    public static void openAppPage(Context context, String webURL, String appURI) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURI));
        boolean marketFound = false;
        // find all applications able to handle our intent
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo otherApp: otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                //  this make sure it still go to the app page you requested
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                intent.setComponent(componentName);
                context.startActivity(intent);
                marketFound = true;
                break;

            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webURL));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        }
    }
}
