/*
 * Backs a diary list with Item entries that are expected to be DiaryListItem objects, and builds
 * each row as a DiaryListView given this adapter and the type string. The list is replaced with
 * setDatas or grown at either end for paging. The append methods leave notification to the caller,
 * while both delete methods call notifyDataSetChanged themselves. Row ids and timestamps come from
 * each entry's blogid and dateline.
 */
package com.alvetor.terminal.sns.chinaface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.DiaryListItem;
import com.alvetor.terminal.sns.chinaface.view.DiaryListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志列表适配器
 * 
 */
public class DiaryListAdapter extends BaseAdapter {

	private Context context;
	private List<Item> datas;
	private String type;

	public DiaryListAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<Item>();
	}

	public DiaryListAdapter(Context context, List<Item> datas, String type) {
		this.context = context;
		this.datas = datas;
		this.type = type;
	}

	public void setDatas(List<Item> datas) {
		this.datas = datas;
	}
	
	public void appendDatasToEnd(List<Item> addDatas) {
		if (this.datas == null) {
			this.datas = new ArrayList<Item>();
		}
		this.datas.addAll(addDatas);
	}

	public void appendDatasToHead(List<Item> addDatas) {
		if (this.datas == null) {
			this.datas = new ArrayList<Item>();
		}
		this.datas.addAll(0, addDatas);
	}

	public List<Item> getDatas() {
		return datas;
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
		// An empty list gives 0 rather than reading index 0; otherwise the position must be in
		// range and hold a DiaryListItem.
		if (datas != null && datas.size() > 0) {
			DiaryListItem item = (DiaryListItem) datas.get(position);
			return item.getBlogid();
		} else {
			return 0l;
		}
	}
	
	public void deleteItem(Item item) {
		if (item instanceof DiaryListItem) {
			// Removal goes through the list's equals lookup, so only the first matching entry is
			// removed. An item that is not a DiaryListItem is ignored, but the view is still
			// refreshed.
			datas.remove(item);
		}
		notifyDataSetChanged();
	}

	/**
	 * 根据itemid来删除item
	 */
	public void deleteItem(long itemid){
		// Scans by blogid and stops at the first match, so each call removes at most one entry.
		for (int i = 0; i < datas.size(); i++) {
			DiaryListItem diaryItem = (DiaryListItem)datas.get(i);
			if (diaryItem.getBlogid() == itemid) {
				datas.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public long getItemDateline(int position) {
		if (datas != null && datas.size() > 0) {
			DiaryListItem item = (DiaryListItem) datas.get(position);
			return item.getDateline();
		} else {
			return 0l;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (datas == null) {
			return null;
		} else {
			if (convertView == null) {
				convertView = new DiaryListView(context, this, type);	
			}
			
			try {
				((DiaryListView) convertView).updateView(datas.get(position));
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}
		}
		return convertView;
	}

}
