/*
 * A marker interface that declares no members.
 */
package com.solrolin.framework;

public interface HttpUrl {
}
