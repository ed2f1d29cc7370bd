/*
 * Runs one HTTP request on a worker thread and posts the parsed result to a Handler. The
 * constructor asks the application's parse implementation for the request parameters and, if
 * haveHeader is set, for the headers. run() looks up the URL from urlFlag and calls HttpUtil's
 * POST or GET method, depending on isPost. It then hands the response string to ParseObject and
 * sends the result in a Message whose what is urlFlag and whose arg1 is this object's thread id.
 */
package com.solrolin.framework;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpClientThread extends Thread implements HttpUrl{

	private int urlFlag;
	private List<NameValuePair> nameValuePairs;
	private String body;
	private List<NameValuePair> headerNameValuePairs;
	private FrameworkApplication<?> application;
	private String url;
	private boolean isPost,haveHeader;
	private Handler myhandler;
	private HttpUtil getDataUtil;
	private boolean isAuth;
	
	/**
	 * Exceptions from InitObject or setHeader are swallowed. The affected lists then stay null,
	 * and the request is still sent without them.
	 */
	public HttpClientThread(FrameworkApplication<?> application,
			int urlFlag, List<Object> objects, Handler myhandler,boolean isPost,boolean haveHeader,boolean isAuth,BaseActivity baseActivity) {
		this.urlFlag = urlFlag;
		this.application = application;
		this.haveHeader = haveHeader;
		this.isAuth = isAuth;
		
		try{
			nameValuePairs = application.getParseImpl().InitObject(urlFlag, objects);
			if (haveHeader) {
				headerNameValuePairs = application.getParseImpl().setHeader();
			}else {
				headerNameValuePairs = null;
			}
		}catch (Exception e) {
		}
		this.isPost = isPost;
		this.myhandler = myhandler;
		getDataUtil = HttpUtil.getInstance(baseActivity);

	}
	
	@Override
	public void run() {
		// url is resolved lazily from urlFlag. The field is only filled here, so the lookup
		// happens when the thread runs.
		if(url == null){
			  url = application.getParseImpl().getHttpUrl(urlFlag); 
		}
			  String result;
			  if(isPost){
				  result = getDataUtil.DoingBackGround(nameValuePairs,body,url,headerNameValuePairs, isAuth);
				  
			  }else{
				  result = getDataUtil.DoingBackGround_GET(nameValuePairs,body,url,headerNameValuePairs, isAuth);
				  
			  }
			
			  Message msg = new Message();
			  
			  msg.obj = application.getParseImpl().ParseObject(urlFlag, result);
			  msg.what = urlFlag;
			  
			  // HttpUtil.addHttp returns getId() of this same object, so arg1 lets the receiver
			  // match the message to the id it was given, even when a pool thread runs this as a
			  // Runnable.
			  msg.arg1 = (int) this.getId();
			  // Without a handler, the parsed result is dropped.
			  if(myhandler != null){
				  try {
					  myhandler.sendMessage(msg);
				  } catch (Exception e) {
				  }

			  }
		}
	
	
	}
