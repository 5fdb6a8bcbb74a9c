// Stand-in for ShareSDK (not available here): a sharing platform. The sharing apps are not present
// here, so share() always reports onError on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform
{
	public static final int SHARE_WEBPAGE = 1;
	private static final int ACTION_SHARE = 1;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name)
	{
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Always posts onError; ShareSDK instead passes the params to the platform client, which may
	 * also end in onComplete or onCancel.
	 */
	public void share(ShareParams params)
	{
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				l.onError(Platform.this, ACTION_SHARE, new Throwable(name + " client is not installed"));
			}
		});
	}

	public static class ShareParams
	{
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String url;
		private int shareType;

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setTitleUrl(String titleUrl)
		{
			this.titleUrl = titleUrl;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public void setImageUrl(String imageUrl)
		{
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

		public void setShareType(int shareType)
		{
			this.shareType = shareType;
		}
	}
}
