/*
 * Backs a message list of Item entries and draws each row as a MessageListView that receives this
 * adapter. Only CommentItem entries give a real id and dateline; other kinds report 0. Pages are
 * added at either end, with an instance flag recording whether the last page was empty. deleteItem
 * removes a comment and refreshes the list at once.
 */
package com.alvetor.terminal.sns.chinaface.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.CommentItem;
import com.alvetor.terminal.sns.chinaface.view.MessageListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 * 
 */
public class MessageListAdapter extends BaseAdapter {

	/**
	 * Unlike the static flag in CustomListAdapter, this flag belongs to each adapter. It is set by
	 * the append methods and also directly through setLastRecord.
	 */
	private boolean isLastRecord = false;
	public Activity activity;
	private Context context;
	private List<Item> datas;
	private String view;

	public MessageListAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<Item>();
	}

	public MessageListAdapter(Context context, List<Item> datas) {
		this.context = context;
		this.datas = datas;
	}

	public List<Item> getDatas() {
		return datas;
	}

	public void setLastRecord(boolean isLastRecord) {
		this.isLastRecord = isLastRecord;
	}

	public void setDatas(List<Item> datas) {
		this.datas = datas;
	}

	public void appendDatasToEnd(List<Item> addDatas) {
		// The list must already exist here, from the one-argument constructor, the two-argument
		// one with a non-null list, or setDatas. An empty page changes nothing but the flag.
		if (addDatas.size() == 0) {
			this.isLastRecord = true;
		} else {
			this.isLastRecord = false;
			this.datas.addAll(addDatas);
		}
	}

	public void appendDatasToHead(List<Item> addDatas) {

		if (addDatas.size() == 0) {
			this.isLastRecord = true;
		} else {
			this.isLastRecord = false;
			this.datas.addAll(0, addDatas);
		}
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
			if (item instanceof CommentItem)
				return ((CommentItem) item).getCid();
		}
		return 0l;
	}

	public long getItemDateline(int position) {
		if (datas != null && datas.size() > 0) {
			Item item = datas.get(position);
			if (item instanceof CommentItem)
				return ((CommentItem) item).getDateline();
		}
		return 0l;
	}

	public void deleteItem(Item item) {
		// Items that are not comments stay in place, yet notifyDataSetChanged still runs, so the
		// list redraws either way.
		if (item instanceof CommentItem) {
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
				convertView = new MessageListView(context, this);
			}
			try {
				((MessageListView) convertView).updateView(datas.get(position));
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}

		}
		return convertView;
	}

}
