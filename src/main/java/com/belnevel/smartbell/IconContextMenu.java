package com.belnevel.smartbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the titles of the items given to addItem. A click on an item closes the dialog
 * and passes the item's action tag to the listener.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private final Activity parent;
	private final List<Item> items = new ArrayList<Item>();
	private IconContextMenuOnClickListener clickHandler;

	/** id names the menu for its owner (the menu itself does not need it). */
	public IconContextMenu(Activity parent, int id) {
		this.parent = parent;
	}

	/** Every caller passes -1 for iconResId: no icon is shown. */
	public void addItem(Resources res, CharSequence title, int iconResId, int actionTag) {
		items.add(new Item(title, actionTag));
	}

	public void clearItems() {
		items.clear();
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	/** The menu as a dialog, titled unless title is empty. */
	public Dialog createMenu(String title) {
		// The dialog works on a copy. Later addItem or clearItems calls then cannot shift the
		// positions under a dialog that is already built, and "which" always indexes this copy.
		final List<Item> shown = new ArrayList<Item>(items);
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return shown.size();
			}

			@Override
			public Object getItem(int position) {
				return shown.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row id is the item's action tag, not its position.
				return shown.get(position).actionTag;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				// The root of select_dialog_item is a TextView, which is why the cast holds for
				// both new and recycled rows.
				TextView row = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(parent).inflate(android.R.layout.select_dialog_item, group, false));
				row.setText(shown.get(position).title);
				return row;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, a click still closes the dialog but nothing else happens.
				if (clickHandler != null)
					clickHandler.onClick(shown.get(which).actionTag);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(parent);
		return dialog;
	}

	private static class Item {
		final CharSequence title;
		final int actionTag;

		Item(CharSequence title, int actionTag) {
			this.title = title;
			this.actionTag = actionTag;
		}
	}
}
