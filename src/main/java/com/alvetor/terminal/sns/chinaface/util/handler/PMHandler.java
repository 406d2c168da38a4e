/*
 * Parses a SAX stream of a private-message list reply into a list of PrivateMessageItem objects
 * and posts the whole list to the Android Handler in one Message when body closes. startDocument
 * creates the list and the text buffer, startElement clears the text and opens a new item at each
 * pm and a new Message at each body, and endElement stores the parsed text. The reply-level
 * status, totalpm and msg values go straight into that Message, so a body must already have
 * started when they arrive. The list is sent even when it holds no items.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.PrivateMessageItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PMHandler extends BaseHandler {
	private StringBuilder stringBuilder;
	/**
	 * <p>
	 * Description:the tag indicate the element which is contain the list of
	 * privatemessages
	 */
	private String BODY_TAG = "body";
	/**
	 * <p>
	 * Description: the tag indicate the element which is contain the one of the
	 * object-pm
	 */
	private String PM_TAG = "pm";
	/**
	 * Filled as each pm closes and handed over as the sent Message's obj. It is created anew in
	 * each startDocument.
	 */
	private List<Item> list_pmitems;
	/**
	 * Not set back to null when a pm closes, so matching tags after a pm still write into the item
	 * already added to the list.
	 */
	private PrivateMessageItem currentpmItem;
	private Message message;

	public PMHandler(Handler handler) {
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
		Log.i("sns_chinaface_android", "Start parse xml document in PMHandler.");
		list_pmitems = new ArrayList<Item>();
		stringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		stringBuilder.setLength(0);
		if (localName.equalsIgnoreCase(PM_TAG)) {
			currentpmItem = new PrivateMessageItem();
		}
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			// Each body gets a fresh Message, which status, msg and totalpm then fill in.
			message = new Message();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Only newlines are stripped, so "3\n" parses to 3, while "3\r" or " 3" makes parseInt or
		// parseLong throw out of endElement.
		String tempvalue = stringBuilder.toString().replaceAll("[\\n]*", "");
		// This check stands apart from the chain below. After sending, the chain still runs, but
		// no branch matches body.
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			if (handler != null) {
				message.obj = list_pmitems;
				handler.sendMessage(message);
			}
		}
		// This needs a body to have started, otherwise message is null. An empty status leaves
		// arg1 at 0 on a new Message, and when status appears twice the last value wins.
		if (localName.equalsIgnoreCase("status")) {
			if (!tempvalue.equals(""))
				message.arg1 = Integer.parseInt(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("msg")) {
			// Each msg replaces the Message's data with a new Bundle, so when msg appears more
			// than once the last one wins.
			Bundle bundle = new Bundle();
			bundle.putString("message", tempvalue);
			message.setData(bundle);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("totalpm")) {
			if (!tempvalue.equals(""))
				message.arg2 = Integer.parseInt(tempvalue);
			stringBuilder.setLength(0);
		} else if (currentpmItem != null) {
			if (localName.equalsIgnoreCase("pmid")) {
				if (!tempvalue.equals(""))
					currentpmItem.setPmid(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("msgfrom")) {
				currentpmItem.setMsgfrom(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("msgfromid")) {
				if (!tempvalue.equals(""))
					currentpmItem.setMsgfromid(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("msgtoid")) {
				if (!tempvalue.equals(""))
					currentpmItem.setMsgtoid(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("new")) {
				if (!tempvalue.equals(""))
					currentpmItem.setNewstatus(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("subject")) {
				currentpmItem.setSubject(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("dateline")) {
				if (!tempvalue.equals(""))
					currentpmItem.setDateline(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("message")) {
				currentpmItem.setMessage(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("delstatus")) {
				if (!tempvalue.equals(""))
					currentpmItem.setDelstatus(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("related")) {
				if (!tempvalue.equals(""))
					currentpmItem.setRelated(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("fromappid")) {
				if (!tempvalue.equals(""))
					currentpmItem.setFromappid(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("daterange")) {
				if (!tempvalue.equals(""))
					currentpmItem.setDaterange(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("touid")) {
				if (!tempvalue.equals(""))
					currentpmItem.setTouid(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("headpic")) {
				currentpmItem.setHeadpic(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(PM_TAG)) {
				// Only a pm close adds an item; this handler does not set the item's status.
				list_pmitems.add(currentpmItem);
				stringBuilder.setLength(0);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in PMHandler.");
	}
}
