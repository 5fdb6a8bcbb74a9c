// Stand-in for the Hyphenate chat SDK (not available here): the callback of asynchronous calls.
package com.hyphenate;

public interface EMCallBack
{
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
