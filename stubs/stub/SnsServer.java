// A small in-memory stand-in for the social network's server, written from the client's own calls,
// for the tests and for starting the app. Requests are POSTs whose body is XML (raw image bytes for
// the two uploads); replies are compact <body> documents; images are served back by plain GETs.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static stub.Store.*;

public class SnsServer {

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	});
	private final Store db = new Store();
	private final String root;
	private byte[] placeholder;

	private SnsServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public static SnsServer start() throws IOException {
		SnsServer s = new SnsServer();
		s.http.start();
		return s;
	}

	public String baseUrl() {
		return root + "mobile/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			byte[] in = ex.getRequestBody().readAllBytes();
			byte[] out;
			String type = "text/xml; charset=UTF-8";
			synchronized (db) {
				if (path.contains("/data/avatar/")) {
					User u = db.users.get(digits(path.substring(path.indexOf("/data/avatar/")).replaceAll("_.*", "")));
					out = u != null && u.avatar != null ? u.avatar : placeholder();
					type = "image/jpeg";
				} else if (path.contains("/attachment/")) {
					Pic pic = find(db.pics, x -> x.picid == digits(path.substring(path.lastIndexOf('/'))));
					out = pic == null ? null : pic.data;
					type = pic == null ? null : pic.mime();
				} else {
					String file = path.substring(path.lastIndexOf('/') + 1);
					String op = file.replace(".php", "") + ":" + p.getOrDefault("ac", p.getOrDefault("do", ""));
					if (!file.equals("avatarupload.php") && !op.equals("cp:upload"))
						p.putAll(form(in));
					String r = route(op, p, in);
					out = r == null ? null : ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + r).getBytes(StandardCharsets.UTF_8);
				}
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.getResponseHeaders().set("Cache-Control", "no-cache");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private String route(String op, Map<String, String> p, byte[] in) {
		if (op.equals("do:login")) {
			User u = find(db.users.values(), x -> x.username.equals(s(p, "username")) && x.password.equals(s(p, "password")));
			if (u == null)
				return "<body><status>0</status><msg>用户名或密码错误</msg><myuid></myuid><myauth></myauth></body>";
			u.active = now();
			return "<body><status>1</status><msg>登录成功</msg><myuid>" + u.uid + "</myuid><myauth>" + u.token + "</myauth></body>";
		}
		if (op.equals("do:register")) {
			String name = s(p, "username").trim();
			String err = name.isEmpty() ? "请填写用户名" : find(db.users.values(), x -> x.username.equals(name)) != null ? "用户名已存在"
					: s(p, "password").isEmpty() || !s(p, "password").equals(s(p, "password2")) ? "两次密码不一致" : null;
			if (err != null)
				return "<body><status>0</status><msg>" + err + "</msg><myuid></myuid><myauth></myauth></body>";
			User u = new User();
			u.uid = db.next();
			u.username = name;
			u.password = s(p, "password");
			u.email = s(p, "email");
			u.name = s(p, "realname");
			u.token = UUID.randomUUID().toString().replace("-", "");
			u.dateline = u.active = now();
			db.users.put(u.uid, u);
			return "<body><status>1</status><msg>注册成功</msg><myuid>" + u.uid + "</myuid><myauth>" + u.token + "</myauth></body>";
		}
		User me = db.users.get(n(p, "myuid"));
		if (me == null || !me.token.equals(s(p, "myauth")))
			return "<body><status>-1</status><msg>请重新登录</msg></body>";
		me.active = now();
		StringBuilder b = new StringBuilder("<body><status>1</status>");
		switch (op) {
		case "cp:profile": {
			if (s(p, "op").equals("getinfo")) {
				User u = db.users.get(n(p, "uid"));
				if (u == null)
					return fail("用户不存在");
				if (u != me) {
					u.viewnum++;
					u.visitors.remove(me.uid);
					u.visitors.add(0, me.uid);
				}
				t(b, "uid", u.uid).t(b, "username", u.username).t(b, "name", u.name).t(b, "sex", u.sex)
						.t(b, "headpic", head(u, "middle")).t(b, "spacenote", u.spacenote)
						.t(b, "blognum", count(db.blogs, x -> x.uid == u.uid)).t(b, "albumcount", count(db.albums, x -> x.uid == u.uid))
						.t(b, "friendnum", u.friends.size()).t(b, "isfriend", u.friends.contains(me.uid) ? 1 : 0)
						.t(b, "birthyear", u.birthyear).t(b, "birthmonth", u.birthmonth).t(b, "birthday", u.birthday)
						.t(b, "intro", u.intro).t(b, "viewnum", u.viewnum).t(b, "dateline", u.dateline);
				return b + "</body>";
			}
			me.name = p.getOrDefault("name", me.name);
			me.birthyear = (int) n(p, "birthyear");
			me.birthmonth = (int) n(p, "birthmonth");
			me.birthday = (int) n(p, "birthday");
			if (p.containsKey("info"))
				me.intro = s(p, "info").replace("%3Cintro%3E", "").replace("%3C%2Fintro%3E", "");
			return ok("保存成功");
		}
		case "avatarupload:":
			if (in.length == 0)
				return fail("没有收到图片");
			me.avatar = in;
			return ok("头像已更新");
		case "cp:doing": {
			if (s(p, "op").equals("add")) {
				if (s(p, "message").trim().isEmpty())
					return fail("请输入内容");
				Doing d = new Doing();
				d.id = d.doid = db.next();
				d.uid = me.uid;
				d.message = me.spacenote = s(p, "message");
				d.dateline = now();
				db.doings.add(d);
				return ok("心情已更新");
			}
			Doing d = find(db.doings, x -> x.doid == n(p, "doid"));
			if (d == null)
				return fail("记录不存在");
			if (s(p, "op").equals("delete")) {
				if (n(p, "id") != 0) {
					Doing r = find(db.replies, x -> x.id == n(p, "id") && x.doid == d.doid);
					if (r == null || d.uid != me.uid && r.touid != me.uid)
						return fail("只能删除自己的记录");
					db.replies.remove(r);
					return ok("已删除");
				}
				if (d.uid != me.uid)
					return fail("只能删除自己的记录");
				db.doings.remove(d);
				db.replies.removeIf(x -> x.doid == d.doid);
				return ok("已删除");
			}
			Doing up = find(db.replies, x -> x.id == n(p, "id"));
			Doing r = new Doing();
			r.id = db.next();
			r.doid = d.doid;
			r.upid = up == null ? 0 : up.id;
			r.uid = me.uid;
			r.touid = up == null ? d.uid : up.uid;
			r.message = s(p, "message");
			r.dateline = now();
			db.replies.add(r);
			notice(db.users.get(r.touid), me, "doing", 0, me.username + " 回复了你的记录");
			return ok("回复成功");
		}
		case "space:doing": {
			boolean reback = s(p, "op").equals("getreback");
			List<Doing> rows = reback ? filter(db.replies, x -> x.doid == n(p, "doid"))
					: s(p, "view").equals("all") ? db.doings : filter(db.doings, x -> x.uid == n(p, "uid"));
			for (Doing d : page(rows, x -> x.id, n(p, "startid"), p)) {
				User u = db.users.get(d.uid);
				b.append("<comment>");
				t(b, "doid", d.doid).t(b, "id", reback ? d.id : 0).t(b, "uid", u.uid).t(b, "username", u.username)
						.t(b, "headpic", head(u, "small")).t(b, "message", d.message).t(b, "dateline", d.dateline);
				if (reback) {
					User to = db.users.get(d.touid);
					t(b, "upid", d.upid).t(b, "touserid", d.touid).t(b, "tousername", to == null ? "" : to.username);
				} else
					t(b, "replynum", count(db.replies, x -> x.doid == d.doid)).t(b, "mood", 0);
				b.append("</comment>");
			}
			return b + "</body>";
		}
		case "space:feed": {
			User u = db.users.get(n(p, "uid"));
			if (u == null)
				return fail("用户不存在");
			boolean we = s(p, "view").equals("we");
			for (Feed f : page(filter(db.feeds, x -> x.uid == u.uid || we && u.friends.contains(x.uid)), x -> x.feedid, n(p, "startid"), p)) {
				User w = db.users.get(f.uid);
				b.append("<feed>");
				t(b, "feedid", f.feedid).t(b, "dateline", f.dateline).t(b, "style", f.style).t(b, "username", w.username)
						.t(b, "user_image", head(w, "small"));
				b.append(f.xml).append("</feed>");
			}
			return b + "</body>";
		}
		case "space:blog": {
			if (!p.containsKey("view")) {
				Blog g = find(db.blogs, x -> x.blogid == n(p, "id"));
				if (g == null)
					return "<body><status>0</status><msg>日记不存在</msg><html></html></body>";
				g.viewnum++;
				StringBuilder h = new StringBuilder("<h3>" + esc(g.subject) + "</h3>");
				for (String line : g.text().split("\n"))
					h.append(esc(line)).append("<br>");
				for (long id : g.picids)
					h.append("<img src=\"").append(picUrl(find(db.pics, x -> x.picid == id))).append("\"/>");
				t(b, "diaryid", g.blogid).t(b, "uid", g.uid).t(b, "subject", g.subject).t(b, "dateline", g.dateline)
						.t(b, "viewnum", g.viewnum).t(b, "replynum", replies(g.blogid, "blogid")).t(b, "pic", cover(g))
						.t(b, "picflag", g.picids.isEmpty() ? 0 : 1).t(b, "message", g.message).t(b, "html", h);
				return b + "</body>";
			}
			long since = now() - n(p, "day") * 86400;
			boolean hot = s(p, "orderby").equals("hot");
			List<Blog> rows = hot ? filter(db.blogs, x -> x.dateline >= since) : s(p, "view").equals("all") ? db.blogs : filter(db.blogs, x -> x.uid == n(p, "uid"));
			List<Blog> shown = page(rows, x -> x.blogid, n(p, "startid"), p.getOrDefault("offset", "20"), s(p, "ordertype"));
			if (hot)
				shown.sort(Comparator.comparingLong((Blog x) -> replies(x.blogid, "blogid") + x.viewnum).reversed());
			t(b, "total", rows.size());
			for (Blog g : shown) {
				User u = db.users.get(g.uid);
				b.append("<record>");
				t(b, "blogid", g.blogid).t(b, "uid", u.uid).t(b, "username", u.username).t(b, "headpic", head(u, "small"))
						.t(b, "subject", g.subject).t(b, "message", g.text()).t(b, "dateline", g.dateline).t(b, "pic", cover(g))
						.t(b, "picflag", g.picids.isEmpty() ? 0 : 1);
				b.append("</record>");
			}
			return b + "</body>";
		}
		case "cp:blog": {
			if (s(p, "op").equals("add")) {
				if (s(p, "subject").trim().isEmpty() && s(p, "message").trim().isEmpty())
					return fail("请输入内容");
				Blog g = new Blog();
				g.blogid = db.next();
				g.uid = me.uid;
				g.subject = s(p, "subject").trim().isEmpty() ? "无标题" : s(p, "subject");
				g.message = s(p, "message");
				g.dateline = now();
				Pic pic = find(db.pics, x -> x.picid == n(p, "picids") && x.uid == me.uid);
				if (pic != null)
					g.picids.add(pic.picid);
				db.blogs.add(g);
				feed(me, "blog", "blog:" + g.blogid, m(me.username) + act(me) + m("发表了新日记"),
						m(g.subject) + m(g.text()) + act("name", g.subject, "url", root + "space.php?uid=" + me.uid + "&do=blog&id=" + g.blogid, "uid", me.uid, "do", "blog", "id", g.blogid),
						pic == null ? "" : act("picid", pic.picid, "uid", me.uid, "image", picUrl(pic)));
				return ok("发表成功");
			}
			Blog g = find(db.blogs, x -> x.blogid == n(p, "blogid"));
			if (g == null || g.uid != me.uid)
				return fail("只能删除自己的日记");
			db.blogs.remove(g);
			db.comments.removeIf(x -> x.idtype.equals("blogid") && x.id == g.blogid);
			db.feeds.removeIf(x -> x.ref.equals("blog:" + g.blogid));
			return ok("已删除");
		}
		case "cp:comment": {
			String o = s(p, "op");
			if (o.equals("getcommentlist")) {
				for (Comment c : page(filter(db.comments, x -> x.idtype.equals(s(p, "idtype")) && x.id == n(p, "id")), x -> x.cid, n(p, "startid"), p))
					comment(b, c, c.text, "");
				return b + "</body>";
			}
			if (o.equals("delete")) {
				Comment c = find(db.comments, x -> x.cid == n(p, "cid"));
				if (c == null || c.uid != me.uid && c.authorid != me.uid)
					return fail("不能删除这条留言");
				db.comments.remove(c);
				return ok("已删除");
			}
			if (s(p, "message").trim().isEmpty())
				return fail("请输入内容");
			Comment c = new Comment();
			c.cid = db.next();
			c.idtype = s(p, "idtype");
			c.authorid = me.uid;
			c.text = s(p, "message");
			c.quote = "";
			c.dateline = now();
			if (c.idtype.equals("uid")) {
				User to = db.users.get(n(p, "doid"));
				Comment q = find(db.comments, x -> x.cid == n(p, "cid"));
				if (to == null)
					return fail("用户不存在");
				c.id = c.uid = to.uid;
				c.quote = q == null ? "" : q.text;
				db.comments.add(c);
				notice(to, me, "wall", c.cid, me.username + " 在留言板上给你留言了");
				return ok("回复成功");
			}
			Blog g = c.idtype.equals("blogid") ? find(db.blogs, x -> x.blogid == n(p, "id")) : null;
			Pic pic = c.idtype.equals("picid") ? find(db.pics, x -> x.picid == n(p, "id")) : null;
			if (g == null && pic == null)
				return fail("评论的对象不存在");
			c.id = g != null ? g.blogid : pic.picid;
			c.uid = g != null ? g.uid : pic.uid;
			db.comments.add(c);
			User owner = db.users.get(c.uid);
			if (g != null) {
				notice(owner, me, "blog", 0, me.username + " 评论了你的日记《" + g.subject + "》");
				feed(me, "comment", "blog:" + g.blogid, m(me.username) + act(me) + m("评论了日记")
						+ act("name", g.subject, "url", root + "space.php?uid=" + g.uid + "&do=blog&id=" + g.blogid, "uid", g.uid, "do", "blog", "id", g.blogid), m(c.text), "");
			} else {
				notice(owner, me, "pic", 0, me.username + " 评论了你的图片");
				feed(me, "comment", "pic:" + pic.picid, m(me.username) + act(me) + m("评论了图片"), m(c.text), act("picid", pic.picid, "uid", pic.uid, "image", picUrl(pic)));
			}
			return ok("评论成功");
		}
		case "space:wall": {
			if (!p.containsKey("view")) {
				Comment c = find(db.comments, x -> x.cid == n(p, "cid"));
				if (c == null)
					return fail("留言不存在");
				comment(b, c, c.quote, c.text);
				return b + "</body>";
			}
			for (Comment c : page(filter(db.comments, x -> x.uid == n(p, "uid") && x.authorid != x.uid), x -> x.cid, n(p, "startid"), p))
				comment(b, c, c.quote, c.text);
			return b + "</body>";
		}
		case "space:notice": {
			for (Notice c : page(filter(db.notices, x -> x.uid == me.uid), x -> x.id, n(p, "startid"), p)) {
				User a = db.users.get(c.authorid);
				b.append("<record>");
				t(b, "id", c.id).t(b, "uid", c.uid).t(b, "type", c.type).t(b, "cid", c.cid).t(b, "new", c.unread ? 1 : 0)
						.t(b, "authorid", a.uid).t(b, "author", a.username).t(b, "note", c.note).t(b, "dateline", c.dateline)
						.t(b, "headpic", head(a, "small"));
				b.append("</record>");
				c.unread = false;
			}
			return b + "</body>";
		}
		case "cp:friend": {
			String o = s(p, "op");
			if (o.equals("request")) {
				List<long[]> rows = new ArrayList<>();
				me.requests.forEach((k, v) -> rows.add(new long[] { k, v }));
				t(b, "addfriendnum", rows.size());
				for (long[] r : page(rows, x -> x[1], n(p, "starttime"), p)) {
					User u = db.users.get(r[0]);
					b.append("<record>");
					t(b, "uid", u.uid).t(b, "name", u.username).t(b, "dateline", r[1]).t(b, "headpic", head(u, "small"));
					b.append("</record>");
				}
				return b + "</body>";
			}
			User u = db.users.get(n(p, "uid"));
			if (u == null || u == me)
				return fail("用户不存在");
			if (o.equals("ignore")) {
				if (me.requests.remove(u.uid) != null)
					return ok("已忽略好友请求");
				if (!me.friends.remove(u.uid))
					return fail("你们不是好友");
				u.friends.remove(me.uid);
				return ok("已解除好友关系");
			}
			if (me.friends.contains(u.uid))
				return fail("你们已经是好友了");
			if (me.requests.remove(u.uid) != null) {
				me.friends.add(u.uid);
				u.friends.add(me.uid);
				u.requests.remove(me.uid);
				notice(u, me, "friend", 0, me.username + " 和你成为了好友");
				return ok("已添加为好友");
			}
			if (s(p, "dtype").equals("add2"))
				return fail("好友请求不存在");
			u.requests.put(me.uid, now());
			return ok("已发送好友请求");
		}
		case "space:friend": {
			User u = db.users.get(n(p, "uid"));
			if (u == null)
				return fail("用户不存在");
			String f = s(p, "view_f"), v = s(p, "view"), word = s(p, "username");
			List<User> rows = filter(db.users.values(), x -> u.friends.contains(x.uid));
			if (f.equals("hfriend")) {
				rows = filter(db.users.values(), x -> x != me);
				rows.sort(Comparator.comparingLong((User x) -> x.friends.size() * 1000L + x.viewnum).reversed());
				rows = rows.subList(0, Math.min(20, rows.size()));
			} else if (!f.isEmpty()) {
				rows = filter(f.equals("ffriend") ? rows : db.users.values(), x -> (x.username.contains(word) || x.name.contains(word)) && (!f.equals("nfonline") || online(x)));
			} else if (v.equals("online"))
				rows = filter(rows, this::online);
			else if (v.equals("visitor"))
				rows = u.visitors.stream().map(db.users::get).toList();
			else
				rows = page(rows, x -> x.uid, n(p, "startid"), p);
			for (User x : rows) {
				String tag = f.equals("hfriend") ? "hfriend" : "friend";
				b.append('<').append(tag).append('>');
				t(b, "uid", x.uid).t(b, "username", x.username).t(b, "name", x.name).t(b, "loginname", x.username)
						.t(b, "headpic", head(x, "small")).t(b, "spacenote", x.spacenote).t(b, "sex", x.sex).t(b, "dateline", x.dateline)
						.t(b, "friendnum", x.friends.size()).t(b, "viewnum", x.viewnum).t(b, "isfriend", me.friends.contains(x.uid) ? 1 : 0);
				b.append("</").append(tag).append('>');
			}
			return b + "</body>";
		}
		case "space:pm": {
			if (s(p, "subop").equals("view")) {
				Pm first = find(db.pms, x -> x.pmid == n(p, "pmid"));
				long other = n(p, "touid") != 0 ? n(p, "touid") : first == null ? 0 : first.from == me.uid ? first.to : first.from;
				List<Pm> talk = filter(db.pms, x -> x.from == me.uid && x.to == other && !x.goneFrom || x.to == me.uid && x.from == other && !x.goneTo);
				t(b, "totalpm", talk.size());
				for (Pm m : talk) {
					pm(b, m).t(b, "folder", m.to == me.uid ? "inbox" : "outbox");
					b.append("</pm>");
					if (m.to == me.uid)
						m.unread = false;
				}
				return b + "</body>";
			}
			List<Pm> inbox = filter(db.pms, x -> x.to == me.uid && !x.goneTo);
			Collections.reverse(inbox);
			int per = (int) Math.max(1, n(p, "perpage")), from = (int) Math.min(inbox.size(), n(p, "page") * per);
			t(b, "totalpm", inbox.size());
			for (Pm m : inbox.subList(from, Math.min(inbox.size(), from + per))) {
				pm(b, m).t(b, "touid", m.from).t(b, "subject", "");
				b.append("</pm>");
			}
			return b + "</body>";
		}
		case "cp:pm": {
			if (s(p, "op").equals("delete")) {
				Pm m = find(db.pms, x -> x.pmid == n(p, "pmid") && (x.to == me.uid || x.from == me.uid));
				if (m == null)
					return fail("短消息不存在");
				if (m.to == me.uid)
					m.goneTo = true;
				else
					m.goneFrom = true;
				return ok("已删除");
			}
			User to = db.users.get(n(p, "touid"));
			if (to == null || to == me)
				return fail("收件人不存在");
			if (s(p, "message").trim().isEmpty())
				return fail("请输入内容");
			Pm m = new Pm();
			m.pmid = db.next();
			m.from = me.uid;
			m.to = to.uid;
			m.message = s(p, "message");
			m.dateline = now();
			db.pms.add(m);
			return ok("发送成功");
		}
		case "space:album": {
			if (p.containsKey("picid") || p.containsKey("id")) {
				List<Pic> rows = p.containsKey("picid") ? filter(db.pics, x -> x.picid == n(p, "picid")) : filter(db.pics, x -> x.albumid == n(p, "id"));
				if (rows.isEmpty() && p.containsKey("picid"))
					return fail("图片不存在");
				Collections.reverse(rows);
				for (Pic x : rows) {
					User u = db.users.get(x.uid);
					b.append("<picture>");
					t(b, "picid", x.picid).t(b, "albumid", x.albumid).t(b, "uid", x.uid).t(b, "username", u.username)
							.t(b, "title", x.title).t(b, "filename", x.filename).t(b, "filepath", picUrl(x)).t(b, "pic", picUrl(x))
							.t(b, "type", x.type).t(b, "size", x.data.length).t(b, "dateline", x.dateline).t(b, "thumb", 0);
					if (p.containsKey("picid"))
						t(b, "replynum", replies(x.picid, "picid"));
					b.append("</picture>");
				}
				return b + "</body>";
			}
			long since = now() - n(p, "day") * 86400;
			boolean hot = s(p, "orderby").equals("hot");
			List<Album> rows = hot ? filter(db.albums, x -> x.updatetime >= since && pics(x) > 0) : filter(db.albums, x -> x.uid == n(p, "uid"));
			if (hot)
				rows.sort(Comparator.comparingLong(this::pics).reversed());
			for (Album a : rows) {
				Pic last = null;
				for (Pic x : db.pics)
					if (x.albumid == a.albumid)
						last = x;
				b.append("<album>");
				t(b, "albumid", a.albumid).t(b, "albumname", a.name).t(b, "uid", a.uid).t(b, "username", db.users.get(a.uid).username)
						.t(b, "picnum", pics(a)).t(b, "pic", last == null ? "image/nopic.gif" : picUrl(last)).t(b, "picflag", last == null ? 0 : 1)
						.t(b, "dateline", a.dateline).t(b, "updatetime", a.updatetime);
				b.append("</album>");
			}
			return b + "</body>";
		}
		case "cp:upload": {
			if (in.length == 0)
				return fail("没有收到图片");
			Album a = find(db.albums, x -> x.uid == me.uid);
			if (a == null) {
				a = new Album();
				a.albumid = db.next();
				a.uid = me.uid;
				a.name = "默认相册";
				a.dateline = now();
				db.albums.add(a);
			}
			Pic x = new Pic();
			x.picid = db.next();
			x.albumid = a.albumid;
			x.uid = me.uid;
			x.filename = s(p, "name").replace('/', '_');
			x.title = p.getOrDefault("pic_title", x.filename);
			x.type = p.getOrDefault("type", "image/jpg");
			x.data = in;
			x.dateline = a.updatetime = now();
			db.pics.add(x);
			feed(me, "comment", "pic:" + x.picid, m(me.username) + act(me) + m("上传了新图片"), m(x.title), act("picid", x.picid, "uid", me.uid, "image", picUrl(x)));
			return b.append("<msg>上传成功</msg><picid>").append(x.picid).append("</picid></body>").toString();
		}
		case "cp:album": {
			Pic x = find(db.pics, y -> y.picid == n(p, "picid") && y.uid == me.uid);
			if (x == null)
				return fail("只能修改自己的图片");
			x.title = s(p, "title");
			return ok("已修改");
		}
		case "admincp:pic": {
			Pic x = find(db.pics, y -> y.picid == n(p, "picid") && y.uid == me.uid);
			if (x == null)
				return fail("只能删除自己的图片");
			db.pics.remove(x);
			db.comments.removeIf(y -> y.idtype.equals("picid") && y.id == x.picid);
			db.feeds.removeIf(y -> y.ref.equals("pic:" + x.picid));
			for (Blog g : db.blogs)
				g.picids.remove(x.picid);
			return ok("已删除");
		}
		default:
			return null;
		}
	}

	private SnsServer t(StringBuilder b, String tag, Object v) {
		b.append('<').append(tag).append('>').append(esc(String.valueOf(v))).append("</").append(tag).append('>');
		return this;
	}

	private SnsServer pm(StringBuilder b, Pm m) {
		User f = db.users.get(m.from);
		b.append("<pm>");
		return t(b, "pmid", m.pmid).t(b, "msgfrom", f.username).t(b, "msgfromid", m.from).t(b, "msgtoid", m.to)
				.t(b, "new", m.unread ? 1 : 0).t(b, "message", m.message).t(b, "dateline", m.dateline).t(b, "headpic", head(f, "small"));
	}

	private void comment(StringBuilder b, Comment c, String message, String message1) {
		User a = db.users.get(c.authorid);
		b.append("<comment>");
		t(b, "cid", c.cid).t(b, "id", c.id).t(b, "idtype", c.idtype).t(b, "uid", c.uid).t(b, "authorid", a.uid)
				.t(b, "author", a.username).t(b, "headpic", head(a, "small")).t(b, "dateline", c.dateline)
				.t(b, "message", message).t(b, "message1", message1);
		b.append("</comment>");
	}

	private void feed(User u, String style, String ref, String subject, String content, String image) {
		Feed f = new Feed();
		f.feedid = db.next();
		f.uid = u.uid;
		f.dateline = now();
		f.style = style;
		f.ref = ref;
		f.xml = "<subject>" + subject + "</subject><content>" + content + "</content><image_1_link>" + image
				+ "</image_1_link><image_2_link></image_2_link><image_3_link></image_3_link><image_4_link></image_4_link>";
		db.feeds.add(f);
	}

	private void notice(User to, User from, String type, long cid, String note) {
		if (to == null || to == from)
			return;
		Notice c = new Notice();
		c.id = db.next();
		c.uid = to.uid;
		c.authorid = from.uid;
		c.type = type;
		c.cid = cid;
		c.note = note;
		c.dateline = now();
		db.notices.add(c);
	}

	private String act(User u) {
		return act("name", u.username, "url", root + "space.php?uid=" + u.uid, "uid", u.uid);
	}

	private static String act(Object... kv) {
		StringBuilder b = new StringBuilder("<action>");
		for (int i = 0; i < kv.length; i += 2)
			b.append('<').append(kv[i]).append('>').append(esc(String.valueOf(kv[i + 1]))).append("</").append(kv[i]).append('>');
		return b + "</action>";
	}

	private static String m(String text) {
		return "<message>" + esc(text) + "</message>";
	}

	private String head(User u, String size) {
		String d = String.format("%09d", u.uid);
		return root + "ucenter/data/avatar/" + d.substring(0, 3) + "/" + d.substring(3, 5) + "/" + d.substring(5, 7) + "/" + d.substring(7)
				+ "_avatar_" + size + ".jpg";
	}

	private String picUrl(Pic x) {
		return root + "attachment/" + x.picid + "." + x.mime().substring(6);
	}

	private String cover(Blog g) {
		return g.picids.isEmpty() ? "" : picUrl(find(db.pics, x -> x.picid == g.picids.get(0)));
	}

	private long replies(long id, String idtype) {
		return count(db.comments, x -> x.id == id && x.idtype.equals(idtype));
	}

	private long pics(Album a) {
		return count(db.pics, x -> x.albumid == a.albumid);
	}

	private boolean online(User u) {
		return now() - u.active < 600;
	}

	private synchronized byte[] placeholder() throws IOException {
		if (placeholder == null) {
			BufferedImage i = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = i.getGraphics();
			g.setColor(new Color(0x9E9E9E));
			g.fillRect(0, 0, 48, 48);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(i, "png", o);
			placeholder = o.toByteArray();
		}
		return placeholder;
	}

	private static <T> List<T> page(List<T> rows, ToLongFunction<T> key, long cursor, Map<String, String> p) {
		return page(rows, key, cursor, p.getOrDefault("perpage", "20"), s(p, "ordertype"));
	}

	private static <T> List<T> page(List<T> rows, ToLongFunction<T> key, long cursor, String per, String order) {
		int n = per.matches("\\d+") && !per.equals("0") ? Integer.parseInt(per) : 20;
		boolean after = order.equals("after") && cursor != 0;
		List<T> l = filter(rows, r -> cursor == 0 || (after ? key.applyAsLong(r) > cursor : key.applyAsLong(r) < cursor));
		l.sort(Comparator.comparingLong(key));
		List<T> r = new ArrayList<>(after ? l.subList(0, Math.min(n, l.size())) : l.subList(Math.max(0, l.size() - n), l.size()));
		Collections.reverse(r);
		return r;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&"))
				m.put(URLDecoder.decode(kv.replaceAll("=.*", ""), StandardCharsets.UTF_8), URLDecoder.decode(kv.replaceAll("^[^=]*=?", ""), StandardCharsets.UTF_8));
		return m;
	}

	private static Map<String, String> form(byte[] in) throws Exception {
		Map<String, String> m = new HashMap<>();
		if (in.length > 0)
			for (Node c = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(in)).getDocumentElement().getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element)
					m.put(c.getNodeName(), c.getTextContent());
		return m;
	}

	private static String ok(String msg) {
		return "<body><status>1</status><msg>" + msg + "</msg></body>";
	}

	private static String fail(String msg) {
		return "<body><status>0</status><msg>" + esc(msg) + "</msg></body>";
	}

	private static String esc(Object s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "").replace("\n", " ");
	}

	private static String s(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}

	private static long n(Map<String, String> p, String k) {
		return digits(s(p, k));
	}

	private static long digits(String s) {
		s = s.replaceAll("\\D", "");
		return s.isEmpty() ? 0 : Long.parseLong(s);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static <T> T find(Iterable<T> rows, Predicate<T> f) {
		for (T r : rows)
			if (f.test(r))
				return r;
		return null;
	}

	private static <T> List<T> filter(Iterable<T> rows, Predicate<T> f) {
		List<T> l = new ArrayList<>();
		for (T r : rows)
			if (f.test(r))
				l.add(r);
		return l;
	}

	private static <T> long count(Iterable<T> rows, Predicate<T> f) {
		return filter(rows, f).size();
	}
}
