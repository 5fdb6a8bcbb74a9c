package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

// The app reads no field of this object.
public class WITHDRAW
{
	public static WITHDRAW fromJson(JSONObject jo) throws JSONException
	{
		return new WITHDRAW();
	}
}
