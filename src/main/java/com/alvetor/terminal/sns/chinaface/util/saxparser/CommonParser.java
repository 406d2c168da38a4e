/*
 * Runs one HTTP request and streams its XML reply through a SAX handler when executed as a
 * Runnable. The request and handler are fixed at construction, so each instance serves one
 * request. A missing stream and each caught failure are reported by calling a send method on the
 * handler instead of throwing, and the connection is closed whatever the outcome.
 */
package com.alvetor.terminal.sns.chinaface.util.saxparser;

import android.net.ParseException;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.network.HttpRequestHandler;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.handler.BaseHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommonParser implements Runnable{
	private SAXParser parser;
	private DefaultHandler resultHandler;
	private RequestConstructor rc;
	private HttpRequestHandler httpRequestHandler;
    /**
     * Builds one namespace-aware SAX parser per instance. The handler must also be a BaseHandler,
     * because every failure path casts it to one.
     */
    public CommonParser(RequestConstructor rc,DefaultHandler handler) throws ParserConfigurationException, SAXException{
    	this.resultHandler = handler;
    	SAXParserFactory mSpf = SAXParserFactory.newInstance();
    	mSpf.setNamespaceAware(true);
        this.parser = mSpf.newSAXParser();
        this.rc = rc;
        this.httpRequestHandler = new HttpRequestHandler();
    }
    @Override
	public void run() {
		InputStream is;
		try {
			is = httpRequestHandler.getRawResponseStream(rc);
			// A null stream means no response body was obtained, so nothing is parsed and sendInfo
			// reports it.
			if (is != null) {
				parser.parse(is, resultHandler);
				is.close();
			}else{
				((BaseHandler)resultHandler).sendInfo();
			}
		} catch (ParseException e) {
			((BaseHandler)resultHandler).sendParseException();
			Log.d("sns_chinaface_android",Log.getStackTraceString(e));
		} catch (SAXException e) {
			((BaseHandler)resultHandler).sendSaxException();
			Log.d("sns_chinaface_android",Log.getStackTraceString(e));
		} catch (IOException e) {
			((BaseHandler)resultHandler).sendInfo();
			Log.d("sns_chinaface_android",Log.getStackTraceString(e));
		} finally {
			// Runs after a full parse, a null stream or any of the three caught exceptions alike.
			httpRequestHandler.closeConnection();
		}
	}
}
