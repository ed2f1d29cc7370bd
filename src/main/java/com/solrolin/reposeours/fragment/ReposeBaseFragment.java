/*
 * Empty abstract base that puts the app's fragments on BaseFragment under one local type.
 */
package com.solrolin.reposeours.fragment;

import com.solrolin.framework.BaseFragment;

public abstract class ReposeBaseFragment extends BaseFragment {
}
