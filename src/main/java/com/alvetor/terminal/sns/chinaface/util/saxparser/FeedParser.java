/*
 * Feed parser built on BaseXMLParser and exposed through the XMLParser contract. Construction is
 * left entirely to the base class, and callers can read a feed count but cannot set it.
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

/**
 * 首页记录解析器
 */
public class FeedParser extends BaseXMLParser  implements XMLParser{
       private int numofFeed;

	@Override
	public List<Item> parse(InputStream is) throws SAXException, IOException {
		
		return null;
	}

	/**
	 * Read-only accessor; no method in this class writes numofFeed.
	 */
	public int getNumofFeed() {
		return numofFeed;
	}

	public FeedParser() throws ParserConfigurationException, SAXException {
		super();
	}

	

}
