/*
 * Maps one comment JSON object to the commenter's id and nickname, the text and its time, all kept
 * as strings. A null object gives empty fields.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class COMMENT
{
	public String userId = "";
	public String nickname = "";
	public String commentContent = "";
	public String commentTime = "";

	public static COMMENT fromJson(JSONObject jo) throws JSONException
	{
		COMMENT localItem = new COMMENT();
		if (null == jo)
		{
			return localItem;
		}
		localItem.userId = jo.optString("userId");
		localItem.nickname = jo.optString("nickname");
		localItem.commentContent = jo.optString("commentContent");
		localItem.commentTime = jo.optString("commentTime");
		return localItem;
	}
}
