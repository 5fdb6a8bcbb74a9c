/*
 * Holds one user tag as three strings read from a JSON object. fromJson builds a fresh instance
 * and fills each field with optString, so a missing key leaves an empty string; the setters change
 * fields afterwards.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class USERTAGS implements Serializable
{
	public String userTagId = "";
	public String userTagName = "";
	public String state = "";

	public void setUserTagId(String userTagId)
	{
		this.userTagId = userTagId;
	}

	public void setUserTagName(String userTagName)
	{
		this.userTagName = userTagName;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public static USERTAGS fromJson(JSONObject jo) throws JSONException
	{
		USERTAGS localItem = new USERTAGS();
		// A null object gives an instance whose fields are all empty strings, not an exception.
		if (null == jo)
		{
			return localItem;
		}
		localItem.userTagId = jo.optString("userTagId");
		localItem.userTagName = jo.optString("userTagName");
		localItem.state = jo.optString("state");
		return localItem;
	}
}
