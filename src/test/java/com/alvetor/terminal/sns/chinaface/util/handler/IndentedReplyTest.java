/*
 * Runs XML replies through the reply handlers with a namespace-aware SAX parser, collects the
 * Messages each handler posts to a main-looper Handler, and checks the fields the handlers filled
 * in. indented first re-serialises the reply with indentation, so whitespace text sits between
 * elements, and requires exactly one posted message. parse takes the reply unchanged. The tests
 * read Message.obj either as one item or, through first, as a list's first element, and some also
 * check counts carried in arg1 or arg2.
 */
package com.alvetor.terminal.sns.chinaface.util.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.AlbumItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.PrivateMessageItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Replies shaped like the server stand-in's, pretty-printed, parsed into each reply handler as
 * CommonParser does; the handler posts to a Handler on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class IndentedReplyTest {

	/** Parses reply as it is and returns the messages the handler posted. */
	static List<Message> parse(String reply, Function<Handler, BaseHandler> make) throws Exception {
		List<Message> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copies the message because the looper recycles the original once handleMessage
				// returns, which would clear its fields.
				got.add(Message.obtain(msg));
			}
		};
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace processing on, SAX fills in the localName argument of its element
		// callbacks; without it, that argument may be empty.
		factory.setNamespaceAware(true);
		// The declaration fixes the encoding as UTF-8 to match getBytes, so the Chinese text
		// decodes correctly.
		factory.newSAXParser().parse(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply)
				.getBytes(StandardCharsets.UTF_8)), make.apply(handler));
		// Posted messages wait in the main looper's queue until idle runs them; without this call,
		// got would stay empty.
		shadowOf(Looper.getMainLooper()).idle();
		return got;
	}

	/** Parses reply indented by two spaces a level and returns the one message posted. */
	static Message indented(String reply, Function<Handler, BaseHandler> make) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// The declaration is left out because parse adds its own, and a second one would make the
		// document invalid.
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets two spaces per level; the JDK's built-in transformer reads this property key.
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		StringWriter out = new StringWriter();
		// Identity transform: the reply's content is copied unchanged apart from the added line
		// breaks and indentation.
		t.transform(new StreamSource(new StringReader(reply)), new StreamResult(out));
		List<Message> got = parse(out.toString(), make);
		// A handler that posts nothing, or posts more than once, fails here.
		assertEquals(1, got.size());
		return got.get(0);
	}

	@SuppressWarnings("unchecked")
	static <T> T first(Message msg) {
		// Unchecked cast: obj is assumed to be a List and the caller chooses T, so a wrong type
		// surfaces as a ClassCastException where the element is used.
		return ((List<T>) msg.obj).get(0);
	}

	@Test
	public void diaryList() throws Exception {
		Message m = indented("<body><status>1</status><total>1</total><record><blogid>7</blogid><uid>2</uid>"
				+ "<subject>日记</subject></record></body>", DiaryListHandler::new);
		// arg2 is expected to be 1, which is also both the total and the number of records in this
		// reply.
		assertEquals(1, m.arg2);
		assertEquals(2, this.<Item>first(m).getUid());
	}

	@Test
	public void friendRequests() throws Exception {
		Message m = indented("<body><status>1</status><addfriendnum>1</addfriendnum><record><uid>3</uid>"
				+ "<name>bob</name></record></body>", FriendRequestHandler::new);
		// arg1 is expected to match addfriendnum.
		assertEquals(1, m.arg1);
		assertEquals(3, this.<Item>first(m).getUid());
	}

	@Test
	public void notices() throws Exception {
		Message m = indented("<body><status>1</status><record><id>4</id><uid>2</uid><type>wall</type>"
				+ "<cid>9</cid></record></body>", NoticeHandler::new);
		assertEquals(2, this.<Item>first(m).getUid());
	}

	@Test
	public void login() throws Exception {
		// The handler posts the user itself as obj; myuid and myauth become its uid and auth
		// token.
		UserItem user = (UserItem) indented("<body><status>1</status><msg>登录成功</msg><myuid>2</myuid>"
				+ "<myauth>abc</myauth></body>", UserHandler::new).obj;
		assertEquals(2, user.getUid());
		assertEquals("abc", user.getMyAuth());
	}

	@Test
	public void diary() throws Exception {
		Message m = indented("<body><status>1</status><diaryid>7</diaryid><uid>2</uid><subject>日记</subject>"
				+ "<html>x</html></body>", DiaryHandler::new);
		assertEquals(2, ((Item) m.obj).getUid());
	}

	@Test
	public void friends() throws Exception {
		Message m = indented("<body><status>1</status><friend><uid>3</uid><username>bob</username></friend></body>",
				FriendHandler::new);
		// The list's entries are FriendItem.Friend objects, whose uid is read through getFuid.
		assertEquals(3, this.<FriendItem.Friend>first(m).getFuid());
	}

	@Test
	public void pmDetail() throws Exception {
		Message m = indented("<body><status>1</status><totalpm>1</totalpm><pm><pmid>5</pmid><msgfrom>bob</msgfrom>"
				+ "<folder>inbox</folder></pm></body>", PMDetailHandler::new);
		assertEquals(5, ((PrivateMessageItem) m.obj).getPmid());
	}

	@Test
	public void pms() throws Exception {
		Message m = indented("<body><status>1</status><totalpm>1</totalpm><pm><pmid>5</pmid><msgfrom>bob</msgfrom>"
				+ "</pm></body>", PMHandler::new);
		assertEquals(5, this.<PrivateMessageItem>first(m).getPmid());
	}

	@Test
	public void albums() throws Exception {
		Message m = indented("<body><status>1</status><album><albumid>6</albumid><albumname>默认相册</albumname>"
				+ "</album></body>", AlbumHandler::new);
		assertEquals(6, this.<AlbumItem>first(m).getAlbumid());
	}

	@Test
	public void comments() throws Exception {
		Message m = indented("<body><status>1</status><comment><cid>8</cid><uid>2</uid><message>好</message>"
				+ "</comment></body>", CommentHandler::new);
		assertEquals(2, this.<Item>first(m).getUid());
	}

	@Test
	public void profile() throws Exception {
		Message m = indented("<body><status>1</status><uid>2</uid><username>alice</username></body>",
				PersonHandler::new);
		assertEquals(2, ((Item) m.obj).getUid());
	}

	@Test
	public void feedUid() throws Exception {
		// The reply is parsed compact, without re-indenting, and only the first posted message is
		// checked.
		Message m = parse("<body><status>1</status><feed><feedid>7</feedid><uid>3</uid></feed></body>",
				FeedHandler::new).get(0);
		assertEquals(3, this.<Item>first(m).getUid());
	}

	@Test
	public void picturesRefused() throws Exception {
		// PictureHandler needs a Context besides the Handler, so the application is passed.
		List<Message> got = parse("<body><status>0</status><msg>图片不存在</msg></body>",
				h -> new PictureHandler(RuntimeEnvironment.getApplication(), h));
		assertEquals(1, got.size());
		// A reply with status 0 still posts one message, with arg1 set to 0.
		assertEquals(0, got.get(0).arg1);
	}
}
