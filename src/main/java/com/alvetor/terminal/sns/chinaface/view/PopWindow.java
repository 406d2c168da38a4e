/*
 * Pops up a chooser for a head photo with three buttons, and it does so as soon as the object is
 * constructed: the window appears at the bottom right of the given view. The album button asks for
 * any openable image with request code FROM_GALLERY. The camera button asks the camera to write
 * its picture to the file at photopath with request code FROM_CAMERA. In both cases the result
 * goes back to the calling activity's onActivityResult. The three-argument constructor also stores
 * the path in the "img_url" preferences under "imgurl".
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;

import java.io.File;

public class PopWindow extends LinearLayout {
	private String photopath;
	private Activity activity;
	private Button headalbum;
	private Button headcamera;
	private Button headquit;

	/**
	 * 弹出窗体构造方法
	 * 
	 * @param v
	 */
	public PopWindow(View v, Activity activity) {
		// The layout's own context is the application context; the activity itself is kept for
		// starting activities and reading system services.
		super(activity.getApplicationContext());
		this.activity = activity;
		initpopwindow(v);
	}

	public PopWindow(View v, Activity activity,
			String photopath) {
		super(activity.getApplicationContext());
		this.activity = activity;
		this.photopath = photopath;
		// commit() writes the path synchronously before the popup is shown.
		SharedPreferences sp = activity.getSharedPreferences("img_url", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("imgurl", photopath);
		ed.commit();
		initpopwindow(v);
	}

	/**
	 * The camera listener reads photopath when the button is pressed, so a path set here after
	 * construction is still the one used.
	 */
	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public String getPhotopath() {
		return photopath;
	}

	/**
	 * 初始化弹出窗体
	 * 
	 * @param v
	 *            视图
	 */
	private void initpopwindow(View v) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 框架
		View headwindow = inflater.inflate(R.layout.headpicchoose, null);
		// 赋屏幕的宽高
		final PopupWindow mPopupWindow = new PopupWindow(headwindow,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 展示位置右下
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		// The buttons are looked up in the inflated popup layout, not in this LinearLayout.
		headalbum = (Button) headwindow.findViewById(R.id.button_headalbum);
		headcamera = (Button) headwindow.findViewById(R.id.button_headcamera);
		headquit = (Button) headwindow.findViewById(R.id.button_headquit);

		// 头像click事件
		// 选择相册
		headalbum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 通过指定的Intent类型
				Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
				// 设置类别
				mIntent.addCategory(Intent.CATEGORY_OPENABLE);
				// 设置内容类型
				mIntent.setType("image/*");
				// 跳转到结果
				activity.startActivityForResult(mIntent, ApplicationConstant.FROM_GALLERY);
				// The popup is closed after the picker is launched.
				mPopupWindow.dismiss();
			}
		});

		// 是要拍照
		headcamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开系统相机 设置动作
				Intent mIntent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// 创建对象
				File photofile = new File(photopath);
				// 解析路径
				Uri originalUri = Uri.fromFile(photofile);
				// The picture goes to the file at photopath, which must therefore be set before
				// this button is pressed.
				mIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
				// 跳转到结果
				activity.startActivityForResult(mIntent, ApplicationConstant.FROM_CAMERA);
				mPopupWindow.dismiss();
			}
		});
		// Closes the popup without starting any activity.
		headquit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 退出
				mPopupWindow.dismiss();
			}
		});
	}
}
