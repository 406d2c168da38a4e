/*
 * Parses an XML list of comment entries into RecordItem objects and sends them all in one Message
 * to an Android Handler. startDocument creates the list and the text buffer, and a body start tag
 * creates the Message. Each comment start tag begins a RecordItem, which is added to the list when
 * the comment closes. status and msg are written straight onto the Message. At body end, the whole
 * list is sent as obj.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.RecordItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RecordHandler extends BaseHandler {

	private RecordItem currentrecordItem;

	/**
	 * Collects every finished comment in document order. This same list instance becomes the obj
	 * of the outgoing Message.
	 */
	private List<Item> lst_recorditems;

	private StringBuilder stringBuilder;

	private String COMMENT = "comment";
	private String BODY_TAG = "body";
	private Message message;

	public RecordHandler(Handler handler) {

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
		Log.i("sns_chinaface_android", "Start parse xml document in RecordHandler.");
		lst_recorditems = new ArrayList<Item>();
		stringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);
		stringBuilder.setLength(0);
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			// The Message exists only from the body start tag on, so status and msg must appear
			// inside body.
			message = new Message();
		}
		if (localName.equalsIgnoreCase(COMMENT)) {
			// Fields are set only after the first comment start. Later fields go to the newest
			// item.
			currentrecordItem = new RecordItem();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);
		String tempvalue = stringBuilder.toString().trim().replaceAll("[\\n]*", "");
		// Sends the list even when it is empty. Without a handler, nothing is sent.
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			if (handler != null) {
				// A missing or zero status is reported as 1. For example, no status tag gives arg1
				// 1, status 0 also gives 1, and status 3 gives 3.
				if (message.arg1 == 0) {
					message.arg1 = 1;
				}
				message.obj = lst_recorditems;
				handler.sendMessage(message);
			}
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("status")) {
			// These checks sit above the item branch, so status and msg are taken at any depth and
			// never reach a comment item.
			if (!tempvalue.equals(""))
				message.arg1 = Integer.parseInt(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("msg")) {
			Bundle bundle = new Bundle();
			bundle.putString("message", tempvalue);
			message.setData(bundle);
			stringBuilder.setLength(0);
		} else if (currentrecordItem != null) {
			if (localName.equalsIgnoreCase("uid")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setUid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("count")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setCount(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("doid")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setDoid(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("username")) {
				currentrecordItem.setUsername(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("dateline")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setDateline(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("message")) {
				// The per-comment text is the message element, which is distinct from the
				// response-level msg tag handled above.
				currentrecordItem.setMessage(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("mood")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setMood(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("headpic")) {
				currentrecordItem.setHeadpic(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("replynum")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setReplynum(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("id")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setId(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("upid")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setUpid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			}else if (localName.equalsIgnoreCase("grade")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setGrade(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			}else if (localName.equalsIgnoreCase("tousername")) {
				currentrecordItem.setTousername(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("touserid")) {
				if (!tempvalue.equals("")) {
					currentrecordItem.setTouserid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			}else if (localName.equalsIgnoreCase(COMMENT)) {
				// The item is added when its comment closes. Without a closing comment tag, that
				// item never reaches the list.
				lst_recorditems.add(currentrecordItem);
				stringBuilder.setLength(0);
			}
		} 

	}

	@Override
	public void endDocument() throws SAXException {

		super.endDocument();
		Log.d("sns_chinaface_android",
				"End parse xml document in RecordHandler.");
	}

}
