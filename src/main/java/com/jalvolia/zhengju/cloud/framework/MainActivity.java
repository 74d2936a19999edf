/*
 * Main screen with two tabs: a ViewPager holds a customer fragment and a "me" fragment, and a
 * TabLayout with custom icon-and-title tab views is linked to it. Swiping the pager moves the tab
 * selection and tapping a tab moves the pager, while the selection callbacks swap each tab's icon
 * and text colour between selected and unselected looks. On create it also starts an APK update
 * check and turns on the base class's double-back exit. The selected page index is saved and
 * reselected when the activity is recreated.
 */
package com.jalvolia.zhengju.cloud.framework;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.FragmentCustomer;
import com.jalvolia.zhengju.cloud.framework.base.BaseActivity;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.me.FragmentMe;
import com.jalvolia.zhengju.cloud.updata.UpDateApkUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private List<Fragment> mFragmentList = new ArrayList<>();
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Titles and drawables are indexed by tab position, matching page order in mFragmentList; the
     * tab loop runs over titles.length, so drawables needs at least as many entries.
     */
    private String[] titles = {"首页", "我的"};

    private int[] drawables = {R.mipmap.main_true, R.mipmap.me_false};

    /**
     * These preset instances are swapped in onAttachFragment for whichever instances the fragment
     * manager attaches, such as ones it recreates when the activity is restored.
     */
    private FragmentCustomer mFragmentCustomer = new FragmentCustomer();
    private FragmentMe mFragmentMe = new FragmentMe();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        initData();
        // The callback passed here only writes a log line.
        new UpDateApkUtil(this).isUpdateAPK(() -> HouLogUtils.e("稍后更新"));
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.table_layout);
    }

    private void initData() {

        isBackTwo = true;

        mFragmentList.add(mFragmentCustomer);
        mFragmentList.add(mFragmentMe);

        // The two listeners below keep both widgets in step: a page change selects the matching
        // tab, and a tab tap sets the pager item without smooth scrolling.
        mViewPager.setAdapter(new CustomerViewPagerAdapter(getSupportFragmentManager(), mFragmentList));
        /**
         * 联动
         */
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        /**
         * 联动TabLayout适配器
         */
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition(), false);
                // getCustomView is assumed non-null; every tab gets a custom view in the loop
                // further down.
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                View mView = tab.getCustomView();
                switch (tab.getPosition()) {
                    case 0:
                        mView.findViewById(R.id.tab_icon).setBackgroundResource(R.mipmap.main_true);
                        textView.setText(titles[0]);
                        break;
                    case 1:
                        mView.findViewById(R.id.tab_icon).setBackgroundResource(R.mipmap.me_true);
                        textView.setText(titles[1]);
                        break;
                    default:
                        break;
                }
                // This runs after the switch, so the highlight colour is set for any position,
                // including ones the switch does not handle.
                textView.setTextColor(getResources().getColor(R.color.holo_orange_light));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                View mView = tab.getCustomView();
                switch (tab.getPosition()) {
                    case 0:
                        mView.findViewById(R.id.tab_icon).setBackgroundResource(R.mipmap.main_false);
                        textView.setText(titles[0]);
                        break;
                    case 1:
                        mView.findViewById(R.id.tab_icon).setBackgroundResource(R.mipmap.me_false);
                        textView.setText(titles[1]);
                        break;
                    default:
                        break;
                }
                textView.setTextColor(getResources().getColor(R.color.text_tab_enabled_false));
            }
        });
        /**
         * 自定义添加view
         */
        for (int i = 0; i < titles.length; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.framework_tablayout_view, null, false);
            TextView textView = (TextView) v.findViewById(R.id.tab_text);
            textView.setText(titles[i]);
            HouLogUtils.e("初始化名称= " + titles[i]);
            ImageView view = (ImageView) v.findViewById(R.id.tab_icon);
            /**
             * 图片
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Context.getDrawable(int) needs API 21, so on older devices the icon stays unset
                // until a selection callback sets a background.
                view.setBackground(getDrawable(drawables[i]));
            }
            TabLayout.Tab tab = mTabLayout.newTab().setCustomView(v);
            mTabLayout.addTab(tab);
        }

    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof FragmentCustomer) {
            mFragmentCustomer = (FragmentCustomer) fragment;
        }
        if (fragment instanceof FragmentMe) {
            mFragmentMe = (FragmentMe) fragment;
        }
    }

    /**
     * 记录当前选中的页签，恢复时重新选中
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key "currentItem", which onRestoreInstanceState reads back.
        outState.putInt("currentItem", mViewPager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            int currentItem = savedInstanceState.getInt("currentItem");
            // getTabAt returns null for an out-of-range index, which the check skips; select then
            // fires onTabSelected, which moves the pager to match.
            TabLayout.Tab tab = mTabLayout.getTabAt(currentItem);
            if (tab != null) {
                tab.select();
            }
        }
    }


}
