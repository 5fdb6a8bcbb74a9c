/*
 * Collects picker settings through chained calls and launches PickerActivity with them as intent
 * extras; the chosen images come back to the calling activity's onActivityResult.
 */
package com.example.qwanapp.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.example.qwanapp.photo.engine.GlideEngine;

import java.util.ArrayList;
import java.util.List;

// 选图入口：Picker.from(activity).count(9).setEngine(..).resume(..).forResult(code)
public class Picker
{
	private Activity activity;
	/**
	 * Stays 0 unless count is called, and PickerActivity then refuses every selection.
	 */
	private int count;
	private GlideEngine engine;
	private List<Uri> selected;

	private Picker(Activity activity)
	{
		this.activity = activity;
	}

	public static Picker from(Activity activity)
	{
		return new Picker(activity);
	}

	public Picker count(int count)
	{
		this.count = count;
		return this;
	}

	// 选图页不带相机，只列相册
	public Picker enableCamera(boolean enableCamera)
	{
		// Ignores its argument and only returns this.
		return this;
	}

	public Picker setEngine(GlideEngine engine)
	{
		this.engine = engine;
		return this;
	}

	// 预先选中的图片，可为 null
	public Picker resume(List<Uri> selected)
	{
		this.selected = selected;
		return this;
	}

	public void forResult(int requestCode)
	{
		// A null resume becomes an empty list, so PickerActivity always receives one.
		ArrayList<Uri> list = new ArrayList<Uri>();
		if (selected != null)
		{
			list.addAll(selected);
		}
		Intent intent = new Intent(activity, PickerActivity.class);
		intent.putExtra(PickerActivity.EXTRA_COUNT, count);
		intent.putExtra(PickerActivity.EXTRA_ENGINE, engine);
		intent.putParcelableArrayListExtra(PickerActivity.EXTRA_SELECTED, list);
		activity.startActivityForResult(intent, requestCode);
	}
}
