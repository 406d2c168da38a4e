/*
 * Builds XML request bodies from a key/value map. One XmlSerializer writes into one StringWriter;
 * both are created in the constructor and reused by every call. Each getFormattedXMLString call
 * empties the buffer and rebinds the output, then writes a body element with one child per map
 * entry, so only the latest document is returned.
 */
package com.alvetor.terminal.sns.chinaface.util;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class XMLConstructor {
	private XmlSerializer serializer;
	private StringWriter writer;
	public XMLConstructor() throws IllegalArgumentException,
			IllegalStateException, IOException {
        serializer = Xml.newSerializer();
        writer = new StringWriter();
		serializer.setOutput(writer);
		
	}
	private void clearWriter() throws IllegalArgumentException, IllegalStateException, IOException {
		// Truncating the buffer keeps an earlier call's document out of the returned string.
		writer.getBuffer().setLength(0);
		serializer.setOutput(writer);
	}

	public String getFormattedXMLString(Map<String, String> tagValues) throws IllegalArgumentException, IllegalStateException, IOException {

        clearWriter();
        serializer.startDocument("utf-8", false);
        serializer.startTag("", "body");
        // Children follow the map's iteration order, and a null value throws at startsWith. For
        // example, {"pic": "<picid>42</picid>"} gives <pic><picid>42</picid></pic>. Text after
        // </picid> is dropped, and a missing </picid> makes substring throw.
        Iterator<String> keyIter = tagValues.keySet().iterator();
        while(keyIter.hasNext()){
 
        	String key = keyIter.next();
        	String value = tagValues.get(key);
        	serializer.startTag("", key);
        	if(value.startsWith("<picid>")){
        		// 值以<picid>开头时, 取出图片id写成picid子标签
        		serializer.startTag("", "picid");
        		serializer.text(value.substring(
                        value.indexOf("<picid>")
                                + "<picid>".length(), value.indexOf("</picid>")));
        		serializer.endTag("", "picid");
        	}
        	else{
        		serializer.text(value);
        	}
        	serializer.endTag("", key);
        }

        serializer.endTag("", "body");
        serializer.endDocument();

        serializer.flush();

        return  writer.toString();
	}
}
