/*
 * Tests EditorActivity from an opened photo through colour filtering, reset, save, share, back,
 * permission refusals and ads. Most tests start from a 40x20 grey photo picked through the
 * gallery, since equal channels make each colour's effect visible in which channels stay high.
 * COLOURS, NORMAL, SELECTED and CHANNELS line up by index, so entry c of each belongs to the same
 * colour button.
 */
package com.test.color.effects;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTest {
    /**
     * Button c shows NORMAL[c] unless it is the chosen colour, when it shows SELECTED[c].
     */
    static final int[] COLOURS = {R.id.button_blue, R.id.button_cyan, R.id.button_green, R.id.button_yellow, R.id.button_red, R.id.button_magenta};
    static final int[] NORMAL = {R.drawable.color1, R.drawable.color2, R.drawable.color3, R.drawable.color4, R.drawable.color5, R.drawable.color6};
    static final int[] SELECTED = {R.drawable.color1_sel, R.drawable.color2_sel, R.drawable.color3_sel, R.drawable.color4_sel, R.drawable.color5_sel, R.drawable.color6_sel};
    /** Which of red, green and blue each colour keeps. */
    static final boolean[][] CHANNELS = {{false, false, true}, {false, true, true}, {false, true, false}, {true, true, false}, {true, false, false}, {true, false, true}};

    EditorActivity greyPhotoInEditor() throws Exception {
        return openEditor(pickFromGallery(startMain(), photo(new File(app.getCacheDir(), "grey.jpg"), 40, 20, GREY, GREY)));
    }

    ImageView picture(EditorActivity editor) {
        return editor.findViewById(R.id.picture);
    }

    @Test
    public void photoFromCameraIsTurnedByItsExifAndScaledToTheScreen() throws Exception {
        Intent intent = takeWithCamera(startMain(), 40, 20, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(intent.getStringExtra("selectedImagePath"));
        // The rotate-90 tag is written into the file after the camera step and before the editor
        // reads it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        EditorActivity editor = openEditor(intent);
        Bitmap shown = ((BitmapDrawable) picture(editor).getDrawable()).getBitmap();
        // After turning, the 40x20 photo stands 20 wide and 40 tall and is scaled to 0.847 of the
        // screen height. Example: a height of 800 gives 678 rows and round(20 * 677.6 / 40) = 339
        // columns.
        assertEquals(Math.round(editor.ScreenHeight * 0.847f), shown.getHeight());
        assertEquals(Math.round(20 * editor.ScreenHeight * 0.847f / 40), shown.getWidth());
        // A clockwise quarter turn moves the red left half to the top and the blue right half to
        // the bottom; rows 2 and height - 3 keep away from the JPEG edge.
        assertTrue("red turned to the top", Color.red(shown.getPixel(shown.getWidth() / 2, 2)) > 200);
        assertTrue("blue turned to the bottom", Color.blue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 3)) > 200);
    }

    @Test
    public void photoFromGalleryIsReadThroughItsUriAndCentred() throws Exception {
        EditorActivity editor = greyPhotoInEditor();
        Bitmap shown = ((BitmapDrawable) picture(editor).getDrawable()).getBitmap();
        // A 2:1 photo fitted to the screen width is half the width tall.
        assertEquals(editor.ScreenWidth, shown.getWidth());
        assertEquals(editor.ScreenWidth / 2, shown.getHeight());
        float[] values = new float[9];
        picture(editor).getImageMatrix().getValues(values);
        // values[5] is the image matrix's vertical translation, which centres the bitmap on the
        // screen height within half a pixel.
        assertEquals(editor.ScreenHeight / 2f - shown.getHeight() / 2f, values[5], 0.5f);

        // A path containing "/http" must be refused with the gallery-failed toast, leaving a
        // drawable with no bitmap.
        Intent url = new Intent(editor.getIntent()).putExtra("selectedImagePath", "/http/x.jpg");
        EditorActivity other = Robolectric.buildActivity(EditorActivity.class, url).setup().get();
        assertEquals(app.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
        assertNull(((BitmapDrawable) picture(other).getDrawable()).getBitmap());

        // The path extra still names the readable grey photo while the URI points at a file never
        // written, so finishing here shows the editor reads through imageUri.
        Intent unreadable = new Intent(editor.getIntent()).putExtra("imageUri", media.add(new File(app.getCacheDir(), "none.jpg")));
        assertTrue(Robolectric.buildActivity(EditorActivity.class, unreadable).setup().get().isFinishing());
        assertEquals(app.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachColourShowsThePhotoThroughItsTableAndMarksItsButton() throws Exception {
        EditorActivity editor = greyPhotoInEditor();
        editor.findViewById(R.id.colors_button).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.colorPickLayout).getVisibility());
        // Reset stays hidden until a colour is chosen.
        assertEquals(View.GONE, editor.findViewById(R.id.reset_button).getVisibility());
        for (int c = 0; c < COLOURS.length; c++) {
            editor.findViewById(COLOURS[c]).performClick();
            int pixel = shown(picture(editor));
            int[] rgb = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
            // On the centre pixel each kept channel must stay above 100 and each dropped one fall
            // below 30; red, index 4, keeps only red.
            for (int channel = 0; channel < 3; channel++)
                assertTrue("colour " + c + " channel " + channel + ": " + Integer.toHexString(pixel),
                        CHANNELS[c][channel] ? rgb[channel] > 100 : rgb[channel] < 30);
            // Every button is checked on each press, so only the pressed one may show its selected
            // image.
            for (int b = 0; b < COLOURS.length; b++)
                assertEquals(drawable(b == c ? SELECTED[b] : NORMAL[b]), shown((ImageView) editor.findViewById(COLOURS[b])));
            assertEquals(View.VISIBLE, editor.findViewById(R.id.reset_button).getVisibility());
        }
        // Back while the colour panel is open only returns to the menu.
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.menu_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.colorPickLayout).getVisibility());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void resetShowsThePhotoAgainAndForgetsTheChange() throws Exception {
        EditorActivity editor = greyPhotoInEditor();
        Bitmap original = ((BitmapDrawable) picture(editor).getDrawable()).getBitmap();
        editor.findViewById(R.id.colors_button).performClick();
        editor.findViewById(R.id.button_red).performClick();
        editor.findViewById(R.id.back_button).performClick();
        editor.findViewById(R.id.reset_button).performClick();
        // Reset must bring back the very bitmap first shown, not a copy, and return the red button
        // to its normal image.
        assertSame(original, ((BitmapDrawable) picture(editor).getDrawable()).getBitmap());
        assertEquals(drawable(R.drawable.color5), shown((ImageView) editor.findViewById(R.id.button_red)));
        assertEquals(View.GONE, editor.findViewById(R.id.reset_button).getVisibility());
        editor.onBackPressed();
        // Once reset, nothing is left to ask about, so back leaves straight away.
        assertTrue("no unsaved changes left", editor.isFinishing());
    }

    @Test
    public void saveWritesWhatThePictureAreaShowsAndLeaves() throws Exception {
        EditorActivity editor = greyPhotoInEditor();
        editor.findViewById(R.id.colors_button).performClick();
        editor.findViewById(R.id.button_green).performClick();
        editor.findViewById(R.id.back_button).performClick();
        editor.findViewById(R.id.save_button).performClick();

        // The picture is written into a folder named after the app under Pictures, as exactly one
        // .jpg.
        File[] saved = new File(pictures, app.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        View area = editor.findViewById(R.id.Content_Layout);
        // The file matches the picture area's size, not the photo's, because the area is drawn as
        // shown.
        assertEquals(area.getWidth(), image.getWidth());
        assertEquals(area.getHeight(), image.getHeight());
        // At half the screen height the centred photo shows, and after the green choice it must be
        // green alone.
        int pixel = image.getPixel(image.getWidth() / 2, Math.round(editor.ScreenHeight / 2f));
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 100 && Color.red(pixel) < 30 && Color.blue(pixel) < 30);
        assertEquals(app.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareSendsTheRenderedPictureThroughTheMediaStore() throws Exception {
        EditorActivity editor = greyPhotoInEditor();
        editor.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.select_app_to_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must be one the fake provider handed out, since media.file only resolves
        // those.
        Bitmap image = BitmapFactory.decodeFile(media.file(stream).getPath());
        assertEquals(editor.findViewById(R.id.Content_Layout).getWidth(), image.getWidth());
    }

    @Test
    public void backWithChangesAsksFirst() throws Exception {
        EditorActivity editor = greyPhotoInEditor();
        editor.findViewById(R.id.colors_button).performClick();
        editor.findViewById(R.id.button_blue).performClick();
        // The first back closes the colour panel; the second meets the unsaved change and opens
        // the dialog.
        editor.onBackPressed();
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog and keeps the editor; yes, below, leaves it.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withoutPermissionsTheEditorAsksAndItsCancelClosesIt() throws Exception {
        Intent intent = pickFromGallery(startMain(), photo(new File(app.getCacheDir(), "p.jpg"), 40, 20, GREY, GREY));
        // Permissions are withdrawn after the pick, so the editor itself meets the refusal.
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // No picture is loaded while permissions are missing.
        assertNull(picture(editor).getDrawable());
        // With a rationale due, the editor's dialog negative button closes the editor once posted
        // work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], false);
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        Object asked = shadowOf(editor).getLastRequestedPermission();
        editor.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With no rationale the denied result must not trigger a new request; the same request
        // object stays last.
        assertSame("permanently denied: not asked again", asked, shadowOf(editor).getLastRequestedPermission());
        // In this case the dialog's negative button opens the app's settings page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
    }

    @Test
    public void adsStayEmptyAndANativeAdReplacesTheBanner() throws Exception {
        EditorActivity editor = greyPhotoInEditor();
        // Banner and native holder start hidden, and only a delivered native ad shows the holder.
        assertEquals(View.GONE, editor.findViewById(R.id.banner_layout).getVisibility());
        ViewGroup nativeHolder = editor.findViewById(R.id.main_native_ad_holder);
        assertEquals(View.GONE, nativeHolder.getVisibility());
        editor.onNativeLoaded(nativeAd("Headline", null, "Open"));
        assertEquals(View.VISIBLE, nativeHolder.getVisibility());
        assertEquals("Headline", ((TextView) nativeHolder.findViewById(R.id.contentad_headline)).getText().toString());
        // A null body is shown as empty text.
        assertEquals("", ((TextView) nativeHolder.findViewById(R.id.contentad_body)).getText().toString());
        editor.onInterstitialClose(app.getString(R.string.Back));
        // Closing the Back interstitial finishes the editor.
        assertTrue(editor.isFinishing());
    }
}
