/*
 * Parses one XML response describing a single picture into a PictureItem with SAX, and passes it
 * to an Android Handler. startDocument must run first, because it creates the text buffer that
 * characters() appends to. A Body start tag creates the item and an outgoing Message. Each later
 * end tag copies the buffered text into a field of the item, or into the Message for msg and
 * status. A picture end tag caches the image through ImageHelp. The Body end tag sends the Message
 * with the item as obj.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.blog.PictureItem;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PictureDetailHandler extends BaseHandler {

	/**
	 * Holds the text of the current element; it is created in startDocument, so characters() needs
	 * startDocument to have run.
	 */
	private StringBuilder stringBuilder;
	private String BODY_TAG = "Body";
	private PictureItem currentpictureItem;
	private Message msg;
	private Context context;

	public PictureDetailHandler(Context context, Handler handler) {

		super(handler);
		this.context = context;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		super.characters(ch, start, length);
		// startElement never clears this buffer, so the text read at an end tag also holds
		// whatever came after the previous end tag. The trim in endElement removes the whitespace
		// found between elements.
		stringBuilder.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
		Log.i("sns_chinaface_android", "Start parse xml document in PictureHandler.");
		stringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);
		// The tag is matched without regard to case, so "body" or "BODY" also starts a new item
		// and Message. Any item from an earlier Body is replaced.
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			currentpictureItem = new PictureItem();
			msg = new Message();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);
		String tempvalue = "";
		// Until a Body start tag has been seen, end tags are ignored and the buffer is not
		// cleared.
		if (currentpictureItem != null) {
			// Trims the text, then strips any newlines left inside it. For example, "  12\n34 "
			// becomes "1234".
			tempvalue = stringBuilder.toString().trim().replaceAll("[\\n]*", "");
			if (localName.equalsIgnoreCase("picid")) {
				// An empty value leaves the field at its previous value. Text that is not a number
				// makes Long.parseLong throw NumberFormatException, which ends the parse.
				if (!tempvalue.equals("")) {
					currentpictureItem.setPicid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("uid")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setUid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("albumname")) {
				// The album name is read but not stored anywhere; only the buffer is reset.
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("msg")) {
				// The server message goes to the receiver in the Message data Bundle under the key
				// "message", not on the item.
				Bundle bundle = new Bundle();
				bundle.putString("message", tempvalue);
				msg.setData(bundle);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("status")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setStatus(Integer.parseInt(tempvalue));
					// The status is stored twice, on the item and in msg.arg1, so the receiver can
					// check it without casting obj.
					msg.arg1 = Integer.parseInt(tempvalue);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("filepath")) {
				currentpictureItem.setFilePath(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("albumid")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setAlbumid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("replynum")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setReplynum(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("topicid")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setTopicid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("hot")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setHot(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("dateline")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setDateline(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("username")) {
				currentpictureItem.setUsername(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("postip")) {
				currentpictureItem.setPostip(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("filename")) {
				currentpictureItem.setFilename(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("title")) {
				currentpictureItem.setTitle(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("type")) {
				currentpictureItem.setType(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("size")) {
				currentpictureItem.setSize(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("pic")) {
				currentpictureItem.setPic(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("thumb")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setThumb(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("magicframe")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setMagicframe(Integer
							.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("remote")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setRemote(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("picture")) {
				// Uses the fields already filled on the item, so the tags the cache needs must
				// come before the picture end tag. A failed save is only logged, and the parse
				// goes on.
				if (!ImageHelp.checkExistInCache(context, currentpictureItem)) {
					try {
						ImageHelp.saveImageCache(context, currentpictureItem);
					} catch (IOException e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(BODY_TAG)) {

				// Sends the message only at Body end. Without a handler, the item is built and
				// then dropped.
				if (handler != null) {
					msg.obj = currentpictureItem;
					handler.sendMessage(msg);
				}
				stringBuilder.setLength(0);
			} else {
				// Unknown tags only clear the buffer, so their text does not leak into the next
				// field.
				stringBuilder.setLength(0);
			}

		}
	}

	@Override
	public void endDocument() throws SAXException {

		super.endDocument();
		Log.d("sns_chinaface_android",
				"End parse xml document in PictureHandler.");
	}

}
