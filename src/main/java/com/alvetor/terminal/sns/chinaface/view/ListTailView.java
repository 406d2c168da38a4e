/*
 * Footer row for a list, built by inflating R.layout.home_listitem_tail into this RelativeLayout;
 * all three constructors run the same initialize and keep the Context for it.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.Item;

import java.io.IOException;
import java.text.ParseException;

public class ListTailView extends RelativeLayout {

	private Context context;

	/**
	 * Package-visible rather than private, so code in the same package can set the footer text
	 * directly.
	 */
	TextView label_list_tail;

	public ListTailView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public ListTailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public ListTailView(Context context, AttributeSet attrs, Activity activity) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	/**
	 * The layout is inflated with a null parent and then added as the only child, so its root's
	 * own layout_ attributes are not applied.
	 */
	private void initialize() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.home_listitem_tail, null);
		label_list_tail = (TextView) view.findViewById(R.id.label_list_tail);
		this.addView(view);
	}

	public void updateView(Item item) throws IOException, ParseException {
	}
}
