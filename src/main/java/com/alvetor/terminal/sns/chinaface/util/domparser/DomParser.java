/*
 * Declares the one method DOM-based parsers share: turn an XML input stream into a list of items.
 */
package com.alvetor.terminal.sns.chinaface.util.domparser;

import com.alvetor.terminal.sns.chinaface.entity.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;

public interface DomParser {
    public List<Item> parse(InputStream is) throws SAXException, IOException;
}
