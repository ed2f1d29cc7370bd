/*
 * Sends HTTP GET and POST requests through one shared, pooled Apache HttpClient and returns each
 * response body as a string. getInstance builds the single instance on its first call. addHttp
 * wraps a request in an HttpClientThread and queues it on a three-thread pool. That thread then
 * calls DoingBackGround or DoingBackGround_GET, which build the URL, headers and entity from
 * name-value pairs or a raw body. Network errors and non-200 replies end in a JSON string with
 * code -1 rather than an exception. The client retries some I/O errors through retryHandler and
 * inflates gzip bodies in a response interceptor.
 */
package com.solrolin.framework;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil implements HttpUrl{
	/**
	 * Caps the pooled connections to one host. A separate limit of 10 caps the total.
	 */
	private static int maxConnections = 6;
	/**
	 * This 20000 ms is used three times: for waiting on a pooled connection, for connecting, and
	 * for reading from the socket.
	 */
	private static int socketTimeout =20000;
	private static final ThreadFactory sThreadFactory=new ThreadFactory(){
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r){
				Thread thread =new Thread(r,"HttpThread #"+ mCount.getAndIncrement());
				// Worker threads run one step below normal priority so network work yields to the
				// UI thread.
				thread.setPriority(Thread.NORM_PRIORITY-1);
				return thread;
		}	
	};
	private DefaultHttpClient client;
	private final Map<String,String> headerMap; 
	/**
	 * The singleton; the lazy check-lock-check in getInstance creates it once.
	 */
	private static HttpUtil instance = null;
	/**
	 * Static, and set only by the constructor, so the activity passed to the first getInstance
	 * call is the one used for every later Authorization lookup.
	 */
	private static BaseActivity baseActivity;
	private Executor threadPoolExecutor;
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	
	/**
	 * Size of the fixed pool. A fourth queued request waits until one of the three running
	 * requests finishes.
	 */
	private static int httpThreadCount = 3;
	/**
	 * Later calls return the existing instance and ignore their baseActivity argument.
	 */
	public static HttpUtil getInstance(BaseActivity baseActivity) {
		if (instance == null) {
			synchronized (HttpUtil.class) {
				if (instance == null) {
					instance = new HttpUtil(baseActivity);
				}
			}
		}
		return instance;
	}
	/**
	 * Returns the id of the HttpClientThread object, which matches the arg1 of the Message that
	 * thread later sends.
	 */
	public long addHttp(FrameworkApplication<?> application,
			int urlFlag, List<Object> objects, boolean isPost,Handler handler,boolean haveHeader,boolean isAuth) {
		HttpClientThread httpClientThread = new HttpClientThread(application, urlFlag, objects, handler, isPost,haveHeader,isAuth,baseActivity);
		threadPoolExecutor.execute(httpClientThread);
		return httpClientThread.getId();
	}
	
	public void addHttpThread(HttpClientThread httpClientThread){
		threadPoolExecutor.execute(httpClientThread);
	}
	public void addHeader(String key,String value){
		headerMap.put(key, value);
	}
	/**
	 * Seeds headerMap with default Accept and Content-type values. It then configures timeouts,
	 * pooling and HTTP/1.1, registers the default sockets for port 80 plain and port 443 TLS, and
	 * creates the pool executor last.
	 */
	private HttpUtil(BaseActivity baseActivity){
		this.baseActivity = baseActivity;
		headerMap = new HashMap<String,String>();
		addHeader("Accept", "application/json");
		addHeader("Content-type", "text/html; charset=utf-8");
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, socketTimeout);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnections));
		ConnManagerParams.setMaxTotalConnections(httpParams, 10);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, socketTimeout);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams,8192);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		
		SchemeRegistry schemeRegistry=new SchemeRegistry();
		schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
		schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(),443));

		// ThreadSafeClientConnManager lets the three pool threads share this one client at the
		// same time.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		client = new DefaultHttpClient(manager, httpParams);
		client.getParams().setParameter(ClientPNames.COOKIE_POLICY,CookiePolicy.BEST_MATCH); 
		client.setHttpRequestRetryHandler(retryHandler);
		// Wrap gzip-encoded response bodies so they are inflated transparently
		client.addResponseInterceptor(new HttpResponseInterceptor(){
	        public void process(final HttpResponse response,final HttpContext context){
	        	HttpEntity entity = response.getEntity();
	        	if(entity==null){
	        		return;
	        	}
	        	Header encoding = entity.getContentEncoding();
	        	if(encoding==null){
	        		return;
	        	}
	        	// Only a gzip element triggers the wrapper. Other content encodings pass through
	        	// unchanged.
	        	for(HeaderElement element:encoding.getElements()){
	        		if(element.getName().equalsIgnoreCase("gzip")){	        			
	        			response.setEntity (new InflatingEntity(response.getEntity()));
	        			break;
	        		}
	        	}
	        }	
		});
		threadPoolExecutor = Executors.newFixedThreadPool(httpThreadCount, sThreadFactory);
	}
	/**
	 * Builds a GET URL, sends it, and returns the body of a 200 reply. On any exception it returns
	 * the code -1 JSON, and it returns null only if the final string conversion throws.
	 */
	protected String DoingBackGround_GET(List<NameValuePair> nameValuePairs,String body,
			String url, List<NameValuePair> headerNameValuePairs, boolean isAuth) {
		StringBuffer buffer = null;
		BufferedReader reader = null;
		HttpEntity entity = null;
		boolean isDone = false;
		// The loop bound of 1 makes the body run exactly once. isDone only records success.
		for(int i = 0;!isDone && i<1;i++){
			try{
				StringBuilder builder = new StringBuilder(url);
				buffer=new StringBuffer();
				// Parameters go into the query string. For example, pairs a=1 and b="x y" give
				// url?a=1&b=x+y, because URLEncoder turns a space into +.
				if (body == null) {
					if(nameValuePairs!=null && !nameValuePairs.isEmpty()){
						builder.append('?');
						for(int j = 0 ;j<nameValuePairs.size();j++){
							builder.append((nameValuePairs.get(j)).getName());
							builder.append('=');
							builder.append(URLEncoder.encode(nameValuePairs.get(j).getValue(),"UTF-8"));
							builder.append('&');
						}
						// Removes the trailing & left by the loop. The surrounding isEmpty check
						// guarantees there is one to remove.
						builder.deleteCharAt(builder.length() - 1);
					}
				}else {
					// A raw body replaces the parameters and is encoded whole. For example, "k=v"
					// becomes url?k%3Dv.
					builder.append("?");
					builder.append(URLEncoder.encode(body, "UTF-8"));
				}
				
				
				
				HttpGet httpGet = new HttpGet(builder.toString());
				if (isAuth) {
					// The Basic credential is the Base64 of the key's bytes. NO_WRAP keeps the
					// value on one line, as a header requires.
					httpGet.addHeader("Authorization", "Basic "+ Base64.encodeToString((((FrameworkApplication<?>) baseActivity.getApplication()).getParseImpl().getKey()).getBytes(), Base64.NO_WRAP));
				}
				
				if (headerNameValuePairs!=null && !headerNameValuePairs.isEmpty()) {
					Log.i("httpdbg", headerNameValuePairs.toString());
					for (int j = 0; j < headerNameValuePairs.size(); j++) {
						httpGet.addHeader(headerNameValuePairs.get(j).getName(), headerNameValuePairs.get(j).getValue());
					}
				}
				HttpResponse response = client.execute(httpGet);
				int flag = response.getStatusLine().getStatusCode();
				Log.i("httpdb", flag+"");
				if(flag == HttpStatus.SC_OK){
					entity = response.getEntity();
				}else{
					EntityUtils.consume(response.getEntity());
				}
				reader = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"));
				for(String line = reader.readLine();line!=null;line = reader.readLine()){
					buffer.append(line);
				}
				reader.close();
				isDone = true;
			}catch (Exception e) {
				e.printStackTrace();
				buffer.append("{\"code\":-1,\"data\":\"网络不给力\"}");
			}finally{				
				if(reader!=null){
					try {
						reader.close();
					} catch (Exception e2) {
						e2.printStackTrace();
						buffer.append("{\"code\":-1,\"data\":\"网络不给力\"}");
					}
				}	
			}
		}
		// An empty 200 body is also turned into the code -1 JSON, so callers never receive an
		// empty string.
		if(buffer != null && buffer.length() == 0){
			buffer.append("{\"code\":-1,\"data\":\"网络不给力\"}");
		}
		try{
			// Round-trips the text through UTF-8 bytes and decodes it with the platform default
			// charset.
			return new String(buffer.toString().getBytes("UTF-8"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	
	/**
	 * Sends a POST and returns the body of a 200 reply. A raw body takes priority over the
	 * parameters. Without a body, the parameters become a JSON object when isAuth is set and a
	 * form otherwise. On error it returns the code -1 JSON.
	 */
	protected String DoingBackGround(List<NameValuePair> nameValuePairs,String body,String url,List<NameValuePair> headerNameValuePairs, boolean isAuth){
		BufferedReader reader = null;
		HttpEntity entity = null;
		StringBuffer buffer = null;
		boolean isProcess =false;
		for(int i=0;!isProcess && i<1;i++){
			try{
				buffer = new StringBuffer();
				HttpPost post=new HttpPost(url);
				if (isAuth) {
					post.addHeader("Authorization", "Basic "+ Base64.encodeToString((((FrameworkApplication<?>) baseActivity.getApplication()).getParseImpl().getKey()).getBytes(), Base64.NO_WRAP));
					// Only authorized requests are marked as JSON, which matches the JSON body
					// built for them below.
					post.addHeader("Content-type", "application/json");
				}
				
				if (headerNameValuePairs!=null && !headerNameValuePairs.isEmpty()) {
					Log.i("httpdbg", headerNameValuePairs.toString());
					for (int j = 0; j < headerNameValuePairs.size(); j++) {
						post.addHeader(headerNameValuePairs.get(j).getName(), headerNameValuePairs.get(j).getValue());
					}
				}
				
				if(body != null){
					// A non-null body is sent verbatim as UTF-8, and any parameters are then
					// ignored.
					post.setEntity(new StringEntity(body,"UTF-8"));
				}else{
					if(nameValuePairs != null && nameValuePairs.size()>0){
						if (isAuth) { 
							  // Pairs a=1 and b=2 become {"a":"1","b":"2"}. A repeated name keeps
							  // its last value, because put overwrites it.
							  JSONObject obj = new JSONObject();
							  for (int j = 0; j < nameValuePairs.size(); j++) {
								  NameValuePair nameValuePair= nameValuePairs.get(j); 
								  obj.put(nameValuePair.getName(),nameValuePair.getValue()); 
							  }
							  post.setEntity(new StringEntity(obj.toString(),"UTF-8")); 
						}else{
							// Without isAuth, the same pairs are sent form-encoded, as a=1&b=2.
							post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));	
						}
					}
				}
				
				HttpResponse response = client.execute(post);
				int flag=response.getStatusLine().getStatusCode();
				Log.i("httpdbg", flag+"=code");
				if	(flag==HttpStatus.SC_OK){
					entity=response.getEntity();
				}else{
					// As in the GET method, entity stays null for a non-200 reply, so the read
					// below throws and the catch supplies the code -1 JSON.
					EntityUtils.consume(response.getEntity());
				}
				reader=new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"));
				for(String line=reader.readLine();line!=null;line=reader.readLine()){
					buffer.append(line);
				}
				reader.close();
				isProcess=true;
			}catch (Exception e){
				e.printStackTrace();
				buffer.append("{\"code\":-1,\"data\":\"网络不给力\"}");
			}
			finally{
				if(reader != null){
					try{
						reader.close();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		if("".equals(buffer)){
		}
		try{
			return new String(buffer.toString().getBytes("UTF-8"));
		}catch (Exception e) {
			e.printStackTrace();
			// The exception message is inserted unquoted, so this string is not necessarily valid
			// JSON.
			return "{\"error\":-1,\"msg\":"+e.getMessage()+"}";
		}
		
	}
	
	/**
	 * Retries only NoHttpResponseException and ClientProtocolException, including their
	 * subclasses, and only while fewer than 3 executions have been made. Any other IOException
	 * fails at once.
	 */
	private HttpRequestRetryHandler retryHandler=new HttpRequestRetryHandler(){
		public boolean retryRequest(IOException exception,int executionCount,HttpContext httpContext){
			if(executionCount>=3){
				return false;
			}
			if(exception instanceof NoHttpResponseException){
				return true;
			}
			if(!(exception instanceof ClientProtocolException)){
				return false;
			}
			return true;
		}
	};
	
	/**
	 * A POST variant that makes a fresh, unpooled DefaultHttpClient on each attempt, sends the
	 * parameters form-encoded, and uses 3000 ms connect and read timeouts. It retries only on
	 * exceptions, up to 10 attempts.
	 */
	protected String DoingBackGround1(List<NameValuePair> nameValuePairs,String body,
			String url, List<NameValuePair> headerNameValuePairs, boolean isAuth) {

		String result = null;
		
		boolean isProcess = false;

		for (int j = 0; j < 10 && !isProcess; j++) {

			try {

				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(url);
				if (isAuth) {
					httpPost.addHeader("Authorization", "Basic "+ Base64.encodeToString((((FrameworkApplication<?>) baseActivity.getApplication()).getParseImpl().getKey()).getBytes(), Base64.NO_WRAP));
				}
				if (headerNameValuePairs!=null && !headerNameValuePairs.isEmpty()) {
					Log.i("httpdb", headerNameValuePairs.toString());
					for (int i = 0; i < headerNameValuePairs.size(); i++) { 
						httpPost.addHeader(headerNameValuePairs.get(i).getName(), headerNameValuePairs.get(i).getValue());
					}
				}
				if (nameValuePairs != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				}
				httpClient.getParams().setParameter("http.connection.timeout", 3000);
				httpClient.getParams().setParameter("http.socket.timeout", 3000);
				
				HttpResponse httpResponse = httpClient.execute(httpPost);

				int code = httpResponse.getStatusLine().getStatusCode();

				Log.i("info", code + "=code");

				if (code == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				} else {
					Log.i("HttpPost", "HttpPost方式请求失败");
					// A non-200 reply sets isProcess below just like success, so it ends the loop
					// without a retry.
					result = "{\"code\":-1,\"data\":\"网络不给力\"}";
				}
				isProcess = true;
			} catch (Exception e) {
				e.printStackTrace();
				// The failure result is overwritten if a later attempt succeeds. Only the last
				// attempt's outcome is returned.
				result = "{\"code\":-1,\"data\":\"网络不给力\"}";
			}
		}
		try {
			return new String(result.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
