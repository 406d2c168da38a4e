/*
 * Keeps local account records in an SQLite table named user, with two settings tables (usersize,
 * picture_quality) keyed by the same _id. Each database method opens the database by name and
 * mode, creates any table it needs if it is absent, runs its statements and closes the database.
 * The isuseing flag marks the active account: rgupduser clears it on every row and upduser sets it
 * for one uid. The settings reads and writes find their row through a subquery on the active _id,
 * so an account must be marked active first. Two standalone helpers fetch an avatar bitmap over
 * HTTP and check an e-mail address format.
 */
package com.alvetor.terminal.sns.chinaface.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alvetor.terminal.sns.chinaface.conf.ApplicationConfig;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserHelp {
	
	/**
	 * 添加用户
	 * */
	
	public static void adduser(UserItem user, String dbname, Context c,int model){
		// model is passed as the mode argument of openOrCreateDatabase. Every method here that
		// opens the database closes it before returning normally, so no connection is held between
		// calls.
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		// Each method repeats the CREATE statements for the tables it touches, so any of them can
		// run first on a fresh database without failing on a missing table.
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		db.execSQL("CREATE table if not exists usersize (_id INTEGER PRIMARY KEY,usernamesize INTEGER,msgsize INTEGER,sign INTEGER);");
		db.execSQL("CREATE table if not exists picture_quality  (_id INTEGER PRIMARY KEY,picture_q INTEGER);");
		// A new account starts with usernamesize 15, msgsize 15, sign 0 and picture quality 0,
		// keyed by the user's uid; size() and pictureQ() later find these rows through the active
		// user's _id.
		db.execSQL("insert into usersize(_id,usernamesize,msgsize,sign) values('"+user.getUid()+"','15','15','0')");
		db.execSQL("insert into picture_quality(_id,picture_q) values('"+user.getUid()+"','0')");
		// auth and ischecked start as '0' and loginname is set to the username. The three inserts
		// share no transaction, and hashPassword runs only while this statement's arguments are
		// built, after both settings rows are already written.
		db.execSQL("insert into user (_id, username, password, email, auth, ischecked, loginname,isuseing) values(?,?,?,?,'0','0',?,?)",
				new Object[] { user.getUid(), String.valueOf(user.getUsername()),
						hashPassword(String.valueOf(user.getPassword())),
						String.valueOf(user.getEmail()), String.valueOf(user.getUsername()), user.getIsuseing() });
		db.close();
	}
	
	/**
	 * 口令只存加盐散列(PBKDF2), 格式为 盐:散列 (Base64); 登录时口令总由用户输入, 不从库中读回
	 * */
	private static String hashPassword(String password) {
		// Each call draws a fresh 16-byte salt, so hashing the same password twice gives different
		// strings. A check must re-derive the hash with the stored salt instead of comparing
		// strings.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			// Uses 10000 iterations with a 160-bit output. The 20 hash bytes encode to 28 Base64
			// characters and the 16 salt bytes to 24, so the stored value is 24 + 1 + 28 = 53
			// characters long.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 160)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// If the platform lacks the algorithm, the checked exception becomes unchecked and
			// adduser stops before the user row is inserted.
			throw new IllegalStateException(e);
		}
	}
	
	/**修改login 用户ISuseing的值*/
	public static void upduser(UserItem user,String dbname,Context c,int model){
		SQLiteDatabase db = c.openOrCreateDatabase(dbname,model,null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		// Marks only this uid as active and leaves other rows' flags as they are. Calling
		// rgupduser first keeps at most one active row, which the settings subqueries pick from.
		db.execSQL("update user set isuseing = '1' where _id='" + user.getUid() + "'");
		db.close();
	}
	public static void rgupduser(UserItem user,String dbname,Context c,int model){
		SQLiteDatabase db = c.openOrCreateDatabase(dbname,model,null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		db.execSQL("update user set isuseing= '0'");
		db.close();
	}
	
	/**
	 * 获得一个user实体
	 * */
	public static UserItem getUser(String dbname , Context c, int model,long uid) {
		UserItem user = null;
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		// _id is the primary key, so at most one row matches and null is returned when the uid is
		// absent. The password field comes back as the stored salt:hash text.
		Cursor cur = db.rawQuery("SELECT _id,username,password,email," +
				"auth,ischecked,loginname,isuseing from user where 1=1 and _id='"+uid+"'", null);
		if(cur!=null)
		while (cur.moveToNext()) {
			user = new UserItem();
			user.setUid(cur.getLong(cur.getColumnIndex("_id")));
			user.setEmail(cur.getString(cur.getColumnIndex("email")));
			user.setMyAuth(cur.getString(cur.getColumnIndex("auth")));
			user.setUsername(cur.getString(cur.getColumnIndex("username")));
			user.setPassword(cur.getString(cur.getColumnIndex("password")));
			user.setIschecked(cur.getInt(cur.getColumnIndex("ischecked")));
			user.setLoginname(cur.getString(cur.getColumnIndex("loginname")));
			user.setIsuseing(cur.getInt(cur.getColumnIndex("isuseing")));
		}
		cur.close();
		db.close();
		return user;
	}
	/**
	 *获取当前激活用户 
	 * 参数 : dbname,context,model
	 * */
	public static UserItem getUser(String dbname , Context c, int model) {
		UserItem user = null;
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		// Both flags must be 1. If several rows match, each pass of the loop replaces user, so the
		// last row read is returned, or null if none match.
		Cursor cur = db.rawQuery("SELECT _id,username,password,email," +
				"auth,ischecked,loginname,isuseing from user where 1=1 and isuseing ='1' and ischecked= '1'", null);
		if(cur!=null)
		while (cur.moveToNext()) {
			user = new UserItem();
			user.setUid(cur.getLong(cur.getColumnIndex("_id")));
			user.setEmail(cur.getString(cur.getColumnIndex("email")));
			user.setMyAuth(cur.getString(cur.getColumnIndex("auth")));
			user.setUsername(cur.getString(cur.getColumnIndex("username")));
			user.setPassword(cur.getString(cur.getColumnIndex("password")));
			user.setIschecked(cur.getInt(cur.getColumnIndex("ischecked")));
			user.setLoginname(cur.getString(cur.getColumnIndex("loginname")));
			user.setIsuseing(cur.getInt(cur.getColumnIndex("isuseing")));
		}
		cur.close();
		db.close();
		return user;
	}
	public static UserItem getUsingUser(String dbname , Context c, int model) {
		UserItem user = null;
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		// Unlike the getUser overload without a uid, this does not test ischecked, so an active
		// account with ischecked 0 is still returned.
		Cursor cur = db.rawQuery("SELECT _id,username,password,email," +
				"auth,ischecked,loginname,isuseing from user where 1=1 and isuseing ='1'", null);
		if(cur!=null)
		while (cur.moveToNext()) {
			user = new UserItem();
			user.setUid(cur.getLong(cur.getColumnIndex("_id")));
			user.setEmail(cur.getString(cur.getColumnIndex("email")));
			user.setMyAuth(cur.getString(cur.getColumnIndex("auth")));
			user.setUsername(cur.getString(cur.getColumnIndex("username")));
			user.setPassword(cur.getString(cur.getColumnIndex("password")));
			user.setIschecked(cur.getInt(cur.getColumnIndex("ischecked")));
			user.setLoginname(cur.getString(cur.getColumnIndex("loginname")));
			user.setIsuseing(cur.getInt(cur.getColumnIndex("isuseing")));
		}
		cur.close();
		db.close();
		return user;
	}
	/**
	 * 更新用户的 auth、ischecked、loginname
	 * */
	public static void updUserAuth(String dbname , Context c, int model,UserItem user) {

		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		// auth and loginname are bound as parameters, while ischecked and uid are concatenated
		// into the SQL text.
		db.execSQL("update user set auth=?,ischecked='"+user.getIschecked()+"',loginname=? where _id='" + user.getUid() + "'",
				new Object[] { String.valueOf(user.getMyAuth()), String.valueOf(user.getLoginname()) });
		
		db.close();
	}
	/**
	 * 获取网络头像   并以bitmap返回
	 * 成功后会再请求一次url, 以第二次的结果返回; IO出错时改取默认头像
	 * */
	public static Bitmap getHttpBitmap(String url) {
		 
        URL myFileUrl = null;

        Bitmap bitmap = null;

        // After a successful first fetch, control falls through to the fetch at the end, and its
        // result replaces this bitmap. A malformed url raises MalformedURLException, which is an
        // IOException, so it also takes the default-avatar branch.
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
            .openConnection();
            conn.setConnectTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
            conn.setReadTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
        	try {
                // The absolute path replaces any path in the configured base URL, keeping only its
                // scheme, host and port. If this fetch fails too, null is returned.
                myFileUrl = new URL(new URL(ApplicationConfig.getInstance().getBaseUrl()), "/ucenter/data/avatar/000/00/00/00_avatar_small.jpg");
                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                .openConnection();
                conn.setConnectTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
                conn.setReadTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        	return bitmap;
        } catch (Throwable e) {
        	// 其他异常: 同样再请求一次url, 然后抛出原异常
        	try {
                myFileUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                .openConnection();
                conn.setConnectTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
                conn.setReadTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // The decoded bitmap is not kept; only the rethrow below matters to the caller.
                BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        	throw e;
        }
        // If this second fetch throws before decodeStream, the first bitmap is returned. If
        // decodeStream returns null, the result becomes null.
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
            .openConnection();
            conn.setConnectTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
            conn.setReadTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

	public static boolean isNameAdressFormat(String email) {

    	boolean isExist=false;

    	/**
    	 * 以字母或数字开头, 后跟字母,数字和_.-
    	 * 跟一个@符号
    	 * 跟一段或多段 字母,数字或- 加一个.符号
    	 * 最后是2个字母或net,NET,com,COM等等
    	 * */
    	Pattern p = Pattern.compile("^(([0-9a-zA-Z]+)|([0-9a-zA-Z]+[_.0-9a-zA-Z-]*))@([a-zA-Z0-9-]+[.])+([a-zA-Z]{2}|net|NET|com|COM|gov|GOV|mil|MIL|org|ORG|edu|EDU|int|INT|name|NAME)$");
    	Matcher m = p.matcher(email);
    	boolean b = m.matches();
    	if (b){
    	isExist=true;
    	}
    	return isExist;
    	}
	
	/**
	 * 用户注销
	 * */
	public static void logout(String dbname, Context c,int model){
		
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		
		// The application object must be an ApplicationConstant. The logged-in user it holds
		// chooses the row to reset, not the isuseing flag.
		UserItem user = ((ApplicationConstant)c.getApplicationContext()).getLoginUser();
		
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		// With all three flags reset, getUser and getUsingUser stop returning this account.
		// Settings lookups find nothing unless another row is still marked active.
		db.execSQL("update user set auth='0',ischecked='0',isuseing='0' where _id='" + user.getUid() + "'");
		
		db.close();
	}
	
	/**
	 * 查询用户
	 * */
	public static List<UserItem> queryuser(String dbname,Context c,int model){
		UserItem user ;
		List<UserItem> listuser = new ArrayList<UserItem>();
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		// Reads every row in the order the cursor returns them; an empty table gives an empty
		// list, not null.
		Cursor cur = db.rawQuery("select _id,username,password,email,auth,ischecked,loginname,isuseing from user ", null);
		while (cur.moveToNext()) {
			user = new UserItem();
			user.setUid(cur.getLong(cur.getColumnIndex("_id")));
			user.setEmail(cur.getString(cur.getColumnIndex("email")));
			user.setMyAuth(cur.getString(cur.getColumnIndex("auth")));
			user.setUsername(cur.getString(cur.getColumnIndex("username")));
			user.setPassword(cur.getString(cur.getColumnIndex("password")));
			user.setIschecked(cur.getInt(cur.getColumnIndex("ischecked")));
			user.setLoginname(cur.getString(cur.getColumnIndex("loginname")));
			user.setIsuseing(cur.getInt(cur.getColumnIndex("isuseing")));
			listuser.add(user);
		}
		cur.close();
		db.close();
		return listuser;
	}
	
	/**
	 * 删除用户
	 * */
	public static void deluser(String dbname,Context c,int model,long uid)
	{
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		db.execSQL("CREATE table if not exists usersize (_id INTEGER PRIMARY KEY,usernamesize INTEGER,msgsize INTEGER,sign INTEGER);");
		db.execSQL("CREATE table if not exists picture_quality  (_id INTEGER PRIMARY KEY,picture_q INTEGER);");
		// Removes the account's rows from all three tables, so a later adduser with the same uid
		// does not meet existing primary keys.
		db.execSQL("delete from usersize where _id='"+uid+"'");
		db.execSQL("delete from user where _id='"+uid+"'");
		db.execSQL("delete from picture_quality where _id='"+uid+"'");
		db.close();
		
	}
	/**
	 * 获取用户设置
	 * */
	public static int[] size(String dbname,Context c,int model){
		int[] size = new int[3];
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		db.execSQL("CREATE table if not exists usersize (_id INTEGER PRIMARY KEY,usernamesize INTEGER,msgsize INTEGER,sign INTEGER);");
		// The scalar subquery takes the first active row's _id. With no active account it yields
		// NULL, nothing matches and the array stays {0, 0, 0}. Index 0 is usernamesize, 1 is
		// msgsize and 2 is sign, for example {15, 15, 0} right after adduser.
		Cursor cur = db.rawQuery("select usernamesize,msgsize,sign from usersize where _id = (select _id from user where isuseing ='1')",null);
		while(cur.moveToNext()){
			size[0] = cur.getInt(cur.getColumnIndex("usernamesize"));
			size[1] = cur.getInt(cur.getColumnIndex("msgsize"));
			size[2] = cur.getInt(cur.getColumnIndex("sign"));
		}
		cur.close();
		db.close();
		return size;
	}
	
	/**
	 * 设置用户参数设置
	 * */
	public static void updsize(String dbname,Context c,int model,int usernamesize,int msgsize,int sign){
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		db.execSQL("CREATE table if not exists usersize (_id INTEGER PRIMARY KEY,usernamesize INTEGER,msgsize INTEGER,sign INTEGER);");
		// Changes only the active account's row. With no active account, or no usersize row for
		// it, nothing changes and no error is raised.
		db.execSQL("update usersize  set usernamesize = '"+usernamesize+"',msgsize = '"+msgsize+"',sign='"+sign+"' where _id = (select _id from user where isuseing = '1')");
		db.close();
	}
	
	/**
	 * 获取图片质量设置
	 * */
	public static int pictureQ(String dbname,Context c,int model){
		int quality = 0;
		SQLiteDatabase db = c.openOrCreateDatabase(dbname, model, null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		db.execSQL("CREATE table if not exists picture_quality  (_id INTEGER PRIMARY KEY,picture_q INTEGER);");
		// Returns 0 both when no account is active and when the stored value is the adduser
		// default of 0, so callers cannot tell these cases apart.
		Cursor cur = db.rawQuery("select picture_q from picture_quality where _id = (select _id from user where isuseing ='1')",null);
		while(cur.moveToNext()){
			quality = cur.getInt(cur.getColumnIndex("picture_q"));
		}
		cur.close();
		db.close();
		return quality;
	}
	
	//更新图片质量设置
	public static void updatePictureQuality(String dbname,Context c,int model,int quality){
		SQLiteDatabase db = c.openOrCreateDatabase(dbname,model,null);
		db.execSQL("CREATE TABLE if not exists user (_id INTEGER PRIMARY KEY,username TEXT,password TEXT,email TEXT,auth TEXT,ischecked INTEGER,loginname TEXT,isuseing INTEGER);");
		db.execSQL("CREATE table if not exists picture_quality  (_id INTEGER PRIMARY KEY,picture_q INTEGER);");
		// Like updsize, this does nothing when no account is active.
		db.execSQL("update picture_quality  set picture_q = '"+quality+"' where _id = (select _id from user where isuseing = '1')");
		db.close();
	}
}
