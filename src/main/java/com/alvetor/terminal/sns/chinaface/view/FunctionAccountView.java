/*
 * One row of a saved-account list, showing a login name with either a check mark for the active
 * account or a delete button. updateView picks between those two by isclickable and attaches a
 * delete handler that asks for confirmation before removing the account from the "user.db" store
 * through UserHelp. Deleting the active account clears the app's user and opens LoginActivity;
 * deleting any other account re-queries the store and refreshes the adapter.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.activity.LoginActivity;
import com.alvetor.terminal.sns.chinaface.adapter.FunctionAccountAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;

public class FunctionAccountView extends LinearLayout {

	private Context context;

	private ImageView img;

	private TextView label_username;

	private Button button_del;

	public FunctionAccountView(Context context) {
		super(context);
		this.context = context;
		initaccount();
	}

	private void initaccount() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.accountlist, null);
		label_username = (TextView) view
				.findViewById(R.id.label_function_account_username);
		img = (ImageView) view.findViewById(R.id.img_function_account);
		button_del = (Button) view.findViewById(R.id.button_function_account_del);
		this.addView(view);
	}

	public void updateView(final UserItem user, boolean isclickable,
			final FunctionAccountAdapter adapter) {
		label_username.setText(user.getLoginname());
		// When isclickable is false the row is in display mode: the delete button is hidden and
		// the image is shown, with the check drawable only when getIsuseing() returns 1 and no
		// background otherwise.
		if (!isclickable) {
			button_del.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			if (user.getIsuseing() == 1) {
				img.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.function_account_check));
			} else {
				img.setBackgroundDrawable(null);
			}
		} else {
			img.setVisibility(View.GONE);
			button_del.setVisibility(View.VISIBLE);
		}
		// The listener is set in both modes, but it can only be reached while the button is
		// visible.
		button_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.account_isdeluser));
				builder.setPositiveButton(
						getResources().getString(R.string.button_confirm),
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// delete user by id
								UserHelp.deluser("user.db", context,
										Context.MODE_APPEND,
										user.getUid());
								// user is the row object captured when updateView ran, so this
								// flag reflects its state at that moment.
								if (user.getIsuseing() == 1) {
									// delete user which is in use , then need
									// log in again
									intent.setClass(context,
											LoginActivity.class);
									ApplicationConstant ac = (ApplicationConstant) context
											.getApplicationContext();
									// Replacing the app's user with an empty UserItem before
									// opening the login screen leaves no stale account selected.
									ac.setUser(new UserItem());
									context.startActivity(intent);
								} else {
									// Reading the list again after the delete lets the adapter
									// drop the removed row.
									adapter.setDatas(UserHelp.queryuser(
											"user.db", context,
											Context.MODE_APPEND));
									adapter.notifyDataSetChanged();
								}
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}

						});
				builder.show();
			}

		});

	}

}
