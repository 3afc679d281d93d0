/*
 * Loads one picture from the gallery or the camera, rotates and scales it to fit the screen, and
 * lets the user tint it with one of six colour lookup filters before saving or sharing it.
 * onCreate checks the storage permissions and then runs initAll, which reads the intent extras and
 * calls one of the two readImage overloads. These decode a subsampled bitmap, apply the EXIF
 * rotation and store the fitted result in currentBitmap. Colour buttons filter currentBitmap
 * afresh each time and only change what the ImageView shows, while save and share both work from a
 * snapshot of the content layout rather than from the bitmap. Banner, native and interstitial ads
 * come from a shared ad manager instance whose listener callbacks show or hide the ad holders, and
 * the Back interstitial decides when the activity finishes.
 */
package com.test.color.effects;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.test.color.effects.gpuImage.GPUImage;
import com.test.color.effects.gpuImage.GPUImageLookupFilter;
import com.test.color.effects.manager.WebelinxAdManager;

import helpers.CustomDialog;
import helpers.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own click listener for every menu button and as the ad manager's listener, so all
 * button and ad events arrive through the methods below.
 */
public class EditorActivity extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {
    /**
     * Set to this activity in onCreate and kept in static fields, so they stay set after the
     * instance is gone until another onCreate replaces them.
     */
    static Context appContext;
    private static EditorActivity _EditorActivity;

    /**
     * Both storage permissions are requested together, and onRequestPermissionsResult only acts
     * when it gets exactly two results.
     */
    private static String[] PERMISSION_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to these
     * requests.
     */
    private static int PERMISSION_REQUEST = 0;

    /**
     * Display size in pixels, filled by initAll before any image is read; the sampling, fitting
     * and centring maths all divide by or compare against these.
     */
    int ScreenWidth,ScreenHeight;

    private RelativeLayout BannerHolder;
    private RelativeLayout NativeHolder;

    /**
     * When either flag is set, the next onResume clears both and skips the native ad setup;
     * onCreate sets isBannerClicked so the first onResume takes that path.
     */
    private boolean isBannerClicked;
    private boolean isInterstitialShow;
    String selectedImagePath;
    RelativeLayout ContentLayout;
    ImageView buttonC1;
    ImageView buttonC2;
    ImageView buttonC3;
    ImageView buttonC4;
    ImageView buttonC5;
    ImageView buttonC6;
    ImageView resetButton;
    ImageView backButton;
    ImageView colorsButton;
    ImageView saveButton;
    ImageView shareButton;
    ImageView pictureImageView;
    LinearLayout mainMenu;
    LinearLayout colorsMenu;
    /**
     * The fitted, unfiltered picture; every filter is applied to this bitmap, and reset shows it
     * again.
     */
    Bitmap currentBitmap;
    /**
     * Set by any colour filter and cleared by reset or save; while true, back shows the exit
     * dialog instead of leaving.
     */
    boolean _ChangesMade = false;
    boolean filterOn = false;
    /**
     * True while the colour menu replaces the main menu; back closes it first.
     */
    boolean colorsOpened = false;
    /**
     * Working matrix reused for rotation, scaling and the gallery centring translation;
     * resetMatrix is never changed here and serves as the identity to start from.
     */
    Matrix matrix = new Matrix();
    Matrix resetMatrix = new Matrix();
    /**
     * Offsets that centre currentBitmap on the screen, written by readImage(Uri) and read by
     * initAll on the gallery path.
     */
    private float centarH;
    private float centarW;
    /**
     * Set once a native ad is shown, so a banner that loads afterwards stays hidden.
     */
    private boolean nativeLoaded = false;
    public ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Views are looked up before initAll, which draws into pictureImageView.
        initViews();
        appContext = this;
        _EditorActivity = this;
        // Below Android 6.0 storage permissions are granted at install, so the image is read right
        // away; from 6.0 on it waits for a grant, and initAll then runs from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initAll();
            }else {
                requestPermissions();
            }
        }else {
            initAll();
        }

        // The ad manager is created with the application context only when getInstance returns
        // null, and this activity then becomes its listener.
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(), false);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        // Marks the first onResume as one that skips the native ad setup.
        isBannerClicked = true;
        isInterstitialShow=false;
        initBannerAM();
    }

    @Override
    protected void onResume() {
        // The listener is set again on every resume, and a fresh native ad is requested each time.
        if(WebelinxAdManager.getInstance()!=null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().getNativeAd();
        }
        // Returning from a banner click or an interstitial only clears the flags; any other resume
        // goes on to the native ad setup.
        if (isBannerClicked||isInterstitialShow)
        {
            isInterstitialShow=false;

            isBannerClicked=false;
        }
        else {
            // init native
            initNativeAdFB();
        }
        if (BannerHolder==null)
        {
            BannerHolder = findViewById(R.id.banner_layout);
            BannerHolder.removeAllViews();
            if(WebelinxAdManager.getInstance()!=null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
        // Static flag on the ad manager, true while this activity is resumed and set false again
        // in onPause.
        WebelinxAdManager.inApp = true;
        super.onResume();
    }

    /**
     * Adds the ad manager's banner view to the banner holder that initViews found.
     */
    private void initBannerAM() {
        if(BannerHolder!=null) {
            if(WebelinxAdManager.getInstance()!=null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else {
                BannerHolder = findViewById(R.id.banner_layout);
                BannerHolder.removeAllViews();
                if(WebelinxAdManager.getInstance()!=null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The first child of the banner holder is cast to AdView and destroyed before the ad
        // manager is told the app is exiting.
        if(BannerHolder.getChildCount()>0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
        if(WebelinxAdManager.getInstance()!=null)
            WebelinxAdManager.getInstance().exitApp();
    }

    private void initAll() {
        // Screen size is read first because both readImage overloads size the picture against it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ScreenWidth = metrics.widthPixels;
        ScreenHeight = metrics.heightPixels;

        Intent data = getIntent();
        selectedImagePath = data.getStringExtra("selectedImagePath");
        // Defaults to MODE_GALLERY when the extra is absent. MODE_GALLERY reads a content URI and
        // needs a non-null path for the URL check, MODE_CAMERA reads a file path, and any other
        // value only shows whatever currentBitmap holds.
        int originFlag = data.getIntExtra("requestCode",Main.MODE_GALLERY);
        Uri selectedImage = data.getParcelableExtra("imageUri");
        // After readImage(Uri) has fitted the bitmap and set centarW and centarH, the matrix is
        // rebuilt from identity and translated by those offsets; a 1080x810 bitmap on a 1080x1920
        // screen moves 0 right and 555 down.
        if (originFlag == Main.MODE_GALLERY)
        {
            if (!checkIfImageIsURL(selectedImagePath)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                readImage(selectedImage);
                matrix.set(resetMatrix);
                matrix.postTranslate(centarW, centarH);
                pictureImageView.setImageMatrix(matrix);
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.read_from_gallery_failed),
                        Toast.LENGTH_LONG).show();
            }
        }
        else if(originFlag==Main.MODE_CAMERA)
        {
            // readImage() leaves matrix reset, so on the camera path the ImageView gets an
            // identity matrix.
            readImage();
            pictureImageView.setImageMatrix(matrix);
        }
        // Runs for every mode; when no image was read, currentBitmap is still null and the view is
        // left empty.
        pictureImageView.setImageBitmap(currentBitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // A denial asks again while a rationale may be shown. If neither permission may show
            // one any more, a dialog offers the app settings screen instead. An empty result
            // array, as when the request is cancelled, does nothing.
            if(grantResults.length==2 && (grantResults[0] == PackageManager.PERMISSION_DENIED ||grantResults[1] == PackageManager.PERMISSION_DENIED )) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                    requestPermissions();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_have_to));

                    // Opens this app's details page in system settings, where the permissions can
                    // be granted by hand; the flags keep that screen out of the back stack and the
                    // recent tasks list.
                    builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            } else if(grantResults.length==2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) ) {
                Log.v("PERMISSION_TEST","wams instantiate 1");
                initAll();
            }
        }
    }

    /**
     * With no rationale due for either permission, as on the first request or after the user chose
     * not to be asked again, the system dialog is requested directly; otherwise an explanation
     * dialog comes first. That dialog can't be dismissed by back or an outside tap: Ok asks again
     * and Cancel closes the activity.
     */
    private void requestPermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE)&& !ActivityCompat.shouldShowRequestPermissionRationale(this,  Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,PERMISSION_LIST,PERMISSION_REQUEST);
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_have_to));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(EditorActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Matches the text http anywhere in the string, not only at its start.
     */
    private boolean checkIfImageIsURL(String selectedImagePath) {
        if (selectedImagePath.contains("http")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes pixels with
     * the chosen sample size. The stream is opened twice because the first decode consumes it, and
     * any exception is logged and treated like a failed decode.
     */
    private Bitmap returnScaledResource(Uri selectedImage, float angleToRotate) {
        Bitmap im = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream bounds = getContentResolver().openInputStream(selectedImage);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();

            options.inSampleSize = calculateInSampleSize(options, ScreenWidth, ScreenHeight, angleToRotate);
            // An image smaller than the screen on both sides needs no reduction, and
            // calculateInSampleSize has already returned 1 for it.
            if (options.outHeight < ScreenHeight && options.outWidth < ScreenWidth) {

            } else {
                // The decoder rounds a sample size that is not a power of two down, so it is
                // rounded up here to keep at least the computed reduction: 3 becomes 2^ceil(log2
                // 3) = 4, and 6 becomes 8.
                if (!isPowerOfTwo(options.inSampleSize)) {
                    options.inSampleSize = (int) Math.pow(2,
                            Math.ceil(Math.log(options.inSampleSize)
                                    / Math.log(2)));
                }
            }

            options.inJustDecodeBounds = false;

            InputStream stream = getContentResolver().openInputStream(selectedImage);
            im = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
        }
        // An image that can't be read leaves nothing to edit.
        if (im == null) {
            Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
            // Both callers check for null and return, so nothing more is done with a failed read.
            finish();
        }
        return im;
    }

    /**
     * Halves x while it stays even and above 1, then reports whether it ended at 1: 8 goes 4, 2, 1
     * and passes; 12 goes 6, 3 and fails. 0 and negative values fail at once.
     */
    public boolean isPowerOfTwo(int x) {
        while (((x % 2) == 0) && x > 1)/* While x is even and > 1 */
        {
            x /= 2;
        }
        return (x == 1);
    }

    /**
     * Returns the floor of the larger side-to-screen ratio, so both sides come within the screen,
     * or 1 when the image already fits. A landscape image that will be turned by 90 or 270 degrees
     * has its width compared with the screen height and its height with the screen width, since
     * the two swap after rotation. On a 1080x1920 screen a 4000x3000 image gives
     * max(floor(3000/1920), floor(4000/1080)) = max(1, 3) = 3 unrotated, and max(floor(4000/1920),
     * floor(3000/1080)) = 2 when turned by 90.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight, float _angle) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (height < width && (_angle == 90 || _angle == 270)) {

                final int widthRatio = (int) Math.floor((float) width / reqHeight);
                final int heightRatio = (int) Math
                        .floor((float) height / reqWidth);
                inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;

            } else if (height > width) {

                final int heightRatio = (int) Math
                        .floor((float) height / reqHeight);
                final int widthRatio = (int) Math.floor((float) width / reqWidth);
                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;

            } else {
                final int heightRatio = (int) Math
                        .floor((float) height / reqHeight);
                final int widthRatio = (int) Math.floor((float) width / reqWidth);
                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;

            }
        }

        return inSampleSize;
    }

    /**
     * Binds every view and button; the reset button starts hidden and appears once a colour is
     * chosen.
     */
    void initViews()
    {
        BannerHolder=findViewById(R.id.banner_layout);
        NativeHolder=findViewById(R.id.main_native_ad_holder);

        pictureImageView = findViewById(R.id.picture);
        ContentLayout = findViewById(R.id.Content_Layout);
        buttonC1 = findViewById(R.id.button_blue);
        buttonC1.setOnClickListener(this);
        buttonC2 = findViewById(R.id.button_cyan);
        buttonC2.setOnClickListener(this);
        buttonC3 = findViewById(R.id.button_green);
        buttonC3.setOnClickListener(this);
        buttonC4 = findViewById(R.id.button_yellow);
        buttonC4.setOnClickListener(this);
        buttonC5 = findViewById(R.id.button_red);
        buttonC5.setOnClickListener(this);
        buttonC6 = findViewById(R.id.button_magenta);
        buttonC6.setOnClickListener(this);
        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(this);
        resetButton.setVisibility(View.GONE);
        colorsButton = findViewById(R.id.colors_button);
        colorsButton.setOnClickListener(this);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        mainMenu = findViewById(R.id.menu_layout);
        colorsMenu = findViewById(R.id.colorPickLayout);
    }

    /**
     * Builds a new GPUImage and lookup filter on each call. Indexes 0 to 5 pick the lookup tables
     * used by the blue, cyan, green, yellow, red and magenta buttons in that order; any other
     * index uses the base table.
     */
    public Bitmap doAmatorkaFilter(Bitmap src, int filter) {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImageLookupFilter filterd = new GPUImageLookupFilter();
        switch (filter)
        {
            case 0:
                filterd.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_b));
                break;
            case 1:
                filterd.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_c));
                break;
            case 2:
                filterd.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_g));
                break;
            case 3:
                filterd.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_y));
                break;
            case 4:
                filterd.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_r));
                break;
            case 5:
                filterd.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka_m));
                break;
            default:
                filterd.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
                break;

        }
        mGPUImage.setFilter(filterd);
        return mGPUImage.getBitmapWithFilterApplied(src);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.button_blue:
                resetButton.setVisibility(View.VISIBLE);
                buttonC1.setImageResource(R.drawable.color1_sel);
                buttonC2.setImageResource(R.drawable.color2);
                buttonC3.setImageResource(R.drawable.color3);
                buttonC4.setImageResource(R.drawable.color4);
                buttonC5.setImageResource(R.drawable.color5);
                buttonC6.setImageResource(R.drawable.color6);

                _ChangesMade = true;
                filterOn = true;
                pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap,0));
                break;
            case R.id.button_cyan:
                resetButton.setVisibility(View.VISIBLE);
                buttonC2.setImageResource(R.drawable.color2_sel);
                buttonC1.setImageResource(R.drawable.color1);
                buttonC3.setImageResource(R.drawable.color3);
                buttonC4.setImageResource(R.drawable.color4);
                buttonC5.setImageResource(R.drawable.color5);
                buttonC6.setImageResource(R.drawable.color6);

                _ChangesMade = true;
                filterOn = true;
                pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap,1));
                break;
            case R.id.button_green:
                resetButton.setVisibility(View.VISIBLE);
                buttonC3.setImageResource(R.drawable.color3_sel);
                buttonC1.setImageResource(R.drawable.color1);
                buttonC2.setImageResource(R.drawable.color2);
                buttonC4.setImageResource(R.drawable.color4);
                buttonC5.setImageResource(R.drawable.color5);
                buttonC6.setImageResource(R.drawable.color6);

                _ChangesMade = true;
                filterOn = true;
                pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap,2));
                break;
            case R.id.button_yellow:
                resetButton.setVisibility(View.VISIBLE);
                buttonC4.setImageResource(R.drawable.color4_sel);
                buttonC1.setImageResource(R.drawable.color1);
                buttonC2.setImageResource(R.drawable.color2);
                buttonC3.setImageResource(R.drawable.color3);
                buttonC5.setImageResource(R.drawable.color5);
                buttonC6.setImageResource(R.drawable.color6);

                _ChangesMade = true;
                filterOn = true;
                pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap,3));
                break;
            case R.id.button_red:
                resetButton.setVisibility(View.VISIBLE);
                buttonC5.setImageResource(R.drawable.color5_sel);
                buttonC1.setImageResource(R.drawable.color1);
                buttonC2.setImageResource(R.drawable.color2);
                buttonC3.setImageResource(R.drawable.color3);
                buttonC4.setImageResource(R.drawable.color4);
                buttonC6.setImageResource(R.drawable.color6);

                _ChangesMade = true;
                filterOn = true;
                pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap,4));
                break;
            case R.id.button_magenta:
                resetButton.setVisibility(View.VISIBLE);
                buttonC6.setImageResource(R.drawable.color6_sel);
                buttonC1.setImageResource(R.drawable.color1);
                buttonC2.setImageResource(R.drawable.color2);
                buttonC3.setImageResource(R.drawable.color3);
                buttonC4.setImageResource(R.drawable.color4);
                buttonC5.setImageResource(R.drawable.color5);

                _ChangesMade = true;
                filterOn = true;
                pictureImageView.setImageBitmap(doAmatorkaFilter(currentBitmap,5));
                break;
            case R.id.share_button:
                ShareImage();
                break;
            // Reset only redisplays the kept unfiltered bitmap and restores the icons, so no image
            // work is redone.
            case R.id.reset_button:
                resetButton.setVisibility(View.GONE);
                buttonC1.setImageResource(R.drawable.color1);
                buttonC2.setImageResource(R.drawable.color2);
                buttonC3.setImageResource(R.drawable.color3);
                buttonC4.setImageResource(R.drawable.color4);
                buttonC5.setImageResource(R.drawable.color5);
                buttonC6.setImageResource(R.drawable.color6);

                _ChangesMade = false;
                pictureImageView.setImageBitmap(currentBitmap);
                filterOn = false;
                break;
            case R.id.save_button:
                // SaveImage clears _ChangesMade first, so the back handling that follows closes
                // the colour menu if it is open and otherwise leaves without the unsaved-changes
                // dialog.
                SaveImage();
                onBackPressed();
                break;
            case R.id.back_button:
                // The back and colours buttons both toggle between the main and colour menus.
                openCloseSubMenu();
                break;
            case R.id.colors_button:
                openCloseSubMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a folder path under the public Pictures directory named after the app and passes it,
     * with the content layout, to Helper.SavePic; the saved-message toast follows straight after
     * that call.
     */
    private void SaveImage() {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        Helper.SavePic(folder.getAbsolutePath() + "/" + getString(R.string.app_name), ContentLayout, this);
        Toast.makeText(this, getString(R.string.messageSaved),Toast.LENGTH_SHORT).show();
        _ChangesMade = false;
    }

    /**
     * Snapshots the content layout, adds it to the media store to get a content URI, and offers it
     * through a chooser started with request code 3; onActivityResult only forwards to super.
     */
    private void ShareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/*");

        share.putExtra(Intent.EXTRA_STREAM, getImageUri(EditorActivity.this, getViewBitmap(ContentLayout)));

        startActivityForResult(Intent.createChooser(share, getString(R.string.select_app_to_share)), 3);
    }

    /**
     * Draws the view through its drawing cache on a transparent background. The view's own cache
     * settings are saved first and restored afterwards, and an existing cache is destroyed when
     * the old background colour was not transparent, so that it is rebuilt with the new one.
     * Returns null when no cache could be built.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The result is made from the cache before destroyDrawingCache releases it.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Inserts the bitmap into the device's image store with an empty title and description and
     * turns the returned content URI string into a Uri.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", "");
        return Uri.parse(path);
    }

    /**
     * Swaps which menu is visible and keeps colorsOpened in step with it, which onBackPressed
     * relies on.
     */
    private void openCloseSubMenu() {
        if (colorsOpened) {
            colorsMenu.setVisibility(View.GONE);
            mainMenu.setVisibility(View.VISIBLE);
            colorsOpened = false;
        } else {
            mainMenu.setVisibility(View.GONE);
            colorsMenu.setVisibility(View.VISIBLE);
            colorsOpened = true;
        }
    }

    @Override
    public void onBackPressed() {

        if (colorsOpened) {
            openCloseSubMenu();
        }else if (_ChangesMade) {
            CustomDialog exit_dialog = new CustomDialog(this);
            exit_dialog.show();
        }
        else{
            if(WebelinxAdManager.getInstance()!=null)
            {
                if(!WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
                {
                    System.gc();
                    finish();
                }
            }else{
                System.gc();
                finish();
            }
        }
    }


    @Override
    public void onInterstitialClose(String placement) {
        // Only the Back placement ends the activity, and the name is compared without regard to
        // case.
        if(placement.equalsIgnoreCase(getString(R.string.Back)))
        {
            System.gc();
            finish();
        }
    }

    @Override
    public void onInterstitialShow(String placement) {
    }

    @Override
    public void onNativeClicked() {
        // A click on the native ad triggers a request for the next one.
        if(WebelinxAdManager.getInstance()!=null)
            WebelinxAdManager.getInstance().getNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        // Shows the native ad in place of the banner: the banner holder is hidden, and
        // nativeLoaded keeps onBannerLoaded from showing it again. The asset views are registered
        // on the ad view before setNativeAd, and their texts are cut to 30, 90 and 15 characters.
        // A null ad hides the native holder.
        if(nativeAd!=null && NativeHolder!=null ){
            nativeLoaded=true;
            BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.main_native_ad, null);
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.contentad_headline));
            unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.contentad_image));
            unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.contentad_body));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.contentad_call_to_action));

            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) unifiedNativeAdView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) unifiedNativeAdView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));
            unifiedNativeAdView.setNativeAd(nativeAd);
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(unifiedNativeAdView);
            Log.v("NATIVE_TEST","object received");
        }else {
            if(NativeHolder!=null)
                NativeHolder.setVisibility(View.GONE);
            Log.v("NATIVE_TEST","object NOT received");
        }
    }
    /**
     * Cuts text longer than maxLenght to that many characters plus "...", so "Download now" with 8
     * gives "Download..."; text at or under the limit is returned as it is, and null becomes an
     * empty string.
     */
    public CharSequence reformatText(CharSequence originalString, int maxLenght) {
        if (originalString!=null) {
            if (originalString.length() > maxLenght)
                return originalString.subSequence(0, maxLenght) + "...";
            else return originalString;
        }
        return "";
    }

    @Override
    public void onBannerClicked() {
        // Replaces a clicked banner: the old AdView is destroyed and a new banner from the ad
        // manager is added. Nothing happens when the holder is empty.
        if(BannerHolder!=null && BannerHolder.getChildCount()>0) {
            ((AdView)BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if(WebelinxAdManager.getInstance()!=null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner is shown only while no native ad has been shown.
        if(BannerHolder!=null && !nativeLoaded)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder!=null)
            BannerHolder.setVisibility(View.GONE);
    }

    /**
     * Gallery path: decodes a reduced bitmap, turns it by the EXIF angle of selectedImagePath,
     * then scales it with calculateFactor and stores it as currentBitmap. On a 1080x1920 screen a
     * 4000x3000 photo is sampled by 4 to 1000x750, matches no size case, and gets min(1080/1000,
     * 1626.24/750) = 1.08, giving 1080x810.
     */
    void readImage(Uri selectedImage) {

        Bitmap current = returnScaledResource(selectedImage, 0);
        if (current == null) return;

        // The angle comes from the file path while the pixels come from the URI; a path that
        // ExifInterface can't read gives 0 and no rotation.
        int angleToRotate = checkRotationAngle(selectedImagePath);

        matrix.set(resetMatrix);

        float height = current.getHeight();
        float width = current.getWidth();

        float width2 = ScreenWidth;
        float height2 = ScreenHeight;

        // Example: on a 1080x1920 screen, an 800x600 bitmap gives a rotation pivot of
        // (540 - 140, 960 - 660) = (400, 300), which is the bitmap centre.
        centarW = width2 / 2 - Math.abs((width2 - width) / 2);
        centarH = height2 / 2 - Math.abs((height2 - height) / 2);
        if (angleToRotate != 0) {
            matrix.postRotate(angleToRotate, centarW, centarH);
        }
        Bitmap helpImage = Bitmap.createBitmap(current, 0, 0,
                current.getWidth(), current.getHeight(), matrix, true);

        // later matches take precedence
        int finalSizeChecker = 0;

        if (helpImage.getWidth() == helpImage.getHeight()) {
            finalSizeChecker = 1;// square image,nothing to fit or crop
        }
        // These size tests compare with the full screen height, while calculateFactor fits to
        // 0.847 of it.
        if (helpImage.getWidth() > ScreenWidth
                && helpImage.getHeight() == ScreenHeight) {
            finalSizeChecker = 2;
        }
        if (helpImage.getWidth() <= ScreenWidth
                && helpImage.getHeight() == ScreenHeight) {
            finalSizeChecker = 3;
        }
        if (helpImage.getWidth() == ScreenWidth
                && helpImage.getHeight() > ScreenHeight) {
            finalSizeChecker = 4;
        }
        if (helpImage.getWidth() == ScreenWidth
                && helpImage.getHeight() <= ScreenHeight) {
            finalSizeChecker = 5;
        }

        float factorScale = calculateFactor(finalSizeChecker, helpImage);

        matrix.reset();

        matrix.postScale(factorScale, factorScale);

        Bitmap helpImage2 = Bitmap.createBitmap(helpImage, 0, 0,
                helpImage.getWidth(), helpImage.getHeight(), matrix, true);

        pictureImageView.setImageBitmap(helpImage2);
        currentBitmap = helpImage2;

        // The offsets are recomputed from the final bitmap so that initAll can centre it; for
        // 1080x810 on 1080x1920 they are 0 and 555.
        height2 = currentBitmap.getHeight();
        width2 = currentBitmap.getWidth();

        centarW = (float) ScreenWidth / 2 - width2 / 2;
        centarH = (float) ScreenHeight / 2 - height2 / 2;
        // Left as identity for initAll, which sets it again before translating.
        matrix.reset();

    }

    /**
     * Maps the EXIF orientation tag to degrees: only the three pure rotations give 90, 180 or 270,
     * while a missing tag, a mirrored orientation or a read error gives 0.
     */
    protected int checkRotationAngle(String imagePath) {
        ExifInterface ei;
        int angle = 0;
        try {
            ei = new ExifInterface(imagePath);
            String orientString = ei
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = orientString != null ? Integer
                    .parseInt(orientString)
                    : ExifInterface.ORIENTATION_NORMAL;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * Camera path: does the same EXIF lookup as checkRotationAngle inline, but passes the angle
     * into returnScaledResource so that sampling accounts for a turned landscape photo. The
     * picture is fitted to the full screen width and 0.847 of the screen height.
     */
    public void readImage() {

        int angleToRotate = 0;
        ExifInterface ei;
        try {
            ei = new ExifInterface(selectedImagePath);
            String orientString = ei
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = orientString != null ? Integer
                    .parseInt(orientString)
                    : ExifInterface.ORIENTATION_NORMAL;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angleToRotate = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angleToRotate = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angleToRotate = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap current = returnScaledResource(Uri.fromFile(new File(selectedImagePath)), angleToRotate);
        if (current == null) return;

        matrix.set(resetMatrix);

        float width2 = ScreenWidth;
        float height2 = (float) (ScreenHeight*0.847);

        float height = current.getHeight();
        float width = current.getWidth();
        // These locals shadow the fields, so the camera path leaves the field offsets unchanged
        // and initAll does not translate the picture.
        float centarW = width2 / 2 - Math.abs((width2 - width) / 2);
        float centarH = height2 / 2 - Math.abs((height2 - height) / 2);
        if (angleToRotate != 0) {
            matrix.postRotate(angleToRotate, centarW, centarH);
        }
        Bitmap helpImage = Bitmap.createBitmap(current, 0, 0,
                current.getWidth(), current.getHeight(), matrix, true);

        // later matches take precedence
        int finalSizeChecker = 0;

        if (helpImage.getWidth() == helpImage.getHeight()) {
            finalSizeChecker = 1;// square image,nothing to fit or crop
        }
        // The equality tests in cases 2 and 3 compare an int with the double 0.847 × ScreenHeight,
        // so they hold only when that product is whole; at a height of 1920 it is 1626.24 and
        // neither can match.
        if (helpImage.getWidth() > ScreenWidth
                && helpImage.getHeight() == ScreenHeight*0.847) {
            finalSizeChecker = 2;
        }
        if (helpImage.getWidth() <= ScreenWidth
                && helpImage.getHeight() == ScreenHeight*0.847) {
            finalSizeChecker = 3;
        }
        if (helpImage.getWidth() == ScreenWidth
                && helpImage.getHeight() > ScreenHeight*0.847) {
            finalSizeChecker = 4;
        }
        if (helpImage.getWidth() == ScreenWidth
                && helpImage.getHeight() <= ScreenHeight*0.847) {
            finalSizeChecker = 5;
        }

        float factorScale = calculateFactor(finalSizeChecker, helpImage);

        matrix.reset();

        matrix.postScale(factorScale, factorScale);

        Bitmap helpImage2 = Bitmap.createBitmap(helpImage, 0, 0,
                helpImage.getWidth(), helpImage.getHeight(), matrix, true);

        pictureImageView.setImageBitmap(helpImage2);
        currentBitmap = helpImage2;
        // Left as identity; initAll gives this matrix to the ImageView unchanged.
        matrix.reset();
    }

    /**
     * Chooses the scale from the size case: square images (case 1) and ones wider than the screen
     * (case 2) fit the screen width, case 4 fits 0.847 of the screen height, and cases 3 and 5
     * keep their size. Otherwise a too-wide image fits the width, a too-tall one fits the reduced
     * height, and one that fits both grows until its tighter side meets the limit. A 500x500
     * square on a 1080-wide screen scales by 2.16 to 1080x1080.
     */
    private float calculateFactor(int finalSizeChecker, Bitmap helpImage) {
        float _factor = 1.0f;

        switch (finalSizeChecker) {

            case 1:
                _factor = (float) ScreenWidth / helpImage.getWidth();
                break;

            case 2:
                _factor = (float) ScreenWidth / helpImage.getWidth();
                break;

            case 3:
                break;

            case 4:
                _factor = (float) (ScreenHeight*0.847) / helpImage.getHeight();
                break;
            case 5:
                break;

            default:
                if (helpImage.getWidth() > ScreenWidth) {
                    _factor = (float) ScreenWidth / helpImage.getWidth();
                } else if (helpImage.getHeight() > ScreenHeight*0.847) {
                    _factor = (float) (ScreenHeight*0.847) / helpImage.getHeight();
                } else {
                    _factor = Math.min(
                            (float) ScreenWidth / helpImage.getWidth(),
                            (float) (ScreenHeight*0.847) / helpImage.getHeight());
                }
                break;
        }

        return _factor;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by onResume on returns that do not follow a banner click or an interstitial.
     */
    private void initNativeAdFB() {
    }
}
