/*
 * Drives the publishing lists a local sees on a host activity's XListView. Entry ids either start
 * a publish screen or choose which of five lists to load. The shown field names the chosen list
 * and mine the adapter this class installed; showing() compares these with the list's current
 * adapter, so replies and taps are ignored once the host has put something else there. Three
 * models share one response handler, which builds text rows or a GosAdapter, reloads after a
 * delete or hide, and pages the line templates and specials.
 */
package com.example.qwanapp.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.selection.CarInformationAActivity;
import com.example.qwanapp.activity.selection.CarInformationBActivity;
import com.example.qwanapp.activity.selection.SelectionGosActivity;
import com.example.qwanapp.adapter.GosAdapter;
import com.example.qwanapp.model.MinePublishModel;
import com.example.qwanapp.model.PublishSelectionModel;
import com.example.qwanapp.model.PublishTeseModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CARDETAIL;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.protocol.SERVICE;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.insthub.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local's publishing on MainActivity: its entries start the publish screens, and its lists (cars,
 * line templates to apply for, my line services, my services, my specials) are shown on the
 * host's list. A row tap edits or applies, a long press deletes (specials also hide or show).
 */
public class MinePublishList implements BusinessResponse, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final Activity activity;
	private final XListView list;
	private final PublishSelectionModel selectionModel;
	private final MinePublishModel publishModel;
	private final PublishTeseModel teseModel;
	/**
	 * Entry id of the list being shown, or 0 when none of these lists is on the host's list.
	 */
	private int shown;
	/**
	 * Adapter this class last installed, compared with the list's adapter by showing().
	 */
	private ListAdapter mine;

	public MinePublishList(Activity activity, XListView list) {
		this.activity = activity;
		this.list = list;
		selectionModel = new PublishSelectionModel(activity);
		selectionModel.addResponseListener(this);
		publishModel = new MinePublishModel(activity);
		publishModel.addResponseListener(this);
		teseModel = new PublishTeseModel(activity);
		teseModel.addResponseListener(this);
	}

	/**
	 * An entry of the host was tapped.
	 */
	public void onClick(int entry) {
		if (entry == R.id.main_addcar) {
			activity.startActivity(new Intent(activity, CarInformationAActivity.class));
		} else if (entry == R.id.main_publish) {
			activity.startActivity(new Intent(activity, MinePublishActivity.class));
		} else if (entry == R.id.main_tese) {
			activity.startActivity(new Intent(activity, PublishTeseActivity.class));
		} else {
			// Any other entry id selects a list. Clearing both the list adapter and mine keeps
			// showing() true while the first load is pending; an id matching none of the five
			// lists requests nothing.
			shown = entry;
			mine = null;
			list.setAdapter(null);
			list.setOnItemClickListener(this);
			list.setOnItemLongClickListener(this);
			reload();
		}
	}

	/**
	 * Loads the shown list again (after a delete, or when the host comes back).
	 */
	public void reload() {
		if (!showing()) {
			// The host has replaced the adapter, so the selection is dropped and later replies are
			// ignored.
			shown = 0;
		} else if (shown == R.id.main_cars) {
			selectionModel.gosCar();
		} else if (shown == R.id.main_lines) {
			selectionModel.chooseSelection();
		} else if (shown == R.id.main_mylines) {
			selectionModel.gosSelection();
		} else if (shown == R.id.main_services) {
			publishModel.serverList();
		} else if (shown == R.id.main_specials) {
			teseModel.dataListServer();
		}
	}

	/**
	 * The host's list asks for more; false when the shown list is not a paged one of these.
	 */
	public boolean loadMore() {
		if (!showing()) {
			return false;
		}
		// Pages only while fewer rows are loaded than the server's total; e.g. 20 loaded of total
		// "35" loads more, but 35 of "35" does not.
		if (shown == R.id.main_lines && selectionModel.selections.size() < count(selectionModel.totalCount)) {
			selectionModel.chooseSelectionMore();
			return true;
		}
		if (shown == R.id.main_specials && teseModel.tesedetails.size() < count(teseModel.totalResult)) {
			teseModel.dataMoreListServer();
			return true;
		}
		return false;
	}

	private static int count(String total) {
		// An empty total counts as zero, which stops paging.
		return "".equals(total) ? 0 : Integer.parseInt(total);
	}

	/**
	 * Whether the host's list still shows one of these lists (the host hosts others too).
	 */
	private boolean showing() {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			// Unwraps a HeaderViewListAdapter so the comparison reaches the adapter that was
			// passed to setAdapter.
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// A null adapter counts as this class's own, because onClick clears it just before
		// loading.
		return shown != 0 && (a == null || a == mine);
	}

	private void show(ListAdapter adapter) {
		// mine must match the adapter installed here; otherwise showing() would treat the list as
		// foreign and drop every later reply and tap.
		mine = adapter;
		list.setPullLoadEnable(true, false);
		list.setAdapter(adapter);
		// Ends any pending load-more state now that fresh rows are in.
		list.stopLoadMore();
	}

	private void rows(List<String> rows) {
		show(new ArrayAdapter<String>(activity, R.layout.spinner_layout_list, rows));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The code is read from the JSON itself because three models report here. Failures, and
		// replies that arrive after the host switched lists, are dropped.
		if (!ErrorCodeConst.ResponseSucceed.equals(jo.optString("code")) || !showing()) {
			return;
		}
		List<String> rows = new ArrayList<String>();
		// Every branch also checks shown, so a late reply for a previously chosen list does not
		// overwrite the current one.
		if (url.endsWith(ProtocolConst.LOCALCAR) && shown == R.id.main_cars) {
			for (CARDETAIL c : selectionModel.cardetails) {
				// The photo count is the number of comma-separated entries in carPhotos.
				rows.add(c.plateNumber + " " + c.carModel + " " + c.carLevel + " " + c.carLoad + " " + c.luggageSpaceName + " 照片"
						+ (c.carPhotos.split(",").length) + "张");
			}
			rows(rows);
		} else if (url.endsWith(ProtocolConst.SELECTIONCHOOSE) && shown == R.id.main_lines) {
			for (SELECTION s : selectionModel.selections) {
				rows.add(s.name + " 申请");
			}
			rows(rows);
		} else if (url.endsWith(ProtocolConst.SELECTIONGOS) && shown == R.id.main_mylines) {
			for (LOCALSELECTION s : selectionModel.selectiongoslist.lineServiceList) {
				// A chargeLogo of "t" is priced per day, anything else per person.
				rows.add(s.name + " ¥" + s.price + ("t".equals(s.chargeLogo) ? "/天" : "/人") + " " + s.carModel);
			}
			rows(rows);
		} else if (url.endsWith(ProtocolConst.SERVICELIST) && shown == R.id.main_services) {
			show(new GosAdapter(activity, publishModel.mServices));
		} else if (url.endsWith(ProtocolConst.MINETESELIST) && shown == R.id.main_specials) {
			for (TESEDETAIL t : teseModel.tesedetails) {
				// A showStatus of "0" marks a hidden special.
				rows.add(t.serviceContent + " ¥" + t.price + ("0".equals(t.showStatus) ? " 已隐藏" : ""));
			}
			rows(rows);
		} else if (url.endsWith(ProtocolConst.LOCALCARDELETE) || url.endsWith(ProtocolConst.SELECTIONDELETE)
				|| url.endsWith(ProtocolConst.SERVICEDELETE) || url.endsWith(ProtocolConst.DELHIDE)) {
			// Delete and hide replies reload whichever list is shown, which drops the changed row
			// or refreshes its status.
			reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the list's header rows, so they are subtracted before indexing the model
		// lists; a header tap gives a negative index and no action.
		int i = position - list.getHeaderViewsCount();
		Intent it = null;
		if (!showing()) {
			return;
		} else if (shown == R.id.main_cars && i >= 0 && i < selectionModel.cardetails.size()) {
			it = new Intent(activity, CarInformationBActivity.class);
			it.putExtra("from", "edit");
			it.putExtra("service", selectionModel.cardetails.get(i));
		} else if (shown == R.id.main_lines && i >= 0 && i < selectionModel.selections.size()) {
			it = new Intent(activity, SelectionGosActivity.class);
			it.putExtra("lineId", selectionModel.selections.get(i).id);
		} else if (shown == R.id.main_mylines && i >= 0 && i < selectionModel.selectiongoslist.lineServiceList.size()) {
			it = new Intent(activity, SelectionGosActivity.class);
			it.putExtra("lineId", selectionModel.selectiongoslist.lineServiceList.get(i).lineId);
			it.putExtra("serviceId", selectionModel.selectiongoslist.lineServiceList.get(i).serviceId);
		} else if (shown == R.id.main_services && i >= 0 && i < publishModel.mServices.size()) {
			SERVICE s = publishModel.mServices.get(i);
			String content = "";
			for (int k = 0; k < s.serviceContentList.size(); k++) {
				// Content names are comma-joined because MinePublishActivity splits serviceContent
				// on commas to precheck its boxes.
				content += (k == 0 ? "" : ",") + s.serviceContentList.get(k).contentName;
			}
			it = new Intent(activity, MinePublishActivity.class);
			it.putExtra("serviceId", s.serviceId);
			it.putExtra("serviceContent", content);
			it.putExtra("price", s.price);
			it.putExtra("startTime", s.startTime);
			it.putExtra("endTime", s.endTime);
			it.putExtra("unsubscribeRuleId", s.unsubscribeRuleId);
		}
		// Taps on specials, out-of-range rows or unknown lists create no intent and do nothing.
		if (it != null) {
			activity.startActivity(it);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final int i = position - list.getHeaderViewsCount();
		// Headers, foreign lists and line templates get no menu; returning false leaves the long
		// press unconsumed.
		if (i < 0 || !showing() || shown == R.id.main_lines) {
			return false;
		}
		String[] items = shown == R.id.main_specials ? new String[] { "删除", "隐藏", "显示" } : new String[] { "删除" };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (shown == R.id.main_cars) {
					selectionModel.deleteCar(selectionModel.cardetails.get(i).id);
				} else if (shown == R.id.main_mylines) {
					selectionModel.deleteSelection(selectionModel.selectiongoslist.lineServiceList.get(i).lineId);
				} else if (shown == R.id.main_services) {
					publishModel.serverDelete(publishModel.mServices.get(i).serviceId);
				} else if (shown == R.id.main_specials) {
					// For specials, the chosen item's index picks the action by position, e.g. 隐藏
					// at index 1 sends "hide"; other lists offer only 删除.
					teseModel.deleteAndHide(teseModel.tesedetails.get(i).serviceId, new String[] { "delete", "hide", "show" }[which]);
				}
			}
		}).show();
		return true;
	}
}
