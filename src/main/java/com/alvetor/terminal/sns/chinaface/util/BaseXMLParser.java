package com.alvetor.terminal.sns.chinaface.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Parent of the XML parsers: holds the DOM builder they read replies with.
 */
public abstract class BaseXMLParser {

	protected DocumentBuilder domBuilder;

	/**
	 * Each parser builds its own DocumentBuilder, because one builder must not parse on two
	 * threads at once.
	 */
	public BaseXMLParser() throws ParserConfigurationException, SAXException {
		domBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
}
