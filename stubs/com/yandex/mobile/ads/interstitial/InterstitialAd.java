// Stand-in for the Yandex Mobile Ads SDK, which is not served here; there is no ad service.
// A load reports the ad loaded later, on the main thread, to the listener set by then; show
// reports it shown, then dismissed.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAd {

    private InterstitialAdEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (listener != null) {
            listener.onAdShown();
            listener.onAdDismissed();
        }
    }
}
