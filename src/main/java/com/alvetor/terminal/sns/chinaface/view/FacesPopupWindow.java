/*
 * Shows a full-width strip of thirty face buttons as a popup and turns each tap into a Handler
 * message carrying the matching face text. The constructor inflates R.layout.faces, installs it as
 * the popup content and sizes it, then initialize looks up the thirty buttons and gives them all
 * one shared ButtonOnClickListener. On a tap, the listener maps the button id face_icon_N to the
 * string resource face_N, puts that text under the key "message" in a Bundle and sends it to the
 * Handler the caller passed in. The receiving side sees only the text, not which button produced
 * it.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alvetor.terminal.sns.chinaface.R;

/**
 * A caller builds it with a Context and a Handler, then calls showAtLocation(View) to place it at
 * the bottom of the window that holds that view.
 */
public class FacesPopupWindow extends PopupWindow {

	/**
	 * Root view inflated from R.layout.faces; initialize reads every button from it, so it must be
	 * set before initialize runs.
	 */
	private View facesView;

	/**
	 * Kept so the face string resources can be resolved later, at click time, not only during
	 * construction.
	 */
	private Context context;

	/**
	 * First of thirty buttons, one per face_icon_N id in the layout; the fields exist so each
	 * button can get the click listener, which identifies the tapped face by view id, not by
	 * field.
	 */
	private Button button_face1;

	private Button button_face2;

	private Button button_face3;

	private Button button_face4;

	private Button button_face5;

	private Button button_face6;

	private Button button_face7;

	private Button button_face8;

	private Button button_face9;

	private Button button_face10;

	private Button button_face11;

	private Button button_face12;

	private Button button_face13;

	private Button button_face14;

	private Button button_face15;

	private Button button_face16;

	private Button button_face17;

	private Button button_face18;

	private Button button_face19;

	private Button button_face20;

	private Button button_face21;

	private Button button_face22;

	private Button button_face23;

	private Button button_face24;

	private Button button_face25;

	private Button button_face26;

	private Button button_face27;

	private Button button_face28;

	private Button button_face29;

	private Button button_face30;

	/**
	 * Receiver of every face selection; each click posts a new Message to it, so the text is
	 * handled on the thread of this Handler's Looper.
	 */
	private Handler handler;

	/**
	 * Order matters here: the content view and size are set first, then initialize wires the
	 * buttons, then PopupWindow.update() applies the settings.
	 */
	public FacesPopupWindow(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		if (null == facesView) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the layout root's own layout_ attributes are not
			// applied; the popup's width and height come from the setters below instead.
			facesView = inflater.inflate(R.layout.faces, null);
		}
		this.setContentView(facesView);
		// Spans the full width of the parent, while the height is only as tall as the face grid
		// needs.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		initialize();
		update();
	}

	private void initialize() {
		// findViewById returns null when an id is absent from R.layout.faces, and the
		// setOnClickListener calls below would then throw NullPointerException, so every id from
		// face_icon_1 to face_icon_30 has to exist in that layout.
		button_face1 = (Button) facesView.findViewById(R.id.face_icon_1);
		button_face2 = (Button) facesView.findViewById(R.id.face_icon_2);
		button_face3 = (Button) facesView.findViewById(R.id.face_icon_3);
		button_face4 = (Button) facesView.findViewById(R.id.face_icon_4);
		button_face5 = (Button) facesView.findViewById(R.id.face_icon_5);
		button_face6 = (Button) facesView.findViewById(R.id.face_icon_6);
		button_face7 = (Button) facesView.findViewById(R.id.face_icon_7);
		button_face8 = (Button) facesView.findViewById(R.id.face_icon_8);
		button_face9 = (Button) facesView.findViewById(R.id.face_icon_9);
		button_face10 = (Button) facesView.findViewById(R.id.face_icon_10);
		button_face11 = (Button) facesView.findViewById(R.id.face_icon_11);
		button_face12 = (Button) facesView.findViewById(R.id.face_icon_12);
		button_face13 = (Button) facesView.findViewById(R.id.face_icon_13);
		button_face14 = (Button) facesView.findViewById(R.id.face_icon_14);
		button_face15 = (Button) facesView.findViewById(R.id.face_icon_15);
		button_face16 = (Button) facesView.findViewById(R.id.face_icon_16);
		button_face17 = (Button) facesView.findViewById(R.id.face_icon_17);
		button_face18 = (Button) facesView.findViewById(R.id.face_icon_18);
		button_face19 = (Button) facesView.findViewById(R.id.face_icon_19);
		button_face20 = (Button) facesView.findViewById(R.id.face_icon_20);
		button_face21 = (Button) facesView.findViewById(R.id.face_icon_21);
		button_face22 = (Button) facesView.findViewById(R.id.face_icon_22);
		button_face23 = (Button) facesView.findViewById(R.id.face_icon_23);
		button_face24 = (Button) facesView.findViewById(R.id.face_icon_24);
		button_face25 = (Button) facesView.findViewById(R.id.face_icon_25);
		button_face26 = (Button) facesView.findViewById(R.id.face_icon_26);
		button_face27 = (Button) facesView.findViewById(R.id.face_icon_27);
		button_face28 = (Button) facesView.findViewById(R.id.face_icon_28);
		button_face29 = (Button) facesView.findViewById(R.id.face_icon_29);
		button_face30 = (Button) facesView.findViewById(R.id.face_icon_30);
		// One listener instance serves all thirty buttons; it holds no per-button state and
		// dispatches only on the clicked view's id.
		ButtonOnClickListener bo = new ButtonOnClickListener();
		button_face1.setOnClickListener(bo);
		button_face2.setOnClickListener(bo);
		button_face3.setOnClickListener(bo);
		button_face4.setOnClickListener(bo);
		button_face5.setOnClickListener(bo);
		button_face6.setOnClickListener(bo);
		button_face7.setOnClickListener(bo);
		button_face8.setOnClickListener(bo);
		button_face9.setOnClickListener(bo);
		button_face10.setOnClickListener(bo);
		button_face11.setOnClickListener(bo);
		button_face12.setOnClickListener(bo);
		button_face13.setOnClickListener(bo);
		button_face14.setOnClickListener(bo);
		button_face15.setOnClickListener(bo);
		button_face16.setOnClickListener(bo);
		button_face17.setOnClickListener(bo);
		button_face18.setOnClickListener(bo);
		button_face19.setOnClickListener(bo);
		button_face20.setOnClickListener(bo);
		button_face21.setOnClickListener(bo);
		button_face22.setOnClickListener(bo);
		button_face23.setOnClickListener(bo);
		button_face24.setOnClickListener(bo);
		button_face25.setOnClickListener(bo);
		button_face26.setOnClickListener(bo);
		button_face27.setOnClickListener(bo);
		button_face28.setOnClickListener(bo);
		button_face29.setOnClickListener(bo);
		button_face30.setOnClickListener(bo);

	}

	/**
	 * Overload that pins the popup to the bottom edge; parent is only used to find the window to
	 * attach to.
	 */
	public void showAtLocation(View parent) {
		this.showAtLocation(parent, Gravity.BOTTOM, -1, -1);
	}

	/**
	 * Inner, non-static class, so it can read the enclosing popup's context and handler fields.
	 */
	public class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A fresh Message and Bundle are made per click; only the data bundle is filled, so
			// what, arg1 and arg2 stay 0 and the receiver must read the text from
			// getData().getString("message").
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Each case pairs face_icon_N with R.string.face_N; for example, tapping face_icon_7
			// sends the text of face_7. An id with no case sends nothing.
			switch (v.getId()) {
			case R.id.face_icon_1:
				// Looked up from the Context's resources on every click, so the string for the
				// current configuration is the one sent.
				bundle.putString("message",
						context.getResources().getString(R.string.face_1));
				message.setData(bundle);
				// sendMessage queues the message for the Handler's thread rather than calling it
				// directly, so the receiver runs after this click callback returns.
				handler.sendMessage(message);
				break;
			case R.id.face_icon_2:
				bundle.putString("message",
						context.getResources().getString(R.string.face_2));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_3:
				bundle.putString("message",
						context.getResources().getString(R.string.face_3));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_4:
				bundle.putString("message",
						context.getResources().getString(R.string.face_4));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_5:
				bundle.putString("message",
						context.getResources().getString(R.string.face_5));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_6:
				bundle.putString("message",
						context.getResources().getString(R.string.face_6));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_7:
				bundle.putString("message",
						context.getResources().getString(R.string.face_7));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_8:
				bundle.putString("message",
						context.getResources().getString(R.string.face_8));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_9:
				bundle.putString("message",
						context.getResources().getString(R.string.face_9));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_10:
				bundle.putString("message",
						context.getResources().getString(R.string.face_10));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_11:
				bundle.putString("message",
						context.getResources().getString(R.string.face_11));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_12:
				bundle.putString("message",
						context.getResources().getString(R.string.face_12));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_13:
				bundle.putString("message",
						context.getResources().getString(R.string.face_13));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_14:
				bundle.putString("message",
						context.getResources().getString(R.string.face_14));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_15:
				bundle.putString("message",
						context.getResources().getString(R.string.face_15));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_16:
				bundle.putString("message",
						context.getResources().getString(R.string.face_16));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_17:
				bundle.putString("message",
						context.getResources().getString(R.string.face_17));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_18:
				bundle.putString("message",
						context.getResources().getString(R.string.face_18));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_19:
				bundle.putString("message",
						context.getResources().getString(R.string.face_19));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_20:
				bundle.putString("message",
						context.getResources().getString(R.string.face_20));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_21:
				bundle.putString("message",
						context.getResources().getString(R.string.face_21));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_22:
				bundle.putString("message",
						context.getResources().getString(R.string.face_22));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_23:
				bundle.putString("message",
						context.getResources().getString(R.string.face_23));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_24:
				bundle.putString("message",
						context.getResources().getString(R.string.face_24));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_25:
				bundle.putString("message",
						context.getResources().getString(R.string.face_25));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_26:
				bundle.putString("message",
						context.getResources().getString(R.string.face_26));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_27:
				bundle.putString("message",
						context.getResources().getString(R.string.face_27));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_28:
				bundle.putString("message",
						context.getResources().getString(R.string.face_28));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			case R.id.face_icon_29:
				bundle.putString("message",
						context.getResources().getString(R.string.face_29));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			// Last face; adding a face means adding a layout id, a string resource, a field, a
			// line in initialize and a case here, all with the same number.
			case R.id.face_icon_30:
				bundle.putString("message",
						context.getResources().getString(R.string.face_30));
				message.setData(bundle);
				handler.sendMessage(message);
				break;
			}

		}

	}

}
