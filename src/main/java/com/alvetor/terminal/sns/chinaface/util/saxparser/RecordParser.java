/*
 * Requests one page of a user's records over HTTP and parses the XML reply with a RecordHandler
 * wrapping an Android Handler. Callers construct it with the Handler and logged-in user, set the
 * query with setRequestArgs, then run it. The Handler can be replaced between runs.
 */
package com.alvetor.terminal.sns.chinaface.util.saxparser;

import android.os.Handler;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.HttpRequestHandler;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.handler.RecordHandler;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Detail blog(Record) SAX parser requestor.</p>
 *
 */
public class RecordParser implements Runnable {
	private UserItem currentUser;
	private long uid;
	private String view;
	private long startid;
	private String ordertype;
	private Handler handler;
	private SAXParser parser;
	private HttpRequestHandler httpRequestHandler;

	public Handler getHandler() {
		return handler;
	}

	/**
	 * run reads this field when it builds the RecordHandler, so a new Handler only affects runs
	 * started after this call.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}


	public RecordParser(Handler handler,
			UserItem user) throws ParserConfigurationException, SAXException {
		this.handler = handler;
		SAXParserFactory mSpf = SAXParserFactory.newInstance();
		mSpf.setNamespaceAware(true);
		this.parser = mSpf.newSAXParser();
		this.currentUser = user;
		this.httpRequestHandler = new HttpRequestHandler();
	}

	/**
	 * Values are read only by run, so they must be set before it executes and hold for every later
	 * run until changed.
	 */
	public void setRequestArgs(long uid, String view, long startid,
			String ordertype) {
		this.uid = uid;
		this.view = view;
		this.startid = startid;
		this.ordertype = ordertype;
	}

	@Override
	public void run() {
		// The POST uses op getrecord and always sends perpage 20. startid and ordertype come from
		// setRequestArgs, and the uid and auth value come from the current user.
		RequestConstructor rc = new RequestConstructor("POST",
				"myapp/space.php?do=doing");
		rc.setRequestParameter("uid", "" + uid);
		// Concatenation turns an unset view into the text "null", while ordertype below is passed
		// on as-is, even when null.
		rc.setRequestParameter("view", "" + view);
		rc.setRequestParameter("op", "getrecord");
		rc.setRequestParameter("startid", "" + startid);
		rc.setRequestParameter("ordertype", ordertype);
		rc.setRequestParameter("perpage", "20");
		rc.setRequestParameter("myuid", "" + currentUser.getUid());
		rc.setRequestParameter("myauth", currentUser.getMyAuth());

		// A new RecordHandler is created per run, so the Handler passed to the constructor or
		// setHandler at that moment receives the reports.
		RecordHandler rp = new RecordHandler(handler);
		InputStream is;
		try {
			is = httpRequestHandler.getRawResponseStream(rc);
			parser.parse(is, rp);
			is.close();
		} catch (SAXException e) {
			rp.sendSaxException();
			Log.d("sns_chinaface_android", Log
					.getStackTraceString(e));
		} catch (Exception e) {
			rp.sendInfo();
			Log.d("sns_chinaface_android", Log
					.getStackTraceString(e));
		} finally {
			// The connection is closed on success and on both failure paths.
			httpRequestHandler.closeConnection();
		}
	}
}
