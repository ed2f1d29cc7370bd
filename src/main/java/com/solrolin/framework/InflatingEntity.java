/*
 * Wraps an HTTP entity so that reading its content gunzips the wrapped stream.
 */
package com.solrolin.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 解压gzip返回内容
 */
public class InflatingEntity extends HttpEntityWrapper {

	public InflatingEntity(HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	public InputStream getContent() throws IOException {
		// Each call opens a new GZIPInputStream, which reads the gzip header at once and throws
		// IOException if the body is not gzip.
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	@Override
	public long getContentLength() {
		// Returns -1, meaning the length is unknown, because the decompressed size cannot be known
		// from the compressed one.
		return -1;
	}
}
