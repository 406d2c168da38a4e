/*
 * Feeds a list view with a mixed list of notice and friend-request items, each drawn by a reused
 * MessageListView row that is given this adapter. Pages are added at the head or the tail, and an
 * empty page sets the end-of-records flag instead. Scans from either end return the id or dateline
 * of the first or last item of each kind, or 0 when there is none.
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
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendRequestItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.NoticeItem;
import com.alvetor.terminal.sns.chinaface.view.MessageListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

	public Activity activity;
	private Context context;//上下文对象
	private List<Item> datas;//数据
	private String view;
	/**
	 * True once an appended page came back empty; any non-empty page resets it to false, and
	 * setLastRecord sets it directly.
	 */
	private boolean isLastRecord=false;
	
	public NoticeListAdapter(Context context) {

		this.context = context;
		datas = new ArrayList<Item>();
	}

	/**
	 * Keeps the caller's list by reference, so changes made through either side are seen by both.
	 */
	public NoticeListAdapter(Context context, List<Item> datas) {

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

	/**
	 * Changes the list in place without calling notifyDataSetChanged, so the caller must notify
	 * the view afterwards. Example: appending 0 items leaves the list as it is and sets
	 * isLastRecord to true.
	 */
	public void appendDatasToEnd(List<Item> datas){
		if(datas.size()==0){
			isLastRecord=true;
		}else {
			isLastRecord=false;
			this.datas.addAll(datas);
		}
	}
	
	/**
	 * Inserts the whole page before the current first item and keeps the page's own order; for
	 * example, page [c, d] onto [a, b] gives [c, d, a, b].
	 */
	public void appendDatasToHead(List<Item> datas){
		if(datas.size()==0){
			isLastRecord=true;
		}else {
			isLastRecord=false;
			this.datas.addAll(0,datas);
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

	/**
	 * Notice items use their id, friend requests use their dateline as the id, and any other item
	 * gets 0.
	 */
	@Override
	public long getItemId(int position) {
		if (datas != null && datas.size() > 0) {
			Item item = datas.get(position);
			if (item instanceof NoticeItem) {
				return ((NoticeItem) item).getId();
			} else if (item instanceof FriendRequestItem) {
				return ((FriendRequestItem) item).getDateline();
			}
		}
		return 0;
	}
	
	/**
	 * Returns the dateline of the first friend request found from index 0; as in the other
	 * boundary getters, 0 means none was found.
	 */
	public long getFirstFriendRequestDateline(){
		for(int i=0;i<datas.size();i++){
			if(datas.get(i) instanceof FriendRequestItem){
				return ((FriendRequestItem)datas.get(i)).getDateline();
			}
		}
		return 0;
	}
	
	public long getLastFriendRequestDateline(){
		for(int i=datas.size()-1;i>=0;i--){
			if(datas.get(i) instanceof FriendRequestItem){
				return ((FriendRequestItem)datas.get(i)).getDateline();
			}
		}
		return 0;
	}
	
	public long getFirstNoticeId(){
		for(int i=0;i<datas.size();i++){
			if(datas.get(i) instanceof NoticeItem){
				return ((NoticeItem)datas.get(i)).getId();
			}
		}
		return 0;
	}
	
	public long getFirstNoticeDateline(){
		for(int i=0;i<datas.size();i++){
			if(datas.get(i) instanceof NoticeItem){
				return ((NoticeItem)datas.get(i)).getDateline();
			}
		}
		return 0;
	}
	
	public long getLastNoticeId(){
		for(int i=datas.size()-1;i>=0;i--){
			if(datas.get(i) instanceof NoticeItem){
				return ((NoticeItem)datas.get(i)).getId();
			}
		}
		return 0;
	}
	
	public long getLastNoticeDateline(){
		for(int i=datas.size()-1;i>=0;i--){
			if(datas.get(i) instanceof NoticeItem){
				return ((NoticeItem)datas.get(i)).getDateline();
			}
		}
		return 0;
	}
	
	/**
	 * Only friend-request items are removed; for any other item the list stays the same, yet the
	 * view is still told to refresh.
	 */
	public void deleteItem(Item item){
		if(item instanceof FriendRequestItem){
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
				MessageListView itemView = new MessageListView(context,this);
				convertView = itemView;
				
			} 
			// An update that throws is logged under the app tag and the row is still returned, so
			// one bad item does not stop the list from drawing.
			try {
				((MessageListView) convertView).updateView(datas.get(position));
			} catch (Exception e) {
				Log.d(ApplicationConstant.TAG, Log.getStackTraceString(e));
			}
			return convertView;
		}
	}

}
