/*
 * Parses a SAX stream of a user-profile reply into one PersonItem and posts it to the Android
 * Handler when body closes. startDocument creates the text buffer, startElement clears it and
 * creates a new PersonItem and Message at each body start, characters collects text, and
 * endElement copies the text into the matching field. Status and msg are written both into the
 * item and into the Message, as arg1 and as the bundle string under "message", so a receiver can
 * read them without the item.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.blog.PersonItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PersonHandler extends BaseHandler {
	/**
	 * Holds the text since the latest element start or recognised close. It is created in
	 * startDocument, which must run before any other callback.
	 */
	private StringBuilder stringBuilder;

	private String BODY_TAG = "body";

	/**
	 * Stays null until body starts; every field tag before that is ignored.
	 */
	private PersonItem personitem;
	/**
	 * The Message for the current body. It is replaced at each body start, so one Message is sent
	 * per body.
	 */
	private Message message;

	public PersonHandler(Handler handler) {
		super(handler);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		stringBuilder.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		Log.d("sns_chinaface_android",
				"End parse xml document in PersonHandler.");
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Only newline characters are removed, so "25\n" parses to 25, while a space or carriage
		// return left in a numeric field makes parseInt or parseLong throw out of endElement.
		String tempvalue = stringBuilder.toString().replaceAll("[\\n]*", "");

		// Fields are only set inside a body.
		if (personitem != null) {
			// Closing tags are matched case-insensitively here, but startElement uses a
			// case-sensitive equals, so a body start counts only when it is spelled exactly
			// "body".
			if (localName.equalsIgnoreCase("username")) {
				personitem.setUsername(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("namestatus")) {
				// An empty numeric tag is skipped and leaves that field of the item unchanged; the
				// same holds for every numeric field below.
				if (!tempvalue.equals(""))
					personitem.setNamestatus(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("theme")) {
				personitem.setTheme(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("name")) {
				personitem.setName(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("uid")) {
				if (!tempvalue.equals(""))
					personitem.setUid(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("credit")) {
				if (!tempvalue.equals(""))
					personitem.setCredit(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("domain")) {
				personitem.setDomain(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("viewnum")) {
				if (!tempvalue.equals(""))
					personitem.setViewnum(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("notenum")) {
				if (!tempvalue.equals(""))
					personitem.setNotenum(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("friendnum")) {
				if (!tempvalue.equals(""))
					personitem.setFriendnum(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("dateline")) {
				if (!tempvalue.equals(""))
					personitem.setDateline(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("updatetime")) {
				if (!tempvalue.equals(""))
					personitem.setUpdatetime(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("lastsearch")) {
				if (!tempvalue.equals(""))
					personitem.setLastsearch(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("lastpost")) {
				if (!tempvalue.equals(""))
					personitem.setLastpost(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("lastlogin")) {
				if (!tempvalue.equals(""))
					personitem.setLastlogin(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("avatar")) {
				if (!tempvalue.equals(""))
					personitem.setAvatar(Long.parseLong(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("ip")) {
				personitem.setIp(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("marry")) {
				if (!tempvalue.equals(""))
					personitem.setMarry(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("birthyear")) {
				if (!tempvalue.equals(""))
					personitem.setBirthyear(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("birthmonth")) {
				if (!tempvalue.equals(""))
					personitem.setBirthmonth(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("birthday")) {
				if (!tempvalue.equals(""))
					personitem.setBirthday(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("blood")) {
				personitem.setBlood(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("birthprovince")) {
				personitem.setBirthprovince(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("birthcity")) {
				personitem.setBirthcity(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("resideprovince")) {
				personitem.setResideprovince(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("residecity")) {
				personitem.setResidecity(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("headpic")) {
				personitem.setHeadpic(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("sex")) {
				if (!tempvalue.equals(""))
					personitem.setSex(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("spacenote")) {
				personitem.setSpacenote(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("blognum")) {
				if (!tempvalue.equals(""))
					personitem.setBlognum(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("albumcount")) {
				if (!tempvalue.equals(""))
					personitem.setAlbumcoun(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("imgurl")) {
				personitem.setImgurl(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("isfriend")) {
				if (!tempvalue.equals(""))
					personitem.setIsfriend(Integer.parseInt(tempvalue));
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("intro")) {
				personitem.setIntro(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("note")) {
				personitem.setNote(tempvalue);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("msg")) {
				personitem.setMsg(tempvalue);
				Bundle bundle = new Bundle();
				bundle.putString("message", tempvalue);
				message.setData(bundle);
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase("status")) {
				// The text is parsed twice so that the item status and arg1 match; for example,
				// "1" gives a status of 1 and arg1 of 1. Empty text leaves both unchanged.
				if (!tempvalue.equals("")) {
					personitem.setStatus(Integer.parseInt(tempvalue));
					message.arg1 = Integer.parseInt(tempvalue);
				}
				stringBuilder.setLength(0);
			} else if (localName.equalsIgnoreCase(BODY_TAG)) {
				// Without a handler, the item is built but not delivered.
				if (handler != null) {
					message.obj = personitem;
					handler.sendMessage(message);
				}
				stringBuilder.setLength(0);
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		Log.d("sns_chinaface_android",
				"Start parse xml document in PersonHandler.");

		stringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		stringBuilder.setLength(0);
		// A later body start replaces both the item and the Message, so fields read for an earlier
		// body are not carried into the next one.
		if (localName.equals(BODY_TAG)) {
			personitem = new PersonItem();
			message = new Message();
		}
	}
}
