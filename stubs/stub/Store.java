// The data of the small in-memory stand-in for the social network's server (see SnsServer): users,
// records, feed, diaries, comments, notices, private messages, albums and pictures.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Store {

	static class User {
		long uid, dateline, active;
		String username, password, email, name = "", token, spacenote = "", intro = "";
		int sex, birthyear, birthmonth, birthday, viewnum;
		byte[] avatar;
		Set<Long> friends = new TreeSet<>();
		List<Long> visitors = new ArrayList<>();
		Map<Long, Long> requests = new LinkedHashMap<>();
	}

	static class Doing {
		long id, doid, upid, uid, touid, dateline;
		String message;
	}

	static class Feed {
		long feedid, uid, dateline;
		String style, ref, xml;
	}

	static class Blog {
		long blogid, uid, dateline;
		int viewnum;
		String subject, message;
		List<Long> picids = new ArrayList<>();

		String text() {
			return message.replace("\uFFFC", "");
		}
	}

	static class Comment {
		long cid, id, uid, authorid, dateline;
		String idtype, quote, text;
	}

	static class Notice {
		long id, uid, cid, authorid, dateline;
		String type, note;
		boolean unread = true;
	}

	static class Pm {
		long pmid, from, to, dateline;
		String message;
		boolean unread = true, goneFrom, goneTo;
	}

	static class Album {
		long albumid, uid, dateline, updatetime;
		String name;
	}

	static class Pic {
		long picid, albumid, uid, dateline;
		String title, filename, type;
		byte[] data;

		String mime() {
			return type.toLowerCase().replace("/jpg", "/jpeg");
		}
	}

	private long seq;
	final Map<Long, User> users = new LinkedHashMap<>();
	final List<Doing> doings = new ArrayList<>(), replies = new ArrayList<>();
	final List<Feed> feeds = new ArrayList<>();
	final List<Blog> blogs = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Pm> pms = new ArrayList<>();
	final List<Album> albums = new ArrayList<>();
	final List<Pic> pics = new ArrayList<>();

	long next() {
		return ++seq;
	}
}
