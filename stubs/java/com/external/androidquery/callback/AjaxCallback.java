// Stand-in for the callback of the app's AQuery variant: holds the request (relative url, reply
// type, params) and receives the parsed reply. Its state is private so that names used inside the
// models' anonymous subclasses still reach the enclosing model.
package com.external.androidquery.callback;

import java.util.Map;

public class AjaxCallback<T>
{
	private String reqUrl;
	private Class<T> reqType;
	private Map<String, ?> reqParams;

	public AjaxCallback<T> url(String url)
	{
		reqUrl = url;
		return this;
	}

	public AjaxCallback<T> type(Class<T> type)
	{
		reqType = type;
		return this;
	}

	public AjaxCallback<T> params(Map<String, ?> params)
	{
		reqParams = params;
		return this;
	}

	public void callback(String url, T object, AjaxStatus status)
	{
	}

	public String getUrl()
	{
		return reqUrl;
	}

	public Class<T> getType()
	{
		return reqType;
	}

	public Map<String, ?> getParams()
	{
		return reqParams;
	}
}
