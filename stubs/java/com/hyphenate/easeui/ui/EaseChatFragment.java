// Stand-in for the EaseUI chat screen of the Hyphenate chat SDK (not available here): a plain chat
// screen built in code. Sent messages are only added to the local list; nothing reaches a server.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Builds a bare chat screen in code from the chatType, userId and nickname arguments. Typed
 * messages are only added to the local list and go nowhere, unlike EaseUI, which sends them
 * through the chat SDK.
 */
public class EaseChatFragment extends Fragment
{
	private int chatType;
	private String toChatUserId;
	private String toChatNickname;
	private final ArrayList<String> messages = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			chatType = args.getInt("chatType");
			toChatUserId = args.getString("userId");
			toChatNickname = args.getString("nickname");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(getActivity());
		title.setText(toChatNickname);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setPadding(0, 24, 0, 24);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, messages);
		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout inputBar = new LinearLayout(getActivity());
		inputBar.setOrientation(LinearLayout.HORIZONTAL);
		final EditText input = new EditText(getActivity());
		inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String text = input.getText().toString();
				if (text.length() > 0)
				{
					adapter.add(text);
					input.setText("");
				}
			}
		});
		inputBar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	public void onBackPressed()
	{
		getActivity().finish();
	}
}
