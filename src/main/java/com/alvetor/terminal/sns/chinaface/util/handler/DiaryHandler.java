/*
 * Builds one DiaryItem per Body element from a SAX parse of an XML reply and sends each to an
 * Android Handler. startElement clears the text buffer and, on Body, opens both a Message and a
 * new item. endElement strips newlines and routes the text by tag name: msg goes to the Message,
 * status to both the item and the Message, and every other known tag to the item. When Body closes
 * the item is appended to the list and sent as msg.obj, and tags that close before any Body opens
 * are ignored.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.DiaryItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiaryHandler extends BaseHandler {
	private String BODY_TAG = "Body";

	private StringBuilder stringBuilder;
	/**
	 * Recreated per document and gains one item for each Body, so a reply with a single Body
	 * yields a one-element list.
	 */
	private List<Item> lst_diaryitems;

	/**
	 * Null until Body first opens and then never cleared, so tags closing after a Body close still
	 * write into the last item.
	 */
	private DiaryItem currentdiaryItem;
	private Message msg;

	/**
	 * Null until a document starts.
	 */
	public List<Item> getLst_diaryitems() {
		return lst_diaryitems;
	}

	public DiaryHandler(final Handler handler) {
		super(handler);
	}

	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
		super.characters(ch, start, length);
		stringBuilder.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		Log.i("sns_chinaface_android", "Start parse xml document in DiaryHandler.");
		lst_diaryitems = new ArrayList<Item>();
		stringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		stringBuilder.setLength(0);
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			msg = new Message();
			// The item is tied to Body rather than to a per-entry tag, so each Body holds one
			// diary.
			currentdiaryItem = new DiaryItem();
		}
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Guards every branch, including msg, since the Message and the item are created together
		// when Body opens.
		if (currentdiaryItem != null) {
			String tempvalue = stringBuilder.toString();
			// Removes newlines only; the Integer and Long parsing below does not trim, so numeric
			// text must have no other whitespace.
			tempvalue = tempvalue.replaceAll("[\\n]*", "");

			if (localName.equalsIgnoreCase("msg")) {
				Bundle b = new Bundle();
				b.putString("message", tempvalue);
				msg.setData(b);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("uid")) {
				if (!tempvalue.equals("")) {
					long currentuid = Long.parseLong(tempvalue);
					currentdiaryItem.setUid(currentuid);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("status")) {
				if (!tempvalue.equals("")) {
					// The same text is parsed onto the item and into arg1; empty text leaves both
					// at their defaults.
					int currentstatus = Integer.parseInt(tempvalue);
					currentdiaryItem.setStatus(currentstatus);
					msg.arg1 = Integer.parseInt(tempvalue);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("diaryid")) {
				if (!tempvalue.equals("")) {
					long currentdiaryid = Long.parseLong(tempvalue);
					currentdiaryItem.setBlogid(currentdiaryid);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("subject")) {
				currentdiaryItem.setSubject(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("classid")) {
				if (!tempvalue.equals("")) {
					long classid = Long.parseLong(tempvalue);
					currentdiaryItem.setClassid(classid);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("viewnum")) {
				if (!tempvalue.equals("")) {
					int currentviewnum = Integer.parseInt(tempvalue);
					currentdiaryItem.setViewnum(currentviewnum);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("replynum")) {
				if (!tempvalue.equals("")) {
					int currentreplynum = Integer.parseInt(tempvalue);
					currentdiaryItem.setReplynum(currentreplynum);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("tracenum")) {
				if (!tempvalue.equals("")) {
					int tracenum = Integer.parseInt(tempvalue);
					currentdiaryItem.setTracenum(tracenum);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("dateline")) {
				if (!tempvalue.equals("")) {
					long currenttime = Long.parseLong(tempvalue);
					currentdiaryItem.setDateline(currenttime);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("pic")) {
				currentdiaryItem.setPic(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("picflag")) {
				if (!tempvalue.equals("")) {
					int picflag = Integer.parseInt(tempvalue);
					currentdiaryItem.setPicflag(picflag);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("noreply")) {
				if (!tempvalue.equals("")) {
					int noreply = Integer.parseInt(tempvalue);
					currentdiaryItem.setNoreply(noreply);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("friend")) {
				if (!tempvalue.equals("")) {
					int friend = Integer.parseInt(tempvalue);
					currentdiaryItem.setFriend(friend);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("password")) {
				// Read as a long like the other numeric fields; empty text leaves the item's value
				// unchanged.
				if (!tempvalue.equals("")) {
					long password = Long.parseLong(tempvalue);
					currentdiaryItem.setPassword(password);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("tag")) {
				currentdiaryItem.setTag(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("message")) {
				currentdiaryItem.setMessage(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("postip")) {
				currentdiaryItem.setPostip(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("topicid")) {
				if (!tempvalue.equals("")) {
					long topicid = Long.parseLong(tempvalue);
					currentdiaryItem.setTopicid(topicid);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("html")) {
				currentdiaryItem.setHtml(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(BODY_TAG)) {
				lst_diaryitems.add(currentdiaryItem);
				if (handler != null) {
					msg.obj = currentdiaryItem;
					handler.sendMessage(msg);
				}
				stringBuilder.setLength(0);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in DiaryHandler.");
	}

}
