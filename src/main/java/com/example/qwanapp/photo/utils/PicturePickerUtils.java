/*
 * Reads the URI list that PickerActivity returns under EXTRA_RESULT; data must be the non-null
 * result Intent.
 */
package com.example.qwanapp.photo.utils;

import android.content.Intent;
import android.net.Uri;

import com.example.qwanapp.photo.PickerActivity;

import java.util.List;

public class PicturePickerUtils
{
	// 选图页返回的图片
	public static List<Uri> obtainResult(Intent data)
	{
		return data.<Uri>getParcelableArrayListExtra(PickerActivity.EXTRA_RESULT);
	}
}
