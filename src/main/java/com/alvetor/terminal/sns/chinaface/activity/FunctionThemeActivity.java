/*
 * Shows the theme layout and closes the screen when its back button is pressed; no theme value is
 * read or saved here.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alvetor.terminal.sns.chinaface.R;

public class FunctionThemeActivity extends Activity{

	private Button theme_top_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_theme);
		
		theme_top_back=(Button) findViewById(R.id.imagebutton_function_theme_topback);
		
		// The back button only finishes this activity and returns to the screen that opened it.
		theme_top_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}	
		});
	}
}
