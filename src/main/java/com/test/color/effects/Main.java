/*
 * Hosts the start screen, where two buttons let the user pick a photo from the gallery or take one
 * with the camera. The chosen image's file path and Uri are then handed to EditorActivity. A
 * button press first checks appIsUsable. If storage permission is missing, the wanted source is
 * stored in MODE_SELECTED and permission is requested, and onRequestPermissionsResult opens that
 * source once neither permission is denied. Results return in onActivityResult, keyed by the same
 * MODE_ constants used as request codes. The activity also listens to a shared ad manager: it
 * places a banner or native ad and shows an exit ad before closing.
 */
package com.test.color.effects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.test.color.effects.manager.WebelinxAdManager;

import helpers.LoadingHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the ad manager's listener so that banner, native and interstitial events arrive in
 * the callbacks at the end of the class; onCreate and onResume register this instance with the
 * manager.
 */
public class Main extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {
    ImageView GalleryBtn;
    ImageView CameraBtn;
    ImageLoader imageLoader;
    /**
     * Absolute path of the image to edit: set to the new camera file before capture, or to the
     * gallery lookup result; it is saved in onSaveInstanceState and restored in onCreate.
     */
    private String selectedImagePath;

    /**
     * Content Uri returned by the gallery picker, forwarded to the editor together with the
     * resolved path.
     */
    private Uri chosenImageUri;
    RelativeLayout BannerHolder;
    RelativeLayout NativeHolder;
    private TextView privacyTxt;
    LoadingHelper mLoadingHelper;
    /**
     * Both values double as startActivityForResult request codes and as the pending source in
     * MODE_SELECTED, so onActivityResult and onRequestPermissionsResult branch on the same
     * constants.
     */
    final static int MODE_GALLERY = 1;
    final static int MODE_CAMERA = 0;
    /**
     * Defaults to camera and is only overwritten when a button is pressed without permission.
     */
    private int MODE_SELECTED = MODE_CAMERA;
    /**
     * Set once a native ad is shown; from then on onBannerLoaded no longer reveals the banner, so
     * the two ads are not visible together.
     */
    private boolean nativeLoaded = false;
    /**
     * Two entries in this order; onRequestPermissionsResult reads grantResults[0] and [1] and
     * requires exactly two results.
     */
    private static String[] PERMISSION_LIST = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shares the value 0 with MODE_CAMERA, but permission results arrive in a different callback
     * than activity results, so the two do not collide.
     */
    private static int PERMISSION_REQUEST = 0;
    /**
     * True when both storage permissions are held, or on devices below API 23; the buttons open a
     * source only while it is true.
     */
    private boolean appIsUsable;

    private void requestPermissions() {
        // A rationale is due when the user has denied before, so a dialog explains the need first
        // and the request goes out only after Ok; otherwise the system prompt appears at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
            builder.setTitle(getString(R.string.permission_have_to));

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(Main.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            builder.create().show();
        } else {
            ActivityCompat.requestPermissions(Main.this, PERMISSION_LIST, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // Any denial counts as failure: {GRANTED, DENIED} lands here and keeps the buttons
            // gated. An empty result, such as from a dismissed prompt, matches neither branch and
            // leaves appIsUsable unchanged.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                appIsUsable = false;
                // No rationale for either permission after a denial means the system will no
                // longer prompt, so the dialog offers the app's settings page as the only way to
                // grant access.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                    builder.setTitle(getString(R.string.permission_have_to));
                    builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent appSettingsIntent = new Intent();
                            appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            appSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
                            // These flags open the settings screen as its own task that stays out
                            // of the back stack and the recents list.
                            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(appSettingsIntent);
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
            } else if (grantResults.length == 2 &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                // The pending source from MODE_SELECTED opens right away, so the user does not
                // have to press the button a second time.
                appIsUsable = true;
                if (MODE_SELECTED == MODE_CAMERA) openCamera();
                else openGallery();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The camera may answer a new instance of this activity, so its file path is kept.
        if (savedInstanceState != null) selectedImagePath = savedInstanceState.getString("selectedImagePath");
        // Runtime permissions exist from API 23; below that, manifest permissions are granted at
        // install and the app is usable at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission1 = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission2 = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
                appIsUsable = false;
            } else appIsUsable = true;
        } else appIsUsable = true;
        // Wraps the loading overlay; onResume and onPause forward to it, and onInterstitialShow
        // hides it when the start ad appears.
        mLoadingHelper = new LoadingHelper(
                findViewById(R.id.loadingContainerR),
                findViewById(R.id.progressBarLoading));
        NativeHolder = findViewById(R.id.main_native_ad_holder);
        // The ImageLoader singleton must be initialised with a configuration before anything uses
        // it.
        initImageLoader();
        GalleryBtn = findViewById(R.id.gallery_button);
        GalleryBtn.setOnClickListener(this);
        CameraBtn = findViewById(R.id.camera_button);
        CameraBtn.setOnClickListener(this);
        BannerHolder = findViewById(R.id.banner_layout);
        // Builds the ad manager only when getInstance returns null; the null check that follows
        // guards each later use, so a missing manager leaves the screen without ads.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), true);
        }
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            // The exit ad is loaded up front so that onBackPressed can show it.
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
        }
        // Must run after BannerHolder is bound, because initBannerAM skips everything when the
        // holder is null.
        initBannerAM();
        privacyTxt = findViewById(R.id.privacyPolicy);
        privacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, PrivacyPolicyActivity.class));
            }
        });

    }

    /**
     * Adds the manager's banner view to BannerHolder; onDestroy and onBannerClicked later treat
     * that first child as an AdView and destroy it.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.banner_layout);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mLoadingHelper.Resume();
        // Static flag shared with PrivacyPolicyActivity; each screen sets it true on resume and
        // false on pause.
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            // A fresh native ad is requested on every resume; it arrives in onNativeLoaded, which
            // shows it in place of the banner.
            WebelinxAdManager.getInstance().getNativeAd();
        }
        // Rebinds and refills the banner holder when the field is null.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.banner_layout);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedImagePath", selectedImagePath);
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoadingHelper.Pause();
        WebelinxAdManager.inApp = false;
    }

    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child 0 is the AdView placed by initBannerAM or onBannerClicked, and it is destroyed
        // here to release the ad.
        if (BannerHolder.getChildCount() > 0) ((AdView) BannerHolder.getChildAt(0)).destroy();
        if (WebelinxAdManager.getInstance() != null) WebelinxAdManager.getInstance().exitApp();


    }


    @Override
    public void onClick(View v) {
        // Without permission, a button only records its source and asks for access; the source
        // then opens from onRequestPermissionsResult.
        switch (v.getId()) {
            case R.id.gallery_button:
                if (appIsUsable) openGallery();
                else {
                    MODE_SELECTED = MODE_GALLERY;
                    requestPermissions();
                }
                break;
            case R.id.camera_button:
                if (appIsUsable) openCamera();
                else {
                    MODE_SELECTED = MODE_CAMERA;
                    requestPermissions();
                }
                break;
        }
    }

    private void openGallery() {
        Intent pickPhoto;
        try {
            // ACTION_PICK on the external images collection returns a content Uri to
            // onActivityResult; if no app can handle it, the exception is swallowed and nothing
            // happens.
            pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            startActivityForResult(pickPhoto, MODE_GALLERY);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void openCamera() {
        // On devices without a camera feature, the button does nothing.
        if (deviceHasCamera(this)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file;
            try {
                // The target file is created and its path stored first, because the camera writes
                // to EXTRA_OUTPUT and returns no path; onActivityResult reads selectedImagePath.
                file = createImageFile();
                selectedImagePath = file.getAbsolutePath();
                // The camera app receives a FileProvider content Uri for the file;
                // onActivityResult uses the same authority string again.
                Uri photoUri = FileProvider.getUriForFile(this, "com.Color.Clothes.Photo.Changer.Dr.provider", file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, MODE_CAMERA);
            } catch (IOException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean deviceHasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) return true;
        else return false;
    }

    /**
     * Returns a File in the public Pictures folder, creating the folder if needed; only the path
     * is built here, and the camera writes the image itself.
     */
    private File createImageFile() throws IOException {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = createFileName();
        storageDir.mkdirs();
        return new File(storageDir, fileName);
    }

    /**
     * The name is IMG_ plus the local time as yyyyMMdd_HHmmss plus .jpg, so names sort in capture
     * order.
     */
    public static String createFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "IMG_" + timeStamp + ".jpg";
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column, reading only the
     * first row; it returns null when the query yields no row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String value;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            value = cursor.getString(column_index);
        } else {
            value = null;
        }
        cursor.close();
        return value;
    }

    // Если ссылка, то фильтруем.
    private boolean checkIfImageIsURL(String imageUrl) {
        // Any path containing http counts as a link and is refused; a null path from getPath makes
        // contains throw, which the catch in onActivityResult turns into the failure toast.
        return imageUrl.contains("http");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through with no message.
        if (resultCode == RESULT_OK) {
            if (requestCode == MODE_CAMERA) {
                Toast.makeText(getApplicationContext(), getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();
                // Scanning the new file adds the photo to the media store so it appears in the
                // gallery.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(selectedImagePath);
                Uri contentUri = FileProvider.getUriForFile(this, "com.Color.Clothes.Photo.Changer.Dr.provider", f);
                mediaScanIntent.setData(Uri.fromFile(f));
                sendBroadcast(mediaScanIntent);
                Intent intent = new Intent(Main.this, EditorActivity.class);
                intent.putExtra("selectedImagePath", selectedImagePath);
                // The editor gets the absolute path, a Uri and the request code, so it can tell a
                // camera image from a gallery one.
                intent.putExtra("imageUri", contentUri);
                intent.putExtra("requestCode", requestCode);
                startActivity(intent);
            } else if (requestCode == MODE_GALLERY) {
                // For a gallery pick, the intent data holds the chosen image's content Uri; the
                // camera branch relies on selectedImagePath instead.
                chosenImageUri = data.getData();
                // Any exception from the path lookup or the URL check is logged and reported, and
                // the editor is not opened.
                try {
                    selectedImagePath = getPath(chosenImageUri);
                    if (!checkIfImageIsURL(selectedImagePath)) {
                        Intent intent = new Intent(Main.this, EditorActivity.class);
                        intent.putExtra("selectedImagePath", selectedImagePath);
                        intent.putExtra("imageUri", chosenImageUri);
                        intent.putExtra("requestCode", requestCode);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.read_from_gallery_failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.read_from_gallery_failed), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }


    @Override
    public void onBackPressed() {
        // If the manager shows the exit ad, finishing waits for onInterstitialClose; otherwise the
        // activity asks for garbage collection and closes now.
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showUnityAd()) {
        } else {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onInterstitialShow(String adName) {
        // Only the start ad's appearance removes the loading overlay; names are compared, ignoring
        // case, against string resources.
        if (adName.equalsIgnoreCase(getString(R.string.StartAd))) {
            mLoadingHelper.hideLoading();
        }
    }

    @Override
    public void onInterstitialClose(String adName) {
        // Closing the exit ad completes the back press that onBackPressed began.
        if (adName.equalsIgnoreCase(getString(R.string.ExitAd))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onNativeClicked() {
        if (WebelinxAdManager.getInstance() != null) {
            // A clicked native ad is replaced by requesting a new one, which returns through
            // onNativeLoaded.
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    @Override
    public void onNativeLoaded(@Nullable UnifiedNativeAd nativeAd) {
        // A null ad or an unbound holder hides the native area and leaves the banner as it was.
        if (nativeAd != null && NativeHolder != null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            // The child views are registered with the ad view before setNativeAd so the ads
            // library can link taps on them to the ad.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.editor_native, null);
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));
            adView.setNativeAd(nativeAd);
            // Clears any earlier native ad so only the newest one is shown.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Returns text unchanged up to limit characters, otherwise the first limit characters followed
     * by "...". With limit 15, a 20-character call to action becomes 15 + 3 = 18 characters. Null
     * yields an empty string.
     */
    public CharSequence reformatText(CharSequence text, int limit) {
        if (text != null) {
            return (text.length() > limit) ? text.subSequence(0, limit) + "..." : text;
        } else return "";
    }

    @Override
    public void onBannerClicked() {
        // After a click the banner is destroyed and replaced by a fresh one from the manager.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // A loaded banner stays hidden once a native ad has taken its place.
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            // A failed banner hides its holder so no empty strip is left.
            BannerHolder.setVisibility(View.GONE);
        }
    }
}
