/*
 * Parses an XML feed response with SAX into a list of FeedItem objects, each holding a subject, a
 * content, actions and up to four image links. A stack of tag names records which of Body, feed,
 * subject, content, action and the image link elements are open. When an uid, message or action
 * element closes, the handler reads the stack to find the element that owns it. Status, msg and
 * totalfeed go into an Android Message, which is sent with the list as obj when Body closes.
 * startDocument must be called first to create the list, buffer and stack.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.FeedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FeedHandler extends BaseHandler {
	private static String BODY_TAG = "Body";
	private static String FEED_TAG = "feed";
	private static String SUBJECT_TAG = "subject";
	private static String CONTENT_TAG = "content";
	private static String ACTION_TAG = "action";
	private static String UID_TAG = "uid";
	private static String IMAGE_1_LINK_TAG = "image_1_link";
	private static String IMAGE_2_LINK_TAG = "image_2_link";
	private static String IMAGE_3_LINK_TAG = "image_3_link";
	private static String IMAGE_4_LINK_TAG = "image_4_link";

	private List<Item> lst_feeditems;
	private Message msg;
	// Store tags being parsed
	private Stack<String> stack_tags;
	// Item to be parsed
	private FeedItem currentfeedItem;
	/**
	 * Objects under construction for the feed that is open, each replaced when its start tag
	 * appears and attached to the feed item at its end tag; name, url, do, ac, op, id, picid and
	 * image always write to the most recently opened action.
	 */
	private FeedItem.Subject currentfeedItem_subject;
	private FeedItem.Content currentfeedItem_content;
	private FeedItem.Action currentfeedItem_action;
	private FeedItem.Image_Link currentfeedItem_imglink1;
	private FeedItem.Image_Link currentfeedItem_imglink2;
	private FeedItem.Image_Link currentfeedItem_imglink3;
	private FeedItem.Image_Link currentfeedItem_imglink4;
	// total feed parsed from document
	private int totalfeed;
	
	// buffer for parsing element value
	private StringBuilder stringBuilder;

	public FeedHandler(Handler handler) {
		super(handler);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		stringBuilder.append(ch, start, length);
	}

	/**
	 * Resets the list, buffer and stack for a new document; totalfeed is not reset here.
	 */
	public void startDocument() throws SAXException {
		super.startDocument();
		Log.i("sns_chinaface_android", "Start parse xml document in FeedHandler.");
		lst_feeditems = new ArrayList<Item>();
		stringBuilder = new StringBuilder();
		stack_tags = new Stack<String>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing at every element start means the buffer holds only the text read since the most
		// recent start tag.
		stringBuilder.setLength(0);

		// Only the tags handled below are pushed, so the top of the stack is always the nearest
		// open element of these kinds, with Body at the bottom.
		if (localName.equalsIgnoreCase(BODY_TAG)) {
			msg = new Message();
			stack_tags.push(BODY_TAG);
		}

		if (localName.equalsIgnoreCase(FEED_TAG)) {
			currentfeedItem = new FeedItem();
			stack_tags.push(FEED_TAG);
		}

		if (localName.equalsIgnoreCase(SUBJECT_TAG)) {
			currentfeedItem_subject = new FeedItem.Subject();
			stack_tags.push(SUBJECT_TAG);
		}

		if (localName.equalsIgnoreCase(CONTENT_TAG)) {
			currentfeedItem_content = new FeedItem.Content();
			stack_tags.push(CONTENT_TAG);
		}

		if (localName.equalsIgnoreCase(ACTION_TAG)) {
			currentfeedItem_action = new FeedItem.Action();
			stack_tags.push(ACTION_TAG);
		}

		if (localName.equalsIgnoreCase(IMAGE_1_LINK_TAG)) {
			currentfeedItem_imglink1 = new FeedItem.Image_Link();
			stack_tags.push(IMAGE_1_LINK_TAG);
		}

		if (localName.equalsIgnoreCase(IMAGE_2_LINK_TAG)) {
			currentfeedItem_imglink2 = new FeedItem.Image_Link();
			stack_tags.push(IMAGE_2_LINK_TAG);
		}

		if (localName.equalsIgnoreCase(IMAGE_3_LINK_TAG)) {
			currentfeedItem_imglink3 = new FeedItem.Image_Link();
			stack_tags.push(IMAGE_3_LINK_TAG);
		}

		if (localName.equalsIgnoreCase(IMAGE_4_LINK_TAG)) {
			currentfeedItem_imglink4 = new FeedItem.Image_Link();
			stack_tags.push(IMAGE_4_LINK_TAG);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// replace the nextline operator to empty
		String tempvalue = stringBuilder.toString().trim()
				.replaceAll("[\\n]*", "");

		if (localName.equalsIgnoreCase(BODY_TAG)) {
			// Body is the last tracked tag to close, so this pop empties the stack when every
			// tracked element closes properly.
			String tmptag = stack_tags.pop();
			Log.d("sns_chinaface_android", "Pop tag when meet <body>:" + tmptag);
			if (handler != null) {
				// The list is attached without copying, so the receiver and getLst_feeditems share
				// the same items.
				msg.obj = lst_feeditems;
				handler.sendMessage(msg);
			}
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("status")) {
			Log.d("sns_chinaface_android", "Parse Feed status:["
					+ stringBuilder.toString().trim() + "]");
			if (!tempvalue.equals("")) {
				msg.arg1 = Integer.parseInt(tempvalue);
			}
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("msg")) {
			Bundle bundle = new Bundle();
			bundle.putString("message", tempvalue);
			msg.setData(bundle);
			stringBuilder.setLength(0);
		}
		else if (currentfeedItem != null) {
			if (localName.equalsIgnoreCase("feedid")) {
				if (!tempvalue.equals("")) {
					currentfeedItem.setFeedid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(UID_TAG)
					&& !tempvalue.equals("")) {
				// get the parent element name.
				String parentTag = stack_tags.peek();

				// parsing <feed>
				if (parentTag.equalsIgnoreCase(FEED_TAG)) {
					currentfeedItem.setUid(Long.parseLong(tempvalue));
				}

				// parsing <action>
				if (parentTag.equalsIgnoreCase(ACTION_TAG)) {
					currentfeedItem_action.setUid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("dateline")) {
				if (!tempvalue.equals("")) {
					currentfeedItem.setDateline(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(IMAGE_1_LINK_TAG)) {
				// Any nested action has already been popped, so the top of the stack is this image
				// link tag.
				stack_tags.pop();
				currentfeedItem.setImg_link_1(currentfeedItem_imglink1);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(IMAGE_2_LINK_TAG)) {
				stack_tags.pop();
				currentfeedItem.setImg_link_2(currentfeedItem_imglink2);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(IMAGE_3_LINK_TAG)) {
				stack_tags.pop();
				currentfeedItem.setImg_link_3(currentfeedItem_imglink3);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(IMAGE_4_LINK_TAG)) {
				stack_tags.pop();
				currentfeedItem.setImg_link_4(currentfeedItem_imglink4);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("style")) {
				currentfeedItem.setStyle(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("user_image")) {
				currentfeedItem.setUser_img_url(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("name")) {
				currentfeedItem_action.setName(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("username")) {
				currentfeedItem.setUsername(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("url")) {
				currentfeedItem_action.setUrl(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("do")) {
				currentfeedItem_action.setDoaction(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("ac")) {
				currentfeedItem_action.setAc(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("op")) {
				currentfeedItem_action.setOp(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("id")) {
				if (!tempvalue.equals("")) {
					currentfeedItem_action.setId(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("picid")) {
				if (!tempvalue.equals("")) {
					currentfeedItem_action.setPicid(Long.parseLong(tempvalue));
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("image")) {
				currentfeedItem_action.setImage(tempvalue);
				stringBuilder.setLength(0);
			}
			// <action>
			else if (localName.equalsIgnoreCase(ACTION_TAG)) {
				// The action tag is popped first so that peek finds the container; for example, a
				// stack of Body, feed, content, action becomes Body, feed, content, and the action
				// is added to the content. If the container is none of the listed tags, the action
				// is not attached.
				stack_tags.pop();
				String parentTag = stack_tags.peek();
				// add <action> into <subject>
				if (parentTag.equalsIgnoreCase(SUBJECT_TAG)) {
					currentfeedItem_subject.addAction(currentfeedItem_action);
					stringBuilder.setLength(0);
					return;
				} else if (parentTag.equalsIgnoreCase(CONTENT_TAG)) {
					currentfeedItem_content.addAction(currentfeedItem_action);
					stringBuilder.setLength(0);
					return;
				} else if (parentTag.equalsIgnoreCase(IMAGE_1_LINK_TAG)) {
					currentfeedItem_imglink1
							.setAction(currentfeedItem_action);
					stringBuilder.setLength(0);
					return;
				} else if (parentTag.equalsIgnoreCase(IMAGE_2_LINK_TAG)) {
					currentfeedItem_imglink2
							.setAction(currentfeedItem_action);
					stringBuilder.setLength(0);
					return;
				} else if (parentTag.equalsIgnoreCase(IMAGE_3_LINK_TAG)) {
					currentfeedItem_imglink3
							.setAction(currentfeedItem_action);
					stringBuilder.setLength(0);
					return;
				} else if (parentTag.equalsIgnoreCase(IMAGE_4_LINK_TAG)) {
					currentfeedItem_imglink4
							.setAction(currentfeedItem_action);
					stringBuilder.setLength(0);
					return;
				}
			}
			// <message>
			else if (localName.equalsIgnoreCase("message")) {
				// A message whose container is a subject goes to the subject; a message under any
				// other container goes to the content.
				String parentTag = stack_tags.peek();
				if (parentTag.equalsIgnoreCase(SUBJECT_TAG)) {
					currentfeedItem_subject.addMessage(tempvalue);
				} else {
					currentfeedItem_content.addMessage(tempvalue);
				}
				stringBuilder.setLength(0);
			}
			// <subject>
			else if (localName.equalsIgnoreCase(SUBJECT_TAG)) {
				stack_tags.pop();
				currentfeedItem.setSubject(currentfeedItem_subject);
				stringBuilder.setLength(0);
			}
			// <content>
			else if (localName.equalsIgnoreCase(CONTENT_TAG)) {
				stack_tags.pop();
				currentfeedItem.setContent(currentfeedItem_content);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("totalfeed")) {
				if (!tempvalue.equals("")) {
					// The total is kept in a field for getTotalfeed and also copied to arg2 of the
					// outgoing Message.
					totalfeed = Integer.parseInt(tempvalue);
					msg.arg2 = totalfeed;
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(FEED_TAG)) {
				// The feed item joins the list only when its feed element closes, after its
				// subject, content and image links have been set.
				stack_tags.pop();
				lst_feeditems.add(currentfeedItem);
				stringBuilder.setLength(0);
			}
		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in FeedHandler.");
	}

	public List<Item> getLst_feeditems() {
		return lst_feeditems;
	}

	/**
	 * Returns 0 until a non-empty totalfeed element has been parsed, and otherwise the last value
	 * read.
	 */
	public int getTotalfeed() {
		return totalfeed;
	}
}
