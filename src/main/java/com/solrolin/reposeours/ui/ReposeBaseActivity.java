/*
 * Abstract layer between the app's activities and the framework BaseActivity; it adds no members.
 */
package com.solrolin.reposeours.ui;

import com.solrolin.framework.BaseActivity;

public abstract class ReposeBaseActivity extends BaseActivity {


}
