/*
 * Collects everything one HTTP request needs: the method, a sub-path, name/value parameters and an
 * optional binary body. HttpRequestHandler reads it to build the URL and body. Parameters become a
 * URL query string for GET or an XML document for POST, and for any other method each builder
 * returns an empty string.
 */
package com.alvetor.terminal.sns.chinaface.network;

import com.alvetor.terminal.sns.chinaface.util.XMLConstructor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestConstructor {

	private String requestMethod;//GET POST
	private String subUrlStr;
	/**
	 * Backed by a HashMap, so repeating a name replaces the earlier value, and the order of the
	 * output is not the insertion order.
	 */
	private Map<String,String> requestParameters;
	private boolean isBinaryStream = false;
	private byte[] filebuf;
	/**
	 * Defaults to false, so the base URL keeps its "mobile/" part unless this is set.
	 */
	private boolean isHeadChangeOp;
	
	public RequestConstructor(String requestMethod, String subUrlStr) {
		
		this.requestMethod = requestMethod;
		this.subUrlStr = subUrlStr;
		requestParameters = new HashMap<String, String>();
	
	}
	
	/**
	 * 获取post请求参数组成的XML string
	 * @throws IOException 
	 * @throws IllegalStateException 
	 * @throws IllegalArgumentException 
	 */
	public String getPostRequestXML() throws  IllegalArgumentException, IllegalStateException, IOException {
		
		String str_result = "";
	
		// Any method other than "POST" yields "", which is what a caller gets for GET requests.
		if(requestMethod.equals("POST")){
			XMLConstructor xmlCreator = new XMLConstructor();
			str_result = xmlCreator.getFormattedXMLString(requestParameters);
		}
		
		return str_result;
		
	}
	
	/**
	 * 获取get请求参数组成的url字符串
	 * @throws UnsupportedEncodingException 
	 */
	public String getGetRequestString() throws UnsupportedEncodingException {

		// Builds "&name=value" pairs with only the values URL-encoded in UTF-8. For example, a=1
		// and b="x y" give "&a=1&b=x+y", in map order.
		StringBuilder sb = new StringBuilder();
		
		if(requestMethod.equals("GET")){
			int i = 0;
			for(Iterator<String> it = requestParameters.keySet().iterator(); it.hasNext();i++){
				sb.append("&");
				String key = it.next();
				String value = requestParameters.get(key);
				sb.append(key);
				sb.append("=");
				sb.append(URLEncoder.encode(value,"utf-8"));
			}	
		}
		return sb.toString();
	}
	
	/**
	 * 添加要请求的参数
	 */
	public void setRequestParameter(String parname, String parvalue){
		requestParameters.put(parname, parvalue);
	}


	public String getRequestMethod() {
		return requestMethod;
	}


	public String getSubUrlStr() {
		return subUrlStr;
	}


	public byte[] getFilebuf() {
		return filebuf;
	}


	/**
	 * Sent only for POST when the binary flag is set, through getRawResponseStream.
	 */
	public void setFilebuf(byte[] filebuf) {
		this.filebuf = filebuf;
	}


	public boolean isBinaryStream() {
		return isBinaryStream;
	}


	public void setBinaryStream(boolean isBinaryStream) {
		this.isBinaryStream = isBinaryStream;
	}


	public boolean isHeadChangeOp() {
		return isHeadChangeOp;
	}


	public void setHeadChangeOp(boolean isHeadChangeOp) {
		this.isHeadChangeOp = isHeadChangeOp;
	}
	
}
