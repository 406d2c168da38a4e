/*
 * Serves as the app's Application object and as its shared table of constants: server paths with
 * their query strings, record and message types, word limits, and operation and result codes. It
 * also keeps process-wide state: the logged-in user, loaded lazily from the local user database
 * and then cached, and an in-memory bitmap cache keyed by URL. The cache pairs a map for lookups
 * with a queue that records insertion order, and synchronized methods guard both with the instance
 * lock.
 */
package com.alvetor.terminal.sns.chinaface.entity;

import android.app.Application;
import android.graphics.Bitmap;

import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class ApplicationConstant extends Application {
	public static final String TAG = "sns_chinaface_android";
	// host
	 public static final String HOST = "sns.example";
	
	public static final String VERSION = "CF_SNS_C201104180";

	public static final String USERNAME="demo_user";
	public static final String PASSWORD="<password>";
	public static final String RECEIVEEMAIL="user@mail.example";
	

	// database
	public static final String USERDB = "user.db";
	// 图片缓存的文件夹
	public static final String DIR_PICCACHE = "pic_cache";
	
	// 登陆页面的最大显示时间
	public static final long LOADINGTIME = 3000;

	/**
	 * Upper bound on the number of bitmaps addBitmap keeps before it evicts the oldest one.
	 */
	public static final int MAX_MEMCACHE_NUMBER = 50;

	public static final int CONNECTION_TIMEOUT = 10000;

	public static final String REQUEST_GET = "GET";

	public static final String REQUEST_POST = "POST";
	// 注册
	public static final String REG_SUBURL = "myapp/do.php?ac=register";
	// 登陆
	public static final String LOGIN_SUBURL = "myapp/do.php?ac=login";
	
	// 登陆效验
	public static final String PERSON_QUERY_SUBURL = "myapp/cp.php?ac=profile&op=getinfo";

	/**
	 * PERSON_UPDATE_SPACENOTE, PERSON_RECALL_RECORD and PERSON_DEL_RECORD all hold this same path,
	 * so the string alone does not tell the three operations apart.
	 */
	public static final String PERSON_UPDATE_SPACENOTE = "myapp/cp.php?ac=doing";

	// 个人信息变更
	 public static final String PERSONINFO_UPDATE="myapp/cp.php?ac=profile";

	public static final String FUNCTION_SEARCH = "function_search";

	// 添加新的博客
	public static final String ADD_NEWBLOG = "myapp/cp.php?ac=blog";

	// 上传图片
	public static final String UPLOAD_SUBURL = "myapp/cp.php?ac=upload";

	public static final String IMG_URL = "img_url";

	// 个人记录查询
	public static final String PERSON_QUERY_RECORD = "myapp/space.php?do=doing";

	public static final String PERSON_RECALL_RECORD = "myapp/cp.php?ac=doing";

	// 个人记录删除
	public static final String PERSON_DEL_RECORD = "myapp/cp.php?ac=doing";

	// 留言
	public static final String MSG_PRIVATEMSG_QUERY_SUBURL = "myapp/space.php?do=pm";

	public static final String MSG_COMMENT_QUERY_SUBURL = "myapp/space.php?do=wall";

	public static final String MSG_NOTICE_QUERY_SUBURL = "myapp/space.php?do=notice";

	// 个人相册查询
	public static final String ALBUM_QUERY_SUBURL = "myapp/space.php?do=album";

	public static final String PIC_UPDATE = "myapp/cp.php?ac=album&op=editpic";

	public static final String ALBUM_SUBURL = "myapp/do.php?ac=album";

	public static final String PIC_DEL = "myapp/admincp.php?ac=pic";

	// 朋友查询
	public static final String FRIEND_QUERY_SUBURL = "myapp/space.php?do=friend";

	public static final String FRIEND_REQUEST_SUBURL = "myapp/cp.php?ac=friend";

	public static final String FEED_SUBURL = "myapp/space.php?do=feed";

	// 个人消息的类型
	public static final String RECORDTYPE_PERSON = "person";

	public static final String RECORDTYPE_FRIEND = "friend";

	/**
	 * RecordAdapter matches this value case-insensitively to key call-list rows by id instead of
	 * doid.
	 */
	public static final String RECORDTYPE_CALLLIST = "call";

	public static final String RECORDTYPE_OTHERS = "others";

	public static final String MSGTYPE_LEAVEMSG = "wall";

	// 480x320的预设大小
	public static final int DESIRE_SIZE_480x320 = 120;

	// 评论的最大字数
	public static final int COMMENT_MAX_WORDS = 200;
	
//	日记的最大字数
	public static final int DIARY_MAX_WORDS = 1000;

	// 动态查询时，一页的feed数量
	public static final int NUMFEED_INPAGE = 20;

	// 动态中回复，评论的操作 类型
	public static final int OP_NEWBLOG = 1;

	public static final int OP_BLOGCOMMENT = 2;

	public static final int OP_REPLYMESSAGE = 3;

	public static final int OP_REPLYPM = 4;
	
	public static final int OP_REPLYCOMMENT = 5;

	public static final int FROM_GALLERY = 0;

	public static final int FROM_CAMERA = 2;

	// 日记操作结果的代码
	public static final int BLOG_WRITE = 7;

	public static final int BLOG_DELETE_RESULT = 8;
	
//	登陆的类型，自动还是手动
	public static final int LOGIN_AUTO=1;
	
	public static final int LOGIN_MANU=0;
	
//	向交流板上传头像图片设置的最低像素
	public static final int DESIRED_HEAD_WIDTH = 50;

	public static final int DESIRED_HEAD_HEIGHT = 50;
	
	public static final String PERSON_HEAD_UPDATE="ucenter/avatar/avatarupload.php";
	
	public static final String MSG_PRIVATEMSG_DETAIL_SUBURL= "myapp/space.php?do=pm&subop=view";
	
	public static final String MSG_PRIVATEMSG_REPLY_SUBURL="myapp/cp.php?ac=pm";

	
	

	/**
	 * Both cache fields start as null and are created on first use by the synchronized methods
	 * below.
	 */
	private Map<String, Bitmap> bitmapCache;
	private Queue<String> bitmap_url_cache;

	/**
	 * Cached login user; when it is null, the next getLoginUser call reloads it from the database.
	 */
	public UserItem user;

	public UserItem getLoginUser() {
		if (user == null) {
			user = UserHelp.getUsingUser(USERDB, this.getApplicationContext(), MODE_PRIVATE);
		}

		return user;
	}

	/**
	 * Unlike the user, these settings are read from the database on every call and never cached.
	 */
	public int[] getSize() {
		return UserHelp.size(USERDB, this.getApplicationContext(), MODE_PRIVATE);
	}

	public int getPictureQuality() {
		return UserHelp.pictureQ(USERDB, this.getApplicationContext(), MODE_PRIVATE);
	}

	public void setUser(UserItem user) {
		this.user = user;
	}

	/**
	 * Returns null on a miss, and creates the map on first use so a lookup before any add does not
	 * fail.
	 */
	public synchronized Bitmap getBitmapFromCache(String url_path) {
		if (bitmapCache == null) {
			bitmapCache = new HashMap<String, Bitmap>();
		}
		return bitmapCache.containsKey(url_path) ? bitmapCache.get(url_path)
				: null;

	}

	/**
	 * A URL already present keeps its first bitmap and its place in the queue, so adding it again
	 * changes nothing.
	 */
	public synchronized void addBitmap(String url_path, Bitmap bmp) {
		if (bitmapCache == null) {
			bitmapCache = new HashMap<String, Bitmap>();
		}
		if (bitmap_url_cache == null) {
			bitmap_url_cache = new LinkedList<String>();
		}
		if (!bitmapCache.containsKey(url_path)) {
			bitmapCache.put(url_path, bmp);
			bitmap_url_cache.offer(url_path);
		}

		// 超出上限时移除最早加入的图片
		if (bitmapCache.size() > MAX_MEMCACHE_NUMBER) {
			// Evicts one entry, the oldest URL, per call; since each add grows the map by at most
			// one, the size stays at 50 at most. Example: the 51st distinct URL makes the size 51,
			// the first URL is polled and removed, and the size is back to 50.
			String removedUrl = bitmap_url_cache.poll();

			if (removedUrl != null) {
				Bitmap removedbmp = bitmapCache.remove(removedUrl);
				// Evicted bitmaps are recycled to free their pixel memory, so no caller may keep
				// drawing one after it leaves the cache.
				if (removedbmp != null && !removedbmp.isRecycled()) {
					removedbmp.recycle();
				}
			}

		}
	}

	/**
	 * Empties the map and the queue together so they stay in step; the bitmaps themselves are not
	 * recycled here.
	 */
	public synchronized void clearCache() {
		if (bitmapCache != null) {
			bitmapCache.clear();
		}

		if (bitmap_url_cache != null) {
			bitmap_url_cache.clear();
		}

	}

}
