/*
 * Lists UserItem accounts and draws each one as a FunctionAccountView, which is refilled on reuse
 * and handed the clickable flag and this adapter. The flag can be changed after construction and
 * takes effect as rows are next drawn.
 */
package com.alvetor.terminal.sns.chinaface.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.view.FunctionAccountView;

import java.util.List;

/**
 * 公共账号列表适配器
 * 
 * 
 */
public class FunctionAccountAdapter extends BaseAdapter {

	private Context context;
	private List<UserItem> datas;
	private boolean isclickable;

	public boolean isIsclickable() {
		return isclickable;
	}

	public void setIsclickable(boolean isclickable) {
		this.isclickable = isclickable;
	}

	public FunctionAccountAdapter(Context context, List<UserItem> datas,
			boolean isclickable) {
		this.context = context;
		this.datas = datas;
		this.isclickable = isclickable;
	}

	public List<UserItem> getDatas() {
		return datas;
	}

	public void setDatas(List<UserItem> datas) {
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
		// The row id is the account's uid, so it stays with the account rather than with its
		// position.
		return datas.get(position).getUid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (datas == null) {
			return null;
		}
		// A new view is made only when none is recycled. Either way, the next call passes the
		// current isclickable, so a changed flag reaches every row that is redrawn.
		if (convertView == null) {
			convertView = new FunctionAccountView(context);
		}

		((FunctionAccountView) convertView).updateView(datas.get(position),
				isclickable, this);

		return convertView;
	};

}
