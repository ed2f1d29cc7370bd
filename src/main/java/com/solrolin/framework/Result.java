/*
 * Holds a reply's code and payload.
 */
package com.solrolin.framework;

/**
 * 接口返回结果 {"code":0,"data":...}，code为0时成功
 */
public class Result<T> {
	private int code;
	private T data;

	public boolean isSu() {
		return code == 0;
	}

	public String getErrorMsg() {
		// Stringifies the payload, so a null payload yields "null".
		return String.valueOf(data);
	}

	public T getRe() {
		return data;
	}
}
