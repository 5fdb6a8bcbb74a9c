// Stand-in for ShareSDK (not available here): hands out the Platform for a platform name.
package cn.sharesdk.framework;

public class ShareSDK
{
	public static Platform getPlatform(String name)
	{
		return new Platform(name);
	}
}
