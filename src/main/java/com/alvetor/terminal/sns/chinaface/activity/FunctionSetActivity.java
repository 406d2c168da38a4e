/*
 * Acts as the settings hub: six rows, each with a row layout and an icon button, open one of six
 * settings screens. Both views of a row register this activity as listener, so onClick maps each
 * pair of ids to one target activity. The options menu is inflated from home_menu, gets its icons
 * set each time it opens, and jumps to the home, person or message screen.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.R;

public class FunctionSetActivity extends Activity implements View.OnClickListener{

	/**
	 * Icon buttons, one per settings row; each opens the same screen as its row layout.
	 */
	private ImageButton button_account,button_look,button_search,button_system,button_theme,button_view;
	/**
	 * Row layouts wired to the same onClick as the icon buttons.
	 */
	private RelativeLayout relavive_function_look,relative_function_search,
			relative_function_account,relative_function_system,relative_function_theme,relavive_function_view;
	private TextView label_themevalue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.function_setting);

		button_account=(ImageButton) this.findViewById(R.id.imagebutton_function_account);
		button_look=(ImageButton) this.findViewById(R.id.imagebutton_function_look);
		button_search=(ImageButton) this.findViewById(R.id.imagebutton_function_search);
		button_system=(ImageButton) this.findViewById(R.id.imagebutton_function_system);
		button_theme=(ImageButton) this.findViewById(R.id.imagebutton_function_theme);
		button_view=(ImageButton) this.findViewById(R.id.imagebutton_function_view);
		label_themevalue=(TextView) this.findViewById(R.id.label_function_themevalue);
		
		relative_function_search=(RelativeLayout) this.findViewById(R.id.relative_function_search);
		relavive_function_look=(RelativeLayout) this.findViewById(R.id.relative_function_look);
		relative_function_search=(RelativeLayout) this.findViewById(R.id.relative_function_search);
		relative_function_account=(RelativeLayout) this.findViewById(R.id.relative_function_account);
		relative_function_system=(RelativeLayout) this.findViewById(R.id.relative_function_system);
		relative_function_theme=(RelativeLayout) this.findViewById(R.id.relative_function_theme);
		relavive_function_view=(RelativeLayout) this.findViewById(R.id.relative_function_view);
		
		// Registering both views of a row means a tap on either the icon or the row reaches
		// onClick.
		button_account.setOnClickListener(this);
		button_look.setOnClickListener(this);
		button_search.setOnClickListener(this);
		button_system.setOnClickListener(this);
		button_theme.setOnClickListener(this);
		button_view.setOnClickListener(this);
		relative_function_search.setOnClickListener(this);
		relavive_function_look.setOnClickListener(this);
		relative_function_search.setOnClickListener(this);
		relative_function_account.setOnClickListener(this);
		relative_function_system.setOnClickListener(this);
		relative_function_theme.setOnClickListener(this);
		relavive_function_view.setOnClickListener(this);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// A fresh Intent is built per selection; an id that matches no case starts nothing.
		Intent intent=new Intent();
		switch(item.getItemId()){			
		case R.id.menuitem_home:
			intent.setClass(FunctionSetActivity.this, HomeActivity.class);
			startActivity(intent);
			break;
			
		case R.id.menuitem_friend:
			intent.setClass(FunctionSetActivity.this, PersonActivity.class);
			startActivity(intent);
			break;
			
		case R.id.menuitem_message:
			intent.setClass(FunctionSetActivity.this, MessageActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;			
		}
		// Returns false for every item, including the three it handled.
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The three ids must exist in home_menu, which onCreateOptionsMenu inflates; findItem
		// would give null otherwise and setIcon would throw.
		menu.findItem(R.id.menuitem_home).setIcon(R.drawable.home);
		menu.findItem(R.id.menuitem_message).setIcon(R.drawable.message);
		menu.findItem(R.id.menuitem_friend).setIcon(R.drawable.perpage);
		
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater=getMenuInflater();
		// Supplies the menuitem ids that onMenuOpened and onMenuItemSelected look up.
		inflater.inflate(R.menu.home_menu, menu);
		
		return true;
	}

	@Override
	public void onClick(View v) {	
		Intent intent=new Intent();
		switch(v.getId()){
		// Each case pair joins a row id and its icon id so that both open the same screen.
		case R.id.imagebutton_function_account:
		case R.id.relative_function_account:	
			intent.setClass(FunctionSetActivity.this, FunctionAccountActivity.class);
			startActivity(intent);
			break;
			
		case R.id.relative_function_search:
		case R.id.imagebutton_function_search:
			intent.setClass(FunctionSetActivity.this, FunctionSearchActivity.class);
			startActivity(intent);
			break;
			
		case R.id.relative_function_look:
		case R.id.imagebutton_function_look:
			intent.setClass(FunctionSetActivity.this, FunctionLookActivity.class);
			startActivity(intent);
			break;
			
		case R.id.relative_function_theme:
		case R.id.imagebutton_function_theme:	
			intent.setClass(FunctionSetActivity.this, FunctionThemeActivity.class);
			startActivity(intent);
			break;
			
		case R.id.relative_function_system:
		case R.id.imagebutton_function_system:
			intent.setClass(FunctionSetActivity.this, FunctionSystemActivity.class);
			startActivity(intent);
			break;
	
		case R.id.relative_function_view:
		case R.id.imagebutton_function_view:
			// The "view" row opens the feedback email screen.
			intent.setClass(FunctionSetActivity.this, FunctionViewActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent with one fixed recipient and shows the system chooser
	 * so the user picks a mail app.
	 */
	private void sendmsg(){
		Intent emailIntent =new Intent(Intent.ACTION_SEND);
	
		emailIntent.setType("text/plain");
		
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
		
		startActivity(Intent.createChooser(emailIntent, "sendEmail......"));
	}

}
