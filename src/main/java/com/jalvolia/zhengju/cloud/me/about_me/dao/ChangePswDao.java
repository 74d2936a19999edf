/*
 * Sends a password change for a phone number, encrypting both the old and new passwords with
 * AESUtils.aesEncrypt before they go into the request. The call runs on the IO scheduler, and its
 * result is delivered to the ResultMsg callback on the Android main thread.
 */
package com.jalvolia.zhengju.cloud.me.about_me.dao;

import android.content.Context;

import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient;
import com.jalvolia.zhengju.cloud.framework.util.AESUtils;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.login.bean.LoginResultClass;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChangePswDao {

    public static void commit(final Context context, String phone, String old_psd, String new_psd,
                              final ResultMsg resultMsg) {
        String old_psd_jiami = AESUtils.aesEncrypt(old_psd);
        String new_psd_jiami = AESUtils.aesEncrypt(new_psd);

        // Any error from the request is logged and turned into an empty LoginResultClass, so
        // resultMsg.result receives a non-null object on both success and failure. Callers must
        // tell the two apart by the object's fields.
        ApiClient.getInstance().getRetrofitServiceHttp(context)
                .changePsw(phone, old_psd_jiami, new_psd_jiami)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, LoginResultClass>() {
                    @Override
                    public LoginResultClass call(Throwable throwable) {
                        HouLogUtils.e(throwable.getMessage());
                        return new LoginResultClass();
                    }
                }).subscribe(new Action1<LoginResultClass>() {
            @Override
            public void call(LoginResultClass loginResultClass) {
                //非空
                resultMsg.result(loginResultClass);
            }
        });
    }

    public interface ResultMsg {
        void result(LoginResultClass loginResultClass);
    }


}
