// Stand-in for Google Mobile Ads (play-services-ads-lite 19.0.1 is served, but it loads ads only
// through Google Play services, which is not here); a plain stand-in is simpler. It loads no ad.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
