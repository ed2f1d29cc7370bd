/*
 * Hosts a stack of fragments in one container view and lets subclasses move between them by tag.
 * The list field holds tags in the order they were shown, and its last entry is the visible
 * fragment. oldFragment points at that same fragment so that the next add can hide it. The add
 * overloads create or re-show a fragment, back and back(Bundle) step down to the second-to-last
 * tag, and the two pop methods remove every fragment above a chosen one. The back key exits the
 * app through FrameworkApplication only when a single tag remains and is pressed twice within two
 * seconds.
 */
package com.solrolin.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivityImpl extends FragmentActivity {
    private boolean isExit = false;
    private boolean haveAnimation;
    private BaseFragmentImpl oldFragment;
    public int keyBackClickCount = 0;
    private long mExitTime;
    /**
     * Updated by onResume and onPause, so it is true while the activity is not in the foreground.
     */
    public boolean isPause = false;
    /**
     * Tag stack. Tags stay unique because add moves a repeated tag to the end instead of appending
     * it twice. setList replaces the field with the caller's list object itself, so both sides
     * share it.
     */
    private List<String> list = new ArrayList<String>();

    /**
     * Id of the container view that add places new fragments into.
     */
    public abstract int getParentId();

    public void clearList() {
        if (list != null)
            list.clear();
    }

    public Fragment getFragmentByTag(String tag) {
        FragmentManager mf = getSupportFragmentManager();
        return mf.findFragmentByTag(tag);
    }

    /**
     * Instantiates cl through ObjectUtils and adds nothing when that yields null. The instance
     * must be a BaseFragment, because the three-argument add casts it.
     */
    public void add(Class<?> cl, Bundle budle, String tag) {
        BaseFragmentImpl frment = (BaseFragmentImpl) ObjectUtils.createInstance(cl);
        if (frment != null) {
            add(frment, tag, budle);
        }
    }

    /**
     * Uses the class name as the tag, so each fragment class has at most one instance in the
     * stack, and a second add of the same class re-shows the existing one.
     */
    public void add(Class<?> cl, Bundle bundle) {
        add(cl, bundle, cl.getName());
    }

    public void add(Class<?> cl) {
        add(cl, null, cl.getName());
    }

    /**
     * Returns the second-to-last tag, the fragment below the visible one. With fewer than two tags
     * it returns an empty string.
     */
    public String getPrevious() {
        if (list.size() > 1) {
            return list.get(list.size() - 2);
        } else {
            return "";
        }
    }

    public BaseFragmentImpl getFramentPrevious() {
        return (BaseFragmentImpl) getFragmentByTag(getPrevious());
    }

    /**
     * Shows the fragment registered under tag, or adds frment under it when none exists yet,
     * hiding the current one in the same transaction. Example: with list [A, B] and B visible,
     * add(x, "A", null) finds A, hides B, shows A and reorders the list to [B, A]; the passed x is
     * then not used.
     */
    public void add(BaseFragmentImpl frment, String tag, Bundle bundle) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        ((BaseFragment) frment).setHaveAnimation(haveAnimation);
        // isBack, which back sets, is cleared only here and only when animations are on.
        if (haveAnimation) {
            if (isBack) {
                isBack = false;
            }
        }
        if (bundle != null) {
            frment.setArguments(bundle);
        }
        // Existing-fragment path: the registered instance is reused instead of frment.
        if (getFragmentByTag(tag) != null) {
            if (oldFragment != null) {
                t.hide(oldFragment);
                oldFragment.hide();
            }
            t.show(getFragmentByTag(tag));
            oldFragment = (BaseFragmentImpl) getFragmentByTag(tag);
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // but the change is then lost if that state is restored.
            t.commitAllowingStateLoss();
            // Set after the commit. Once a fragment is added, BaseFragment.setArguments only keeps
            // the bundle in its own field, so the reused fragment sees the new arguments through
            // getBundle.
            if (bundle != null) {
                oldFragment.setArguments(bundle);
            }
            // Moves the tag to the top so that the list order matches what is on screen.
            if (list.contains(tag)) {
                list.remove(tag);
            }
            list.add(tag);
            return;
        }
        // The new fragment goes into the getParentId container. The previous one is only hidden,
        // so it keeps its view and state for back.
        t.add(getParentId(), frment, tag);
        if (oldFragment != null) {
            t.hide(oldFragment);
            oldFragment.hide();
        }
        if (!list.contains(tag)) {
            list.add(tag);
        }
        oldFragment = frment;
        t.commitAllowingStateLoss();
    }

    public boolean isHaveAnimation() {
        return haveAnimation;
    }

    public void setHaveAnimation(boolean haveAnimation) {
        this.haveAnimation = haveAnimation;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    private boolean isBack;

    /**
     * Drops the top tag and re-shows the one below it through add, which moves that tag to the end
     * again. Example: [A, B, C] becomes [A, B] with B visible, and fragment C stays in the
     * FragmentManager, hidden. With fewer than two tags nothing happens. If the lower tag has no
     * fragment, the top tag is still removed.
     */
    public void back() {
        if (list.size() > 1) {
            String tag = list.get(list.size() - 2);
            Fragment backFragment = getFragmentByTag(tag);
            list.remove(list.size() - 1);
            if (backFragment != null) {
                isBack = true;
                add((BaseFragmentImpl) backFragment, tag, null);
            }
        }
    }

    /**
     * Same as back, but passes bundle to the re-shown fragment as its new arguments.
     */
    public void back(Bundle bundle) {
        if (list.size() > 1) {
            String tag = list.get(list.size() - 2);
            Fragment backFragment = getFragmentByTag(tag);
            list.remove(list.size() - 1);
            if (backFragment != null) {
                isBack = true;
                add((BaseFragmentImpl) backFragment, tag, bundle);
            }
        }
    }

    /**
     * Finds the last fragment in the stack whose isMainPage is true and removes every fragment
     * above it in one transaction. Example: [A(main), B, C] leaves [A] and shows A. If no fragment
     * is a main page, nothing changes.
     */
    public void pop() {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            BaseFragmentImpl baseFragmentImpl = (BaseFragmentImpl) getFragmentByTag(list.get(i));
            if (baseFragmentImpl != null) {
                boolean mainPage = baseFragmentImpl.isMainPage();
                if (mainPage) {
                    index = i;
                }
            }
        }
        if (index != -1) {
            List<String> temp = new ArrayList<String>();
            // Copies the tags first, because removing entries from list while indexing into it
            // would shift the positions.
            for (int b = index + 1; b < list.size(); b++) {
                temp.add(list.get(b));
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            for (int i = 0; i < temp.size(); i++) {
                BaseFragmentImpl f = (BaseFragmentImpl) getFragmentByTag(temp.get(i));
                t.remove(f);
                list.remove(temp.get(i));
            }
            oldFragment = (BaseFragmentImpl) getFragmentByTag(list.get(index));
            t.show(oldFragment);
            t.commitAllowingStateLoss();
        }
    }

    /**
     * Like pop, but the anchor is the fragment tagged with cl's name. If that tag is not in the
     * stack, nothing changes.
     */
    public void pop(Class<?> cl) {
        String tag = cl.getName();
        int index = list.indexOf(tag);
        if (index != -1) {
            List<String> temp = new ArrayList<String>();
            for (int i = index + 1; i < list.size(); i++) {
                temp.add(list.get(i));
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            for (int i = 0; i < temp.size(); i++) {
                BaseFragmentImpl f = (BaseFragmentImpl) getFragmentByTag(temp.get(i));
                t.remove(f);
                list.remove(temp.get(i));
            }
            oldFragment = (BaseFragmentImpl) getFragmentByTag(tag);
            t.show(oldFragment);
            t.commitAllowingStateLoss();
        }
    }

    /**
     * Hides the keyboard using the decor view's window token, and skips the call when the input
     * method reports no active view.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
        }
    }

    /**
     * With exactly one tag left, back needs two presses. The first press, or any press more than
     * 2000 ms after the stored time, shows a toast and stores the current time; a press within
     * 2000 ms calls exitApp. Example: a press at 10000 ms stores 10000, and a press at 11500 gives
     * 1500 and exits. On that single-tag stack other keys return false without reaching super.
     * With more tags, every key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (list.size() == 1) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    getBaseApplication().exitApp();
                }
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public FrameworkApplication<?> getBaseApplication() {
        return (FrameworkApplication<?>) getApplication();
    }

    /**
     * Does not call super, so the platform's default of finishing the activity is skipped and only
     * the keyboard is hidden.
     */
    @Override
    public void onBackPressed() {
        hideSoftInput();
    }

    /**
     * Calls FragmentActivity.finish directly, bypassing any finish override in this class or its
     * subclasses.
     */
    public void defaultFinish() {
        super.finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the application's activity list so that exitApp no longer finishes this activity.
        getBaseApplication().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    public boolean isExit() {
        return isExit;
    }

    public BaseFragmentImpl getOldFragment() {
        return oldFragment;
    }

    public void setOldFragment(BaseFragmentImpl oldFragment) {
        this.oldFragment = oldFragment;
    }

    public int getKeyBackClickCount() {
        return keyBackClickCount;
    }

    public void setKeyBackClickCount(int keyBackClickCount) {
        this.keyBackClickCount = keyBackClickCount;
    }

    public long getmExitTime() {
        return mExitTime;
    }

    public void setmExitTime(long mExitTime) {
        this.mExitTime = mExitTime;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    public void setExit(boolean isExit) {
        this.isExit = isExit;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
