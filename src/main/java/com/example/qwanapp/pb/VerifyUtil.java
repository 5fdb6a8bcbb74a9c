/*
 * Stateless helpers for login state, birth-date values, splitting and joining text, tag
 * de-duplication, durations and turning a Uri into a file path.
 */
package com.example.qwanapp.pb;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.example.qwanapp.protocol.USERTAGS;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class VerifyUtil
{
	/**
	 * Day of each month, January first, on which the next sign starts; ASTROS has 13 entries so
	 * index 12 exists for late December and repeats the first name.
	 */
	private static final int[] ASTRO_EDGES = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	private static final String[] ASTROS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

	// 已登录：oauth_token 中有 userId
	public static boolean getLoginState(Context context)
	{
		SharedPreferences shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		return !TextUtils.isEmpty(shared.getString("userId", ""));
	}

	// 按出生年月算周岁
	public static int getAge(String yyyy, String MM)
	{
		Calendar now = Calendar.getInstance();
		// Only months are compared, with Calendar.MONTH made one-based: current month 5 against MM
		// 8, thirty years after the birth year, gives 30 - 1 = 29.
		int age = now.get(Calendar.YEAR) - Integer.parseInt(yyyy);
		if (now.get(Calendar.MONTH) + 1 < Integer.parseInt(MM))
		{
			age--;
		}
		return age;
	}

	// 星座
	public static String getAstro(String MM, String dd)
	{
		int month = Integer.parseInt(MM);
		int day = Integer.parseInt(dd);
		// Before the edge day the month's own index minus one is used: MM 3, dd 25 meets edge 21
		// and gives index 3; MM 1, dd 10 gives index 0.
		int index = day < ASTRO_EDGES[month - 1] ? month - 1 : month;
		return ASTROS[index];
	}

	// "a,b,c" 转为列表，空串得到空列表
	public static ArrayList<String> stringToList(String str)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(str))
		{
			return list;
		}
		// String.split drops trailing empty items, so a,b, gives two entries while a,,b keeps the
		// empty middle one.
		for (String s : str.split(","))
		{
			list.add(s);
		}
		return list;
	}

	// 退订规则按句号分行显示
	public static String stringToListToString(String str)
	{
		// Every piece gets a full stop back, the last included: A。B and A。B。 both become A。, a
		// newline, then B。.
		String[] items = str.split("[。]");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++)
		{
			if (i > 0)
			{
				sb.append("\n");
			}
			sb.append(items[i]).append("。");
		}
		return sb.toString();
	}

	// 按标签名去重，保留先出现的
	public static ArrayList<USERTAGS> getSingle(ArrayList<USERTAGS> tags)
	{
		ArrayList<USERTAGS> result = new ArrayList<USERTAGS>();
		ArrayList<String> names = new ArrayList<String>();
		for (USERTAGS tag : tags)
		{
			if (!names.contains(tag.userTagName))
			{
				names.add(tag.userTagName);
				result.add(tag);
			}
		}
		return result;
	}

	// 时长（小时）换算为天数，不足一天按一天
	public static int durationToDay(String duration)
	{
		// Hours divided by 24 and rounded up: 30 gives 2, 24 gives 1, 0 gives 0; non-numeric text
		// throws NumberFormatException.
		return (int) Math.ceil(Double.parseDouble(duration) / 24);
	}

	// 闰年
	public static boolean isRunnian(int year)
	{
		// Year 100 is divisible by 100 but not by 400, so false; 400 gives true.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	// 去掉汉字："2017年03月05日" -> "20170305"
	public static String filterChinese(String str)
	{
		return str.replaceAll("[\\u4e00-\\u9fa5]", "");
	}

	public static String getRealFilePath(Context context, Uri uri)
	{
		String scheme = uri.getScheme();
		String data = null;
		// A Uri with no scheme or the file scheme already holds a path; any scheme other than file
		// or content returns null.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
		{
			data = uri.getPath();
		}
		else if (ContentResolver.SCHEME_CONTENT.equals(scheme))
		{
			Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor != null)
			{
				// Reads the DATA column of the first row; data stays null when that row or column
				// is missing.
				if (cursor.moveToFirst())
				{
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1)
					{
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	public static File uri2File(Context context, Uri uri)
	{
		// File's String constructor throws NullPointerException when getRealFilePath returns null.
		return new File(getRealFilePath(context, uri));
	}
}
