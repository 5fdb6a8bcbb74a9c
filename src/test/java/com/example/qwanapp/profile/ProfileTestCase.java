package com.example.qwanapp.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.example.qwanapp.AppTestCase;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.server.Store;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Walks the profile screens as a user would: taps, started intents and the results handed back. */
public abstract class ProfileTestCase extends AppTestCase
{
	protected Intent started;

	/** The main screen, with its entry tapped. */
	protected MainActivity tapMain(int entry)
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(entry).performClick();
		return main;
	}

	/** Waits for the activity to start the next screen (kept in started) and builds it. */
	protected <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException
	{
		started = null;
		await(() -> (started = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Hands the result a finished child set back to the activity that started it. */
	protected void giveBack(Activity from, Intent request, Activity child)
	{
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
	}

	protected String text(Activity a, int id)
	{
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	protected void type(Activity a, int id, String s)
	{
		((android.widget.EditText) a.findViewById(id)).setText(s);
	}

	protected static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** A view of the latest dialog. */
	protected static View dialogView(int id)
	{
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Taps the view of the latest dialog that shows this text (the pickers' 确定). */
	protected static void clickDialogText(String text)
	{
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	private static View find(View v, String text)
	{
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
		{
			return v;
		}
		if (v instanceof android.view.ViewGroup)
		{
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
			{
				View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	protected static void grantStorage()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** A small JPEG file, as a gallery or camera would leave it. */
	protected static File jpeg(File file) throws Exception
	{
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The photo sheet's 相册: the gallery hands back a picture, then the crop writes its output. */
	protected void galleryAndCrop(Activity a) throws Exception
	{
		grantStorage();
		dialogView(R.id.uploading_photoalbum).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("gallery.jpg"))));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		jpeg(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** Adds n life photos of the user straight to the backend's table. */
	protected void seedPhotos(String userId, int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			JSONObject row = new JSONObject();
			row.put("photoId", server.store().nextId());
			row.put("userId", userId);
			row.put("url", server.fileUrl("banner_1.png"));
			row.put("createTime", Store.now());
			server.store().table("photos").add(row);
		}
	}

	/** The app's adapter of a list, without the list's header and footer wrapper. */
	protected static android.widget.ListAdapter adapter(android.widget.ListView list)
	{
		android.widget.ListAdapter a = list.getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The picker's result: one image of a gallery provider, whose file is a real picture. */
	protected static Intent picked(String name) throws Exception
	{
		Robolectric.buildContentProvider(Images.class).create(Images.AUTHORITY);
		android.net.Uri uri = android.net.Uri.parse("content://" + Images.AUTHORITY + "/" + name);
		Images.paths.put(uri.toString(), picture(name).getPath());
		java.util.ArrayList<android.net.Uri> uris = new java.util.ArrayList<android.net.Uri>();
		uris.add(uri);
		return new Intent().putParcelableArrayListExtra(com.example.qwanapp.photo.PickerActivity.EXTRA_RESULT, uris);
	}

	/** A gallery: a content URI's DATA column is the path of its file. */
	public static class Images extends android.content.ContentProvider
	{
		static final String AUTHORITY = "test.gallery";
		static final java.util.Map<String, String> paths = new java.util.HashMap<String, String>();

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order)
		{
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {paths.get(uri.toString())});
			return c;
		}

		@Override
		public String getType(android.net.Uri uri)
		{
			return "image/jpeg";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	protected JSONObject user(String userId)
	{
		return server.store().user(userId);
	}

	protected static File picture(String name) throws Exception
	{
		return jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
	}
}
