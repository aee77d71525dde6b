package com.belnevel.smartbell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SearchCamActivity;
import com.belnevel.smartbell.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the doorbells found on the local network: UID and IP, marked when the doorbell is already
 * in the list.
 */
public class SearchCamAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SearchCamActivity.SearchResult> list;
	/** UIDs of the doorbells already added. */
	private List<String> addedUIDs = new ArrayList<String>();

	public SearchCamAdapter(Context context, List<SearchCamActivity.SearchResult> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<SearchCamActivity.SearchResult>(list);
	}

	/**
	 * Shows a copy of results, which the search fills on its own thread; those whose UID is in
	 * deviceList (in any letter case) are marked as added.
	 */
	public void setList(List<SearchCamActivity.SearchResult> results, List<DeviceInfo> deviceList) {
		this.list = new ArrayList<SearchCamActivity.SearchResult>(results);
		addedUIDs.clear();
		for (DeviceInfo dev : deviceList) {
			addedUIDs.add(dev.UID);
		}
		notifyDataSetChanged();
	}

	private boolean isAdded(String uid) {
		for (String added : addedUIDs) {
			if (added != null && added.equalsIgnoreCase(uid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_cam_item, parent, false);
		}
		SearchCamActivity.SearchResult result = list.get(position);
		((TextView) convertView.findViewById(R.id.search_uid)).setText(result.UID);
		((TextView) convertView.findViewById(R.id.search_ip)).setText(result.IP);
		convertView.findViewById(R.id.search_added).setVisibility(isAdded(result.UID) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
