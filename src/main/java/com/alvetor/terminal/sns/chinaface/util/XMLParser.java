/*
 * Contract for parsers that read an XML stream into a list of Item objects, reporting malformed
 * input as SAXException.
 */
package com.alvetor.terminal.sns.chinaface.util;

import com.alvetor.terminal.sns.chinaface.entity.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;

public interface XMLParser {
	
	public List<Item> parse(InputStream in) throws SAXException, IOException;
	
}
