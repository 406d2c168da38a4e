package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.HttpRequestHandler;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * This class encapsulates behaviors related to uploading images to
 * SNS server via HTTP request.
 *
 */
public class ImageUploadHandler implements Runnable{
	
	private Handler handler; // Receives the upload result messages
	private UserItem currentuser;
	private HttpRequestHandler httpRequestHandler; // Handler of HTTP request
	private SAXParser parser; // SAX parser
	private String filepath; // Full path of uploaded image file
	private String pictitle; // Title of the image
	private long uid; // User's ID	
	
	/**
	 * Constructor
	 * @param handler
	 * @param user
	 * @param pictitle
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public ImageUploadHandler(Handler handler,UserItem user,String pictitle) throws ParserConfigurationException, SAXException{
		this.handler = handler;
		this.currentuser = user;
		//get SAX parser factory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		//get SAX parser
		parser = factory.newSAXParser();
		//get HTTP request handler
		httpRequestHandler=new HttpRequestHandler();
		this.pictitle=pictitle;
	}
	
	/**
	 * The main logic for uploading image
	 */
	@Override
	public void run() {
		// Without a handler there is nowhere to report results, so the upload is not attempted at
		// all.
		if (handler==null)
			return;
		if (this.filepath==null||this.filepath.equals(""))
		{
			// error 0: no file path given
			Message msg=new Message();
			msg.arg1=0;
			msg.arg2=0;
			handler.sendMessage(msg);
			return;
		}
		File imgfile=new File(filepath);
		if (imgfile.exists()==false)
		{	
			// error 1: file does not exist
			Message msg=new Message();
			msg.arg1=0;
			msg.arg2=1;
			handler.sendMessage(msg);
			return;
		}
		//get the file name
		String filename=imgfile.getName();
		Log.d("sns_chinaface_android", "upload file name:"+filename);
		//get file size
		long filesize=imgfile.length();
		Log.d("sns_chinaface_android", "upload file size:"+filesize);
		// A byte array is indexed by int, so a file larger than Integer.MAX_VALUE bytes cannot be
		// buffered in one piece.
		if (filesize>Integer.MAX_VALUE)
		{
			// error 2: file too large for a byte array
			Message msg=new Message();
			msg.arg1=0;
			msg.arg2=2;
			handler.sendMessage(msg);
			return;
		}
		//get file type
		String filetype=getImageMimeType(this.filepath);
		if (filetype.equalsIgnoreCase(""))
		{
			// error 3: unsupported image type
			Message msg=new Message();
			msg.arg1=0;
			msg.arg2=3;
			handler.sendMessage(msg);
			return;
		}
		FileInputStream fis=null;
		// The buffer is sized to the file length checked above, for example a 2048-byte file gives
		// a 2048-byte array.
		byte[] filebuf=new byte[(int)filesize];
		try {
			fis=new FileInputStream(imgfile);
		} catch (FileNotFoundException e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			// error 5: file cannot be read
			Message msg=new Message();
			msg.arg1=0;
			msg.arg2=5;
			handler.sendMessage(msg);
			return;
		}
		if (fis!=null)
		{
			try {
				// readFully repeats the read until the whole buffer is filled.
				new DataInputStream(fis).readFully(filebuf);
			} catch (IOException e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				// error 5: file cannot be read
				Message msg=new Message();
				msg.arg1=0;
				msg.arg2=5;
				handler.sendMessage(msg);
				return;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
			}
		}
		
		//URL encoding
		StringBuilder suburl=new StringBuilder();
		suburl.append("myapp/cp.php?ac=upload");
		// An empty title falls back to the file name, and the field is changed, so later runs keep
		// that title.
		if (pictitle==null||pictitle.equals(""))
			pictitle=filename;
		try {
			suburl.append("&uid=");
			// The uid and myuid parameters come from currentuser, not from the uid field set
			// through setUid.
			suburl.append(URLEncoder.encode(currentuser.getUid()+"", "utf-8"));
			suburl.append("&name=");
			suburl.append(URLEncoder.encode(filename, "utf-8"));
			suburl.append("&pic_title=");
			suburl.append(URLEncoder.encode(pictitle, "utf-8"));
			suburl.append("&type=");
			suburl.append(URLEncoder.encode(filetype, "utf-8"));
			suburl.append("&size=");
			suburl.append(URLEncoder.encode(filesize+"", "utf-8"));
			suburl.append("&myuid=");
			suburl.append(URLEncoder.encode(currentuser.getUid()+"", "utf-8"));
			suburl.append("&myauth=");
			suburl.append(URLEncoder.encode(currentuser.getMyAuth(), "utf-8"));
			suburl.append("&dtype=");
			suburl.append(URLEncoder.encode("uploadsubmit", "utf-8"));
			suburl.append("&uploadtype=");
			suburl.append(URLEncoder.encode("upload", "utf-8"));
			suburl.append("&version=");
			suburl.append(URLEncoder.encode("CF_SNS_C201104180", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
		//construct HTTP request
		RequestConstructor rc = new RequestConstructor("POST", suburl.toString());
		rc.setFilebuf(filebuf);
		rc.setBinaryStream(true);
		
		//Receive HTTP response
		try {
			InputStream in=this.httpRequestHandler.getRawResponseStream(rc);
			// The reply is parsed by CommonResultHandler, which receives the same handler that
			// gets the error messages above.
			parser.parse(in, new CommonResultHandler(handler));		
		} catch (SAXException e) {
			new CommonResultHandler(handler).sendSaxException();
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		} catch (Exception e) {
			new CommonResultHandler(handler).sendInfo();
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		} finally {
			this.httpRequestHandler.closeConnection();
		}
	}
	
	/**
	 * Get the MIME type of a supported image file from its extension
	 * @param fileName
	 * @return "image/" plus the extension, or an empty string if the type is not supported
	 */
	private String getImageMimeType(String fileName){
		// With no dot in the path, lastIndexOf returns -1 and the whole path is tested; for
		// "a.JPG" the result is "image/JPG", keeping the original case.
		String extension = fileName.substring(fileName.lastIndexOf(".")+1);
		if (extension.equalsIgnoreCase("jpg")
				||extension.equalsIgnoreCase("jpeg")
				||extension.equalsIgnoreCase("png")
				||extension.equalsIgnoreCase("gif")
				||extension.equalsIgnoreCase("bmp"))
			return "image/"+extension;
		else
			return "";
	}
	
	// Getters && Setters
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
}
