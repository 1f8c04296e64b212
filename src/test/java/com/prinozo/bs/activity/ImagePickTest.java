/*
 * Exercises both image pickers against a ContentProvider registered under MediaStore's authority.
 * Media answers every query with one _data row per path in its static list, which setUp fills with
 * three empty files in two folders. One test goes through NewImagePickActivity from the profile
 * editor, checking the one-picture limit, unpicking, going back and a camera shot; the other
 * starts ImagePickActivity with a limit of two and one path already picked and checks the returned
 * list and code. commit drains the pickers' queued AsyncTasks before tapping done.
 */
package com.prinozo.bs.activity;

import static com.prinozo.bs.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J25: pick pictures from MediaStore's folders or the camera, up to the given count (both pickers). */
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {

	/** MediaStore as the pickers read it: a _data column with the path of each picture. */
	public static class Media extends ContentProvider {
		/**
		 * Static so setUp can fill it before Robolectric creates the provider; it is read on every
		 * query.
		 */
		static List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored: every query gets the same single DATA
			// column, one row per path, in list order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) { // the scan a camera intent asks for
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	private String dcim, shots;

	@Before
	public void setUp() throws Exception {
		File root = context.getExternalFilesDir(null);
		// The two folder paths are kept to build the expected result paths and the tag of the
		// picked a.jpg.
		dcim = picture(root, "DCIM/a.jpg").getParent();
		shots = picture(root, "Screenshots/c.png").getParent();
		// Three pictures in two folders, DCIM with a.jpg and b.jpg, Screenshots with c.png, so the
		// folder list has 2 entries and DCIM shows 2 pictures.
		Media.paths = Arrays.asList(dcim + "/a.jpg", picture(root, "DCIM/b.jpg").getPath(), shots + "/c.png");
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	private static File picture(File root, String name) throws Exception {
		File file = new File(root, name);
		// createNewFile fails when the parent folder is missing, so the folders are made first.
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the album, waits for the folders and opens the first (the biggest). */
	private static void openAlbum(Activity picker) throws InterruptedException {
		// The folders load in the background, hence the wait for both of them.
		picker.findViewById(R.id.activity_imgpick_layout1_ablum).performClick();
		AdapterView<?> folders = (AdapterView<?>) picker.findViewById(R.id.activity_imgpick_listview);
		TestSupport.waitFor(() -> folders.getAdapter().getCount() == 2);
		folders.performItemClick(null, 0, 0);
		assertEquals(2, ((AdapterView<?>) picker.findViewById(R.id.activity_imgpick_gridview)).getAdapter().getCount());
	}

	/**
	 * Taps 完成 once the pictures' loads have run. Closing, ImagePickActivity stops its loader, and a load of it still
	 * queued would wait for good in AsyncTask's serial executor, holding up every later AsyncTask (image load) of the app.
	 */
	private static void commit(Activity picker) throws InterruptedException {
		idle();
		// An empty task on the serial executor runs only after every task queued before it, so
		// once it is done every image load posted by the idle above has finished.
		FutureTask<Void> loaded = new FutureTask<>(() -> {}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded); // runs after the loads queued before it
		TestSupport.waitFor(loaded::isDone);
		picker.findViewById(R.id.activity_imgpick_commit).performClick();
	}

	private static void pick(Activity picker, int position) {
		((AdapterView<?>) picker.findViewById(R.id.activity_imgpick_gridview)).performItemClick(null, position, 0);
	}

	@Test
	public void pickTheProfilePhoto() throws Exception {
		TestSupport.startBackend();
		TestSupport.login("13800000000", "123456");
		MyDetailInfoActivity detail = Robolectric.setupActivity(MyDetailInfoActivity.class);
		detail.findViewById(R.id.topbar_btn_commit).performClick();
		detail.findViewById(R.id.photo_layout).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		NewImagePickActivity picker = Robolectric.buildActivity(NewImagePickActivity.class, started).setup().get();
		idle(); // it reads the intent once laid out
		openAlbum(picker);
		pick(picker, 0);
		// The button shows picked/limit.
		assertEquals("完成(1/1)", text(picker, R.id.activity_imgpick_commit));
		pick(picker, 1);
		// A second pick over the limit of one is refused with this toast.
		assertEquals("最多1张", ShadowToast.getTextOfLatestToast());
		// The view tagged with the picked path in the picked-picture strip drops that pick when
		// tapped, bringing the count to 0/1.
		picker.findViewById(R.id.activity_imgpick_container).findViewWithTag(dcim + "/a.jpg").performClick();
		assertEquals("完成(0/1)", text(picker, R.id.activity_imgpick_commit));
		// Two back taps return to the picker's first screen, whose title is checked.
		picker.findViewById(R.id.activity_imgpick_topbar_btn_back).performClick();
		picker.findViewById(R.id.activity_imgpick_topbar_btn_back).performClick();
		assertEquals("选择照片", text(picker, R.id.activity_imgpick_title_text));

		picker.findViewById(R.id.activity_imgpick_layout1_camera).performClick();
		Intent camera = shadowOf(picker).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT is the file Uri where the camera must write; that path becomes the only
		// result.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), new byte[1]); // the camera app writes the picture
		// The result data is null: the picker takes the picture from the output path it gave.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		commit(picker);
		assertTrue(picker.isFinishing());
		// The result list is stored under the key that the starting intent named in
		// KEY_EXTERNAL_RESULT_DATA.
		assertEquals(Arrays.asList(shot.getPath()), shadowOf(picker).getResultIntent()
				.getStringArrayListExtra(started.getStringExtra(NewImagePickActivity.KEY_EXTERNAL_RESULT_DATA)));
	}

	@Test
	public void theOlderPicker() throws Exception {
		// Limit two, result key "picked", result code 7 and c.png already picked, so the button
		// starts at 完成(1/2).
		Intent intent = new Intent(context, ImagePickActivity.class).putExtra(ImagePickActivity.KEY_MAX_FILE_COUNT, 2)
				.putExtra(ImagePickActivity.KEY_EXTERNAL_RESULT_DATA, "picked")
				.putExtra(ImagePickActivity.KEY_EXTERNAL_RESULT_CODE, 7)
				.putStringArrayListExtra(ImagePickActivity.KEY_EXTERNAL_PICKED_DATA, new ArrayList<>(Arrays.asList(shots + "/c.png")));
		ImagePickActivity picker = Robolectric.buildActivity(ImagePickActivity.class, intent).setup().get();
		assertEquals("完成(1/2)", text(picker, R.id.activity_imgpick_commit));
		openAlbum(picker);
		// a.jpg brings the count to 2/2, so b.jpg is refused; after a.jpg is unpicked, b.jpg fits,
		// leaving c.png then b.jpg in pick order.
		pick(picker, 0);
		pick(picker, 1);
		assertEquals("最多2张", ShadowToast.getTextOfLatestToast());
		pick(picker, 0); // picked again: dropped
		pick(picker, 1);
		commit(picker);
		// The result code is the one passed in KEY_EXTERNAL_RESULT_CODE.
		assertEquals(7, shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList(shots + "/c.png", dcim + "/b.jpg"),
				shadowOf(picker).getResultIntent().getStringArrayListExtra("picked"));
	}
}
