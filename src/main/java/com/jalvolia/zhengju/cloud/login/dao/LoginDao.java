/*
 * Posts a login request whose body is the Gson JSON of a two-key map, phone and password, built
 * through ApiClient2, and hands the parsed LoginResultClass to the caller's ResultMsg.
 */
package com.jalvolia.zhengju.cloud.login.dao;

import android.content.Context;

import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient2;
import com.jalvolia.zhengju.cloud.login.bean.LoginResultClass;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginDao {

    public interface ResultMsg{
        void result(LoginResultClass msg);
    }

    public static void login(final Context context, String phone, String password, final ResultMsg resultMsg){
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("phone", phone);
        mapLogin.put("password", password);
        RequestBody loginBody = ApiClient2.toRequestBody(new Gson().toJson(mapLogin));
        // The call runs on the io scheduler and the callback on the main thread; any error is
        // turned into a null value, so result() receives null on failure and must check for it.
        ApiClient2.getApiStores(context)
                .login(loginBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                // 请求出错时返回null
                .onErrorReturn(throwable -> null)
                .subscribe(new Action1<LoginResultClass>() {
                    @Override
                    public void call(LoginResultClass lrc) {
                        resultMsg.result(lrc);
                    }
                });
    }
}
