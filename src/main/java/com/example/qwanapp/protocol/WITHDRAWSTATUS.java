package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

// The app reads no field of this object.
public class WITHDRAWSTATUS
{
	public static WITHDRAWSTATUS fromJson(JSONObject jo) throws JSONException
	{
		return new WITHDRAWSTATUS();
	}
}
