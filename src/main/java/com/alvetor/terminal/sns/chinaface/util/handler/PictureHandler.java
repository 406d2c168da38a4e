/*
 * Parses an XML response that may list several picture elements. Each one is delivered as its own
 * Message to an Android Handler. startElement clears the text buffer and starts a new PictureItem
 * and Message at each picture tag. endElement fills the item field by field, caches its image, and
 * sends it when the picture closes. The status value is kept in a field shared by all the
 * messages, so it has to appear before the pictures it should tag. If no picture element occurs,
 * the Body end tag sends one Message that carries only the status.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.blog.PictureItem;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PictureHandler extends BaseHandler {

	private String BODY_TAG = "Body";
	private StringBuilder stringBuilder;
	private PictureItem currentpictureItem;
	private String PICTURE = "picture";
	private Message message;
	/**
	 * Last status read from the document, or 0 if none was read yet. It is copied into arg1 of
	 * every Message sent afterwards.
	 */
	private int status;
	private Context context;

	public PictureHandler(Context context, Handler handler) {

		super(handler);
		this.context = context;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		super.characters(ch, start, length);
		// Text gathers across chunks until the next element starts or an endElement branch clears
		// it.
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
		// The buffer is emptied at every start tag, so an end tag sees only the text since the
		// most recent start.
		stringBuilder.setLength(0);
		if (localName.equalsIgnoreCase(BODY_TAG)) {

		} else if (localName.equalsIgnoreCase(PICTURE)) {
			// Each picture gets its own Message instance, because a Message already passed to
			// sendMessage must not be reused.
			message = new Message();
			currentpictureItem = new PictureItem();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);
		String tempvalue = stringBuilder.toString().trim().replaceAll("[\\n]*", "");
		// Status is checked before the item test, so it is recorded even when it comes before any
		// picture.
		if (localName.equalsIgnoreCase("status")) {
			if (!tempvalue.equals("")) {
				status = Integer.parseInt(tempvalue);
			}
			stringBuilder.setLength(0);
		} else if (currentpictureItem != null) {
			// An empty numeric value keeps the current field value. Text that is not a number
			// throws NumberFormatException.
			if (localName.equalsIgnoreCase("picid")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setPicid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("topicid")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setTopicid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("uid")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setUid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("hot")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setHot(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("username")) {
				currentpictureItem.setUsername(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("filepath")) {
				currentpictureItem.setFilePath(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("postip")) {
				currentpictureItem.setPostip(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("albumid")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setAlbumid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("dateline")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setDateline(Long.parseLong(tempvalue));
				}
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
			} else if (localName.equalsIgnoreCase("headpic")) {
				// headpic is skipped and not stored on the item.
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("pic")) {
				currentpictureItem.setPic(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("size")) {
				currentpictureItem.setSize(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("thumb")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setThumb(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("remote")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setRemote(Integer.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("magicframe")) {
				if (!tempvalue.equals("")) {
					currentpictureItem.setMagicframe(Integer
							.parseInt(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(PICTURE)) {
				// Saves the image only when ImageHelp reports it is not cached yet. An IOException
				// is logged, and the item is still sent.
				if (!ImageHelp.checkExistInCache(context, currentpictureItem)) {
					try {
						ImageHelp.saveImageCache(context, currentpictureItem);
					} catch (IOException e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}
				}
				// For example, status 1 followed by two pictures sends two messages, each with
				// arg1 1 and its own item as obj.
				message.arg1 = status;
				message.obj = currentpictureItem;
				if (handler != null) {
					handler.sendMessage(message);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(BODY_TAG)) {
				stringBuilder.setLength(0);
			}

		}

		else if (localName.equalsIgnoreCase(BODY_TAG)) {
			// Reached only when no picture element occurred. The receiver then gets a message with
			// arg1 set to the status and obj null.
			if (handler != null) {
				message = new Message();
				message.arg1 = status;
				handler.sendMessage(message);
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
