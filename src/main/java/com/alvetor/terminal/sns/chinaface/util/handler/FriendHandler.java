/*
 * Parses a friend-list XML document with SAX into FriendItem objects and reports each one to the
 * Android Handler held by BaseHandler. characters appends text into stringBuilder, startElement
 * clears it and creates the current objects, and endElement reads the text into fields when a tag
 * closes. A body element yields one FriendItem and one Message; friend, ffriend and hfriend
 * elements each yield a FriendItem.Friend. When body closes, the item is stored in lst_frienditems
 * and the Message is sent carrying the friend list.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FriendHandler extends BaseHandler {
	
	/**
	 * Holds one FriendItem per body element, added when that body closes.
	 */
	private List<Item> lst_frienditems;
	/**
	 * Created once in startDocument and never cleared, so friends from every body and from all
	 * three friend tags accumulate in this one list.
	 */
	private List<FriendItem.Friend> listfriend;

	private FriendItem frienditem=null;
	/**
	 * Keeps pointing at the last opened friend until another friend, ffriend or hfriend opens, so
	 * per-friend tags that arrive after a friend closes still update that object.
	 */
	private FriendItem.Friend frienditem_friend=null; 

	private StringBuilder stringBuilder;
	/**
	 * Created when body opens; status and msg are written into it, and it is sent when body
	 * closes.
	 */
	private Message msg;
	private String BODY_TAG="body";
	private String FRIEND_TAG="friend";
	private String FFRIEND_TAG="ffriend";
	private String HFRIEND_TAG="hfriend";
	/**
	 * Constructor
	 * @param handler
	 */
	public FriendHandler(Handler handler){
		super(handler);
	}
	
	/**
	 * Returns null before startDocument runs; after a parse it holds the items of that parse.
	 */
	public List<Item> getLst_frienditems() {
		return lst_frienditems;
	}
	
	/**
	 * Text is appended across calls because SAX may deliver one element's text in several chunks;
	 * startElement resets the buffer, and endElement after each recognised tag.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException{
		super.characters(ch, start, length);
		stringBuilder.append(ch, start, length);
	}
	
	public void endDocument() throws SAXException{
		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in FriendHandler.");
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Tags that close before the first body element opens are ignored.
		if (this.frienditem==null)
			return;
		// Only newline characters are removed, so spaces, tabs and carriage returns stay; a
		// numeric tag holding them makes parseInt or parseLong throw NumberFormatException out of
		// the parse.
		String tempvalue=stringBuilder.toString().replaceAll("[\\n]*", "");
		
        // status, msg and body are tested before the friend null check, so they apply to the
        // FriendItem even when no friend has opened yet.
        if (localName.equalsIgnoreCase("status")) {
			if (tempvalue.equals(""))
				;
			else
			{
				// For example, <status>1</status> sets both the item status and arg1 to 1, while
				// an empty status leaves both unchanged.
				frienditem.setStatus(Integer.parseInt(tempvalue));
				msg.arg1=Integer.parseInt(tempvalue);
			}
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("msg")) {
			frienditem.setMsg(tempvalue);
			Bundle bundle = new Bundle();
			bundle.putString("message", tempvalue);
			msg.setData(bundle);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase(BODY_TAG)) {
            // The item is added even when no handler is set; only the sending depends on the
            // handler.
            lst_frienditems.add(frienditem);        
            if (handler!=null)
            {
                // obj carries listfriend, the document-wide friend list, not lst_frienditems.
                msg.obj=listfriend;
                handler.sendMessage(msg);
            }
            stringBuilder.setLength(0);
        }
				
        else if (frienditem_friend==null)
        	;
        else if (localName.equalsIgnoreCase("headpic")) {
			frienditem_friend.setHeadpic(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("uid")) {			
			// Numeric fields call their setter only for non-empty text, so an empty uid keeps the
			// Friend's default value.
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setFuid(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("groupid")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setGroupid(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("username")) {
			frienditem_friend.setUsername(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("name")) {
			frienditem_friend.setName(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("loginname")) {
			frienditem_friend.setLoginname(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("friendnum")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setFriendnum(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("viewnum")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setViewnum(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("notenum")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setNotenum(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("dateline")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setDateline(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("updatetime")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setUpdatetime(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("attachsize")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setAttachsize(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("addfriend")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setAddfriend(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("mood")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setMood(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("note")) {
			frienditem_friend.setNote(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("spacenote")) {
			frienditem_friend.setSpacenote(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("sex")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setSex(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("gid")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setGid(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("group")) {
			// Unlike the numeric fields, an empty group is still stored, as the empty string.
			if (tempvalue!=null)
				frienditem_friend.setGroup(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("isfriend")) {			
			if (tempvalue.equals(""))
				;
			else
				frienditem_friend.setIsfriend(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase(FRIEND_TAG)) {
			listfriend.add(frienditem_friend);	
			frienditem.setList(listfriend);	
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase(FFRIEND_TAG)||localName.equalsIgnoreCase(HFRIEND_TAG)) {
			listfriend.add(frienditem_friend);	
			stringBuilder.setLength(0);
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		Log.d("sns_chinaface_android", "Start parse xml document in FriendHandler.");
		// The collections are recreated at every document start, so a reused handler starts each
		// parse empty and getLst_frienditems returns the new list.
		lst_frienditems=new ArrayList<Item>();
		listfriend=new ArrayList<FriendItem.Friend>();
		stringBuilder=new StringBuilder();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing here drops the text found between tags, so each field's text starts empty.
		stringBuilder.setLength(0);
		if (localName.equalsIgnoreCase(BODY_TAG))
		{
			// A new body replaces frienditem and msg; the previous item was already stored when
			// its body closed.
			this.frienditem=new FriendItem();
			this.msg=new Message();
		}
		if (localName.equalsIgnoreCase(FRIEND_TAG)||localName.equalsIgnoreCase(FFRIEND_TAG)||localName.equalsIgnoreCase(HFRIEND_TAG))
		{
			this.frienditem_friend=new FriendItem.Friend();
		}	
	}

}
