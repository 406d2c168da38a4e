/*
 * Parses a login-style XML response into one UserItem per body element and posts each one to an
 * Android Handler. startDocument creates the list and the text buffer. Each start tag clears the
 * buffer, and a body start tag begins a new item. The item is filled from myuid, myauth, msg and
 * status, then at body end it is added to the list and sent. The list can also be read afterwards
 * through getLst_useritems.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserHandler extends BaseHandler {
	private UserItem userItem;

	private List<Item> lst_useritems;

	private StringBuilder stringBuilder;

	private String BODY_TAG = "body";

	public UserHandler(Handler handler) {

		super(handler);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		super.characters(ch, start, length);
		stringBuilder.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
		Log.d("sns_chinaface_android", "Start parse xml document in UserHandler.");
		lst_useritems = new ArrayList<Item>();
		stringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);
		stringBuilder.setLength(0);
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			// Each body start replaces the current item. Tags that end before the first body are
			// ignored.
			userItem = new UserItem();

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);
		String tempvalue = "";
		if (userItem != null) {
			// Only newlines are removed here, with no trim, so spaces around a value stay in
			// string fields and reach the number parsing.
			tempvalue = stringBuilder.toString().replaceAll("[\\n]*", "");
			// The myuid tag fills the item's uid. An empty value leaves it unset.
			if (localName.equalsIgnoreCase("myuid")) {
				if (!tempvalue.equals("")) {
					userItem.setUid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("myauth")) {
				userItem.setMyAuth(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("msg")) {
				userItem.setMsg(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("status")) {
				if (!tempvalue.equals("")) {
					userItem.setStatus(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(BODY_TAG)) {
				// The item is both kept in the list and sent at once, so the receiver and the list
				// share the same object.
				lst_useritems.add(userItem);
				if (handler != null) {
					Message msg = new Message();
					msg.obj = userItem;
					handler.sendMessage(msg);
				}
				stringBuilder.setLength(0);
			}

		}

	}

	@Override
	public void endDocument() throws SAXException {

		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in UserHandler.");
	}

	/**
	 * Returns the same list the parser fills, not a copy. It is null until startDocument has run.
	 */
	public List<Item> getLst_useritems() {

		return lst_useritems;
	}

}
