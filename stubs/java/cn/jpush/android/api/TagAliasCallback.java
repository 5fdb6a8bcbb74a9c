// Stand-in for the JPush SDK (not available here): result callback of setting alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback
{
	void gotResult(int code, String alias, Set<String> tags);
}
