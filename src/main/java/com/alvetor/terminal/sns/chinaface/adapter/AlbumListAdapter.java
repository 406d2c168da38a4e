/*
 * Feeds a list of Item entries to a list widget and draws each row as an AlbumListView, which is
 * created once and then refilled when Android passes back a recycled view. The list comes from the
 * two-argument constructor or from setDatas. getCount reads its size directly, so a list must be
 * set before the adapter is queried.
 */
package com.alvetor.terminal.sns.chinaface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.view.AlbumListView;

import java.io.IOException;
import java.util.List;

/**
 * 照片夹列表适配器
 * 
 */
public class AlbumListAdapter extends BaseAdapter {

	private Context context;
	private List<Item> datas;
	
	public AlbumListAdapter(Context context) {
		this.context = context;
	}
	
	public AlbumListAdapter(Context context, List<Item> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void setDatas(List<Item> datas) {
		this.datas = datas;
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
		// The row id is just the position, so an id does not stay with its item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (datas == null) {
			return null;
		} else {
			if (convertView == null) {
				AlbumListView albumListView = new AlbumListView(context);
				try {
					albumListView.updateView(datas.get(position));
				} catch (IOException e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
				convertView = albumListView;
			} else {
				try {
					((AlbumListView) convertView).updateView(datas.get(position));
				} catch (IOException e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
			}
		}
		return convertView;
	}

}
