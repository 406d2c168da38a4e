package com.alvetor.terminal.sns.chinaface.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.PictureItem;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册列表适配器
 * 
 */
public class GalleryPicsAdapter extends BaseAdapter {

	private Context context;
	private List<Item> datas;
	/**
	 * Bitmaps put here by a caller are shown by list position, so reordering or inserting items
	 * shows a stale image at that position. Fetched thumbnails go to the application's cache.
	 */
	private HashMap<Integer, Bitmap> gDataMap = new HashMap<Integer, Bitmap>();

	public GalleryPicsAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<Item>();
	}

	public GalleryPicsAdapter(Context context, List<Item> datas) {
		this.context = context;
		this.datas = datas;
	}

	/**
	 * The cache is shared by reference; a caller can replace it or clear it to force reloads.
	 */
	public HashMap<Integer, Bitmap> getgDataMap() {
		return gDataMap;
	}

	public void setgDataMap(HashMap<Integer, Bitmap> gDataMap) {
		this.gDataMap = gDataMap;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Items that are not PictureItem are silently dropped, so getView can always cast to
	 * PictureItem.
	 */
	public void addItem(Item item) {
		if (item instanceof PictureItem)
			datas.add(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (datas == null) {
			return null;
		} else {
			// The cast holds only if every item came through addItem or is a PictureItem.
			PictureItem picitem = (PictureItem) datas.get(position);
			String thumbUrl = picitem.getPic();
			if (convertView == null) {
				convertView = new ImageView(context);
			}
			// Each gallery cell is 50 by 50 pixels, with the image scaled inside without cropping.
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					50, 50);
			try {
				Bitmap gBitmap = gDataMap.get(position);
				if (gBitmap != null) {
					((ImageView) convertView).setImageBitmap(gBitmap);
				} else {
					// On a cache miss the cell shows the default picture while the image is
					// fetched on its own thread, as the other lists do.
					ImageHelp.setImage(context, thumbUrl, (ImageView) convertView);
				}
			} catch (IOException e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}
			convertView.setLayoutParams(params);
			((ImageView) convertView)
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		return convertView;
	}
}
