/*
 * Checks the life-photo screen reached from the profile editor: a sixth photo uploaded through the
 * picker, one photo deleted in edit mode, and the count handed back to the editor. It also checks
 * that uploading is refused once 100 photos exist. Photos are seeded straight into the backend
 * table, and the picker's result points at ProfileTestCase's Images provider.
 */
package com.example.qwanapp.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.LifePhotoActivity;
import com.example.qwanapp.activity.edit.PersonalDetailsActivity;
import com.example.qwanapp.photo.PickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3: life photos. */
public class LifePhotoTest extends ProfileTestCase
{
	@Test
	public void sixthPhotoUploadedThenDeletedChangesTheCount() throws Exception
	{
		String userId = signUp("13800000011");
		seedPhotos(userId, 5);
		PersonalDetailsActivity details = next(tapMain(R.id.main_profile), PersonalDetailsActivity.class);
		assertEquals("5/100", text(details, R.id.psesonal_img_number));
		click(details, R.id.psesonal_layout_imgs);
		LifePhotoActivity photos = next(details, LifePhotoActivity.class);
		// Kept now because giveBack needs this request at the end, after other started intents
		// have been read.
		Intent photoRequest = started;
		ListView list = (ListView) photos.findViewById(R.id.lifephone_listview);
		await(() -> adapter(list) != null && adapter(list).getCount() == 5);

		grantStorage();
		click(photos, R.id.lifephone_upload);
		Intent pick = shadowOf(photos).getNextStartedActivity();
		assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(9, pick.getIntExtra(PickerActivity.EXTRA_COUNT, 0));
		shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, picked("life6.jpg"));
		await(() -> adapter(list).getCount() == 6);
		assertEquals(6, server.store().where("photos", "userId", userId).size());

		// The first tap on top_view_true enters edit mode, relabelled 删除. The second tap deletes
		// the checked first row and restores 编辑, leaving 6 − 1 = 5 rows both in the list and in
		// the backend.
		click(photos, R.id.top_view_true);
		assertEquals("删除", text(photos, R.id.top_view_true));
		ListAdapter rows = adapter(list);
		rows.getView(0, null, list).findViewById(R.id.lifephoto_check).performClick();
		click(photos, R.id.top_view_true);
		await(() -> adapter(list).getCount() == 5);
		assertEquals("编辑", text(photos, R.id.top_view_true));
		assertEquals(5, server.store().where("photos", "userId", userId).size());

		click(photos, R.id.top_view_back);
		giveBack(details, photoRequest, photos);
		assertEquals("5/100", text(details, R.id.psesonal_img_number));
	}

	@Test
	public void noUploadPastAHundred() throws Exception
	{
		String userId = signUp("13800000012");
		seedPhotos(userId, 100);
		LifePhotoActivity photos = Robolectric.buildActivity(LifePhotoActivity.class, new Intent().putExtra("see", true)).setup().get();
		ListView list = (ListView) photos.findViewById(R.id.lifephone_listview);
		// Only 20 of the 100 rows are listed, yet the upload tap is refused and no picker is
		// started, so the check does not use the listed row count.
		await(() -> adapter(list) != null && adapter(list).getCount() == 20);
		click(photos, R.id.lifephone_upload);
		assertEquals("可上传图片数最多100张", toast());
		assertEquals(null, shadowOf(photos).getNextStartedActivity());
	}
}
