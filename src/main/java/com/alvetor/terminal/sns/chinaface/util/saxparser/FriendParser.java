/*
 * Fetches a user's friend list over HTTP and parses the XML reply with a FriendHandler wrapping
 * the Android Handler given at construction. Callers construct it with that Handler and the
 * logged-in user, call setRequestArgs, then run it. run reads uid and view only when it executes,
 * so skipping setRequestArgs sends uid "0" and a null view.
 */
package com.alvetor.terminal.sns.chinaface.util.saxparser;

import android.os.Handler;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.HttpRequestHandler;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.handler.FriendHandler;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class FriendParser implements Runnable {
    private Handler handler;
    private SAXParser parser;
    private HttpRequestHandler httprequest;
    private UserItem user;
    private long uid;
    private String view;

    public FriendParser(Handler handler,
            UserItem user) throws ParserConfigurationException, SAXException {
        this.handler = handler;
        this.user = user;
        SAXParserFactory mSpf = SAXParserFactory.newInstance();
        mSpf.setNamespaceAware(true);
        this.parser = mSpf.newSAXParser();
        httprequest = new HttpRequestHandler();
    }

    public void setRequestArgs(long uid, String view) {
        this.uid = uid;
        this.view = view;
    }

    @Override
    public void run() {
        // The POST names the target user and view, plus the logged-in user's login name, uid and
        // auth value taken from the UserItem.
        RequestConstructor rc = new RequestConstructor("POST",
                "myapp/space.php?do=friend");
        // Concatenating with "" turns the long into its decimal text, so uid 1024 becomes "1024".
        rc.setRequestParameter("uid", "" + uid);
        rc.setRequestParameter("view_f", view);
        rc.setRequestParameter("username", ""
                + user.getLoginname());
        rc.setRequestParameter("myuid", "" + user.getUid());
        rc.setRequestParameter("myauth", user
                .getMyAuth());
        // A new FriendHandler is built on every run, around the Handler supplied to the
        // constructor.
        FriendHandler fh = new FriendHandler(handler);
        InputStream is;
        try {
            is = httprequest.getRawResponseStream(rc);
            parser.parse(is, fh);
            is.close();
        } catch (SAXException e) {
            fh.sendSaxException();
            Log.d("sns_chinaface_android", Log
                    .getStackTraceString(e));
        } catch (Exception e) {
            fh.sendInfo();
            Log.d("sns_chinaface_android", Log
                    .getStackTraceString(e));
        } finally {
            // The connection is closed after success and after either kind of failure.
            httprequest.closeConnection();
        }
    }
}
