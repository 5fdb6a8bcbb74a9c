// Stand-in for the JPush SDK (not available here): there is no push server, so setting the alias
// and tags always succeeds (code 0), answered on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface
{
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
