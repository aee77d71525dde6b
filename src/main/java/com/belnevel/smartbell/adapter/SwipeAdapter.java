package com.belnevel.smartbell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.bean.DeviceInfo;

import java.util.List;

/**
 * Rows of the doorbell list: snapshot, name and connection status, followed by the delete view
 * (R.id.item_right_txt) of the list's right-view width, which SwipeListView reveals.
 */
public class SwipeAdapter extends BaseAdapter {

	/** Told when a row's right-hand view is clicked. */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	private final LayoutInflater inflater;
	private final int rightViewWidth;
	private List<DeviceInfo> list;
	private onRightItemClickListener rightItemClickListener;

	public SwipeAdapter(Context context, List<DeviceInfo> list, int rightViewWidth) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.rightViewWidth = rightViewWidth;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		rightItemClickListener = listener;
	}

	public void setList(List<DeviceInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.camera_list_item, parent, false);
			holder = new ViewHolder();
			holder.snapshot = (ImageView) convertView.findViewById(R.id.item_snapshot);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.status = (TextView) convertView.findViewById(R.id.item_status);
			holder.right = convertView.findViewById(R.id.item_right_txt);
			holder.right.setLayoutParams(new LinearLayout.LayoutParams(rightViewWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo device = list.get(position);
		if (device.snapshot != null)
			holder.snapshot.setImageBitmap(device.snapshot);
		else
			holder.snapshot.setImageDrawable(null);
		holder.name.setText(device.nickName);
		holder.status.setText(device.status);
		holder.right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightItemClickListener != null)
					rightItemClickListener.onRightItemClick(v, position);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView snapshot;
		TextView name;
		TextView status;
		View right;
	}
}
