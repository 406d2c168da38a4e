/*
 * Shows Friend entries in a list, each row a FriendListView built with the type string and
 * refilled in place when Android hands back a recycled view. The list comes from the constructor
 * or setDatas and can be grown at either end. The append methods do not notify the list, so the
 * caller must. Ids and datelines are read with explicit range checks and come back as 0 for an
 * empty list or for a position outside it.
 */
package com.alvetor.terminal.sns.chinaface.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvetor.terminal.sns.chinaface.entity.blog.FriendItem.Friend;
import com.alvetor.terminal.sns.chinaface.view.FriendListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表适配器
 * 
 */
public class FriendListAdapter extends BaseAdapter {
	
	private Context context;
	private List<Friend> datas;
	private String type;


	public List<Friend> getDatas() {
		return datas;
	}

	public FriendListAdapter(Context context) {
		this.context = context;
	}

	public FriendListAdapter(Context context, List<Friend> datas, String type) {
		this.context = context;
		this.datas = datas;
		this.type = type;
	}

	public void setDatas(List<Friend> datas) {
		this.datas = datas;
	}
	
	public void appendDatasToEnd(List<Friend> addDatas) {
		if (this.datas == null) {
			this.datas = new ArrayList<Friend>();
		}
		this.datas.addAll(addDatas);
	}

	public void appendDatasToHead(List<Friend> addDatas) {
		if (this.datas == null) {
			this.datas = new ArrayList<Friend>();
		}
		this.datas.addAll(0, addDatas);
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
		// A missing list is replaced with an empty one here, so after this call datas is no longer
		// null.
		if(datas==null){
			datas= new ArrayList<Friend>();
		}
		// With 3 friends, position 3 or -1 returns 0 instead of throwing, and position 2 returns
		// the third friend's fuid.
		if(getCount() > 0 && position >= 0 && position < datas.size()){
			Friend item = datas.get(position);
			return item.getFuid();
		}
		return 0l;
	}
	
	public long getItemDateline(int position) {
		if (datas != null && datas.size() > 0) {
			if ((position < 0) || (position >= datas.size())) {
				return 0l;
			}
			Friend item = datas.get(position);
			return item.getDateline();
		} else {
			return 0l;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (datas == null) {
			return null;
		} else {	
			if (convertView == null) {
				FriendListView friendListView = new FriendListView(context, type);
				try {
					friendListView.updateView(datas.get(position));
				} catch (IOException e) {
					// A failure to fill the row is only logged, and the new view is still
					// returned.
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
				convertView = friendListView;
			} else {
				try {
					((FriendListView) convertView).updateView(datas.get(position));
				} catch (IOException e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
			}
			
			OnClickListener click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("CLICK", "" + position);
				}
			};
		}
		return convertView;
	}

	
}
