/*
 * Parses a SAX stream of a private-message detail reply into PrivateMessageItem objects and posts
 * each one to the Android Handler given at construction. startDocument creates the shared text
 * buffer, startElement clears it and opens a fresh item and Message at each pm, characters
 * collects text, and endElement turns that text into fields. The reply-level status, totalpm and
 * msg values are kept in fields and copied into every Message sent after them, so they must come
 * before the pm they should go with. When body closes and no pm has ever started, one Message with
 * just those reply values is sent instead.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.blog.PrivateMessageItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PMDetailHandler extends BaseHandler {
	/**
	 * Holds the text since the latest element start or recognised close. It is null until
	 * startDocument runs, so characters and startElement depend on startDocument being called
	 * first.
	 */
	private StringBuilder stringBuilder;

	/**
	 * <p>
	 * Description:the tag indicate the element which is contain the details of
	 * one privatemessage
	 */
	private String BODY_TAG = "body";
	/**
	 * <p>
	 * Description: the tag indicate the element which is contain the one of the
	 * object-pm
	 */
	private String PM_TAG = "pm";
	/**
	 * Set at each pm start and never set back to null. Once any pm has been seen, the body branch
	 * sends nothing, and matching tags later in the document still write into the last item.
	 */
	private PrivateMessageItem currentpmItem;

	/**
	 * These persist across pm elements and across documents parsed by the same instance. An empty
	 * status or totalpm keeps the earlier value, which is 0 at first.
	 */
	private int status, totalpm;
	private String str_msg = "";
	private Message message;

	public PMDetailHandler(Handler handler) {
		super(handler);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is cleared when an element starts and after a recognised element closes.
		stringBuilder.append(ch, start, length);

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		Log.i("sns_chinaface_android",
				"Start parse xml document in PMDetailHandler.");
		stringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		stringBuilder.setLength(0);
		if (localName.equalsIgnoreCase(PM_TAG)) {
			currentpmItem = new PrivateMessageItem();
			// A new Message is made for each pm, since an Android Message that has been sent
			// cannot be queued again.
			message = new Message();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Only newline characters are removed: "12\n" becomes "12", but " 12" or "12\r" keep the
		// extra character, and parseInt or parseLong then throws NumberFormatException out of
		// endElement.
		String tempvalue = stringBuilder.toString().replaceAll("[\\n]*", "");

		if (localName.equalsIgnoreCase(BODY_TAG)) {
			// A reply without pm (a refusal, or status -1) still reaches the screen with its status
			// and msg.
			if (currentpmItem == null && handler != null) {
				// The message has what 0, arg1 set to the last status and arg2 set to the last
				// totalpm; obtain also sets the handler as its target.
				message = Message.obtain(handler, 0, status, totalpm);
				message.getData().putString("message", str_msg);
				handler.sendMessage(message);
			}
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("status")) {
			if (!tempvalue.equals(""))
				status = Integer.parseInt(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("totalpm")) {
			if (!tempvalue.equals(""))
				totalpm = Integer.parseInt(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("msg")) {
			str_msg = tempvalue;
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
			} else if (localName.equalsIgnoreCase("folder")) {
				currentpmItem.setFolder(tempvalue);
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
				// The item gets the status read so far. For example, a status of 1 before the pm
				// gives both an item status of 1 and arg1 of 1, while a status after the pm
				// reaches only later messages.
				currentpmItem.setStatus(status);
				if (handler != null) {
					Bundle bundle = new Bundle();
					bundle.putString("message", str_msg);
					message.setData(bundle);
					message.obj = currentpmItem;
					message.arg1 = status;
					message.arg2 = totalpm;
					handler.sendMessage(message);
				}
				stringBuilder.setLength(0);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		Log.d("sns_chinaface_android",
				"End parse xml document in PMDetailHandler.");
	}
}
