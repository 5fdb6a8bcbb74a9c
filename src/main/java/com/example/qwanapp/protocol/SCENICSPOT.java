/*
 * Copies scenicSpotId, name, cover and description from one JSON object as text. cover is kept as
 * the raw string that was sent, and absent keys leave "".
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SCENICSPOT
{
	public String scenicSpotId = "";
	public String name = "";
	public String cover = "";
	public String description = "";

	public static SCENICSPOT fromJson(JSONObject jo) throws JSONException
	{
		SCENICSPOT localItem = new SCENICSPOT();
		if (null == jo)
		{
			return localItem;
		}
		localItem.scenicSpotId = jo.optString("scenicSpotId");
		localItem.name = jo.optString("name");
		localItem.cover = jo.optString("cover");
		localItem.description = jo.optString("description");
		return localItem;
	}
}
