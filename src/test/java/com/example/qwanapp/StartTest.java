/*
 * Starts the app under Robolectric against the fresh backend from AppTestCase. One test waits for
 * the home list to fill, lays the window out at its own size, checks that the guest label 游客 is
 * among the visible texts and renders the screen to target/start.png. The other test signs a user
 * up, stops the backend and clicks through every main entry to show the app keeps running without
 * replies.
 */
package com.example.qwanapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: the backend, then MainActivity with its home list; prints the screen's texts and saves target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class StartTest extends AppTestCase
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		ListView list = (ListView) activity.findViewById(R.id.main_list);
		// The list counts as loaded once it has more than two rows. await idles the main looper so
		// the backend replies get delivered.
		await(() -> list.getAdapter().getCount() > 2);
		// The view tree is measured and laid out again at the decor view's current size, so both
		// the collected texts and the bitmap reflect the loaded list.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		List<String> texts = texts(root);
		System.out.println("Screen texts: " + texts);
		assertTrue(texts.contains("游客"));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory. FileOutputStream throws if the target
		// directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void withTheBackendDownTheListsStayAndTheAppRuns() throws Exception
	{
		signUp("13800000001");
		// From here on every request fails. Each click therefore exercises the screens' failure
		// paths.
		server.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] { R.id.main_find, R.id.main_message, R.id.main_notify, R.id.main_collect, R.id.main_scenic,
				R.id.main_profile, R.id.main_locale, R.id.main_orders, R.id.main_localorder, R.id.main_wallet, R.id.main_withdraw,
				R.id.main_bindcard, R.id.main_charge, R.id.main_lines, R.id.main_cars, R.id.main_services, R.id.main_specials })
		{
			activity.findViewById(id).performClick();
			// There is no reply to wait for, so each click gets half a second of looper idling
			// before the next one.
			long settled = System.currentTimeMillis() + 500;
			await(() -> System.currentTimeMillis() > settled);
		}
		// The wallet label must still be among the texts in the main window after all the clicks.
		assertTrue(texts(activity.getWindow().getDecorView()).contains("钱包：全部"));
	}
}
