/*
 * Shows the signed-in user's orders in a list loaded from the server 20 at a time, with
 * pull-to-refresh and load-more. onCreate binds the views, then sets the title and starts the
 * first request, wires the back button, and installs the refresh header, footer and listeners.
 * Every load goes through getOrderForNet, which sends mPage and, after a successful response,
 * advances mPage and sets mLoadMore for the next load-more. A page-1 response builds a fresh
 * adapter, and later pages append to it. All requests are held in mSubscriptions and unsubscribed
 * in onDestroy.
 */
package com.jalvolia.zhengju.cloud.me.about_me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.jalvolia.zhengju.cloud.me.about_me.adapter.OrderAdapter;
import com.jalvolia.zhengju.cloud.me.about_me.bean.OrderListBean;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OrderActivity extends AppCompatActivity {

    private RefreshLayout refreshLayout;
    /**
     * Page number sent with the next request. It starts at 1, refresh resets it to 1, and it is
     * raised only after a response shows that more orders remain.
     */
    private int mPage = 1;
    /**
     * True while the last successful response reported orders beyond those already loaded;
     * load-more sends no request while it is false.
     */
    private Boolean mLoadMore = true;
    private RelativeLayout rl_back_icon;
    private TextView tv_title;
    private RecyclerView recyclerView_order;
    private OrderAdapter mOrderAdapter;
    /** The order requests in flight; unsubscribed when the screen is destroyed. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
        initData();
        initClick();
        refreshLayout.setRefreshHeader(new ClassicsHeader(OrderActivity.this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(OrderActivity.this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The header closes after 2000 ms whether or not the request has returned;
                // resetting mPage makes the response rebuild the list from the first page.
                refreshLayout.finishRefresh(2000);
                mPage = 1;
                getOrderForNet();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The footer also closes after a fixed 2000 ms; the request reuses the mPage that
                // the previous response already advanced.
                refreshLayout.finishLoadMore(2000);
                if (mLoadMore) {
                    getOrderForNet();
                }
            }
        });


    }

    /**
     * Must run after initView, because it writes to the title and back views.
     */
    private void initData() {
        tv_title.setText("我的订单");
        rl_back_icon.setVisibility(View.VISIBLE);
        getOrderForNet();

    }

    private void initClick() {
        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        rl_back_icon = findViewById(R.id.rl_back_icon);
        tv_title = findViewById(R.id.tv_title);
        recyclerView_order = findViewById(R.id.recyclerView_order);
    }

    /**
     * 获取我的订单
     */
    private void getOrderForNet() {
        // The stored token is sent as a Bearer header; when nothing is stored, the empty default
        // is sent as is.
        String accessToken = (String) SPUtils.get(OrderActivity.this, "accessToken", "");
        Integer pageSize = 20;
        mSubscriptions.add(ApiClient2.getApiStores(this).getOrderList("Bearer " + accessToken, mPage, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiOrderForm -> {
                    if (apiOrderForm != null) {
                        String msg = apiOrderForm.getMessage();
                        if (msg != null) {
                            // Only code 0 with the message "success" counts as success; any other
                            // non-null message is passed to T.showShort, and a null message
                            // produces no output.
                            if (apiOrderForm.getCode() == 0 && "success".equals(msg)) {
                                OrderListBean orderListBean = apiOrderForm.getData();
                                if (orderListBean != null) {
                                    List<OrderListBean.OrdersBean> tempOrders = orderListBean.getOrders();
                                    // mPage can only exceed 1 after a page-1 response has built
                                    // mOrderAdapter, so this append always has an adapter to use.
                                    if (mPage > 1) {
                                        mOrderAdapter.addData(tempOrders);
                                        mOrderAdapter.notifyDataSetChanged();
                                    } else {
                                        setRecyclerViewMsg(tempOrders);
                                    }

                                    int totalCount = orderListBean.getTotalCount();
                                    // Example with totalCount 45: page 1 gives 45 > 20, so mPage
                                    // becomes 2; page 2 gives 45 > 40, so mPage becomes 3; page 3
                                    // gives 45 > 60, which is false, so mLoadMore turns false and
                                    // mPage stays 3.
                                    if (totalCount > mPage * pageSize) {
                                        mPage++;
                                        mLoadMore = true;
                                    } else {
                                        mLoadMore = false;
                                    }

                                }
                            } else {
                                T.showShort(OrderActivity.this, msg);
                            }
                        }
                    } else {
                        T.showShort(OrderActivity.this, "获取创建意的愿订单接口,请求失败!");
                    }
                }, throwable -> {
                    // An expired login opens LoginActivity on top of this screen, which stays open
                    // underneath; every other error gets the same fixed text as a null response
                    // body.
                    if (throwable instanceof UnauthorizedException) {
                        T.showShort(getBaseContext(), "登录已过期,请重新登录.");
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    } else {
                        T.showShort(OrderActivity.this, "获取创建意的愿订单接口,请求失败!");
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps pending responses from touching the views of a destroyed screen.
        mSubscriptions.unsubscribe();
    }

    /**
     * 设置订单填充数据
     */
    private void setRecyclerViewMsg(List<OrderListBean.OrdersBean> orders) {

        //创建LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderActivity.this);
        //设置布局管理器
        recyclerView_order.setLayoutManager(linearLayoutManager);
        //设置Adapter
        mOrderAdapter = new OrderAdapter(OrderActivity.this, orders);
        // Runs for each page-1 response, so a refresh replaces both the layout manager and the
        // adapter and discards rows from earlier pages.
        recyclerView_order.setAdapter(mOrderAdapter);


    }
}
