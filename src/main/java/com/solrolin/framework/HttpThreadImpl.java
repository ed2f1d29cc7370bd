/*
 * The contract for a request worker: build form pairs or a string from objects, and parse a JSON
 * reply into a Result.
 */
package com.solrolin.framework;

import java.util.List;

import org.apache.http.NameValuePair;

public interface HttpThreadImpl {

	List<NameValuePair> initNameValuePair(List<Object> objects);

	Result<?> parseObject(String reJson);

	String initString(List<Object> objects);
}
