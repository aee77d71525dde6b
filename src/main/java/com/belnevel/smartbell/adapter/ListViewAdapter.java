package com.belnevel.smartbell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.bean.MusicInfo;
import com.belnevel.smartbell.utils.Utils;

import java.util.ArrayList;

/**
 * Rows of the ringtone lists, each with a single-choice mark. A tap on a row marks it and saves
 * that ring's path as the ringtone (an empty path is silence).
 */
public class ListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MusicInfo> musics;
	private LayoutInflater inflater;
	/** The marked row, -1 for none. */
	private int choice = -1;

	public ListViewAdapter(Context context, ArrayList<MusicInfo> musics) {
		this.context = context;
		this.musics = musics;
		this.inflater = LayoutInflater.from(context);
	}

	/** Marks the row at position and clears the mark of any other row. */
	public void setChoice(int position) {
		// choice is a position, so it only points at the right ring while musics keeps its order.
		choice = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Object getItem(int position) {
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ring_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.ring_title);
			holder.mark = (RadioButton) convertView.findViewById(R.id.ring_choice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(musics.get(position).title);
		// A recycled row still carries the previous row's check state, so it is set on every bind.
		holder.mark.setChecked(position == choice);
		// The listener is replaced on every bind because a recycled row now stands for a different
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChoice(position);
				// The ring is saved as soon as the row is tapped, with no confirmation.
				Utils.setRing(context, musics.get(position).url);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		RadioButton mark;
	}
}
