/*
 * Shows every image in the device's external media store as a grid, newest first, and lets the
 * user toggle images up to a limit. onCreate reads the limit, engine and preselected list that
 * Picker puts in the intent, loads the image URIs, then attaches the adapter. Taps add or remove a
 * URI in the shared selected list and redraw the grid, which marks selected cells. The done button
 * returns that list under EXTRA_RESULT with RESULT_OK, while back finishes without setting a
 * result.
 */
package com.example.qwanapp.photo;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.qwanapp.R;
import com.example.qwanapp.photo.engine.GlideEngine;

import java.util.ArrayList;

// 选图页：相册图片按时间倒序
public class PickerActivity extends Activity implements OnItemClickListener, OnClickListener
{
	public static final String EXTRA_COUNT = "extra_count";
	public static final String EXTRA_ENGINE = "extra_engine";
	public static final String EXTRA_SELECTED = "extra_selected";
	public static final String EXTRA_RESULT = "extra_result";

	private int count;
	private GlideEngine engine;
	/**
	 * Changed by taps, read by the adapter to mark cells, and handed back as the result.
	 */
	private ArrayList<Uri> selected;
	private ArrayList<Uri> images = new ArrayList<Uri>();
	private PickerAdapter adapter;
	/**
	 * One third of the screen width in pixels, used as each cell's height.
	 */
	private int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_activity);
		Intent intent = getIntent();
		count = intent.getIntExtra(EXTRA_COUNT, 0);
		engine = (GlideEngine) intent.getSerializableExtra(EXTRA_ENGINE);
		selected = intent.getParcelableArrayListExtra(EXTRA_SELECTED);

		findViewById(R.id.picker_back).setOnClickListener(this);
		findViewById(R.id.picker_done).setOnClickListener(this);
		itemSize = getResources().getDisplayMetrics().widthPixels / 3;

		// Fills images before the adapter is attached, so no change notification is needed.
		loadImages();
		GridView grid = (GridView) findViewById(R.id.picker_grid);
		adapter = new PickerAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	private void loadImages()
	{
		Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = getContentResolver().query(base, new String[] {MediaStore.Images.Media._ID},
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null)
		{
			return;
		}
		while (cursor.moveToNext())
		{
			// Builds each content URI from the row's _ID, the only queried column.
			images.add(ContentUris.withAppendedId(base, cursor.getLong(0)));
		}
		cursor.close();
	}

	private boolean isFull()
	{
		// Also shows the limit toast, so call it only when an add is attempted; a count of 0
		// rejects every add.
		if (selected.size() >= count)
		{
			Toast.makeText(this, getString(R.string.chose_at_most) + count + getString(R.string.sheet), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Uri uri = (Uri) adapter.getItem(position);
		// Uri equality, which compares string forms, decides the toggle, so a preselected URI
		// matches a grid item only when both are written identically.
		if (selected.contains(uri))
		{
			selected.remove(uri);
		}
		else if (!isFull())
		{
			selected.add(uri);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.picker_back:
			finish();
			break;
		case R.id.picker_done:
			done();
			break;
		default:
			break;
		}
	}

	private void done()
	{
		Intent data = new Intent();
		data.putParcelableArrayListExtra(EXTRA_RESULT, selected);
		setResult(RESULT_OK, data);
		finish();
	}

	class PickerAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public Object getItem(int position)
		{
			return images.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.picker_item, parent, false);
				// Cell height is set only on freshly inflated views; recycled views keep it.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.picker_item_img);
			View mask = convertView.findViewById(R.id.picker_item_mask);
			View check = convertView.findViewById(R.id.picker_item_check);
			Uri uri = images.get(position);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// engine comes from the launching intent and must be non-null here.
			engine.displayImage(uri, img);
			// Mask and check mark share one visibility value so they always toggle together.
			int state = selected.contains(uri) ? View.VISIBLE : View.GONE;
			mask.setVisibility(state);
			check.setVisibility(state);
			return convertView;
		}
	}
}
