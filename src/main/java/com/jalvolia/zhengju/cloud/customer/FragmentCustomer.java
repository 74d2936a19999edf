/*
 * Shows the signed-in user's will list in a paged, pull-to-refresh RecyclerView and runs the
 * dialogs and server calls for creating, changing, paying for, renewing, previewing and voiding a
 * will. Login state, the access token and several flags live in SPUtils preferences. The fields
 * mPage and mLoadMore hold page state, and mWillId, mIsChange and mIsCancel hold the current flow;
 * the list loader, the item callbacks and the later dialogs all share them. Creating runs from the
 * create card through the user-notice dialog and applyPermission to the name dialog and then
 * WeiXinPayActivity. A change goes through permissions and, when needed, the usage and name
 * dialogs, then to initLiveUrl and VideoRecordConfigActivity. Each request works on an IO thread
 * and handles its result on the main thread, and EventBus events and onResume reload page 1
 * through autoRefresh.
 */
package com.jalvolia.zhengju.cloud.customer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.customer.adapter.CustomerAdapter;
import com.jalvolia.zhengju.cloud.customer.bean.WillBean;
import com.jalvolia.zhengju.cloud.customer.detail.bean.WillDetailBean;
import com.jalvolia.zhengju.cloud.customer.lu_ping.VideoRecordConfigActivity;
import com.jalvolia.zhengju.cloud.customer.pdf.PDFShowActivity;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.base.BaseFragment;
import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.EventBusCommonUtils;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.jalvolia.zhengju.cloud.weixin.WeiXinPayActivity;
import com.jalvolia.zhengju.cloud.weixin.bean.LiveUrlBean;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的意愿界面
 */
public class FragmentCustomer extends BaseFragment {

    private RecyclerView mRecyclerViewCustomer;
    private CardView cardView_create_emergency;
    private CustomerAdapter mCustomerAdapter;
    private RelativeLayout rv_common_title_bg;
    private LinearLayout ll_title_main;
    private TextView tv_title;
    /**
     * Set from page 1 of each load; later pages go to the adapter through addData rather than
     * through this field.
     */
    private List<WillBean.WillsBean> mWillsBeanList;
    /**
     * Set by the change, pay and renew item callbacks; initLiveUrl sends it as the will whose push
     * URL is fetched and passes it on to the recording screen.
     */
    private String mWillId;//意愿编号
    private RefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1. A refresh resets it to 1, and each successful load that
     * leaves more items advances it; with pageSize 10 and totalCount 25 it goes 1, 2, 3 and then
     * stays at 3.
     */
    private int mPage = 1;
    /**
     * Boxed login flag read from the "isLogin" preference when the fragment turns visible and on
     * event type 0; initData, the create card and onResume branch on it.
     */
    private Boolean mIsLogin;
    /**
     * mIsChange and mIsCancel mark which flow started the current dialog chain; both are cleared
     * at the start of every list load, so any refresh, including the one in onResume, drops the
     * mark.
     */
    private boolean mIsChange = false;
    private boolean mIsCancel = false;
    /**
     * Gates onLoadMore; it is recomputed from totalCount after each successful page.
     */
    private boolean mLoadMore = true;
    /**
     * Values stored under the three preference keys below: isShow means the dialog is still due,
     * notShow means it was acknowledged. A key never written reads as isShow, because every lookup
     * passes isShow as its default.
     */
    private static final String isShow = "YES";
    private static final String notShow = "NO";
    private static final String isUserKnow = "isUserKnow"; // YES/NO
    private static final String isShowNotice = "isShowNotice"; // YES/NO
    private static final String isUserNotice = "isUserNotice"; // YES/NO

    /**
     * Runtime permissions checked one at a time in applyPermission. Storage read and write each
     * appear twice, so a denied storage permission is added twice to the request list.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Only inflates the layout and looks up views; listeners and data are attached later in
     * onActivityCreated, which relies on these fields being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer, container, false);
        mRecyclerViewCustomer = view.findViewById(R.id.recycler_view_customer);
        cardView_create_emergency = view.findViewById(R.id.cardView_create_emergency);
        rv_common_title_bg = view.findViewById(R.id.rv_common_title_bg);
        tv_title = view.findViewById(R.id.tv_title);
        ll_title_main = view.findViewById(R.id.ll_title_main);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        return view;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // Re-reads the login flag each time the fragment turns visible, so a login done elsewhere
        // is seen before the next create-card click.
        if (isVisible) {
            HouLogUtils.e("显示");
            mIsLogin = (Boolean) SPUtils.get(getActivity(), "isLogin", false);
        }
        super.onFragmentVisibleChange(isVisible);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title bar for this tab: grey background, the main title block shown and the plain title
        // text hidden.
        rv_common_title_bg.setBackgroundColor(Color.parseColor("#F5F5F5"));
        ll_title_main.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.GONE);

        // The list setup and, when logged in, the first refresh are started before the statement
        // dialogs are shown.
        initData();

        //提示声明
        Object isShowNoticeValue = SPUtils.get(getContext(), isShowNotice, isShow);
        // On first launch the key has never been written, so the 声明 dialog opens and, once
        // acknowledged, chains to the 用户声明 dialog. After 声明 is acknowledged, later launches open
        // 用户声明 directly, and showNoticeDialog returns at once when both have been acknowledged.
        if (isShowNoticeValue.equals(isShow)) {
            showNoticeDialog(isShowNotice, "", "");
        } else {
            showNoticeDialog(isUserNotice, "", "");
        }

        // Guests are sent to LoginActivity. A signed-in user goes through the user-notice dialog
        // and then applyPermission(true), which ends in the name dialog when every permission is
        // held.
        cardView_create_emergency.setOnClickListener((View v) -> {
                    if (!mIsLogin) {//游客
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//注册用户

                        // This overlay check only writes a log line; the check that actually gates
                        // the flow is in applyPermission.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//6.0才用
                            if (!Settings.canDrawOverlays(getActivity())) {
                                HouLogUtils.e("11111111");
                            } else {
                                HouLogUtils.e("22222222");
                            }
                        }

                        //用户须知
                        showUserKnowDialog();
                    }
                }
        );
    }

    //初始化数据
    private void initData() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Pull-down resets to page 1 and reloads. finishRefresh(1000) closes the header after a
        // fixed 1000 ms delay, whether or not the request has answered by then.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //获取我的意愿
                HouLogUtils.e("onRefresh()");
                mPage = 1;
                getWillListFromNet();
                refreshLayout.finishRefresh(1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // Pull-up requests the next page only when the previous response said more items
                // exist; the footer is closed after 1000 ms in both cases.
                if (mLoadMore) {
                    getWillListFromNet();
                }

                refreshLayout.finishLoadMore(1000);
            }
        });

        // Logged in: autoRefresh fires the onRefresh listener above, which loads page 1. Guest: an
        // empty adapter is set, so the list has a layout manager and adapter but shows nothing.
        if (mIsLogin) {
            //获取我的意愿
            refreshLayout.autoRefresh();

        } else {
            mRecyclerViewCustomer.setLayoutManager(new LinearLayoutManager(getActivity()));
            CustomerAdapter customerAdapter = new CustomerAdapter(getActivity(), new ArrayList<WillBean.WillsBean>());
            mRecyclerViewCustomer.setAdapter(customerAdapter);
        }
    }


    /**
     * 获取我的意愿
     */
    private void getWillListFromNet() {
        // Clears the flow marks, then requests page mPage of size 10, sending the stored token as
        // a Bearer header. A response is used only when it is non-null, has a non-null message,
        // and carries code 0 with the message "success". Any other message is shown as a toast,
        // and a null message shows nothing.
        mIsChange = false;
        mIsCancel = false;
        HouLogUtils.e("mPage= " + mPage);
        String accessToken = (String) SPUtils.get(getActivity(), "accessToken", "");
        // Fixed page size; the load-more test below compares totalCount against mPage * pageSize.
        int pageSize = 10;
        ApiClient2.getApiStores(getActivity()).willList("Bearer " + accessToken, mPage, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseResponseBody<WillBean> body) -> {
                            if (body != null) {
                                String message = body.getMessage();
                                if (message != null) {
                                    if (body.getCode() == 0 && "success".equals(message)) {
                                        WillBean willBean = body.getData();
                                        if (willBean != null) {

                                            // Page 1 replaces the adapter; later pages append to
                                            // the existing mCustomerAdapter, which an earlier
                                            // page-1 load must have created.
                                            if (mPage == 1) {
                                                //第一页
                                                mWillsBeanList = willBean.getWills();
                                                if (mWillsBeanList != null && mWillsBeanList.size() > 0) {
                                                    setRecyclerViewMsg(mWillsBeanList);
                                                } else {
                                                    // The totalCount test below sets mLoadMore again, so
                                                    // for an empty first page that test has the final
                                                    // say.
                                                    mLoadMore = false;
                                                    HouLogUtils.e("willsBeanList == null");
                                                    //没有意愿
                                                    cardView_create_emergency.setVisibility(View.VISIBLE);
                                                    mRecyclerViewCustomer.setLayoutManager(new LinearLayoutManager(getActivity()));
                                                    mCustomerAdapter = new CustomerAdapter(getActivity(), mWillsBeanList);
                                                    mRecyclerViewCustomer.setAdapter(mCustomerAdapter);
                                                }
                                            } else {
                                                mCustomerAdapter.addData(willBean.getWills());
                                                mCustomerAdapter.notifyDataSetChanged();
                                            }

                                            //判断是否可以加载更多
                                            int totalCount = willBean.getTotalCount();//总共的意愿数
                                            // With pageSize 10 and totalCount 25: on page 2, 25 >
                                            // 20, so mPage becomes 3 and load-more stays on; on
                                            // page 3, 25 > 30 fails and load-more turns off. mPage
                                            // only advances when there is more to load.
                                            if (totalCount > mPage * pageSize) {
                                                //可以加载更多
                                                mPage++;
                                                mLoadMore = true;
                                            } else {
                                                //不用加载更多
                                                mLoadMore = false;
                                            }

                                            //是否可订立意愿
                                            boolean canCreateOrder = willBean.isCanCreateOrder();
                                            // A true flag shows the create card even when the list
                                            // is non-empty; false leaves the visibility as set
                                            // above, which setRecyclerViewMsg makes GONE for a
                                            // non-empty first page.
                                            if (canCreateOrder) {
                                                cardView_create_emergency.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        T.showShort(getActivity(), message);
                                    }
                                }
                            } else {
                                T.showShort(getActivity(), "获取意愿列表接口,请求失败!");
                            }
                        },
                        (Throwable throwable) -> {
                            // An expired login leads to the login screen; any other failure shows
                            // a generic toast.
                            if (throwable instanceof UnauthorizedException) {
                                T.showShort(getActivity(), "登录已过期,请重新登录.");
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            } else {
                                T.showShort(getActivity(), "获取意愿列表接口,请求失败!");
                            }
                        }
                );

    }

    /**
     * recyclerView布局设置数据
     */
    private void setRecyclerViewMsg(List<WillBean.WillsBean> willsBeanList) {

        // Builds a fresh adapter over the given list on every page-1 load, shows the list, hides
        // the create card, then wires the item callbacks that start the change, pay, preview, void
        // and renew flows.
        mRecyclerViewCustomer.setVisibility(View.VISIBLE);
        cardView_create_emergency.setVisibility(View.GONE);
        mRecyclerViewCustomer.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCustomerAdapter = new CustomerAdapter(getActivity(), willsBeanList);
        mRecyclerViewCustomer.setAdapter(mCustomerAdapter);

        mCustomerAdapter.setClickListener(new CustomerAdapter.ItemClick() {
            @Override
            public void changeOnItemClick(View view, String willID, String titleName) {
                //修改意愿
                mWillId = willID;
                // Records the chosen will in preferences under lastWillId; the renew callback does
                // not write this key.
                SPUtils.put(getActivity(), "lastWillId", willID);
                // For a change, the overlay and runtime permissions must already be granted. The
                // title branch below then goes on; no create-name dialog is opened here.
                boolean permissionsGranted = applyPermission(false);
                if (permissionsGranted) {
                    mIsChange = true;
                    // Only an empty title goes through the usage notice and then the name dialog,
                    // titled 修改意愿 because mIsChange is set, which stores the new name before
                    // calling initLiveUrl. A non-empty title calls initLiveUrl at once and leaves
                    // the stored titleName preference as it was, so initLiveUrl puts that earlier
                    // stored value into its intent.
                    if (titleName != null && titleName.isEmpty()) { //没有标题(意愿名称)
                        SPUtils.put(getActivity(), "titleName", titleName);
                        showUsageNoticeDialog();
                    } else {
                        initLiveUrl();
                    }
                }
            }

            @Override
            public void changePayOnItemClick(View view, String willID) {
                mWillId = willID;
                // mIsCancel is set, but this path opens WeiXinPayActivity with changeForm "update"
                // instead of calling initLiveUrl; the next list load clears the mark.
                mIsCancel = true;
                SPUtils.put(getActivity(), "lastWillId", willID);
                boolean permissionsGranted = applyPermission(false);
                if (permissionsGranted) {
                    // Payment opens only once permissions are held; otherwise
                    // applyPermission(false) shows the permission explanation dialog and nothing
                    // else happens here.
                    Intent intent = new Intent(getActivity(), WeiXinPayActivity.class);
                    intent.putExtra("changeForm", "update");
                    intent.putExtra("willId", willID);
                    startActivity(intent);
                }
            }

            // Preview and void run without a permission check; they only call the server.
            @Override
            public void previewOnItemClick(View view, String willID) {
                //意愿详情
                getDetailFromNet(willID);
            }

            @Override
            public void cancelOnItemClick(View view, String willID) {
                //作废申请
                uploadCancelWill(willID);
            }

            @Override
            public void renewOnItemClick(View view, String willID, String expiresAt) {
                //续费申请
                mWillId = willID;
                // Renewal passes the expiry string through unchanged with changeForm "renew",
                // again only after permissions are held.
                boolean permissionsGranted = applyPermission(false);
                if (permissionsGranted) {
                    Intent intent = new Intent(getActivity(), WeiXinPayActivity.class);
                    intent.putExtra("changeForm", "renew");
                    intent.putExtra("willId", willID);
                    intent.putExtra("expiresAt", expiresAt);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * 意愿详情
     *
     * @param willID
     */
    private void getDetailFromNet(String willID) {

        // Fetches one will's detail and opens PDFShowActivity with its preview and letter URLs and
        // startFrom "detail". A success with null data opens nothing, and failures other than an
        // expired login are not shown to the user.
        String accessToken = (String) SPUtils.get(getActivity(), "accessToken", "");
        ApiClient2.getApiStores(getActivity()).willDetail(willID, "Bearer " + accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseResponseBody<WillDetailBean> body) -> {
                            if (body != null) {
                                String message = body.getMessage();
                                if (message != null) {
                                    if (body.getCode() == 0 && "success".equals(message)) {
                                        WillDetailBean willDetail = body.getData();
                                        if (willDetail != null) {
                                            String previewUrl = willDetail.getPreviewUrl();
                                            String letterUrl = willDetail.getLetterUrl();
                                            Intent intent = new Intent(getActivity(), PDFShowActivity.class);
                                            intent.putExtra("previewUrl", previewUrl);
                                            intent.putExtra("letterUrl", letterUrl);
                                            intent.putExtra("startFrom", "detail");
                                            startActivity(intent);
                                        }

                                    } else {
                                        T.showShort(getActivity(), message);
                                    }
                                }
                            } else {
                                T.showShort(getActivity(), "意愿-获取意愿详情,请求失败!");
                            }
                        },
                        (Throwable throwable) -> {
                            if (throwable instanceof UnauthorizedException) {
                                T.showShort(getActivity(), "登录已过期,请重新登录.");
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        }
                );

    }


    /**
     * 作废申请
     *
     * @param willID
     */
    private void uploadCancelWill(String willID) {

        String accessToken = (String) SPUtils.get(getActivity(), "accessToken", "");
        // Asks the server to void the will; a true result shows a toast and reloads the list from
        // page 1 through autoRefresh.
        ApiClient2.getApiStores(getActivity()).cancelWill(willID, "Bearer " + accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseResponseBody<Boolean> body) -> {
                            if (body != null) {
                                String message = body.getMessage();
                                if (message != null) {
                                    if (body.getCode() == 0 && "success".equals(message)) {
                                        Boolean cancelled = body.getData();
                                        // Unboxing cancelled throws if data is null on a success
                                        // response. Only a true result refreshes the list.
                                        if (cancelled) {
                                            T.showShort(getActivity(), "意愿已作废!");
                                            //作废成功之后再次刷新
                                            refreshLayout.autoRefresh();
                                        }

                                    } else {
                                        T.showShort(getActivity(), message);
                                    }
                                }
                            } else {
                                T.showShort(getActivity(), "创建意愿接口,请求失败!");
                            }
                        },
                        (Throwable throwable) -> {
                            if (throwable instanceof UnauthorizedException) {
                                T.showShort(getActivity(), "登录已过期,请重新登录.");
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        }
                );

    }

    /**
     * 用户须知
     */
    private void showUserKnowDialog() {
        // When the stored value is notShow the user has already agreed, so the dialog is skipped
        // and the permission check runs directly. Otherwise only the agree button is shown.
        // Touching outside does not close the dialog, though the back key can, and then nothing is
        // stored, so the dialog appears again on the next click.
        String isUserKnowValue = (String) SPUtils.get(getContext(), isUserKnow, isShow);
        if (isUserKnowValue.equals(notShow)) {
            //用户不须知
            applyPermission(true);
            return;
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_view, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        alertDialog.setCanceledOnTouchOutside(false);
        TextView tv_custom_dialog_title = view.findViewById(R.id.tv_custom_dialog_title);
        tv_custom_dialog_title.setText("用户须知");
        TextView tv_dialog_content = view.findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setVisibility(View.VISIBLE);
        tv_dialog_content.setTextSize(14);
        //设置高度
        ViewGroup.LayoutParams layoutParams = tv_dialog_content.getLayoutParams();
        // Fixed height of 900 for the long text; LayoutParams.height is in pixels, so the visible
        // size varies with screen density.
        layoutParams.height = 900;
        tv_dialog_content.setLayoutParams(layoutParams);

        // Written as HTML so that Html.fromHtml turns &nbsp; into the indent and <br> into line
        // breaks.
        String content = "&nbsp;&nbsp;&nbsp;&nbsp;1）请确认您已经年满18岁，身体健康，具有完全民事能力；<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;2）请您根据系统提示，真实提供相关信息；<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;3）系统会使用必需的权限，对您的使用过程进行全程录像，请您给予配合；<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;4）请确认您的财产信息真实，权属无瑕疵。对于共同财产，您只处理自己所占份额部分，如有变更，请您及时修订；<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;5）您可以自主选择将本服务情况分享给相关人，请相关人在需要时，及时与公证机构联系办理电子数据提取及核验事宜；<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;6）示例平台和公证机构仅对您在系统内的信息提供加密存证服务，并保证存证信息真实、保密、未被篡改；<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;7）公证机构有权对您所存电子数据进行核查，如其中发现有违反法律、法规，违背公序良俗的内容，公证机构有权拒绝接受您的存证要求。";
        tv_dialog_content.setText(Html.fromHtml(content));
        TextView custom_cancel = view.findViewById(R.id.custom_cancel);
        custom_cancel.setVisibility(View.GONE);
        TextView custom_confirm = view.findViewById(R.id.custom_confirm);
        custom_confirm.setVisibility(View.GONE);
        TextView custom_copy = view.findViewById(R.id.custom_copy);
        custom_copy.setVisibility(View.VISIBLE);
        custom_copy.setText("我已理解，同意");

        // Agreeing stores notShow before permissions are checked, so the notice stays hidden even
        // if permissions are then refused.
        custom_copy.setOnClickListener((View v) -> {
                    alertDialog.dismiss();
                    SPUtils.put(getActivity(), isUserKnow, notShow);
                    applyPermission(true);
                }
        );

        alertDialog.show();
    }


    /**
     * 创建意愿-公证处声明
     */
    private void showNoticeDialog(String type, String title, String content) {

        // Returns without a dialog only when both statements have been acknowledged. The type
        // argument picks the title, text and button label; for both known types the title and
        // content arguments are overwritten, and every caller passes empty strings.
        String isShowNoticeValue = (String) SPUtils.get(getContext(), isShowNotice, isShow);
        String isUserNoticeValue = (String) SPUtils.get(getContext(), isUserNotice, isShow);
        if (isShowNoticeValue.equals(notShow) && isUserNoticeValue.equals(notShow)) {
            return;
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_view, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        alertDialog.setCanceledOnTouchOutside(false);
        if (type.equals(isShowNotice)) {
            title = "声 明";
            content = "&nbsp;&nbsp;&nbsp;&nbsp;示例平台为您提供个人名下财产清单、事务处理需要和相关处置意愿的整理服务，并接受您的委托，将相关电子数据在公证机构进行加密存证，以备不时之需。<br>" +
                    "&nbsp;&nbsp;&nbsp;&nbsp;本服务不能完全履行遗嘱的程序规则和内容要素的认证工作，如您有遗嘱订立需求，建议您前往公证机构进行咨询与现场办理！<br>" +
                    "&nbsp;&nbsp;&nbsp;&nbsp;声明人：示例公证机构<br>" +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示例软件公司";
        }

        if (type.equals(isUserNotice)) {
            title = "用户声明";
            content = "&nbsp;&nbsp;&nbsp;&nbsp;本人神智清楚，未受胁迫，以下陈述是真实、自愿的，本人对所述财产的真实性负责；本人承诺所需处理的事务和处置意愿，不违反中华人民共和国法律、法规，不违背公序良俗，如有违反，公证机构有权拒绝提供电子数据存证服务和存证数据真实性核验证明，因此而造成的全部后果和责任，均由本人承担。<br>" +
                    "&nbsp;&nbsp;&nbsp;&nbsp;本人委托示例软件公司，对我在本APP内提供、陈述的信息，在示例公证机构进行电子数据保管，并申请电子数据公证保管函。";
        }

        TextView tv_custom_dialog_title = view.findViewById(R.id.tv_custom_dialog_title);
        tv_custom_dialog_title.setText(title);
        TextView tv_dialog_content = view.findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setVisibility(View.VISIBLE);
        tv_dialog_content.setText(Html.fromHtml(content));
        TextView custom_cancel = view.findViewById(R.id.custom_cancel);
        custom_cancel.setVisibility(View.GONE);
        TextView custom_confirm = view.findViewById(R.id.custom_confirm);
        custom_confirm.setVisibility(View.GONE);
        TextView custom_copy = view.findViewById(R.id.custom_copy);
        custom_copy.setVisibility(View.VISIBLE);
        if (type.equals(isShowNotice)) {
            custom_copy.setText("我已了解");
        }
        if (type.equals(isUserNotice)) {
            custom_copy.setText("提交声明");
        }

        // Acknowledging 声明 stores notShow and opens 用户声明 straight away; acknowledging 用户声明 only
        // stores its own key. Each key is written only from its own button, so a dialog closed
        // with the back key shows again on the next onActivityCreated.
        custom_copy.setOnClickListener((View v) -> {
                    alertDialog.dismiss();
                    if (type.equals(isShowNotice)) {
                        SPUtils.put(getActivity(), isShowNotice, notShow);

                        //用户声明
                        showNoticeDialog(isUserNotice, "", "");
                    }

                    if (type.equals(isUserNotice)) {
                        SPUtils.put(getActivity(), isUserNotice, notShow);
                    }
                }
        );

        alertDialog.show();
    }


    /**
     * 创建意愿-使用须知
     */
    private void showUsageNoticeDialog() {

        // Reached only from the change flow when the will has no title. Cancel just closes;
        // confirm opens the name dialog, which reads mIsChange (true here) for its title and
        // prefilled name.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_view, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        TextView tv_custom_dialog_title = view.findViewById(R.id.tv_custom_dialog_title);
        tv_custom_dialog_title.setText("使用须知");
        TextView tv_dialog_content = view.findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setVisibility(View.VISIBLE);
        String content = "内容待定.................";
        tv_dialog_content.setText(content);
        TextView custom_cancel = view.findViewById(R.id.custom_cancel);
        custom_cancel.setOnClickListener((View v) -> {
                    alertDialog.dismiss();
                }
        );
        TextView custom_confirm = view.findViewById(R.id.custom_confirm);
        custom_confirm.setOnClickListener((View v) -> {
                    alertDialog.dismiss();
                    showNameDialog();
                }
        );

        alertDialog.show();
    }

    /**
     * 权限申请
     */

    private boolean applyPermission(boolean showName) {
        // Returns true only when every listed permission is granted and overlay drawing is
        // allowed. On true, with showName (the create flow), it also opens the name dialog. Below
        // API 23 it returns true without opening anything.
        boolean allGranted = true;
        // The overlay check sits inside the loop, so it runs once per listed permission with the
        // same result. If overlay drawing alone is not allowed, the result is false with an empty
        // request list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> reqPermissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                //判断某个权限是否被允许了
                int permissionResult = ContextCompat.checkSelfPermission(getActivity(), permissions[i]);
                if (permissionResult == PackageManager.PERMISSION_DENIED) {//未被允许
                    allGranted = false;
                    reqPermissionList.add(permissions[i]);
                }

                //判断是否可以画在其他应用的上面
                if (!Settings.canDrawOverlays(getActivity())) {//表示app没有拿到权限！
                    allGranted = false;
                }
            }

            if (!allGranted) {

                // The explanation dialog's confirm button requests the denied permissions and
                // opens the overlay settings as needed; the answer to the request arrives in
                // onRequestPermissionsResult.
                showPermissionsDialog(reqPermissionList);
            } else if (showName) {
                showNameDialog();
            }
        }
        return allGranted;
    }

    /**
     * 权限申请说明
     *
     * @param reqPermissionList
     */
    private void showPermissionsDialog(List<String> reqPermissionList) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_view, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        TextView tv_custom_dialog_title = view.findViewById(R.id.tv_custom_dialog_title);
        tv_custom_dialog_title.setText("权限申请说明");
        TextView tv_dialog_content = view.findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setVisibility(View.VISIBLE);
        String content = "获取相机权限: 如果不允许,您将无法以视频的方式记录您填写意愿的过程,无法填写意愿." +
                "\n获取麦克风权限: 如果不允许,您将无法以音频的方式记录您填写意愿的过程,无法填写意愿." +
                "\n获取文件读写权限:如果不允许,您将无法进行文件操作,无法填写意愿." +
                "\n获取定位权限: 如果不允许,您将无法发布意愿的位置,无法填写意愿." +
                "\n获取悬浮框权限:如果不允许,您将记录摄像内容,无法填写意愿.";
        tv_dialog_content.setText(content);
        TextView custom_cancel = view.findViewById(R.id.custom_cancel);
        custom_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView custom_confirm = view.findViewById(R.id.custom_confirm);
        custom_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // When only overlay drawing is not allowed, the list is empty and no runtime
                // request is made; only the settings screen opens.
                if (reqPermissionList.size() > 0) {
                    String[] pers = new String[reqPermissionList.size()];
                    for (int i = 0; i < reqPermissionList.size(); i++) {
                        pers[i] = reqPermissionList.get(i);
                        HouLogUtils.e("查看权限结果  permissions[" + i + "]=" + pers[i]);
                    }
                    // Request code 1100; onRequestPermissionsResult does not check the code.
                    requestPermissions(pers, 1100);
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//6.0才用
                    try {
                        if (!Settings.canDrawOverlays(getActivity())) {
                            // The action string is read by reflection from the static field of
                            // that name in Settings, which is why field.get(null) works. Any
                            // exception is caught and ignored, so on failure the dialog simply
                            // closes.
                            Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                            Intent intent = new Intent(field.get(null).toString());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The package URI makes the overlay settings open on this app's entry;
                            // FLAG_ACTIVITY_NEW_TASK is set because the intent starts a system
                            // settings screen.
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));

                            getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean allGranted = true;
        // An empty grantResults array leaves allGranted true, so the flow falls through to
        // applyPermission again.
        for (int i = 0; i < grantResults.length; i++) {
            if (PackageManager.PERMISSION_DENIED == grantResults[i]) {//未被允许
                allGranted = false;
                HouLogUtils.e("查看权限结果 grantResults[" + i + "]=" + grantResults[i]);
                HouLogUtils.e("查看权限结果 未允许的权限是：" + permissions[i]);
            }
        }

        // Any denial shows a dialog whose 设置 button opens this app's system settings page. When
        // every result is granted, applyPermission(true) runs again, which also checks overlay
        // drawing and, if everything is held, opens the name dialog, even when the request began
        // from a change, pay or renew item.
        if (!allGranted) {
            new AlertDialog.Builder(getActivity()).setMessage("权限被禁止，请先设置允许权限，才能使用相关功能!")
                    .
                            setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .
                            setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getAppDetailSettingIntent();
                                    dialog.dismiss();
                                }
                            })
                    .create()
                    .show();
        } else {
            applyPermission(true);
        }
    }


    /**
     * 应用信息界面
     */
    private void getAppDetailSettingIntent() {

        // From API 19 the standard app-details action with a package URI is used; older systems
        // get an explicit settings-app component with the package name as an extra.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivity(intent);

    }

    /**
     * 弹出输入意愿名称的dialog
     */
    private void showNameDialog() {
        // Shows the name input. Confirm with an empty name shows a toast and keeps the dialog
        // open. A non-empty name is stored as titleName; the change flow then fetches the push URL
        // through initLiveUrl, and the create flow opens WeiXinPayActivity with no extras, so the
        // name travels only through the stored preference.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_view, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        TextView tv_custom_dialog_title = view.findViewById(R.id.tv_custom_dialog_title);
        LinearLayout ll_dialog_content = view.findViewById(R.id.ll_dialog_content);
        ll_dialog_content.setVisibility(View.VISIBLE);
        EditText et_dialog_name = view.findViewById(R.id.et_dialog_name);
        // The watcher's callbacks have empty bodies, so editing the field triggers nothing.
        et_dialog_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // In the change flow the field is prefilled from the stored titleName, which the
        // empty-title path has just set to an empty string.
        if (mIsChange) {
            tv_custom_dialog_title.setText("修改意愿");
            et_dialog_name.setText((String) SPUtils.get(getActivity(), "titleName", ""));
        } else {
            tv_custom_dialog_title.setText("创建意愿");
        }

        TextView custom_cancel = view.findViewById(R.id.custom_cancel);
        custom_cancel.setText("取消");
        custom_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView custom_confirm = view.findViewById(R.id.custom_confirm);
        custom_confirm.setText("确定");
        custom_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String titleName = et_dialog_name.getText().toString();
                if (titleName.isEmpty()) {
                    T.showShort(getActivity(), "请填写意愿名称");
                } else {
                    alertDialog.dismiss();
                    SPUtils.put(getActivity(), "titleName", titleName);
                    if (mIsChange) {
                        //修改意愿名称
                        initLiveUrl();
                    } else {
                        //创建意愿
                        startActivity(new Intent(getActivity(), WeiXinPayActivity.class));
                    }
                }

                // Logged on every confirm click, including the empty-name case.
                HouLogUtils.e("titleName = " + titleName);
            }
        });

        alertDialog.show();
    }


    /**
     * 拿到推流地址
     */
    private void initLiveUrl() {

        // Fetches a push URL for mWillId, then opens VideoRecordConfigActivity with that URL, the
        // stored title and the real-name flag. The stored name, ID number and gender are added
        // only when isRealName is true. type is "change" when mIsChange is set, else "cancel" when
        // mIsCancel is set, and otherwise left out. Failures other than an expired login show
        // nothing.
        String accessToken = (String) SPUtils.get(getActivity(), "accessToken", "");
        ApiClient2.getApiStores(getActivity()).liveUrl("Bearer " + accessToken, mWillId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseResponseBody<LiveUrlBean> body) -> {
                            if (body != null) {
                                String message = body.getMessage();
                                // Unlike the other requests, there is no null check on the message
                                // here. A non-success response shows message as it is.
                                if (body.getCode() == 0 && "success".equals(message)) {
                                    LiveUrlBean liveUrl = body.getData();
                                    if (liveUrl != null) {
                                        String pushUrl = liveUrl.getPushUrl();
                                        Intent intent = new Intent(getActivity(), VideoRecordConfigActivity.class);
                                        intent.putExtra("pushUrl", pushUrl);
                                        intent.putExtra("titleName", (String) SPUtils.get(getActivity(), "titleName", ""));
                                        boolean isRealName = (Boolean) SPUtils.get(getActivity(), "isRealName", false);
                                        if (isRealName) {
                                            intent.putExtra("certName", (String) SPUtils.get(getActivity(), "certName", ""));
                                            intent.putExtra("certNo", (String) SPUtils.get(getActivity(), "certNo", ""));
                                            intent.putExtra("gender", (String) SPUtils.get(getActivity(), "gender", ""));
                                        }
                                        intent.putExtra("isRealName", isRealName);
                                        if (mIsChange) {
                                            intent.putExtra("type", "change");
                                        } else if (mIsCancel) {
                                            intent.putExtra("type", "cancel");
                                        }
                                        intent.putExtra("willId", mWillId);
                                        startActivity(intent);
                                    }
                                } else {
                                    T.showShort(getActivity(), message);
                                }
                            }
                        },
                        (Throwable throwable) -> {
                            if (throwable instanceof UnauthorizedException) {
                                T.showShort(getActivity(), "登录已过期,请重新登录.");
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        }
                );

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registers in onStart but unregisters only in onDestroy, so events still arrive while the
        // fragment is stopped; the isRegistered check avoids a second registration on each
        // restart, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusCommonUtils event) {
        int type = event.getType();
        // Type 10 reloads the list. Type 0 starts the reload before re-reading the login flag.
        // Type 8 shows the create card and swaps in an empty adapter. Any other type is ignored.
        if (type == 10) {
            refreshLayout.autoRefresh();

        } else if (type == 0) {
            refreshLayout.autoRefresh();
            mIsLogin = (Boolean) SPUtils.get(getActivity(), "isLogin", false);

        } else if (type == 8) {
            cardView_create_emergency.setVisibility(View.VISIBLE);
            //没有意愿
            if (mRecyclerViewCustomer != null) {
                mRecyclerViewCustomer.setLayoutManager(new LinearLayoutManager(getActivity()));
                ArrayList<WillBean.WillsBean> arrayList = new ArrayList<>();
                CustomerAdapter customerAdapter = new CustomerAdapter(getActivity(), arrayList);
                mRecyclerViewCustomer.setAdapter(customerAdapter);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads page 1 when logged in, which also clears mIsChange
        // and mIsCancel through getWillListFromNet.
        if (mIsLogin) {
            //获取我的意愿
            refreshLayout.autoRefresh();
        }
    }
}
