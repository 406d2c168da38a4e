/*
 * Person parser layered on BaseXMLParser and typed as an XMLParser. Its constructor adds nothing
 * to the base one, so the same configuration and SAX exceptions can escape it.
 */
package com.alvetor.terminal.sns.chinaface.util.saxparser;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.util.BaseXMLParser;
import com.alvetor.terminal.sns.chinaface.util.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PersonParser extends BaseXMLParser  implements XMLParser{

	public PersonParser() throws ParserConfigurationException, SAXException {
		super();
	}

	@Override
	public List<Item> parse(InputStream is) throws SAXException, IOException {
		return null;
	}


}
