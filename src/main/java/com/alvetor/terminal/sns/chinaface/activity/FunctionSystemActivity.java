/*
 * Edits two stored settings, the sync size and the picture quality, as two groups of rows with one
 * check mark per group. onCreate reads the current values from the application object, marks the
 * matching rows, and wires each row to clear its group's marks, mark itself and update the value.
 * The size array and pictureQuality are written to "user.db" through UserHelp in both onPause and
 * onDestroy.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;

public class FunctionSystemActivity extends Activity {
	
	private Button system_topback;
	
	private ImageView comparlargesize,normalsize,lesssize,imageViewPictureHdpi,imageViewPictureMdpi,imageViewPictureLdpi;
	private RelativeLayout relative_comparlargesize,relative_normalsize,
		relative_maxsize,relativePictureHdpi,relativePictureMdpi,relativePictureLdpi;
	/**
	 * Three values: the first two are the counts each row sets, and the third is a level from 0 to
	 * 2 that setradiocheck turns into a check mark.
	 */
	private int size[];
	
	/**
	 * Holds 0, 1 or 2 for the hdpi, mdpi and ldpi rows, as used by setPictureQuality.
	 */
	private int pictureQuality;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_system);
		
		system_topback=(Button) findViewById(R.id.imagebutton_function_system_topback);
		
		comparlargesize=(ImageView) this.findViewById(R.id.img_function_sycsize_comparlarge);
		normalsize=(ImageView) this.findViewById(R.id.img_function_sycsize_normal);
		lesssize=(ImageView) this.findViewById(R.id.img_function_sycsize_less);
		relative_maxsize=(RelativeLayout) this.findViewById(R.id.relative_function_syc_maxsize);
		relative_comparlargesize=(RelativeLayout) this.findViewById(R.id.relative_function_syc_comparlargesize);
		relative_normalsize=(RelativeLayout) this.findViewById(R.id.relative_function_syc_normalsize);
		imageViewPictureHdpi=(ImageView) this.findViewById(R.id.img_function_picture_hdpi);
		imageViewPictureMdpi=(ImageView) this.findViewById(R.id.img_function_picture_mdpi);
		imageViewPictureLdpi=(ImageView) this.findViewById(R.id.img_function_picture_ldpi);
		relativePictureHdpi=(RelativeLayout) this.findViewById(R.id.relative_function_syc_hdpi);
		relativePictureMdpi=(RelativeLayout) this.findViewById(R.id.relative_function_syc_mdpi);
		relativePictureLdpi=(RelativeLayout) this.findViewById(R.id.relative_function_syc_ldpi);
		
		//返回
		system_topback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();			
			}
		});
		
		//判断同步数量
		size=((ApplicationConstant)FunctionSystemActivity.this.getApplication()).getSize();
		// Both values come from the application object, and later edits are written back to
		// "user.db" by onPause and onDestroy.
		pictureQuality=((ApplicationConstant)FunctionSystemActivity.this.getApplication()).getPictureQuality();
		// Only levels 0 to 2 show a mark; any other stored value leaves all three size rows
		// unmarked.
		this.setradiocheck(this.size[2]);
		this.setPictureQuality(pictureQuality);
		//选择相应的同步数量，这设置点击的功能
		relative_maxsize.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				imgchoose();
				comparlargesize.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
				size[0]=25;
				size[1]=25;
				size[2]=2;
			}
		});
		
		// The comparlargesize row marks normalsize and stores 20, 20 and level 1.
		relative_comparlargesize.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				imgchoose();
				normalsize.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
				size[0]=20;
				size[1]=20;
				size[2]=1;
			}
		});
		
		// The normalsize row marks lesssize and stores 15, 15 and level 0.
		relative_normalsize.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				imgchoose();
				lesssize.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
				size[0]=15;
				size[1]=15;
				size[2]=0;
			}
		});
		
		// Clearing the group first leaves exactly one picture mark; hdpi stores 0.
		relativePictureHdpi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				imgChooseClear();
				imageViewPictureHdpi.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
				pictureQuality=0;
			}
		});
		relativePictureMdpi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				imgChooseClear();
				imageViewPictureMdpi.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
				pictureQuality=1;
			}
		});
		relativePictureLdpi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				imgChooseClear();
				imageViewPictureLdpi.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
				pictureQuality=2;
			}
		});
	}
	
	//设置同步条件
	private void setradiocheck(int sign){
		// Level 0 marks lesssize, 1 marks normalsize, 2 marks comparlargesize, the same pairs the
		// row listeners set.
		if (sign==0) {
			this.lesssize.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
		}else if (sign==1) {
			this.normalsize.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
		}else if (sign==2) {
			this.comparlargesize.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
		}
	}
	
	//同步条件的清除
	private void imgchoose(){
		// Removes all three size marks so that the next one set is the only one shown.
		comparlargesize.setBackgroundDrawable(null);
		normalsize.setBackgroundDrawable(null);
		lesssize.setBackgroundDrawable(null);
	}
	
	/**
	 * Removes all three picture quality marks ahead of setting one.
	 */
	private void imgChooseClear(){
		imageViewPictureHdpi.setBackgroundDrawable(null);
		imageViewPictureMdpi.setBackgroundDrawable(null);
		imageViewPictureLdpi.setBackgroundDrawable(null);
	}
	
	/**
	 * Maps 0, 1 and 2 to the hdpi, mdpi and ldpi marks; other values leave none marked.
	 */
	private void setPictureQuality(int flag){
		if (flag==0) {
			this.imageViewPictureHdpi.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
		}else if (flag==1) {
			this.imageViewPictureMdpi.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
		}else if (flag==2) {
			this.imageViewPictureLdpi.setBackgroundDrawable(getResources().getDrawable(R.drawable.function_account_check));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes the same values that onPause saved, so a destroy with no later change stores them
		// again.
		UserHelp.updsize("user.db", this, MODE_PRIVATE, size[0], size[1], size[2]);
		UserHelp.updatePictureQuality("user.db", this, MODE_PRIVATE, pictureQuality);
	}	
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause stores the choices even if the process ends before onDestroy runs.
		UserHelp.updsize("user.db", this, MODE_PRIVATE, size[0], size[1], size[2]);
		UserHelp.updatePictureQuality("user.db", this, MODE_PRIVATE, pictureQuality);
	}
	
}
