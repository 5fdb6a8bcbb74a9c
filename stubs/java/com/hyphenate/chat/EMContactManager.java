// Stand-in for the Hyphenate chat SDK (not available here): the contact manager, keeping a local black list.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EMContactManager
{
	private final Set<String> blackList = Collections.synchronizedSet(new HashSet<String>());

	public void addUserToBlackList(String userName, boolean both) throws HyphenateException
	{
		blackList.add(userName);
	}
}
