/*
 * Backs a comment list with Item entries that are expected to be CommentItem objects, and builds
 * each row as a CommentListView that receives this adapter and the type string. Callers replace
 * the list or grow it at either end while paging. The append methods do not notify the list, so
 * the caller must, while both delete methods call notifyDataSetChanged themselves. Row ids and
 * timestamps come from each comment's cid and dateline.
 */
package com.alvetor.terminal.sns.chinaface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.CommentItem;
import com.alvetor.terminal.sns.chinaface.view.CommentListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器
 * 
 */
public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private List<Item> datas;
	private String type;

	public CommentListAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<Item>();
	}

	public CommentListAdapter(Context context, List<Item> datas, String type) {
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
		// Inserting at index 0 keeps the order of addDatas, so a page of newer comments lands
		// above the current first row.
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
		// An empty list gives 0 instead of reading index 0; otherwise the position must be in
		// range and hold a CommentItem.
		if (datas != null && datas.size() > 0) {
			CommentItem item = (CommentItem) datas.get(position);
			return item.getCid();
		} else {
			return 0l;
		}
	}
	
	public void deleteItem(Item item) {
		if (item instanceof CommentItem) {
			datas.remove(item);
		}
		notifyDataSetChanged();
	}

	/**
	 * 根据itemid来删除item
	 */
	public void deleteItem(long itemid){
		// Removes only the first comment whose cid matches, and the break ends the scan right
		// after the removal.
		for (int i = 0; i < datas.size(); i++) {
			CommentItem commentItem = (CommentItem)datas.get(i);
			if (commentItem.getCid() == itemid) {
				datas.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public long getItemDateline(int position) {
		if (datas != null && datas.size() > 0) {
			CommentItem item = (CommentItem) datas.get(position);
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
				convertView = new CommentListView(context, this, type);	
			}
			
			try {
				((CommentListView) convertView).updateView(datas.get(position));
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}
		}
		return convertView;
	}

}
