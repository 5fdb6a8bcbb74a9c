/*
 * Copies unsubscribeRuleId, ruleName and ruleContent from one JSON object as text. The id is read
 * under the same key name that SERVICE uses for its unsubscribeRuleId field.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class RULE
{
	public String unsubscribeRuleId = "";
	public String ruleName = "";
	public String ruleContent = "";

	public static RULE fromJson(JSONObject jo) throws JSONException
	{
		RULE localItem = new RULE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.unsubscribeRuleId = jo.optString("unsubscribeRuleId");
		localItem.ruleName = jo.optString("ruleName");
		localItem.ruleContent = jo.optString("ruleContent");
		return localItem;
	}
}
