/*
 * Reads an XML stream into a DOM tree with the document builder inherited from BaseXMLParser and
 * looks up every uid element in it, as the DomParser implementation for activity data.
 */
package com.alvetor.terminal.sns.chinaface.util.domparser;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.util.BaseXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ActivityParser extends BaseXMLParser implements DomParser {

    public ActivityParser() throws ParserConfigurationException, SAXException {
    }

    @Override
    public List<Item> parse(InputStream is) throws SAXException, IOException {
        // get collection root_nodelist

        int length = 0;
        // Parsing consumes the whole stream before the search, and getElementsByTagName matches
        // uid elements at any depth.
        NodeList root_nodelist = domBuilder.parse(is)
                .getElementsByTagName("uid");
        length = root_nodelist.getLength();
        return null;
    }

}
