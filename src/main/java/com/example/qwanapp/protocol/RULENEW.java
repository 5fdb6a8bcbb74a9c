/*
 * Parses the same way as RULE, except that the id comes from the key ruleId. Given JSON that only
 * has unsubscribeRuleId, the ruleId field stays "".
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class RULENEW
{
	public String ruleId = "";
	public String ruleName = "";
	public String ruleContent = "";

	public static RULENEW fromJson(JSONObject jo) throws JSONException
	{
		RULENEW localItem = new RULENEW();
		if (null == jo)
		{
			return localItem;
		}
		localItem.ruleId = jo.optString("ruleId");
		localItem.ruleName = jo.optString("ruleName");
		localItem.ruleContent = jo.optString("ruleContent");
		return localItem;
	}
}
