/*
 * Gives default hooks for HttpThreadImpl: no request parameters, a null raw body, and parsing the
 * reply JSON into a generic Result through ParseImpl.
 */
package com.solrolin.framework;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class HttpThread implements HttpThreadImpl{

	@Override
	public List<NameValuePair> initNameValuePair(List<Object> objects) {
		return new ArrayList<NameValuePair>();
	}

	@Override
	public Result<?> parseObject(String reJson) {	
		// The anonymous TypeToken subclass captures the generic type Result<?> so
		// ParseImpl.getResult can deserialize into it.
		return ParseImpl.getResult(reJson, new TypeToken<Result<?>>(){}.getType());
	}
	
	@Override
	public String initString(List<Object> objects) {
		return null;
	}

}
