// Stand-in for the status object of the app's AQuery variant: the HTTP code and message of a reply.
package com.external.androidquery.callback;

public class AjaxStatus
{
	public final int code;
	public final String message;

	public AjaxStatus(int code, String message)
	{
		this.code = code;
		this.message = message;
	}
}
