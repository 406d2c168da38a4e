/*
 * One album row in a list. It inflates album_listitem into itself, and updateView fills the name
 * label and cover image from an AlbumItem, using a bundled placeholder drawable when the album has
 * no picture.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.AlbumItem;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;

import java.io.IOException;

public class AlbumListView extends LinearLayout {
	private ImageView img_album;
	private TextView label_albumname;
private Context context;
	public AlbumListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}
	public AlbumListView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	/**
	 * Inflating with a null parent and then calling addView nests the whole inflated layout as
	 * this LinearLayout's only child.
	 */
	private void initialize() {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.album_listitem, null);
		img_album = (ImageView) view.findViewById(R.id.img_album);
		label_albumname = (TextView) view.findViewById(R.id.label_albumname);
		this.addView(view);
	}
	
	
	/**
	 * item must be an AlbumItem, or the casts throw ClassCastException. The label shows name and
	 * count, so album "Trip" with picnum 12 reads "Trip(12)".
	 */
	public void updateView(Item item) throws IOException {
		label_albumname.setText(((AlbumItem) item).getAlbumname() + "("
				+ ((AlbumItem) item).getPicnum() + ")");
		// equals is called on getPic, so a null picture path throws. The exact path
		// "image/nopic.gif" selects the local album_nopic drawable instead of ImageHelp.
		if(((AlbumItem) item).getPic().equals("image/nopic.gif")){
			img_album.setImageBitmap(BitmapFactory.decodeResource(
					                                   context.getResources(), R.drawable.album_nopic));
		}else{
			ImageHelp.setImage(context,
					((AlbumItem) item).getPic(), img_album);
		}
	}
}
