/*
 * Drives an in-app update. It sends the installed versionCode to the server and shows
 * UpDateApkDialog when the reply qualifies. On confirm it downloads the APK to external storage
 * and installs it once the bytes written match the announced length and the signatures match.
 * Network and file work run on RxJava's io scheduler, and every UI step is sent as a numbered
 * message to mHandler, which owns m_progressDlg and the totalLength field. The caller's
 * finishReturn is called only when the user picks later or when the download request fails.
 */
package com.jalvolia.zhengju.cloud.updata;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.jalvolia.zhengju.cloud.framework.retrofit.ApiClient;
import com.jalvolia.zhengju.cloud.framework.util.HouLogUtils;
import com.jalvolia.zhengju.cloud.framework.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpDateApkUtil {

    private Context context;
    /**
     * This stays null until message 0 is handled; messages 1 and 2 use it without a check, so they
     * depend on 0 being handled first.
     */
    private ProgressDialog m_progressDlg;
    /**
     * Both the download writer and installAPK build the path from this name in the external
     * storage root, so both always point at the same file.
     */
    private String m_appNameStr = "app-release.apk";

    public UpDateApkUtil(Context context) {
        this.context = context;
    }

    /**
     * 显示下载进度对话框
     */
    @SuppressWarnings("deprecation")
    private void showProgressDialog() {
        m_progressDlg = new ProgressDialog(context);
        // 设置进度条风格，风格为长形
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 的进度条是否不明确
        m_progressDlg.setIndeterminate(false);
        // 设置ProgressDialog 提示信息
        m_progressDlg.setMessage("更新下载中 请稍候...");
        m_progressDlg.setCanceledOnTouchOutside(false);
        // 让ProgressDialog 显示
        m_progressDlg.show();
        // Once the dialog is shown it cannot be dismissed by the user; only message 3 closes it.
        m_progressDlg.setCancelable(false);
    }

    @SuppressLint("CheckResult")
    public void isUpdateAPK(UpDateApkFinishInterface upDateApkFinishInterface) {
        // getVersionCode returns 0 when the package lookup fails, and the server then receives
        // "0".
        HouLogUtils.e("versionCode= " + getVersionCode());
        ApiClient.getInstance().getRetrofitServiceHttp(context).isUpdate(String.valueOf(getVersionCode()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, UpDateApkBean>() {
                    @Override
                    public UpDateApkBean call(Throwable throwable) {
                        // Any request error becomes a null item, which the subscriber below
                        // ignores, so a failed check shows nothing and calls no callback.
                        return null;
                    }
                })
                .subscribe(new Action1<UpDateApkBean>() {
                    @Override
                    public void call(UpDateApkBean upDateApkBean) {
                        if (upDateApkBean != null) {
                            final String code = upDateApkBean.getCode();
                            // The dialog appears only when the reply's code is the string "9" and
                            // it carries data. Any other reply ends the check silently without
                            // calling finishReturn.
                            if (code != null && "9".equals(code)) {
                                final UpDateApkBean.DataBean data = upDateApkBean.getData();
                                if (data != null) {
                                    new UpDateApkDialog(context, data.getUpdateMsg(), new UpDateApkClickInterface() {
                                        @Override
                                        public void confirm() {
                                            downLoadApk(data.getUrl(), upDateApkFinishInterface);
                                        }

                                        @Override
                                        public void cancel() {
                                            upDateApkFinishInterface.finishReturn();
                                        }
                                    }).show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reads the versionCode of this app's own installed package. The caught NameNotFoundException
     * leaves the result at 0.
     */
    private int getVersionCode() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        int versionCode = 0;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @SuppressLint("CheckResult")
    private void downLoadApk(String url, UpDateApkFinishInterface upDateApkFinishInterface) {
        HouLogUtils.e("下载url= " + url);
        // observeOn stays on io because the stream is written to disk in the subscriber; UI work
        // is posted to mHandler instead.
        ApiClient.getInstance().getRetrofitServiceDownload().downloadApk(url)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .onErrorReturn(new Func1<Throwable, ResponseBody>() {
                    @Override
                    public ResponseBody call(Throwable throwable) {
                        HouLogUtils.e("UpDateApkUtil throwable= " + throwable.toString());
                        // A null ResponseBody is the marker that the subscriber treats as a failed
                        // download.
                        return null;
                    }
                })
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (responseBody != null) {
                            File file = new File(Environment.getExternalStorageDirectory() + "/" + m_appNameStr);
                            // contentLength is -1 when the server sends no length, which makes
                            // writeFileFromIS take its unknown-length path.
                            writeFileFromIS(file, responseBody.byteStream(), (int) responseBody.contentLength());
                        } else {
                            // The failure toast and finishReturn are posted to mHandler so that
                            // they run on the handler's looper thread rather than on the io
                            // thread.
                            mHandler.post(() -> {
                                T.showShort(context, "更新下载失败!");
                                upDateApkFinishInterface.finishReturn();
                            });
                        }
                    }
                });
    }

    /**
     * Posts message 0 (show dialog), then 1 (set max), then 2 with the running byte total per
     * chunk once it is written; the handler runs them in this order on the main thread. With no
     * known length, 1 and 2 follow the last chunk with the total. A failure closes the dialog.
     */
    private void writeFileFromIS(File file, InputStream is, int totalLength) {
        FileOutputStream os = null;
        try {
            HouLogUtils.e("2文件长度 = " + totalLength);
            mHandler.sendEmptyMessage(0);
            Message msg = Message.obtain();
            msg.what = 1;
            // Passes the method parameter, not the field of the same name; the field is only set
            // when the handler processes this message.
            msg.obj = totalLength;
            mHandler.sendMessage(msg);

            // With a 6 KiB buffer and full reads, a 15000-byte file reports totals 6144, 12288 and
            // 15000. The last total equals the length, so the handler starts the install.
            byte[] buffer = new byte[6 * 1024];
            int len;
            os = new FileOutputStream(file);
            int total = 0;
            while ((len = is.read(buffer)) != -1) {
                count = len;
                total += len;
                os.write(buffer, 0, len);
                //下载进度
                if (totalLength > 0) {
                    // Each report needs its own Message, because a Message that has been sent
                    // cannot be sent again.
                    msg = new Message();
                    msg.what = 2;
                    msg.obj = total;
                    mHandler.sendMessage(msg);
                }
            }
            //长度未知时,下载完成后按实际大小报告
            if (totalLength <= 0) {
                // Sending the real total as both max and progress makes handler case 2 see equal
                // values and start the install.
                mHandler.sendMessage(mHandler.obtainMessage(1, total));
                mHandler.sendMessage(mHandler.obtainMessage(2, total));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Closes the progress dialog; the partly written file is left in place and no install
            // starts.
            mHandler.sendEmptyMessage(3);
            mHandler.post(() -> T.showShort(context, "更新下载失败!"));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void installAPK() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(Environment.getExternalStorageDirectory() + "/" + m_appNameStr);
        if (!isSignedAsInstalledApp(file)) {
            HouLogUtils.e("UpDateApkUtil apk signature mismatch");
            file.delete();
            return;
        }
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.huak.cms.fileprovider", file);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(i);
    }

    @SuppressWarnings("deprecation")
    private boolean isSignedAsInstalledApp(File file) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private int count = 0;
    /**
     * Holds the max set by message 1. Case 2 compares progress against this field, so message 1
     * must be handled before the final message 2.
     */
    private int totalLength;
    /**
     * The handler is bound to the looper of the thread that constructs this object, and that
     * thread must have one. Messages 0 to 3 stand for show the dialog, set the max, update the
     * progress and close the dialog.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showProgressDialog();
                    break;

                case 1:
                    totalLength = (int) msg.obj;
                    m_progressDlg.setMax(totalLength);
                    break;

                case 2:
                    int loadLength = (int) msg.obj;
                    m_progressDlg.setProgress(loadLength);
                    if (loadLength == totalLength) {
                        // Message 3 is only queued here, so installAPK runs first and the progress
                        // dialog closes after the installer has been started.
                        mHandler.sendEmptyMessage(3);
                        installAPK();
                    }
                    break;

                //下载成功
                case 3:
                    // The check makes a repeated message 3, from both this case and the catch
                    // path, do nothing once the dialog is closed.
                    if (m_progressDlg != null && m_progressDlg.isShowing()) {
                        m_progressDlg.cancel();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage also run; in the base Handler class that
            // method does nothing.
            return false;
        }
    });
}
