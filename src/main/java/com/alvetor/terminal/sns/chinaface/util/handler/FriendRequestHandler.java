/*
 * Parses a friend-request XML response with SAX. Each record element becomes a FriendRequestItem
 * holding uid, name, dateline and headpic, and is collected in list_friendrequestitems. The status
 * and addfriendnum values go into the Message created when body opens. That Message is sent with
 * the list when body closes. Text is gathered in stringBuilder by characters and cleared at every
 * element start.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendRequestItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FriendRequestHandler extends BaseHandler{
	/**
	 * Recreated in startDocument; holds every record closed in the document, across all body
	 * elements.
	 */
	private List<Item> list_friendrequestitems;

	private FriendRequestItem currentfriendrequestItem=null;

	private StringBuilder stringBuilder;
	private Message message;
	private String BODY_TAG="body";
	private String RECORD_TAG="record";
	
	/**
	 * Constructor
	 * @param handler
	 */
	public FriendRequestHandler(Handler handler){
		super(handler);
	}

	public void characters(char[] ch, int start, int length) throws SAXException{
		super.characters(ch, start, length);
		stringBuilder.append(ch, start, length);
	}
	
	public void startDocument() throws SAXException{
		super.startDocument();
		Log.i("sns_chinaface_android", "Start parse xml document in FriendRequestHandler.");
		list_friendrequestitems=new ArrayList<Item>();
		stringBuilder=new StringBuilder();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		stringBuilder.setLength(0);
		
		if (localName.equalsIgnoreCase(RECORD_TAG))
		{
			this.currentfriendrequestItem=new FriendRequestItem();
		}
		if (localName.equalsIgnoreCase(BODY_TAG))
		{
			// status and addfriendnum write into this Message, so a status tag that closes before
			// any body has opened throws NullPointerException.
			this.message=new Message();
		}
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Only newline characters are stripped; other whitespace stays and makes the numeric
		// parses throw NumberFormatException.
		String tempvalue=stringBuilder.toString().replaceAll("[\\n]*", "");
		// body, status and addfriendnum are tested before the record null check, so they are
		// handled even outside any record.
		if (localName.equalsIgnoreCase(BODY_TAG)) {
            if (handler!=null)
            {
                message.obj=list_friendrequestitems;
                handler.sendMessage(message);
            }
            stringBuilder.setLength(0);
        }
        else if (localName.equalsIgnoreCase("status")) {
			if (tempvalue.equals(""))
				;
			else
				message.arg1=Integer.parseInt(tempvalue);
			stringBuilder.setLength(0);
		} 
        else if (localName.equalsIgnoreCase("addfriendnum"))  {			
			if (tempvalue.equals(""))
				;
			else
				message.arg2=Integer.parseInt(tempvalue);
			stringBuilder.setLength(0);
		} 
		else if (currentfriendrequestItem==null)
			;
		else if (localName.equalsIgnoreCase("uid")) {			
			if (tempvalue.equals(""))
				;
			else
				currentfriendrequestItem.setUid(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("name")) {
			currentfriendrequestItem.setName(tempvalue);
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("dateline")) {			
			if (tempvalue.equals(""))
				;
			else
				currentfriendrequestItem.setDateline(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("headpic")) {
			currentfriendrequestItem.setHeadpic(tempvalue);
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase(RECORD_TAG)) {
			list_friendrequestitems.add(currentfriendrequestItem);			
			stringBuilder.setLength(0);
		} 
	}
	public void endDocument() throws SAXException{
		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in FriendRequestHandler.");
	}
}
