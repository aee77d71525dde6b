package com.belnevel.smartbell.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belnevel.smartbell.R;

import java.util.List;

/**
 * Grid cells for the media manager: each cell shows the picture of one file (a scaled-down photo,
 * or a frame of the video) and, in edit mode, a check mark telling whether it is selected.
 * The names are relative to folder. Selection is kept by position, so a new list clears it.
 */
public class PhotoWallAdapter extends BaseAdapter {

	/** Thumbnail side used until the grid has measured its columns. */
	private static final int DEFAULT_CELL_DP = 100;

	private Context context;
	private List<String> list;
	private GridView gridView;
	private String folder;
	private boolean showCheck = false;
	private SparseBooleanArray checked = new SparseBooleanArray();
	private LruCache<String, Bitmap> thumbnails;

	/**
	 * The int stands where ArrayAdapter takes a view resource; the only caller passes 0 and the
	 * cell layout is always R.layout.photo_wall_item.
	 */
	public PhotoWallAdapter(Context context, int resource, List<String> list, GridView gridView, String folder) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		this.folder = folder;
		// The cache budget is one eighth of the heap limit, in KB. Example: a 256 MB limit gives
		// 262144 / 8 = 32768 KB.
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		thumbnails = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The size is counted in KB to match cacheKb, and the +1 makes even a tiny bitmap
				// count. Example: 10000 bytes gives 9 + 1 = 10.
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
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

	/** Marks the file at index as selected. */
	public void addItem(int index) {
		checked.put(index, true);
	}

	/** Clears the selection of the file at index. */
	public void removeItem(int index) {
		checked.delete(index);
	}

	/** Toggles the selection of one file and redraws the grid. */
	public void clickItem(int position) {
		if (checked.get(position)) {
			checked.delete(position);
		} else {
			checked.put(position, true);
		}
		notifyDataSetChanged();
	}

	/** Shows or hides the check marks (edit mode); either way the selection starts empty. */
	public void setCheckItem(boolean show) {
		// This does not redraw. The caller has to call notifyDataSetChanged.
		showCheck = show;
		checked.clear();
	}

	/** Replaces the files shown; positions now mean other files, so the selection is dropped. */
	public void updateList(List<String> list) {
		// Cached pictures are kept, keyed by name, so files that stay in the list are not read
		// again.
		this.list = list;
		checked.clear();
	}

	/** Forgets the pictures read so far, so the cells read the files again, and redraws. */
	public void update() {
		thumbnails.evictAll();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, parent, false);
		}
		ImageView picture = (ImageView) convertView.findViewById(R.id.wall_picture);
		ImageView check = (ImageView) convertView.findViewById(R.id.wall_check);
		Bitmap bitmap = getThumbnail(list.get(position));
		if (bitmap != null) {
			picture.setImageBitmap(bitmap);
		} else {
			// The play icon also stands in for a photo that failed to decode.
			picture.setImageResource(android.R.drawable.ic_media_play);
		}
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		// A position that was never marked reads as false.
		check.setImageResource(checked.get(position) ? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background);
		return convertView;
	}

	/** A picture no larger than a cell, or null when the file gives none. */
	private Bitmap getThumbnail(String name) {
		Bitmap bitmap = thumbnails.get(name);
		if (bitmap != null) {
			return bitmap;
		}
		// The name is appended to folder as is, so folder must end with a separator.
		String path = folder + name;
		// This is a case-sensitive match on "mp4" with no dot.
		if (name.endsWith("mp4")) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass reads only the size. If the file cannot be decoded, outWidth stays
			// negative, the loop below never runs, and the second decode returns null.
			BitmapFactory.decodeFile(path, options);
			// max(1, …) avoids dividing by zero or a negative column count. A width of 0 before
			// layout falls through to the default.
			int side = gridView.getWidth() / Math.max(1, gridView.getNumColumns());
			if (side <= 0) {
				side = (int) (DEFAULT_CELL_DP * context.getResources().getDisplayMetrics().density);
			}
			int sample = 1;
			// sample doubles only while both halved sides are still at least side. Example:
			// 4000x3000 with side 300 stops at 8, which gives 500x375, because 16 would make the
			// width 250.
			while (options.outWidth / (sample * 2) >= side && options.outHeight / (sample * 2) >= side) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		// A null result is not cached, so a file with no picture is tried again on every bind.
		if (bitmap != null) {
			thumbnails.put(name, bitmap);
		}
		return bitmap;
	}
}
