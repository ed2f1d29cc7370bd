/*
 * Holds the latest available version code.
 */
package com.solrolin.framework;

/**
 * 更新信息
 */
public class Updata {
	private int versionCode;

	public boolean isUpdate(int versionCode) {
		// This is true only when the stored code is strictly greater: stored 5 against installed 4
		// is true, and against 5 it is false.
		return this.versionCode > versionCode;
	}
}
