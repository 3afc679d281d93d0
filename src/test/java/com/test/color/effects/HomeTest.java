/*
 * Tests Main from launch onwards: the launcher entry, the loading overlay whose progress pauses
 * with the activity, gallery and camera paths into the editor, storage permission requests with
 * rationale or settings, the privacy policy screen, native ads and the back key. Each test starts
 * Main through the base class, so storage permissions, the Pictures folder and the fake media
 * provider are already in place.
 */
package com.test.color.effects;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void launcherStartsMainAndItsLoadingRunsOutUnlessPaused() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // The launcher intent must resolve to Main.
        assertEquals(Main.class.getName(), launcher.activityInfo.name);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launch).setup();
        Main main = controller.get();
        for (int id : new int[]{R.id.gallery_button, R.id.camera_button, R.id.privacyPolicy, R.id.banner_layout, R.id.main_native_ad_holder})
            assertNotNull(main.findViewById(id));
        ViewGroup overlay = main.findViewById(R.id.loadingContainerR);
        ProgressBar bar = main.findViewById(R.id.progressBarLoading);
        // The overlay's first child is a text view and the bar runs to 6000.
        assertTrue(overlay.getChildAt(0) instanceof TextView);
        assertEquals(6000, bar.getMax());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        int progress = bar.getProgress();
        // After 3 s the bar is past 2000 but not yet full.
        assertTrue(progress > 2000 && progress < 6000);
        // Pausing the activity must freeze the bar and keep the overlay for any time.
        controller.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(progress, bar.getProgress());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Resuming goes on from the kept progress, so 4 more seconds fill it and hide the overlay.
        controller.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(6000, bar.getProgress());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void galleryOpensThePickedPhotoInTheEditorUnlessItIsAUrl() throws Exception {
        Main main = startMain();
        File photo = photo(new File(app.getCacheDir(), "a.jpg"), 40, 20, GREY, GREY);
        Intent editor = pickFromGallery(main, photo);
        // A gallery result carries the file path, the provider URI, and request code 1.
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(photo, media.file((Uri) editor.getParcelableExtra("imageUri")));
        assertEquals(1, editor.getIntExtra("requestCode", -1));

        // This file was never written and its name contains "http"; the pick must start nothing
        // and show the gallery-failed toast.
        Intent second = pickFromGallery(main, new File(app.getCacheDir(), "http_image.jpg"));
        assertNull(second);
        assertEquals(main.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());

        ShadowActivity.IntentForResult request = tapForResult(main, R.id.gallery_button);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        assertEquals(1, request.requestCode);
        // A cancelled pick starts nothing.
        shadowOf(main).receiveResult(request.intent, Main.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cameraSavesItsPhotoAndOpensItInTheEditor() throws Exception {
        Main main = startMain();
        main.findViewById(R.id.camera_button).performClick();
        // Without the camera feature a tap starts no activity.
        assertNull("no camera feature", shadowOf(main).getNextStartedActivity());

        Intent editor = takeWithCamera(main, 40, 20, GREY, GREY);
        String path = editor.getStringExtra("selectedImagePath");
        // The photo goes under Pictures as IMG_ followed by eight digits, an underscore and six
        // digits.
        assertTrue(path, path.matches(".*/Pictures/IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(new File(path).exists());
        Uri uri = editor.getParcelableExtra("imageUri");
        // The URI comes from the app's FileProvider authority, not from the MediaStore.
        assertEquals("com.Color.Clothes.Photo.Changer.Dr.provider", uri.getAuthority());
        // The camera path uses request code 0, the gallery 1.
        assertEquals(0, editor.getIntExtra("requestCode", -1));
        assertEquals(main.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
        // The saved photo is announced to the media scanner with its file URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(path)), scan.getData());

        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Uri output = tapForResult(controller.get(), R.id.camera_button).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreating between starting the camera and its result checks that the output file is
        // remembered across recreation; the result is then delivered directly with code 0.
        controller.recreate();
        controller.get().onActivityResult(0, Main.RESULT_OK, null);
        assertEquals(output.getLastPathSegment(), new File(shadowOf(controller.get()).getNextStartedActivity().getStringExtra("selectedImagePath")).getName());
    }

    @Test
    public void storagePermissionsAreAskedForWithRationaleOrSettings() {
        shadowOf(app).denyPermissions(STORAGE);
        Main main = startMain();
        main.findViewById(R.id.gallery_button).performClick();
        // Without permissions a tap requests both storage permissions instead of opening the
        // gallery.
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        // Once they are granted, the result handler opens the gallery pick.
        main.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(app).denyPermissions(STORAGE);
        main = startMain();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        main.findViewById(R.id.camera_button).performClick();
        // With a rationale due, a dialog comes first and nothing is requested until its positive
        // button.
        assertNull(shadowOf(main).getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(shadowOf(main).getLastRequestedPermission());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // A denial without a rationale brings the settings dialog, whose negative button opens
        // this package's details page.
        main.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), opened.getData());
    }

    @Test
    public void privacyTextOpensThePolicyWithWorkingLinks() {
        Main main = startMain();
        main.findViewById(R.id.privacyPolicy).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        for (int id : new int[]{R.id.txtPrivacyPolicyBody, R.id.txtPrivacyPolicyLink}) {
            TextView text = policy.findViewById(id);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            Spanned spanned = (Spanned) text.getText();
            // Both texts must carry an https link and route taps through LinkMovementMethod.
            assertTrue(spanned.getSpans(0, spanned.length(), URLSpan.class)[0].getURL().startsWith("https://"));
        }
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void adsStayEmptyAndANativeAdReplacesTheBanner() {
        Main main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.banner_layout).getVisibility());
        ViewGroup nativeHolder = main.findViewById(R.id.main_native_ad_holder);
        assertEquals(View.GONE, nativeHolder.getVisibility());

        main.onNativeLoaded(nativeAd("A headline that is longer than thirty", "Body", "Install it now, today"));
        assertEquals(View.VISIBLE, nativeHolder.getVisibility());
        // Headlines are cut to 30 characters plus "...", and this call to action to 15 plus "...":
        // "Install it now,".
        assertEquals("A headline that is longer than...", ((TextView) nativeHolder.findViewById(R.id.contentad_headline)).getText().toString());
        assertEquals("Body", ((TextView) nativeHolder.findViewById(R.id.contentad_body)).getText().toString());
        assertEquals("Install it now,...", ((TextView) nativeHolder.findViewById(R.id.contentad_call_to_action)).getText().toString());

        // Closing the Back interstitial keeps Main open; closing the ExitAd one finishes it.
        main.onInterstitialClose(main.getString(R.string.Back));
        assertFalse(main.isFinishing());
        main.onInterstitialClose(main.getString(R.string.ExitAd));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesTheApp() {
        Main main = startMain();
        // Back finishes Main at once, with no dialog.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
