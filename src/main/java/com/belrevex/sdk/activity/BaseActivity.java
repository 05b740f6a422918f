/*
 * Hosts a stack of fragments in one container and routes the Back key to the fragment on top. Each
 * fragment goes in with replace(), using its simple class name as both tag and back-stack name.
 * Fragments that implement ActivityCallBack are registered in a map under that same name, so
 * onKeyDown can find the top entry's callback by name. Popping methods remove the matching map
 * entry. Subclasses supply the container view id through getFragmentContentId.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.KeyEvent;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.callback.ActivityCallBack;
import com.belrevex.sdk.fragment.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
	private static final String TAG = "fastaccess_account";

	/**
	 * Keyed by simple class name, so a second callback of the same class replaces the first; the
	 * key matches the fragment's tag and back-stack name.
	 */
	private Map<String, ActivityCallBack> callBacks = new HashMap<String, ActivityCallBack>();

	public void removeCallBack(ActivityCallBack callBack) {
		if (callBack != null) {
			callBacks.remove(callBack.getClass().getSimpleName());
		}
	}

	public void setCallBack(ActivityCallBack callBack) {
		if (callBack != null) {
			callBacks.put(callBack.getClass().getSimpleName(), callBack);
		}
	}

	public void addFragment(BaseFragment fragment, boolean addToBackStack) {
		if (fragment == null || isFinishing()) {
			return;
		}
		int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
		String tagName = fragment.getClass().getSimpleName();
		LogUtil.d(TAG, "addFragment,getBackStackEntryCount="
				+ backStackEntryCount + ",tagName=" + tagName
				+ ",addToBackStack=" + addToBackStack);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(getFragmentContentId(), fragment, tagName);
		if (addToBackStack) {
			transaction.addToBackStack(tagName);
		}
		// commitAllowingStateLoss does not throw when called after the activity's state is saved,
		// where commit() would throw IllegalStateException.
		transaction.commitAllowingStateLoss();
		// Registered after commit under the tag name, so back handling and popping can find it by
		// back-stack entry name.
		if (fragment instanceof ActivityCallBack) {
			setCallBack((ActivityCallBack) fragment);
		}
	}

	public void addFragment(BaseFragment fragment) {
		addFragment(fragment, true);
	}

	/**
	 * 目前情况清除所有的fragment 只展示fragment
	 * 
	 * @param fragment
	 */
	public void cleanFragmentShowOnly(BaseFragment fragment) {
		int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
		if (backStackEntryCount > 0) {
			// Pops from the top entry down, dropping each entry's callback by name; with 3 entries
			// this reads indexes 2, 1 and 0 and queues 3 pops.
			for (; backStackEntryCount > 0; backStackEntryCount--) {
				String tagName = getFragmentManager().getBackStackEntryAt(
						backStackEntryCount - 1).getName();
				if (callBacks != null && !callBacks.isEmpty()) {
					callBacks.remove(tagName);
				}
				getFragmentManager().popBackStack();
			}
			try {
				// Runs the queued pops at once, so the new fragment below is added onto an empty
				// back stack instead of racing the pending pops.
				getFragmentManager().executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		addFragment(fragment);
	}

	public void removeFragment() {
		// Expects at least one back-stack entry, because the top entry's name is read before the
		// count is checked.
		int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
		String tagName = getFragmentManager().getBackStackEntryAt(
				backStackEntryCount - 1).getName();
		LogUtil.d(TAG, "removeFragment,getBackStackEntryCount="
				+ backStackEntryCount + ",tagName=" + tagName);
		// With a single entry the activity finishes instead of popping, so the container is never
		// left empty.
		if (backStackEntryCount > 1) {
			getFragmentManager().popBackStack();
			if (callBacks != null && !callBacks.isEmpty()) {
				callBacks.remove(tagName);
			}
		} else {
			finish();
		}

	}

	public Fragment getCurrentFragment() {
		// The top entry of the back stack is the fragment shown; an empty back stack gives null.
		int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
		if (backStackEntryCount == 0) {
			return null;
		}
		String tagName = getFragmentManager().getBackStackEntryAt(
				backStackEntryCount - 1).getName();
		return getFragmentManager().findFragmentByTag(tagName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String tagName = "";
			int backStackEntryCount = getFragmentManager()
					.getBackStackEntryCount();
			if (backStackEntryCount > 0) {
				tagName = getFragmentManager().getBackStackEntryAt(
						backStackEntryCount - 1).getName();

				// A callback returning true consumes Back; otherwise a single remaining entry
				// finishes the activity, and deeper stacks fall through to the default handling.
				if (callBacks != null && !callBacks.isEmpty()) {
					ActivityCallBack activityCallBack = callBacks.get(tagName);
					if (activityCallBack != null) {
						if (activityCallBack.onBackPressed()) {
							return true;
						}
					}
				}

			}
			// 点回退的时候剩余1个那么久finish了
			if (backStackEntryCount == 1) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected abstract int getFragmentContentId();
}
