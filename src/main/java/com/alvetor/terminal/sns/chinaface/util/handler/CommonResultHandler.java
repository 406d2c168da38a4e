/*
 * Reads a short XML result made of status, msg and an optional picid into one Android Message with
 * SAX, and sends it when the body element closes. Unlike the list handlers, the text buffer is
 * cleared only at br tags and after matched closes, so text of unmatched elements stays and is
 * prepended to the next value.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommonResultHandler extends BaseHandler {
	private String BODY_TAG = "body";
	private StringBuilder stringBuilder;

	private Message message;

	public CommonResultHandler(final Handler handler) {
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
		Log.i("sns_chinaface_android", "Start parse xml document in CommonResultHandler.");
		stringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A br tag, opening or closing, discards the text collected so far, so only text after the
		// last line break is kept.
		if (localName.equalsIgnoreCase("br")) {
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase(BODY_TAG)) {
			message = new Message();
		}
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("br")) {
			stringBuilder.setLength(0);
		} else {
			// Trimmed before use here, so surrounding spaces do not reach the number parsing.
			String tempvalue = stringBuilder.toString().trim();
			tempvalue = tempvalue.replaceAll("[\\n]*", "");

			if (localName.equalsIgnoreCase("picid")) {
				// A picid sets arg1 to 1 and obj to the id as a Long, while an empty one sets arg1
				// to 0 and arg2 to 4; a status that closes later overwrites arg1.
				if (!tempvalue.equals("")) {
					message.arg1 = 1;
					message.obj = Long.parseLong(tempvalue);
				} else {
					message.arg1 = 0;
					message.arg2 = 4;
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("status")) {
				if (!tempvalue.equals("")) {
					message.arg1 = Integer.parseInt(tempvalue);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("msg")) {
				Bundle b = new Bundle();
				b.putString("message", tempvalue);
				message.setData(b);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(BODY_TAG)) {
				if (handler != null) {
					handler.sendMessage(message);
				}
				stringBuilder.setLength(0);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in CommonResultHandler.");
	}

}
