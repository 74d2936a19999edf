package com.jalvolia.zhengju.cloud.framework.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;

/**
 * 懒加载基类. The pager sets the user-visible hint before the view exists, so the page shown
 * first gets its callbacks from onViewCreated, before onActivityCreated; a page shown later gets
 * them from setUserVisibleHint.
 */
public class BaseFragment extends Fragment {

    /**
     * Starts true and is cleared on the first visible dispatch, so onFragmentFirstVisible runs at
     * most once per instance.
     */
    private boolean mIsFirstVisible = true;
    private boolean mIsFragmentVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists, the hint is only stored, and onViewCreated picks it up.
        if (getView() != null) {
            dispatchVisible(isVisibleToUser);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    private void dispatchVisible(boolean isVisible) {
        if (isVisible && mIsFirstVisible) {
            mIsFirstVisible = false;
            onFragmentFirstVisible();
        }
        // Only changes are reported, so a repeated hint calls nothing. An invisible hint before
        // any visible one is dropped too, since the flag starts false.
        if (isVisible != mIsFragmentVisible) {
            mIsFragmentVisible = isVisible;
            onFragmentVisibleChange(isVisible);
        }
    }

    /**
     * 第一次可见时调用, before the first onFragmentVisibleChange(true).
     */
    protected void onFragmentFirstVisible() {
        HouLogUtils.e(getClass().getSimpleName() + " 第一次可见");
    }

    /**
     * 可见状态变化时调用
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
        HouLogUtils.e(getClass().getSimpleName() + " 可见 = " + isVisible);
    }
}
