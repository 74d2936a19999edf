/*
 * Shows the "me" tab: the user's name, real-name status and login or logout controls, plus rows
 * that open the order, password, about, privacy and agreement screens. On first visibility it
 * fills the view from values cached in SPUtils. After that it reacts to EventBus events: type 0
 * marks a login and fetches the profile from the network, and type 8 clears the screen and the
 * cache. The logout dialog posts type 8 itself, so a confirmed logout runs both its own reset and
 * the event handler. mIsLogin follows the cached "isLogin" flag and gates the order row.
 */
package com.jalvolia.zhengju.cloud.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.exception.UnauthorizedException;
import com.jalvolia.zhengju.cloud.framework.base.BaseFragment;
import com.jalvolia.zhengju.cloud.framework.base.BaseResponseBody;
import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.framework.util.EventBusCommonUtils;
import com.jalvolia.zhengju.cloud.framework.util.SPUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;
import com.jalvolia.zhengju.cloud.login.LoginActivity;
import com.jalvolia.zhengju.cloud.me.about_me.AboutUsActivity;
import com.jalvolia.zhengju.cloud.me.about_me.ChangePswActivity;
import com.jalvolia.zhengju.cloud.me.about_me.OrderActivity;
import com.jalvolia.zhengju.cloud.me.about_me.PrivacyActivity;
import com.jalvolia.zhengju.cloud.me.about_me.UserAgreeActivity;
import com.jalvolia.zhengju.cloud.me.about_me.bean.ProfileBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FragmentMe extends BaseFragment {

    private TextView tv_me_username;
    private TextView tv_exit;
    private ImageView iv_user_icon;
    private RelativeLayout rl_about_us;
    private RelativeLayout rl_about_privacy;
    private RelativeLayout rl_agreement_us;
    private TextView tv_is_real_name;
    private ImageView iv_fragment_me_person;
    private CardView cardView_exit;
    private RelativeLayout rl_about_order;
    private RelativeLayout rl_change_psw;
    private LinearLayout ll_to_login;
    private TextView tv_fragment_me_to_login;
    /**
     * Set from the cached "isLogin" flag on first visibility and changed by events 0 and 8; only
     * the order row reads it, while the login and logout handlers read the cache directly.
     */
    private boolean mIsLogin;
    /** The latest profile request; unsubscribed when the fragment is destroyed. */
    private Subscription mProfileSubscription;

    /**
     * Only inflates the layout and binds the views; listeners and data are set later in
     * onFragmentFirstVisible, so taps do nothing until that has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载 布局文件
        View mView = inflater.inflate(R.layout.fragment_me, container, false);
        // 初始化控件
        iv_user_icon = (ImageView) mView.findViewById(R.id.iv_user_icon);
        tv_me_username = (TextView) mView.findViewById(R.id.tv_me_username);
        tv_exit = (TextView) mView.findViewById(R.id.tv_exit);
        rl_about_us = (RelativeLayout) mView.findViewById(R.id.rl_about_us);
        rl_about_privacy = (RelativeLayout) mView.findViewById(R.id.rl_about_privacy);
        rl_agreement_us = (RelativeLayout) mView.findViewById(R.id.rl_agreement_us);
        tv_is_real_name = (TextView) mView.findViewById(R.id.tv_is_real_name);
        iv_fragment_me_person = (ImageView) mView.findViewById(R.id.iv_fragment_me_person);
        cardView_exit = (CardView) mView.findViewById(R.id.cardView_exit);
        rl_about_order = (RelativeLayout) mView.findViewById(R.id.rl_about_order);
        rl_change_psw = (RelativeLayout) mView.findViewById(R.id.rl_change_psw);
        ll_to_login = (LinearLayout) mView.findViewById(R.id.ll_to_login);
        tv_fragment_me_to_login = (TextView) mView.findViewById(R.id.tv_fragment_me_to_login);
        return mView;
    }

    /**
     * Fills the screen from the cache the first time the fragment is shown: the exit card and
     * login prompt follow isLogin, and the name and real-name labels follow userName and
     * isRealName. No network request starts here; the profile is only fetched on a login event.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // 判断是否有缓存的登录状态，如果有则显示退出登录
        if ((Boolean) SPUtils.get(getActivity(), "isLogin", false)) {
            cardView_exit.setVisibility(View.VISIBLE);
        }

        // 判断是否处于登录状态
        mIsLogin = (Boolean) SPUtils.get(getActivity(), "isLogin", false);

        if (mIsLogin) {
            tv_fragment_me_to_login.setVisibility(View.GONE);
        }

        // 初始化点击事件
        initClick();
        // 从缓存中获取用户名
        String userName = (String) SPUtils.get(getActivity(), "userName", "");
        // isRealName is read every time but used only when a name is cached; with an empty
        // userName the name, check mark and real-name label stay as inflated.
        boolean isRealName = (boolean) SPUtils.get(getActivity(), "isRealName", false);
        if (!"".equals(userName)) {
            tv_me_username.setText(userName);
            // 显示对号
            iv_fragment_me_person.setVisibility(View.VISIBLE);
            if (isRealName) {
                tv_is_real_name.setText("已实名");
            } else {
                tv_is_real_name.setText("未实名");
            }
        }
    }

    /**
     * Wires every row: the order row checks mIsLogin, the login row checks the cached flag at tap
     * time, and logout checks the cached userName. The other four rows open their screens without
     * any login check.
     */
    private void initClick() {

        rl_about_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses mIsLogin rather than the cache, so the result depends on first visibility
                // and on events 0 and 8.
                if (mIsLogin) {
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    startActivity(intent);
                } else {
                    T.showShort(getActivity(), "请先登录!");
                }

            }
        });

        rl_change_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePswActivity.class);
                startActivity(intent);
            }
        });

        rl_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });

        rl_about_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                startActivity(intent);
            }
        });

        rl_agreement_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), UserAgreeActivity.class);
                startActivity(intent);
            }
        });

        ll_to_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the cache at tap time, so a login made elsewhere counts even before
                // mIsLogin changes; when already logged in the tap does nothing.
                if (!(boolean) SPUtils.get(getActivity(), "isLogin",false)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

            }
        });

        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userName = (String) SPUtils.get(getActivity(), "userName","");
                // Logout is offered only when a non-empty user name is cached; otherwise a "please
                // log in" toast is shown.
                if (userName != null && !"".equals(userName)) {
                    // The dialog uses the dialog_exit layout, whose marry_cancel and marry_confirm
                    // views act as the cancel and confirm buttons.
                    final Dialog dialog = new Dialog(getActivity());
                    ViewGroup view = (ViewGroup) View.inflate(getActivity(), R.layout.dialog_exit, null);
                    TextView cancel = (TextView) view.findViewById(R.id.marry_cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    TextView confirm = (TextView) view.findViewById(R.id.marry_confirm);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Confirm resets the avatar to me_avatar, hides the check mark and
                            // shows the login prompt, then calls SPUtils.clear before dismissing.
                            tv_me_username.setText("");
                            iv_user_icon.setImageResource(R.mipmap.me_avatar);
                            iv_fragment_me_person.setVisibility(View.GONE);
                            tv_fragment_me_to_login.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), "退出登录成功!", Toast.LENGTH_SHORT).show();
                            // 清除用户登录信息
                            SPUtils.clear(getActivity());
                            // The event is posted only after the cache is cleared. Because this
                            // fragment stays registered from onStart to onDestroy, its own onEvent
                            // case 8 also runs, hiding the exit card and the real-name label and
                            // resetting mIsLogin.
                            dialog.dismiss();

                            // 发出退出登录的消息
                            EventBus.getDefault().post(new EventBusCommonUtils(8));

                        }
                    });
                    dialog.setContentView(view);
                    // Not cancelable, so back presses and outside taps do not close it; only the
                    // cancel or confirm buttons do.
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The isRegistered guard matters because onStart runs on every return to the screen and
     * EventBus rejects a second registration of the same subscriber. Registration lasts until
     * onDestroy, so events also arrive while the fragment is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Cancels a pending profile request so its callback cannot touch the views of a destroyed
     * fragment, then unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProfileSubscription != null) {
            mProfileSubscription.unsubscribe();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. Case 0 shows the exit card, hides the login prompt and starts a
     * profile fetch. Case 8 blanks the name and avatar, hides the real-name label and exit card,
     * and clears the cache. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusCommonUtils event){
        // 根据传递的类型 进行不同的操作
        switch(event.getType()) {
            // 登录成功 显示退出登录按钮
            case 0:
                cardView_exit.setVisibility(View.VISIBLE);
                tv_fragment_me_to_login.setVisibility(View.GONE);
                mIsLogin = true;
                // Each login event starts a new request and overwrites mProfileSubscription, so
                // onDestroy cancels only the latest one.
                getProfileFromNet();
                break;
            // 退出登录 清空界面和缓存
            case 8 :
                tv_me_username.setText("");
                iv_user_icon.setImageResource(R.mipmap.me_avatar);
                // Hidden here and shown again only when a later profile response succeeds.
                tv_is_real_name.setVisibility(View.GONE);
                cardView_exit.setVisibility(View.GONE);
                mIsLogin = false;
                // After a logout confirmed in this fragment's own dialog, this is the second
                // SPUtils.clear call for the same logout.
                SPUtils.clear(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Sends the cached access token as a Bearer header. A response with code 0 and message
     * "success" caches certNo, gender and isRealName, then shows either the certified name or the
     * phone number. A null body shows a failure toast, and an error is handled by the second
     * Action1.
     */
    private void getProfileFromNet() {
        String accessToken = (String) SPUtils.get(getActivity(), "accessToken","");
        // The check mark is shown as soon as the request starts, whatever the outcome.
        iv_fragment_me_person.setVisibility(View.VISIBLE);
        mProfileSubscription = ApiClient2.getApiStores(getActivity())
                .profile("Bearer " + accessToken)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponseBody<ProfileBean>>() {
                    @Override
                    public void call(BaseResponseBody<ProfileBean> profileBeanBaseResponseBody) {

                        if (profileBeanBaseResponseBody != null) {
                            // A non-null body that fails this check changes nothing on screen and
                            // shows no message.
                            if (profileBeanBaseResponseBody.getCode() == 0
                                    && "success".equals(profileBeanBaseResponseBody.getMessage())) {
                                ProfileBean data = profileBeanBaseResponseBody.getData();
                                // 获取用户名
                                data.getNickname();
                                // 获取身份证号码
                                String certNo = data.getCertNo();
                                // certNo and gender are written only when present, so a value
                                // cached earlier stays if the server leaves one out.
                                if (certNo != null) {
                                    // 缓存用户的身份证号码
                                    SPUtils.put(getActivity(),"certNo",certNo);
                                }
                                // 获取用户性别
                                String gender = data.getGender();
                                if (gender != null) {
                                    // 缓存用户的性别
                                    SPUtils.put(getActivity(),"gender",gender);
                                }

                                // 获取用户实名认证信息 如果有则显示用户的实名信息，如果没有，则显示手机号码
                                // certifyId值 有：表示用户已实名.  没值：表示未实名.
                                String certifyId = data.getCertifyId();

                                tv_is_real_name.setVisibility(View.VISIBLE);
                                // An empty certifyId counts the same as null. Example: certifyId
                                // "" caches isRealName false, sets "未实名" and shows the phone
                                // number instead of a name.
                                if (certifyId != null && !certifyId.isEmpty()) {
                                    // 缓存用户是否实名
                                    SPUtils.put(getActivity(),"isRealName", true);
                                    tv_is_real_name.setText("已实名");
                                    // 获取用户姓名
                                    String certName = data.getCertName();
                                    if (certName != null) {
                                        tv_me_username.setText(certName);
                                        // 缓存用户名
                                        SPUtils.put(getActivity(),"certName", certName);
                                    }
                                } else {
                                    SPUtils.put(getActivity(),"isRealName", false);
                                    tv_is_real_name.setText("未实名");
                                    String phone = data.getPhone();
                                    if (phone != null) {
                                        tv_me_username.setText(phone);
                                    }
                                }
                            }
                        } else {
                            T.showShort(getActivity(), "获取用户属性,请求失败!");
                            return;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An expired login toasts and opens LoginActivity, but the cache and
                        // mIsLogin are left as they were, so this screen still shows the logged-in
                        // state.
                        if (throwable instanceof UnauthorizedException) {
                            T.showShort(getActivity(),"登录已过期,请重新登录.");
                            // 跳转到登录页面
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            T.showShort(getActivity(), "获取用户属性,请求失败!");
                        }
                    }
                });
    }
}
