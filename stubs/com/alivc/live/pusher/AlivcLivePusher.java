/*
 * Stand-in for the live-streaming push SDK (Alibaba Cloud AlivcLivePusher), which is not served
 * here. It has only the calls VideoRecordConfigActivity makes and keeps the push state (the URL
 * and whether a push is running); no camera, encoder or network is used.
 */
package com.alivc.live.pusher;

public class AlivcLivePusher {

    private String mPushUrl;
    private boolean mPushing;

    public void startPush(String url) {
        if (mPushing) {
            throw new IllegalStateException("already pushing to " + mPushUrl);
        }
        mPushUrl = url;
        mPushing = true;
    }

    public void stopPush() {
        mPushing = false;
    }

    public boolean isPushing() {
        return mPushing;
    }

    public String getPushUrl() {
        return mPushUrl;
    }
}
