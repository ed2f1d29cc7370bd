/*
 * Holds a cancelable flag and a tips string for a loading display; setShowMessage sets both
 * together, and the LoadingDataImpl members are left to subclasses.
 */
package com.solrolin.framework;

public abstract class LoadingDataFragmentImpl implements LoadingDataImpl{
	
	private boolean isCancelable;
	
	private String tips;
	
	public void setShowMessage(boolean isCancelable,String tips){
		setTips(tips);
		setCancelable(isCancelable);
	}

	public boolean isCancelable() {
		return isCancelable;
	}

	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
	
	
}
