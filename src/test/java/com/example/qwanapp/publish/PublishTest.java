/*
 * Drives MainActivity's publish entries end to end under Robolectric, against the server inherited
 * from AppTestCase, whose store tables the tests seed and inspect. Each test makes its user with
 * local(), or with plain signUp for a non-local, then builds a fresh MainActivity and walks the
 * screens it starts. open, next and click take the next started Intent from the activity's shadow
 * and build that activity, while pick and receiveResult hand back the results a picker or
 * sub-screen would. Dialogs opened along the way are driven through ShadowDialog and
 * ShadowAlertDialog by album, choose and longClick. Lists are read with rows(), which joins the
 * texts of each XListView row, and results that arrive later are waited for with await.
 */
package com.example.qwanapp.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.qwanapp.AppTestCase;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.mine.MinePublishActivity;
import com.example.qwanapp.activity.mine.PublishTeseActivity;
import com.example.qwanapp.activity.reserve.AddressActivity;
import com.example.qwanapp.activity.reserve.ScheduleDataActivity;
import com.example.qwanapp.activity.selection.CarInformationAActivity;
import com.example.qwanapp.activity.selection.CarInformationBActivity;
import com.example.qwanapp.activity.selection.SelectionGosActivity;
import com.example.qwanapp.model.CarModel;
import com.example.qwanapp.photo.PickerActivity;
import com.external.maxwin.view.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A local publishes cars, line services, hourly services and specials from MainActivity. */
public class PublishTest extends AppTestCase
{
	@Test
	public void carAddedWithThreePhotosIsListedAndEdited() throws Exception
	{
		local("13900000001");
		MainActivity main = main();
		CarInformationAActivity a = open(main, R.id.main_addcar, CarInformationAActivity.class);
		a.findViewById(R.id.cara_front).performClick();
		// Each photo tap starts PickerActivity; pick answers that exact launch with one file Uri,
		// so a tap and its pick must stay paired.
		pick(a, image("front"));
		a.findViewById(R.id.cara_back).performClick();
		pick(a, image("back"));
		a.findViewById(R.id.cara_next).performClick();
		CarInformationBActivity b = next(a, CarInformationBActivity.class);
		// The A screen passes the licence photos on as server URLs rather than local file paths,
		// so their uploads are done before B is started.
		assertTrue(b.getIntent().getStringExtra("carLicenseFront").startsWith("http://"));
		// The spinners are filled later, and a selection set before the adapter exists would be
		// lost.
		await(() -> ((Spinner) b.findViewById(R.id.car_level)).getAdapter() != null);
		((Spinner) b.findViewById(R.id.car_level)).setSelection(1);
		((Spinner) b.findViewById(R.id.car_busload)).setSelection(4);
		((Spinner) b.findViewById(R.id.car_space)).setSelection(2);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		b.findViewById(R.id.car_inspection).performClick();
		// album() taps the album button of the sheet the click opened; the inspection result is
		// then fed back by hand, with the image as the Intent's data instead of a PickerActivity
		// list.
		album();
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image("check")));
		// Cell 0's image opens the photo sheet for the car pictures.
		ViewGroup grid = (ViewGroup) b.findViewById(R.id.car_img);
		((android.widget.GridView) grid).getAdapter().getView(0, null, grid).findViewById(R.id.child_iv).performClick();
		album();
		pick(b, image("p1"), image("p2"));
		type(b, R.id.car_number, "浙A12345");
		type(b, R.id.car_owner, "张三");
		type(b, R.id.car_type, "大众帕萨特");
		// Two photos are too few: the next button sends nothing.
		b.findViewById(R.id.car_next).performClick();
		assertFalse(b.isFinishing());
		((android.widget.GridView) grid).getAdapter().getView(2, null, grid).findViewById(R.id.child_iv).performClick();
		album();
		pick(b, image("p1"), image("p2"), image("p3"));
		b.findViewById(R.id.car_next).performClick();
		// Saving is asynchronous, so the form only finishes once the server has answered.
		await(b::isFinishing);

		main.findViewById(R.id.main_cars).performClick();
		await(() -> rows(main).size() == 1);
		// Spinner positions 1, 4 and 2 appear as 舒适型, 5人 and 适中, joined after the plate and model
		// by rows().
		assertEquals("浙A12345 大众帕萨特 舒适型 5人 适中 照片3张", rows(main).get(0));
		CarInformationBActivity edit = click(main, 0, CarInformationBActivity.class);
		// The edit form is filled from the server after it opens, so fields are read only once the
		// plate arrives.
		await(() -> "浙A12345".equals(text(edit, R.id.car_number)));
		type(edit, R.id.car_type, "大众迈腾");
		edit.findViewById(R.id.car_next).performClick();
		await(edit::isFinishing);
		// The list is not refreshed on its own after an edit; clicking the entry again reloads it.
		main.findViewById(R.id.main_cars).performClick();
		await(() -> rows(main).size() == 1 && rows(main).get(0).contains("大众迈腾"));
		// Changing only the model keeps the three stored photos.
		assertTrue(rows(main).get(0).endsWith("照片3张"));

		// Item 0 of the long-press dialog deletes; in the specials test, item 1 hides.
		longClick(main, 0, 0);
		await(() -> rows(main).isEmpty());
	}

	@Test
	public void deletingOneOfThreeCarPhotosTurnsNextOff() throws Exception
	{
		String userId = local("13900000001");
		// The car is seeded straight into the cars table, with its three photos as one
		// comma-separated carPhotos string.
		String photos = server.fileUrl("banner_1.png") + "," + server.fileUrl("banner_2.png") + "," + server.fileUrl("line_food.png");
		server.store().table("cars").add(new JSONObject().put("id", server.store().nextId()).put("localId", userId)
				.put("plateNumber", "浙A12345").put("carOwner", "张三").put("carModel", "大众帕萨特").put("carLevelCode", "2")
				.put("carLevel", "舒适型").put("carLoad", "5人").put("luggageSpace", "3").put("luggageSpaceName", "适中")
				.put("carCheckPhoto", server.fileUrl("city_hangzhou.png")).put("carPhotos", photos).put("checkStatus", "1"));
		MainActivity main = main();
		main.findViewById(R.id.main_cars).performClick();
		await(() -> rows(main).size() == 1);
		CarInformationBActivity edit = click(main, 0, CarInformationBActivity.class);
		View next = edit.findViewById(R.id.car_next);
		// Waiting for the listener makes sure the false click below comes from the deletion, not
		// from a form still loading.
		await(next::hasOnClickListeners);
		ViewGroup grid = (ViewGroup) edit.findViewById(R.id.car_img);
		((android.widget.GridView) grid).getAdapter().getView(2, null, grid).findViewById(R.id.child_delete).performClick();
		// View.performClick returns false only when no OnClickListener is attached, so dropping to
		// two photos removes next's listener.
		assertFalse(next.performClick());
	}

	@Test
	public void lineAppliedForWithACarIsAmongMyLineServices() throws Exception
	{
		local("13900000002");
		// The areaId is stored before MainActivity is built, so the screens created below see it.
		RuntimeEnvironment.getApplication().getSharedPreferences("quwanCity", Context.MODE_PRIVATE).edit()
				.putString("areaId", "330100").commit();
		CarModel cars = new CarModel(RuntimeEnvironment.getApplication());
		// The car is added through the app's own CarModel instead of the UI; res_code "1" marks
		// the add as answered.
		cars.addCar("", "http://x/f.jpg", "http://x/b.jpg", new ArrayList<File>(Arrays.asList(file("c1"), file("c2"), file("c3"))),
				file("c4"), "浙B00001", "李四", "别克GL8", "4", "7人", "1", "");
		await(() -> "1".equals(cars.responsePublic.res_code));
		MainActivity main = main();
		main.findViewById(R.id.main_lines).performClick();
		await(() -> rows(main).size() == 2);
		assertEquals(Arrays.asList("西湖一日游 申请", "杭州美食之旅 申请"), rows(main));
		SelectionGosActivity apply = click(main, 0, SelectionGosActivity.class);
		await(() -> "西湖一日游".equals(text(apply, R.id.gos_name)));
		((Spinner) apply.findViewById(R.id.gos_car)).setSelection(1);
		type(apply, R.id.gos_price, "300");
		apply.findViewById(R.id.gos_submit).performClick();
		await(apply::isFinishing);

		main.findViewById(R.id.main_mylines).performClick();
		await(() -> rows(main).size() == 1);
		// The price 300 typed above is shown as ¥300.00/天.
		assertEquals("西湖一日游 ¥300.00/天 别克GL8", rows(main).get(0));
		main.findViewById(R.id.main_lines).performClick();
		// Once applied for, 西湖一日游 leaves the list of lines to apply for.
		await(() -> rows(main).size() == 1);
		assertEquals("杭州美食之旅 申请", rows(main).get(0));

		main.findViewById(R.id.main_mylines).performClick();
		await(() -> rows(main).size() == 1);
		longClick(main, 0, 0);
		await(() -> rows(main).isEmpty());
		// The long-press delete removes the row on the server as well, not only from the list.
		assertTrue(server.store().table("lineServices").isEmpty());
	}

	@Test
	public void serviceWithAWindowFromScheduleDataShowsUnderReview() throws Exception
	{
		local("13900000003");
		MainActivity main = main();
		MinePublishActivity publish = open(main, R.id.main_publish, MinePublishActivity.class);
		LinearLayout contents = (LinearLayout) publish.findViewById(R.id.publish_contents);
		await(() -> contents.getChildCount() == 4);
		((CheckBox) contents.getChildAt(0)).setChecked(true);
		type(publish, R.id.publish_price, "100");
		publish.findViewById(R.id.publish_schedule).performClick();
		// The Intent is kept so the schedule result can be routed back to publish.
		Intent asked = shadowOf(publish).getNextStartedActivity();
		// Built from the same Intent, the schedule screen gets whatever extras publish put on it.
		ScheduleDataActivity schedule = Robolectric.buildActivity(ScheduleDataActivity.class, asked).setup().get();
		schedule.findViewById(R.id.timestart_layout).performClick();
		// Start wheels at 9 and 0 give 09:00.
		choose(9, 0);
		schedule.findViewById(R.id.longtime_layout).performClick();
		// An end of 08:30 before the 09:00 start is refused with a toast and the screen stays
		// open.
		choose(8, 30);
		schedule.findViewById(R.id.top_view_true).performClick();
		assertEquals("结束时间需大于开始时间", ShadowToast.getTextOfLatestToast());
		assertFalse(schedule.isFinishing());
		schedule.findViewById(R.id.longtime_layout).performClick();
		choose(12, 30);
		schedule.findViewById(R.id.top_view_true).performClick();
		assertTrue(schedule.isFinishing());
		// Robolectric does not pass results between activities built separately, so the schedule's
		// result is handed to publish by hand.
		shadowOf(publish).receiveResult(asked, shadowOf(schedule).getResultCode(), shadowOf(schedule).getResultIntent());
		assertEquals("09:00-12:30", text(publish, R.id.publish_schedule));
		publish.findViewById(R.id.publish_submit).performClick();
		await(publish::isFinishing);

		main.findViewById(R.id.main_services).performClick();
		await(() -> rows(main).size() == 1);
		assertEquals("接送机 档期：09:00-12:30 ¥100.00", rows(main).get(0));
		View row = row(main, 0);
		// The row's gos_item_img is shown for the newly published service.
		assertEquals(View.VISIBLE, row.findViewById(R.id.gos_item_img).getVisibility());

		MinePublishActivity edit = click(main, 0, MinePublishActivity.class);
		await(() -> ((LinearLayout) edit.findViewById(R.id.publish_contents)).getChildCount() == 4);
		// The edit form restores the saved choice of the first content box.
		assertTrue(((CheckBox) ((LinearLayout) edit.findViewById(R.id.publish_contents)).getChildAt(0)).isChecked());
		edit.findViewById(R.id.publish_schedule).performClick();
		ScheduleDataActivity again = Robolectric.buildActivity(ScheduleDataActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		// Only the end wheel is turned; the screen stays open, just as when 08:30 was set against
		// a 09:00 start above.
		again.findViewById(R.id.longtime_layout).performClick();
		choose(8, 30);
		again.findViewById(R.id.top_view_true).performClick();
		assertFalse(again.isFinishing());
		// The price changes while the schedule stays at 09:00-12:30.
		type(edit, R.id.publish_price, "120");
		edit.findViewById(R.id.publish_submit).performClick();
		await(edit::isFinishing);
		main.findViewById(R.id.main_services).performClick();
		await(() -> rows(main).size() == 1 && rows(main).get(0).endsWith("¥120.00"));

		longClick(main, 0, 0);
		await(() -> rows(main).isEmpty());
	}

	@Test
	public void onlyALocalPublishes() throws Exception
	{
		// signUp alone does not mark the user as a local, unlike local().
		signUp("13900000004");
		MinePublishActivity publish = open(main(), R.id.main_publish, MinePublishActivity.class);
		LinearLayout contents = (LinearLayout) publish.findViewById(R.id.publish_contents);
		await(() -> contents.getChildCount() == 4);
		((CheckBox) contents.getChildAt(1)).setChecked(true);
		type(publish, R.id.publish_price, "100");
		publish.findViewById(R.id.publish_submit).performClick();
		// Submitting is refused with a toast and the services table stays empty.
		await(() -> "请先成为当地人".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());
		assertTrue(server.store().table("services").isEmpty());
	}

	@Test
	public void specialWithAnAddressAndPicturesIsListedHiddenAndDeleted() throws Exception
	{
		local("13900000005");
		MainActivity main = main();
		PublishTeseActivity tese = open(main, R.id.main_tese, PublishTeseActivity.class);
		LinearLayout tags = (LinearLayout) tese.findViewById(R.id.tese_tags);
		// Tags and the rule spinner are loaded later; both must be in place before typing and
		// checking.
		await(() -> tags.getChildCount() == 4 && ((Spinner) tese.findViewById(R.id.tese_rule)).getCount() == 2);
		type(tese, R.id.tese_content, "茶艺体验");
		type(tese, R.id.tese_price, "88");
		((CheckBox) tags.getChildAt(0)).setChecked(true);

		tese.findViewById(R.id.tese_area).performClick();
		Intent asked = shadowOf(tese).getNextStartedActivity();
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class, asked).setup().get();
		// AddressActivity's private aList is read reflectively, to wait until its region data is
		// loaded before the picker opens.
		await(() -> ((List<?>) ReflectionHelpers.getField(address, "aList")).size() > 0);
		address.findViewById(R.id.address_choose_layout).performClick();
		// Index 0 in each of the three columns gives 浙江省 杭州市 西湖区, returned with pId 330000 and
		// saved as serviceArea 330106.
		choose(0, 0, 0);
		type(address, R.id.address_detail, "北山街道1号");
		address.findViewById(R.id.top_view_true).performClick();
		// As with the schedule screen, the address result is forwarded by hand.
		shadowOf(tese).receiveResult(asked, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		assertEquals("浙江省 杭州市 西湖区 北山街道1号", text(tese, R.id.tese_area));
		assertEquals("330000", shadowOf(address).getResultIntent().getStringExtra("pId"));

		tese.findViewById(R.id.tese_images).performClick();
		pick(tese, image("t1"), image("t2"));
		tese.findViewById(R.id.tese_submit).performClick();
		await(tese::isFinishing);
		JSONObject special = server.store().table("specials").get(0);
		assertEquals("330106", special.getString("serviceArea"));
		assertEquals("t1", special.getString("topicTags"));
		// Two picked images are saved as two comma-separated covers.
		assertEquals(2, special.getString("covers").split(",").length);

		main.findViewById(R.id.main_specials).performClick();
		await(() -> rows(main).size() == 1);
		assertEquals("茶艺体验 ¥88.00", rows(main).get(0));
		// Item 1 hides the special; its row stays and gains 已隐藏, while item 0 then deletes it.
		longClick(main, 0, 1);
		await(() -> rows(main).size() == 1 && rows(main).get(0).endsWith("已隐藏"));
		longClick(main, 0, 0);
		await(() -> rows(main).isEmpty());
	}

	// ---- helpers

	private String local(String phone) throws Exception
	{
		// userType "L" is set both on the server's user and in the oauth_token preferences, so
		// server and app both treat the user as a local.
		String userId = signUp(phone);
		server.store().user(userId).put("userType", "L");
		RuntimeEnvironment.getApplication().getSharedPreferences("oauth_token", Context.MODE_PRIVATE).edit()
				.putString("userType", "L").commit();
		return userId;
	}

	private static MainActivity main()
	{
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static <T extends Activity> T open(MainActivity main, int entry, Class<T> cls)
	{
		main.findViewById(entry).performClick();
		return next(main, cls);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		// A one-element array lets the lambda hand the found Intent out.
		Intent[] it = new Intent[1];
		try
		{
			// getNextStartedActivity removes the Intent it returns, so the value from the check is
			// kept instead of being asked for twice.
			await(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
		}
		catch (InterruptedException e)
		{
			// Rethrown unchecked so that open and click need no throws clause.
			throw new IllegalStateException(e);
		}
		assertEquals(cls.getName(), it[0].getComponent().getClassName());
		// Building with the started Intent gives the new activity the extras the caller put on it.
		return Robolectric.buildActivity(cls, it[0]).setup().get();
	}

	private static XListView list(MainActivity main)
	{
		return (XListView) main.findViewById(R.id.main_list);
	}

	private static View row(MainActivity main, int i)
	{
		XListView list = list(main);
		// The adapter includes XListView's header rows, so data row i sits at i plus the header
		// count; with one header, row 0 is position 1.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static List<String> rows(MainActivity main)
	{
		XListView list = list(main);
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<String>();
		// Headers and footers are left out of the count, so 4 adapter items with one of each give
		// 2 rows; a missing adapter gives an empty list.
		for (int i = 0; a != null && i < a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++)
		{
			// Texts are joined with single spaces, the form the tests compare against, as in "茶艺体验
			// ¥88.00".
			out.add(String.join(" ", texts(row(main, i))));
		}
		return out;
	}

	private static <T extends Activity> T click(MainActivity main, int i, Class<T> cls)
	{
		XListView list = list(main);
		// The click passes a null view and id 0, so the app's item listener must work from the
		// position alone.
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		return next(main, cls);
	}

	private static void longClick(MainActivity main, int i, int item)
	{
		XListView list = list(main);
		// The long-click listener is called directly, then the AlertDialog it opened gets the
		// click on the given item index.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i + list.getHeaderViewsCount(), 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	/** The 相册 button of the latest upload sheet. */
	private static void album()
	{
		// Reads the button from the latest dialog's decor view, since the sheet is a dialog, not
		// part of the activity.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.uploading_photoalbum).performClick();
	}

	/** Turns the wheels of the latest options picker and confirms. */
	private static void choose(int... values)
	{
		// values go to the dialog's NumberPickers in tree order; extra pickers keep their value
		// and extra values are ignored.
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<View> all = new ArrayList<View>();
		collect(dialog.getWindow().getDecorView(), all);
		int col = 0;
		for (View v : all)
		{
			if (v instanceof NumberPicker && col < values.length)
			{
				// setValueInternal with true calls the OnValueChangeListener, which
				// NumberPicker.setValue does not, so linked columns reload as after a real turn.
				ReflectionHelpers.callInstanceMethod(v, "setValueInternal", ClassParameter.from(int.class, values[col]),
						ClassParameter.from(boolean.class, true));
				col++;
			}
		}
		for (View v : all)
		{
			// Every TextView reading 确定 is clicked; getText gives a CharSequence, hence
			// contentEquals.
			if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText()))
			{
				v.performClick();
			}
		}
	}

	private static void collect(View v, List<View> out)
	{
		// Parent before children, so NumberPickers come out in screen order for choose.
		out.add(v);
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void pick(Activity a, Uri... uris)
	{
		Intent asked = shadowOf(a).getNextStartedActivity();
		// Fails at once if the screen started anything other than PickerActivity.
		assertEquals(PickerActivity.class.getName(), asked.getComponent().getClassName());
		// Answers with RESULT_OK and the Uris as a list under PickerActivity.EXTRA_RESULT, as the
		// picker does.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra(PickerActivity.EXTRA_RESULT, new ArrayList<Uri>(Arrays.asList(uris))));
	}

	private static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static File file(String name) throws Exception
	{
		// The same name reuses the same cache file, so image("p1") a second time rewrites p1.png.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		// A small 8x8 bitmap is enough for a real PNG to upload.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static Uri image(String name) throws Exception
	{
		return Uri.fromFile(file(name));
	}
}
