/*
 * Supplies a list view with private-message items drawn by PrivateMessageListView rows, each of
 * which is given this adapter. Items can be appended at either end, added one by one or cleared.
 * Unlike deleteItem, none of these notify the view, so callers must call notifyDataSetChanged.
 */
package com.alvetor.terminal.sns.chinaface.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.PrivateMessageItem;
import com.alvetor.terminal.sns.chinaface.view.PrivateMessageListView;

import java.util.ArrayList;
import java.util.List;

public class PrivateMessageListAdapter extends BaseAdapter {

	public Activity activity;
	private Context context;//上下文对象
	private List<Item> datas;//数据
	
	public List<Item> getDatas() {
		return datas;
	}
	
	public PrivateMessageListAdapter(Context context) {

		this.context = context;
		datas = new ArrayList<Item>();
	}

	public PrivateMessageListAdapter(Context context, List<Item> datas) {

		this.context = context;
		this.datas = datas;
	}

	public void setDatas(List<Item> datas) {
		this.datas = datas;
	}

	/**
	 * Adds the page even when it is empty; this adapter keeps no end-of-records flag.
	 */
	public void appendDatasToEnd(List<Item> datas) {
		this.datas.addAll(datas);
	}

	public void appendDatasToHead(List<Item> datas) {
		this.datas.addAll(0, datas);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	
	/**
	 * Any item that is not a PrivateMessageItem is ignored without error.
	 */
	public void addItem(Item item){
		if(item instanceof PrivateMessageItem){
			datas.add(item);
		}
	}
	
	public void clear(){
		datas.clear();
	}

	/**
	 * Uses the message's pmid as the row id, and 0 for any other item type.
	 */
	@Override
	public long getItemId(int position) {
		if (datas != null && datas.size() > 0) {
			Item item = datas.get(position);
			if (item instanceof PrivateMessageItem) {
				return ((PrivateMessageItem) item).getPmid();
			} 
		}
		return 0;
	}
	
	public void deleteItem(Item item){
		if(item instanceof PrivateMessageItem){
			datas.remove(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (datas == null) {
			return null;
		} else {
			if (convertView == null) {
				PrivateMessageListView itemView = new PrivateMessageListView(context,this);
				convertView = itemView;
				
			} 
			// Update failures are logged to the debug log and the row is still returned.
			try {
				((PrivateMessageListView) convertView).updateView(datas.get(position));
			} catch (Exception e) {
				Log.d(ApplicationConstant.TAG, Log.getStackTraceString(e));
			}
			return convertView;
		}
	}

}
