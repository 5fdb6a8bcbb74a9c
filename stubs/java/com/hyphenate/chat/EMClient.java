// Stand-in for the Hyphenate chat SDK (not available here): a local client that keeps the current
// nick, the connection listeners and the contact manager, without any chat server.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class EMClient
{
	private static final EMClient instance = new EMClient();

	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final EMContactManager contactManager = new EMContactManager();
	private String currentUserNick;

	public static EMClient getInstance()
	{
		return instance;
	}

	public boolean updateCurrentUserNick(String nick)
	{
		currentUserNick = nick;
		return true;
	}

	// Returns 0, the SDK's "no error".
	public int logout(boolean unbindToken)
	{
		currentUserNick = null;
		return 0;
	}

	public void logout(boolean unbindToken, EMCallBack callback)
	{
		logout(unbindToken);
		callback.onSuccess();
	}

	public void addConnectionListener(EMConnectionListener listener)
	{
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener)
	{
		connectionListeners.remove(listener);
	}

	public EMContactManager contactManager()
	{
		return contactManager;
	}
}
