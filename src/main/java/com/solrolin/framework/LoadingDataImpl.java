/*
 * The contract for a loading indicator that can be shown with a tip and dismissed.
 */
package com.solrolin.framework;

public interface LoadingDataImpl {

	void show(String tips);

	void dismissAllowingStateLoss();

	boolean isCanVisible();
}
