/*
 * Backs a list of RecordItem rows whose id scheme and row view depend on a record type fixed at
 * construction. Each row is a RecordListView that receives the item, this adapter and the whole
 * list on every bind. A null list counts as empty for getCount and makes getView return null.
 */
package com.alvetor.terminal.sns.chinaface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.RecordItem;
import com.alvetor.terminal.sns.chinaface.view.RecordListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

	private List<Item> datas;
	private Context context;
	/**
	 * Compared case-insensitively with RECORDTYPE_CALLLIST, so "CALL" also selects the call-list
	 * id scheme; the value is also passed to every new row view.
	 */
	private String type;

	public RecordAdapter(Context context, List<Item> datas, String type) {
		this.datas = datas;
		this.context = context;
		this.type = type;
	}

	public void setDatas(List<Item> datas) {
		this.datas = datas;
	}

	/**
	 * Creates the list on first use, so an adapter built with a null list can still be filled page
	 * by page.
	 */
	public void appendDatasToEnd(List<Item> datas) {
		if(this.datas==null){
			this.datas=new ArrayList<Item>();
		}
		this.datas.addAll(datas);
	}

	public void appendDatasToHead(List<Item> datas) {
		if(this.datas==null){
			this.datas=new ArrayList<Item>();
		}
		this.datas.addAll(0, datas);
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * 通话列表按 id 区分 item，其他类型按 doid 区分
	 */
	@Override
	public long getItemId(int position) {
		// Every item is cast to RecordItem here, so the list must hold only RecordItem objects.
		if (datas != null && datas.size() > 0) {
			return type.equalsIgnoreCase(ApplicationConstant.RECORDTYPE_CALLLIST) ? ((RecordItem) datas
					.get(position)).getId()
					: ((RecordItem) datas.get(position)).getDoid();
		} else {
			return 0;
		}

	}

	/**
	 * Returns 0 for a null or empty list or for an item that is not a record.
	 */
	public long getItemDateline(int position) {
		if (datas != null && datas.size() > 0) {
			Item item = datas.get(position);
			if (item instanceof RecordItem) {
				return ((RecordItem) item).getDateline();
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (datas == null) {
			return null;
		} else {
			if (convertView == null) {
				RecordListView rlview = new RecordListView(context, type);
				try {
					rlview.updateview((RecordItem) datas.get(position), this, datas);
				} catch (IOException e) {
					Log.d(ApplicationConstant.TAG, Log.getStackTraceString(e));
				}
				convertView = rlview;
			} else {
				try {
					((RecordListView) convertView).updateview(
							(RecordItem) datas.get(position), this, datas);
				} catch (IOException e) {
					Log.d(ApplicationConstant.TAG, Log.getStackTraceString(e));
				}
			}
			return convertView;
		}
	}

}
