/*
 * Parses an XML diary list response with SAX, turning each record element into a DiaryListItem and
 * collecting the response's status, msg and total into an Android Message. startDocument must run
 * first because it creates the item list and the text buffer that the other callbacks use. Field
 * values are read from the buffer when each element closes. When Body closes, the Message is sent
 * to the handler with the list as obj.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.DiaryListItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiaryListHandler extends BaseHandler {
	private String BODY_TAG = "Body";
	private String RECORD_TAG = "record";
	private List<Item> lst_diaryitems;
	private Message msg;
	private DiaryListItem currentdiaryItem;
	private StringBuilder stringBuilder;

	public DiaryListHandler(Handler handler) {
		super(handler);
	}

	/**
	 * Text is only appended here. The buffer is cleared at every element start, so it holds only
	 * the text of the element being closed.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		stringBuilder.append(ch, start, length);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		Log.i("sns_chinaface_android", "Start parse xml document in DiaryHandler.");
		// A fresh list per document; the same list object is later sent as msg.obj and returned by
		// getLst_diaryitems.
		lst_diaryitems = new ArrayList<Item>();
		stringBuilder = new StringBuilder();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		stringBuilder.setLength(0);

		if (localName.equalsIgnoreCase(RECORD_TAG)) {
			// Each record start replaces the item under construction, so field elements fill
			// whichever record opened last.
			currentdiaryItem = new DiaryListItem();
		}

		if (localName.equalsIgnoreCase(BODY_TAG)) {
			// The Message exists only after Body opens; status, msg and total write into it, so
			// they are expected inside Body.
			msg = new Message();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Line feeds are removed but the value is not trimmed; for example "12\n" becomes "12".
		String tempvalue = stringBuilder.toString().replaceAll("[\\n]*", "");

		// A non-empty status goes to arg1 and a non-empty total goes to arg2; an empty value
		// leaves the field unchanged.
		if (localName.equalsIgnoreCase("status")) {
			if (!tempvalue.equals("")) {
				msg.arg1 = Integer.parseInt(tempvalue);
			}
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("msg")) {
			Bundle bundle = new Bundle();
			bundle.putString("message", tempvalue);
			msg.setData(bundle);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("total")) {
			if (!tempvalue.equals("")) {
				msg.arg2 = Integer.parseInt(tempvalue);
			}
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("perpage")) {
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("page")) {
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase(BODY_TAG)) {
			// The list is attached, not copied, so the receiver sees the same items as
			// getLst_diaryitems; with no handler the Message is built but never sent.
			msg.obj = lst_diaryitems;
			if (handler != null) {
				handler.sendMessage(msg);
			}
			stringBuilder.setLength(0);
		} else if (currentdiaryItem != null) {
			if (localName.equalsIgnoreCase("uid")) {
				if (!tempvalue.equals("")) {
					currentdiaryItem.setUid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("username")) {
				currentdiaryItem.setUsername(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("headpic")) {
				currentdiaryItem.setHeadpic(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("blogid")) {
				if (!tempvalue.equals("")) {
					currentdiaryItem.setBlogid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("subject")) {
				currentdiaryItem.setSubject(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("dateline")) {
				if (!tempvalue.equals("")) {
					currentdiaryItem.setDateline(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("pic")) {
				currentdiaryItem.setPic(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("picflag")) {
				if (!tempvalue.equals("")) {
					currentdiaryItem.setPicflag(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("message")) {
				currentdiaryItem.setMessage(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(RECORD_TAG)) {
				// The item is added to the list only when its record element closes.
				lst_diaryitems.add(currentdiaryItem);
				stringBuilder.setLength(0);
			}
		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in DiaryHandler.");
	}

	public List<Item> getLst_diaryitems() {
		return lst_diaryitems;
	}

}
