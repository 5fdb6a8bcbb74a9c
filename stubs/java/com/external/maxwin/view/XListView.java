// Stand-in for the app's XListView variant: a ListView with a "load more" footer. Tapping the
// footer, or scrolling to the end of the list, calls onLoadMore(id) while pull-load is enabled.
// The app always turns pull-to-refresh off, so this stand-in has no refresh header.
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView
{
	private final TextView footerText;
	private IXListViewListener listener;
	private int listenerId;
	private OnScrollListener userScrollListener;
	private boolean pullLoadEnable;
	private boolean noMore;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int loadedAtCount = -1;

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The text sits in a wrapping container so that hiding it leaves a footer of no height.
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setText("加载更多");
		footerText.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		footerText.setPadding(0, pad, 0, pad);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int state)
			{
				scrollState = state;
				if (userScrollListener != null)
				{
					userScrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Loads once per item count when the user scrolls the footer into view.
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != loadedAtCount)
				{
					loadedAtCount = totalItemCount;
					loadMore();
				}
				if (userScrollListener != null)
				{
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		userScrollListener = l;
	}

	// noMore: every item is loaded; the footer says so and loads nothing.
	public void setPullLoadEnable(boolean enable, boolean noMore)
	{
		pullLoadEnable = enable;
		this.noMore = noMore;
		footerText.setText(noMore ? "没有更多了" : "加载更多");
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	// No refresh header: nothing to enable.
	public void setPullRefreshEnable(boolean enable)
	{
	}

	// No refresh header: no refresh time to show.
	public void setRefreshTime()
	{
	}

	public void setXListViewListener(IXListViewListener listener, int id)
	{
		this.listener = listener;
		listenerId = id;
	}

	// No refresh header: no refresh is ever running.
	public void stopRefresh()
	{
	}

	// Lets scrolling to the end load again even if the item count has not changed.
	public void stopLoadMore()
	{
		loadedAtCount = -1;
	}

	private void loadMore()
	{
		if (pullLoadEnable && !noMore && listener != null)
		{
			listener.onLoadMore(listenerId);
		}
	}

	public interface IXListViewListener
	{
		void onRefresh(int id);

		void onLoadMore(int id);
	}
}
