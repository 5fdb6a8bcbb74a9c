// Stand-in for the Hyphenate chat SDK (not available here): listener for the chat server connection.
package com.hyphenate;

public interface EMConnectionListener
{
	void onConnected();

	void onDisconnected(int error);
}
