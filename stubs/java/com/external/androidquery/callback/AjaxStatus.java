// Stand-in for the status object of the app's AQuery variant, handed to every callback; the app
// reads none of its members.
package com.external.androidquery.callback;

public class AjaxStatus
{
}
