/*
 * Builds a list of CommentItem objects from a SAX parse of an XML reply, posts it to an Android
 * Handler, and tracks the smallest cid and the last count seen. startElement clears the text
 * buffer and opens a Message on Body or a new item on comment. endElement strips newlines, sends
 * the Message when Body closes, then routes status and msg to the Message and other tags to the
 * current item, appending it when comment closes. The list and the two tracked numbers are read
 * through getters after parsing.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.CommentItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentHandler extends BaseHandler {
	private String BODY_TAG = "Body";
	private String COMMENT_TAG = "comment";
	private StringBuilder stringBuilder;
	private List<Item> lst_commentitems;
	/**
	 * Smallest cid read so far, with 0 meaning none yet; it is not reset in startDocument, so it
	 * carries across documents parsed with the same handler.
	 */
	private long mincommentid;
	/**
	 * Last count value parsed, also kept across documents.
	 */
	private long commentcount;

	private CommentItem currentcommentItem;
	private Message message;

	public List<Item> getLst_commentitems() {
		return lst_commentitems;
	}

	public CommentHandler(final Handler handler) {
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
		Log.i("sns_chinaface_android", "Start parse xml document in CommentHandler.");
		lst_commentitems = new ArrayList<Item>();
		stringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		stringBuilder.setLength(0);
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			message = new Message();
		}

		if (localName.equalsIgnoreCase(COMMENT_TAG)) {
			currentcommentItem = new CommentItem();
		}

	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		String tempvalue = stringBuilder.toString();
		tempvalue = tempvalue.replaceAll("[\\n]*", "");

		// The Message is sent as soon as Body closes, carrying whatever status and msg were set
		// before it; a Body close then matches none of the branches below.
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			if (handler != null) {
				message.obj = lst_commentitems;
				handler.sendMessage(message);
			}
		}

		// status and msg are checked before the item branch so they never land in a comment; the
		// comment text itself arrives in a separate message tag.
		if (localName.equalsIgnoreCase("status")) {
			if (!tempvalue.equals("")) {
				int tempstatus = Integer.parseInt(tempvalue);
				message.arg1 = tempstatus;
			}
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("msg")) {
			Bundle b = new Bundle();
			b.putString("message", tempvalue);
			message.setData(b);
			stringBuilder.setLength(0);
		} else if (currentcommentItem != null) {
			if (localName.equalsIgnoreCase("uid")) {
				if (!tempvalue.equals("")) {
					long currentuid = Long.parseLong(tempvalue);
					currentcommentItem.setUid(currentuid);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("message")) {
				currentcommentItem.setMessage(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("message1")) {
				currentcommentItem.setMessage1(tempvalue);
				stringBuilder.setLength(0);

			} else if (localName.equalsIgnoreCase("cid")) {
				if (!tempvalue.equals("")) {
					long currentcid = Long.parseLong(tempvalue);
					currentcommentItem.setCid(currentcid);
					// Example: cids 57, 42 and 60 give 57, then 42, then stay at 42; a cid of 0
					// leaves the value at 0 only until a later nonzero cid replaces it.
					if (mincommentid == 0) {
						mincommentid = currentcid;
					}
					if (mincommentid > currentcid) {
						mincommentid = currentcid;
					}
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("id")) {
				if (!tempvalue.equals("")) {
					long currentid = Long.parseLong(tempvalue);
					currentcommentItem.setId(currentid);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("idtype")) {
				currentcommentItem.setIdtype(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("authorid")) {
				if (!tempvalue.equals("")) {
					long currentauthorid = Long.parseLong(tempvalue);
					currentcommentItem.setAuthorid(currentauthorid);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("author")) {
				currentcommentItem.setAuthor(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("dateline")) {
				if (!tempvalue.equals("")) {
					currentcommentItem.setDateline(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("count")) {
				// Stored both on the item and in commentcount, so getCommentcount reports the
				// count from the last comment that had one.
				if (!tempvalue.equals("")) {
					commentcount = Long.parseLong(tempvalue);
					currentcommentItem.setCount(commentcount);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("headpic")) {
				currentcommentItem.setHeadpic(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(COMMENT_TAG)) {
				lst_commentitems.add(currentcommentItem);
				stringBuilder.setLength(0);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in CommentHandler.");
	}

	public long getMincommentid() {
		return mincommentid;
	}

	public long getCommentcount() {
		return commentcount;
	}

}
