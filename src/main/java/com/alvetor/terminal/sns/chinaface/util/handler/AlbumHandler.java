/*
 * Builds a list of AlbumItem objects from a streamed SAX parse of an XML reply and posts it to an
 * Android Handler. characters appends text to a shared buffer, and startElement clears it and
 * opens a Message on Body or a new item on album. endElement routes the collected text by tag
 * name: msg and status fill the Message, field tags fill the current item, closing album appends
 * that item, and closing Body sends the Message with the list attached. The msg and status tags
 * must come after Body opens, because the Message exists only from then.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.AlbumItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AlbumHandler extends BaseHandler {
    /**
     * Recreated on each startDocument; the same list object is both returned by the getter and
     * sent as msg.obj.
     */
    private List<Item> lst_albumitems;
    /**
     * Null until the first album opens; afterwards it keeps pointing at the last album, so field
     * tags that close outside an album still update that item.
     */
    private AlbumItem currentalbumItem;
    private String BODY_TAG = "Body";
    private String ALBUM = "album";
    private StringBuilder stringBuilder;

    /**
     * Created when Body opens, filled by msg and status, and sent when Body closes.
     */
    private Message msg;

    public AlbumHandler(Handler handler) {
        super(handler);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text can arrive in several chunks per element, so it is collected here and cleared when
        // an element starts or a matched element ends.
        stringBuilder.append(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        lst_albumitems = new ArrayList<Item>();
        stringBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clearing here keeps only text that follows the most recent opening tag, so leaf values
        // never include text from earlier siblings.
        stringBuilder.setLength(0);
        if (localName.equalsIgnoreCase(BODY_TAG)) {
            msg = new Message();
        }
        if (localName.equalsIgnoreCase(ALBUM)) {
            currentalbumItem = new AlbumItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        String tempvalue = stringBuilder.toString();
        // Removes every newline but keeps spaces and carriage returns; Long.parseLong and
        // Integer.parseInt below do not trim, so numeric text must carry no other whitespace. For
        // example, 42 wrapped in line breaks becomes "42".
        tempvalue = tempvalue.replaceAll("[\\n]*", "");
        // Matched case-sensitively, unlike the other tag names here; the text is stored in the
        // Message's Bundle under the key "message".
        if (localName.equals("msg")) {
            Bundle b = new Bundle();
            b.putString("message", tempvalue);
            msg.setData(b);
            stringBuilder.setLength(0);
            return;
        } else if (localName.equalsIgnoreCase("status")) {
            // An empty status leaves arg1 at the Message default of 0.
            if (!tempvalue.equals("")) {
                msg.arg1 = Integer.parseInt(tempvalue);
            }
            stringBuilder.setLength(0);
            return;
        }
        // Field tags are only routed once an album has opened; before that they fall through to
        // the Body check.
        if (currentalbumItem != null) {
            if (localName.equalsIgnoreCase("albumid")) {
                if (!tempvalue.equals("")) {
                    currentalbumItem.setAlbumid(Long.parseLong(tempvalue));
                }
                stringBuilder.setLength(0);
                return;
            }
            if (localName.equalsIgnoreCase("uid")) {
                if (!tempvalue.equals("")) {
                    currentalbumItem.setUid(Long.parseLong(tempvalue));
                }
                stringBuilder.setLength(0);
                return;
            }
            if (localName.equalsIgnoreCase("updatetime")) {
                if (!tempvalue.equals("")) {
                    currentalbumItem.setUpdatetime(Long.parseLong(tempvalue));
                }
                stringBuilder.setLength(0);
                return;
            }
            if (localName.equalsIgnoreCase("albumname")) {
                currentalbumItem.setAlbumname(tempvalue);
                stringBuilder.setLength(0);
                return;
            }
            if (localName.equalsIgnoreCase("username")) {
                currentalbumItem.setUsername(tempvalue);
                stringBuilder.setLength(0);
                return;
            }
            if (localName.equalsIgnoreCase("dateline")) {
                if (!tempvalue.equals("")) {
                    currentalbumItem.setDateline(Long.parseLong(tempvalue));
                }
                stringBuilder.setLength(0);
                return;
            }
            if (localName.equalsIgnoreCase("picnum")) {
                if (!tempvalue.equals("")) {
                    currentalbumItem.setPicnum(Long.parseLong(tempvalue));
                }
                stringBuilder.setLength(0);
                return;
            }
            if (localName.equalsIgnoreCase("pic")) {
                Log.d("VALUE", tempvalue);
                currentalbumItem.setPic(tempvalue);
                stringBuilder.setLength(0);
                return;
            }
            if (localName.equalsIgnoreCase("picflag")) {
                if (!tempvalue.equals("")) {
                    currentalbumItem.setPicflag(Integer.parseInt(tempvalue));
                }
                stringBuilder.setLength(0);
                return;
            }
            // Closing album commits the item; the next album open replaces currentalbumItem with a
            // fresh object, so items already in the list are not overwritten.
            if (localName.equalsIgnoreCase(ALBUM)) {
                lst_albumitems.add(currentalbumItem);
                stringBuilder.setLength(0);
                return;
            }
        }
        if (localName.equalsIgnoreCase(BODY_TAG)) {
            // Without a Handler nothing is sent, but the list stays readable through
            // getLst_albumitems.
            if (handler != null) {
                msg.obj = lst_albumitems;
                handler.sendMessage(msg);
            }
            stringBuilder.setLength(0);
            return;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public List<Item> getLst_albumitems() {
        return lst_albumitems;
    }
}
