/*
 * Holds a mixed list of Item entries for a feed-style list and draws each row with a
 * CustomListView, which is refilled in place when a view is reused. Only FeedItem entries yield a
 * real id and dateline; other kinds report 0 for both. The append methods add pages at either end
 * and record in a shared flag whether the last page came back empty.
 */
package com.alvetor.terminal.sns.chinaface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.FeedItem;
import com.alvetor.terminal.sns.chinaface.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义列表适配器
 * 
 */
public class CustomListAdapter extends BaseAdapter {

	/**
	 * Static, so every instance of this adapter shares one flag; each append sets it true when
	 * handed an empty page and false otherwise.
	 */
	private static boolean isLastRecord = false;
	private Context context;
	private List<Item> datas;

	public CustomListAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<Item>();
	}

	public CustomListAdapter(Context context, List<Item> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void setDatas(List<Item> datas) {
		this.datas = datas;
	}
	
	public void appendDatasToEnd(List<Item> addDatas) {
		if (this.datas == null) {
			this.datas = new ArrayList<Item>();
		}
		// An empty page leaves the list unchanged and only marks the end: appending 0 items to 20
		// rows keeps 20 rows and sets the flag true.
		if (addDatas.size() == 0) {
			isLastRecord = true;
		} else {
			isLastRecord = false;
			this.datas.addAll(addDatas);
		}
	}

	public void appendDatasToHead(List<Item> addDatas) {
		if (this.datas == null) {
			this.datas = new ArrayList<Item>();
		}
		if (addDatas.size() == 0) {
			isLastRecord = true;
		} else {
			isLastRecord = false;
			this.datas.addAll(0, addDatas);
		}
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
		if (datas != null && datas.size() > 0) {
			Item item = datas.get(position);
			if(item instanceof FeedItem)
				return ((FeedItem)item).getFeedid();
		}
		return 0l;
	}
	
	public long getItemDateline(int position) {
		if (datas != null && datas.size() > 0) {
			Item item = datas.get(position);
			if(item instanceof FeedItem)
				return ((FeedItem)item).getDateline();
		} 
		return 0l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (datas == null) {
			return null;
		} else {
			if (convertView == null) {
				convertView = new CustomListView(context);
			}
			try {
				((CustomListView) convertView).updateView(datas.get(position));
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}
		}
		return convertView;
	}

}
