/*
 * Opens HTTP connections for the app and returns either raw streams, parsed Item lists or decoded
 * bitmaps. Request URLs are built from the configured base URL plus the sub-path and query that a
 * RequestConstructor supplies, and any POST body is written before the status code is read. The
 * httpconn field is replaced by every request method except getRemoteImage. Methods that return a
 * live stream leave the connection open, so the caller reads the stream and then calls
 * closeConnection, which disconnects the most recently opened connection.
 */
package com.alvetor.terminal.sns.chinaface.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.conf.ApplicationConfig;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.util.XMLParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.xml.sax.SAXException;

public class HttpRequestHandler {
	
	/**
	 * Shared by the stream and parse methods. A second call replaces the reference, so
	 * closeConnection then disconnects only the newer connection.
	 */
	private HttpURLConnection httpconn;
	/**
	 * Source of the base URL that getRequestURL prepends to every relative request.
	 */
	private ApplicationConfig config = ApplicationConfig.getInstance();

	
	/**
	 * 应用URL获取http流
	 * @throws IOException 
	 */
	public InputStream getPicStream(String urlString) throws IOException{
     
		// Takes an absolute URL, which does not go through the configured base URL. The method
		// returns null for any status other than 200 and leaves the connection open.
		URL picUrl = new URL(urlString);
		
		httpconn = (HttpURLConnection)picUrl.openConnection();
		
		httpconn.setRequestMethod("GET");
		httpconn.setDoInput(true);//allow inputs
		httpconn.setConnectTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
		
		if(httpconn.getResponseCode() == HttpURLConnection.HTTP_OK){
			return httpconn.getInputStream();
		}
		return null;
	}
	
	
	public InputStream getRawResponseStream(RequestConstructor rc) throws IOException{
		
		String httpRequestMethod = rc.getRequestMethod();
					
			
		// The query string from rc is empty for POST, so POST parameters travel only in the body.
		httpconn = (HttpURLConnection)getRequestURL(rc.getSubUrlStr(), rc.getGetRequestString(), rc.isHeadChangeOp()).openConnection();
			
		httpconn.setRequestMethod(httpRequestMethod);
		httpconn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		httpconn.setDoOutput(true);//allow outputs
		httpconn.setDoInput(true);//allow inputs
		httpconn.setConnectTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
		
		if(httpRequestMethod.equals("POST")){
			httpconn.setUseCaches(false);
			// The body must be written before getResponseCode, because reading the status sends
			// the request.
			DataOutputStream out = new DataOutputStream(httpconn.getOutputStream());
			// When the binary flag is set, filebuf is sent as is and the XML parameters are
			// ignored.
			if(rc.isBinaryStream()){
					out.write(rc.getFilebuf());
			}
			else{
				// getBytes uses the platform default charset.
				out.write(rc.getPostRequestXML().getBytes());
			}
			out.flush();
		}
		
		// The stream is returned without disconnecting, so the caller must call closeConnection
		// after reading it.
		if(httpconn.getResponseCode() == HttpURLConnection.HTTP_OK){
			return httpconn.getInputStream();
		}
		return null;
	}
	
	/**
	 * http 请求
	 * @throws IOException
	 * @throws SAXException
	 */
	public List<Item> sendRequest(RequestConstructor rc, XMLParser xmlParser) throws IOException, SAXException{
		
		// Stays null unless the status is 200.
		List<Item> responseList = null;	
		String httpRequestMethod = rc.getRequestMethod();
					
			
		URL url = getRequestURL(rc.getSubUrlStr(), rc.getGetRequestString(), rc.isHeadChangeOp());
		httpconn = (HttpURLConnection)url.openConnection();
			
		httpconn.setRequestMethod(httpRequestMethod);
		httpconn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		httpconn.setDoOutput(true);//allow outputs
		httpconn.setDoInput(true);//allow inputs
		httpconn.setConnectTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
		
		try {
			if(httpRequestMethod.equals("POST")){
				httpconn.setUseCaches(false);
				DataOutputStream out = new DataOutputStream(httpconn.getOutputStream());
				// Always sends the parameter XML; the binary flag is not consulted on this path.
				out.write(rc.getPostRequestXML().getBytes());	
				out.flush();
			}
			
			if(httpconn.getResponseCode() == HttpURLConnection.HTTP_OK){
				responseList = xmlParser.parse(httpconn.getInputStream());
			}
		} finally {
			// The parser has fully consumed the stream before this runs, so disconnecting here
			// frees the connection on both success and failure.
			httpconn.disconnect();
		}
		return responseList;
	}
	
	/**
	 * 解析链接内容 （subject content 里的数据）
	 * @throws IOException
	 * @throws SAXException 
	 */
	public List<Item> getContentFromUrl(String urlString, XMLParser xmlParser) throws IOException, SAXException{
		
		List<Item> responseList = null;	
		
		// Uses an absolute URL and returns null on any non-200 status. The connection is not
		// disconnected here, so closeConnection must be called afterwards.
		URL getRequestURL = new URL(urlString);			
		httpconn = (HttpURLConnection)getRequestURL.openConnection();
		
		httpconn.setRequestMethod("GET");
		httpconn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		httpconn.setDoOutput(true);//allow outputs
		httpconn.setDoInput(true);//allow inputs
		httpconn.setConnectTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
		
		if(httpconn.getResponseCode() == HttpURLConnection.HTTP_OK){
			responseList = xmlParser.parse(httpconn.getInputStream());
		}
		return responseList;
	}
	
	/**
	 * http 请求远程资源（例如头像）
	 * @throws IOException 
	 */
	public Bitmap getRemoteImage(Context context, String urlString) throws IOException{
	    
	    Bitmap bitmap = null;
	    URL aURL = new URL(urlString);
	    // Uses a local connection, so this method leaves the shared httpconn untouched.
	    HttpURLConnection httpconn = (HttpURLConnection)aURL.openConnection();
		httpconn.setRequestMethod("GET");
	    httpconn.setDoInput(true);//allow inputs
	    httpconn.setConnectTimeout(ApplicationConstant.CONNECTION_TIMEOUT);
	    
	    if(httpconn.getResponseCode() == HttpURLConnection.HTTP_OK){
		    InputStream input = httpconn.getInputStream();
		    bitmap = BitmapFactory.decodeStream(input);
		    input.close();
	    }
	    httpconn.disconnect();
	    
	    // Falls back to the bundled icon when the status is not 200 or decodeStream could not
	    // decode the data, so the method never returns null.
	    if(bitmap==null){//使用本地图片
		    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
	    }
	    
	    return bitmap;
	}
	
	/**
	 * http 请求的URL构造
	 * @throws MalformedURLException 
	 */
	
	private URL getRequestURL(String str_subUrl, String getRequestUrlStr, boolean isHeadChangeOp) throws MalformedURLException{
		
		String str_baseurl = config.getBaseUrl();
		URL getRequestURL;
		
		if(isHeadChangeOp && str_baseurl.endsWith("mobile/"))
		{
			str_baseurl = str_baseurl.substring(0, str_baseurl.indexOf("mobile/"));
		}
		
		// The query string starts with "&" and is appended directly after the sub-path with no
		// separator added here. For example, sub-path "x.php?m=1" plus "&a=2" gives base +
		// "x.php?m=1&a=2".
		if(!getRequestUrlStr.equals("")){
			getRequestURL = new URL(str_baseurl+str_subUrl+getRequestUrlStr);
		}
		else{
			getRequestURL = new URL(str_baseurl+str_subUrl);
		}
		
		
		return getRequestURL;
	}
	
	
	/**
	 * 关闭httpurlconnection
	 */
	public void closeConnection(){
		// null while no connection was opened, e.g. when building the URL failed
		if(httpconn!=null)
			httpconn.disconnect();
	}
	
}
