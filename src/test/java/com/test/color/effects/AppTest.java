package com.test.color.effects;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The host's side of the tests: storage, a MediaStore, photos, and the way from Main on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Read comes first and write second; tests address the write permission as STORAGE[1].
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Opaque grey with 0x80 in each of red, green and blue.
     */
    static final int GREY = 0xFF808080;
    Application app;
    MediaStoreProvider media;
    File pictures;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // With the root set to the parent of Pictures, the app's external-storage paths fall in
        // the same tree the tests read from.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // FileProvider keeps the roots of an earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and read with a null owner
        // before its map is emptied.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Runs whatever Main posted to the main looper while being set up.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** A JPEG whose left half has one colour and right half another. */
    static File photo(File file, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap takes the right colour, then the left half is painted over: for width
        // 40 the rectangle spans x 0 to 20.
        bitmap.eraseColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 still goes through lossy JPEG, so tests compare colours against
            // thresholds rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Taps the button and takes what it started for a result. */
    static ShadowActivity.IntentForResult tapForResult(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // An activity started for a result also sits in the plain started list; taking it off here
        // lets the caller's next getNextStartedActivity return what the result starts.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Gallery on Main, answered with the photo's content URI. */
    Intent pickFromGallery(Main main, File photo) {
        ShadowActivity.IntentForResult pick = tapForResult(main, R.id.gallery_button);
        // The photo is registered with the fake provider, and its content URI is the result data
        // the app must read.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(photo)));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Camera on Main; the camera writes its photo into the file. */
    Intent takeWithCamera(Main main, int width, int height, int left, int right) throws IOException {
        // Without this feature the camera button starts nothing.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        ShadowActivity.IntentForResult capture = tapForResult(main, R.id.camera_button);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test acts as the camera: it writes the photo itself under Pictures, named by the
        // last segment of the URI the app asked to be filled, and the result carries no data.
        photo(new File(pictures, output.getLastPathSegment()), width, height, left, right);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return shadowOf(main).getNextStartedActivity();
    }

    EditorActivity openEditor(Intent intent) {
        // Fails early if the result started something other than the editor.
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Lets main-looper work the editor delayed by up to 100 ms run before the test reads its
        // views.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return editor;
    }

    /** A native ad as the ad SDK would hand it on. */
    static UnifiedNativeAd nativeAd(final String headline, final String body, final String callToAction) {
        // Only the three texts the screens read are overridden.
        return new UnifiedNativeAd() {
            public CharSequence getHeadline() {
                return headline;
            }

            public CharSequence getBody() {
                return body;
            }

            public CharSequence getCallToAction() {
                return callToAction;
            }
        };
    }

    /** The centre pixel of what an image view shows. */
    static int shown(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    int drawable(int id) {
        // Button images are compared through their centre pixel, the same point shown reads from a
        // view.
        Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), id);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Acts as the device's MediaStore: each row is a file, with its path in the DATA column. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A file's id is its position plus one, so ids start at 1.
         */
        final List<File> files = new ArrayList<>();

        Uri add(File file) {
            files.add(file);
            // Example: the first file added gets id 1, and file maps that URI back to index 0.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        File file(Uri uri) {
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Projection, selection and order are ignored; every query answers one row holding the
            // file's path.
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The name uses the count before the file is added: the first insert makes media0.jpg
            // with id 1.
            return add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Reads and writes through a returned URI go straight to the matching file, in the
            // mode asked for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates claim one row and deletes none; no values are stored either way.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
