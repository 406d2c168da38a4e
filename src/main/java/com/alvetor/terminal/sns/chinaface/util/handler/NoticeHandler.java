/*
 * Parses a notice XML response with SAX into NoticeItem objects, one per record element, and
 * collects them in list_noticeitems. characters accumulates text, startElement clears it and
 * creates the current objects, and endElement copies the text into fields. Body-level status and
 * msg tags fill the Message created when body opens. When body closes, that Message is sent to the
 * Handler with the notice list as obj. The addfriendnum tag is read and then discarded.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.NoticeItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NoticeHandler extends BaseHandler{
	/**
	 * Recreated in startDocument and holds every record closed in the document.
	 */
	private List<Item> list_noticeitems;

	private NoticeItem currentnoticeItem=null;

	private StringBuilder stringBuilder;
	private Message message;
	private String BODY_TAG="body";
	private String RECORD_TAG="record";
	
	public NoticeHandler(Handler handler){
		super(handler);
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException{
		super.characters(ch, start, length);
		stringBuilder.append(ch, start, length);
	}
	
	public void startDocument() throws SAXException{
		super.startDocument();
		Log.i("sns_chinaface_android", "Start parse xml document in NoticeHandler.");
		list_noticeitems=new ArrayList<Item>();
		stringBuilder=new StringBuilder();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		stringBuilder.setLength(0);
		
		if (localName.equalsIgnoreCase(BODY_TAG))
		{
			// status and msg write into this Message, so either tag closing before any body has
			// opened throws NullPointerException.
			this.message=new Message();
		}
		if (localName.equalsIgnoreCase(RECORD_TAG))
		{
			this.currentnoticeItem=new NoticeItem();
		}	
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Only newline characters are removed; a numeric tag containing spaces or carriage returns
		// makes parsing throw NumberFormatException.
		String tempvalue=stringBuilder.toString().replaceAll("[\\n]*", "");
		if (localName.equalsIgnoreCase(BODY_TAG)) {
            if (handler!=null)
            {
                message.obj=list_noticeitems;
                handler.sendMessage(message);
            }
            stringBuilder.setLength(0);
        }
        else if (localName.equalsIgnoreCase("msg")) {
			Bundle bundle = new Bundle();
			bundle.putString("message", tempvalue);
			message.setData(bundle);
			stringBuilder.setLength(0);
		} 
        else if (localName.equalsIgnoreCase("status")) {
			if (tempvalue.equals(""))
				;
			else
				message.arg1=Integer.parseInt(tempvalue);
			stringBuilder.setLength(0);
		}
        else if (localName.equalsIgnoreCase("addfriendnum")) {			
			stringBuilder.setLength(0);
		}
        else if (this.currentnoticeItem==null)
        	; 
		else if (localName.equalsIgnoreCase("uid")) {			
			if (tempvalue.equals(""))
				;
			else
				currentnoticeItem.setUid(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("type")) {
			currentnoticeItem.setType(tempvalue);
			stringBuilder.setLength(0);
		} else if (localName.equalsIgnoreCase("id")) {			
			if (tempvalue.equals(""))
				;
			else
				currentnoticeItem.setId(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("cid")) {			
			if (tempvalue.equals(""))
				;
			else
				currentnoticeItem.setCid(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("new")) {			
			if (tempvalue.equals(""))
				;
			else
				currentnoticeItem.setNewstatus(Integer.parseInt(tempvalue));
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("note")) {
			currentnoticeItem.setNote(tempvalue);
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("authorid")) {			
			if (tempvalue.equals(""))
				;
			else
				currentnoticeItem.setAuthorid(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("author")) {
			currentnoticeItem.setAuthor(tempvalue);
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("dateline")) {			
			if (tempvalue.equals(""))
				;
			else
				currentnoticeItem.setDateline(Long.parseLong(tempvalue));
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase("headpic")) {
			currentnoticeItem.setHeadpic(tempvalue);
			stringBuilder.setLength(0);
		}else if (localName.equalsIgnoreCase(RECORD_TAG)) {
            list_noticeitems.add(currentnoticeItem);        
            stringBuilder.setLength(0);
        }
	}
	public void endDocument() throws SAXException{
		super.endDocument();
		Log.d("sns_chinaface_android", "End parse xml document in NoticeHandler.");
	}

}
