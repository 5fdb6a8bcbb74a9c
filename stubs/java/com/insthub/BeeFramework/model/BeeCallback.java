// Stand-in for the app's BeeFramework ajax callback, the base of the models' anonymous callbacks.
// It adds no members, so names used inside those bodies still reach the enclosing model.
package com.insthub.BeeFramework.model;

import com.external.androidquery.callback.AjaxCallback;

public class BeeCallback<T> extends AjaxCallback<T>
{
}
