/*
 * Fragment base that reaches its host as a BaseActivity to push and pop screens; the cast fails if
 * the host is another activity.
 */
package com.belrevex.sdk.fragment;

import android.app.Fragment;

import com.belrevex.sdk.activity.BaseActivity;

/** A screen inside a BaseActivity's fragment stack. */
public class BaseFragment extends Fragment {

    public BaseActivity getHoldingActivity() {
        return (BaseActivity) getActivity();
    }

    public void addFragment(BaseFragment fragment) {
        getHoldingActivity().addFragment(fragment);
    }

    public void removeFragment() {
        getHoldingActivity().removeFragment();
    }

    public String getPackageName() {
        return getActivity().getPackageName();
    }
}
