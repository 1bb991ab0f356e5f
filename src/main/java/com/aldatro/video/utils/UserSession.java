/*
 * Holds the signed-in user's profile, token, VIP flag and server-sent feature and ad settings in
 * one shared instance, and mirrors most of them to the application's DataCache settings store.
 * Most setters update the field and then write the store, some on a new thread. A few, such as
 * setChannelCode and setVipLocally, change memory only. run() reads the store back: it reloads the
 * stored values into the fields when loggedIn is true, and removes the stored keys when it is
 * false. The static DeviceInfo token and userId are kept in step with the fields.
 */
package com.aldatro.video.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.DeviceInfo;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.MagicEnableBean;
import com.aldatro.video.model.ProductBean;
import com.aldatro.video.model.UserInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class UserSession implements Runnable {

    private static final String TAG = UserSession.class.getSimpleName();

    /**
     * Holder idiom: the shared instance, with loggedIn true, is created on the first getInstance
     * call, and JVM class initialization builds it exactly once.
     */
    private static final class SingletonHolder {
        static final UserSession instance = new UserSession(true);
    }

    /**
     * Public, so instances other than the shared one can be created.
     */
    public UserSession(boolean login) {
        this.loggedIn = login;
    }

    /**
     * Runs on the background thread started by setToken.
     */
    private void saveToken() {
        DataCache dataCache = JFTBaseApplication.instance.getSettings();
        dataCache.putString("token", token);
    }

    public static UserSession getInstance() {
        return SingletonHolder.instance;
    }

    private String userId;
    private String token;
    /**
     * Sets the direction of run(): true reloads the fields from the store, false wipes the stored
     * keys. isLoggedIn does not read this flag; it checks userId.
     */
    private boolean loggedIn;

    /**
     * Set by saveUserProfile or restored by run() from the user_Profile key. isLifetimeVip and
     * getVipExpireTime read it.
     */
    private UserInfoBean.Data userData;

    private String nickName;
    private String wxImgUrl;
    private ProductBean.ProductItem currentProduct;
    private List<ProductBean.ProductItem> productItems;

    private boolean vip;

    public boolean isEnableMagic() {
        return enableMagic;
    }

    private boolean enableBookVideo = false;
    private boolean enableMagic = false;
    private boolean enableVipTips = false;
    private boolean hasDoMagic;
    /**
     * Stays -1 until setMagicOrder or a reload supplies a value.
     */
    private int magicOrder = -1;
    private String channelCode;
    private String openId;

    private String extraParam;

    public boolean isEnableVideoScript() {
        return enableVideoScript;
    }

    private boolean enableVideoScript = false;

    public boolean isEnableVipTips() {
        return enableVipTips;
    }

    public boolean isMagicFaceBindPhone() {
        return magicFaceBindPhone;
    }

    private boolean magicFaceBindPhone;
    private boolean hasDoubleConfirm;
    private boolean hasShowVipRemoveAds;
    private boolean magicAiDraw;
    private boolean adPush;
    private boolean isShowTemplateBanner;
    /**
     * Kept in memory only: no setter here persists it and run() does not restore it.
     */
    private int adIndex = 0;
    private List<String> disabledFeatures = new ArrayList<>();
    private MagicEnableBean.AdInfo adInfo;
    /**
     * Filled by setRandomSplashAdId or by run(). getRandomSplashAdId picks from it.
     */
    private List<String> splashAdIds = new ArrayList<>();

    public boolean isShowTemplateBanner() {
        return isShowTemplateBanner;
    }

    /**
     * 当前登录此账号的用户的手机号
     */
    private String userPhone = "";
    private boolean bindPhoneWhenPurchased = false;

    public boolean isHasDoMagic() {
        return hasDoMagic;
    }

    public boolean isAdPush() {
        return adPush;
    }

    /**
     * Maps a scene number to the ad text in the server-sent adInfo. Without adInfo, the local
     * fallback text for the same scene number is used instead. Unlisted scenes get
     * exportMediaAward, the same as scene 1.
     */
    public String getAdText(int scene) {
        if (adInfo == null) {
            return getMessageByType(scene);
        }
        switch (scene) {
            case 1://导出视频广告
                return adInfo.exportMediaAward;
            case 2://导出图片广告
                return adInfo.exportImageAward;
            case 3:
                return "";
            case 5:
                return adInfo.otherBanner;
            case 4:
                return adInfo.exportImageBanner;

            case 6:
                return adInfo.popFrame;
            case 7:
                return adInfo.freeTryAward;
            case 8:
                return adInfo.exportShareBanner;
            case 9:
                return adInfo.listWaterfallsFlow;
            default:
                return adInfo.exportMediaAward;
        }
    }

    // 未下发广告配置时使用的本地文案资源
    private String getMessageByType(int type) {
        // The default resource id, used for type 1 and for any type not listed below.
        int id = 2131887179;
        switch (type) {
            case 2:
                id = 2131887183;
                break;
            case 3:
                id = 2131887178;
                break;
            case 4:
                id = 2131887185;
                break;
            case 5:
                id = 2131887188;
                break;
            case 6:
                id = 2131887177;
                break;
            case 7:
                id = 2131887186;
                break;
            case 8:
                id = 2131887193;
                break;
            case 9:
                id = 2131887189;
                break;
            default:
        }
        // Resolved through the application's resources on every call, so the text follows the
        // current app locale.
        return JFTBaseApplication.instance.getResources().getString(id);
    }

    public boolean isMagicAiDraw() {
        return magicAiDraw;
    }

    public void setHasShowVipRemoveAds(boolean has) {
        hasShowVipRemoveAds = has;
        JFTBaseApplication.instance.getSettings().putBoolean("hasShowVipRemoveAds", has);
    }

    /**
     * Each setter called here persists its own field. The whole Data object is also stored under
     * user_Profile so that run() can restore userData. userData must not be null.
     */
    public void saveUserProfile(UserInfoBean.Data userData) {
        setUserId(userData.userId);
        setOpenId(userData.openId);
        setWxImgUrl(userData.avatar);
        setVip(userData.isVip);
        setNickName(userData.nickname);
        this.userData = userData;
        setUserPhone(userData.phone);
        JFTBaseApplication.instance.getSettings().putObject("user_Profile", userData);
    }

    /**
     * Clears the in-memory fields and the DeviceInfo copies at once. The token is cleared
     * directly, so the cookie clearing in setToken is not triggered here.
     */
    public void logout() {
        loggedIn = false;
        DeviceInfo.token = "";
        DeviceInfo.userId = "";
        userId = "";
        openId = "";
        wxImgUrl = "";
        nickName = "";
        token = "";
        vip = false;
        userPhone = "";
        // The same Runnable as reloadUserData. With loggedIn false, run() takes the branch that
        // removes the stored keys.
        new Thread(this).start();
    }

    public void setAdInfo(MagicEnableBean.AdInfo data) {
        this.adInfo = data;
        JFTBaseApplication.instance.getSettings().putObject("AdInfos", data);
    }

    /**
     * Returns the same flag as isVip.
     */
    public boolean isReady() {
        return vip;
    }

    public boolean isVip() {
        return vip;
    }

    /** A VIP bought with the one-time lifetime product. */
    public boolean isLifetimeVip() {
        // Needs both the vip flag and a loaded profile. Without a profile, a VIP user is not
        // counted as lifetime.
        return vip && userData != null && "android.lifetime".equals(userData.subscribeType);
    }

    /**
     * After logout, userId is empty, so this returns false even though the profile object may
     * still be in memory.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userId);
    }

    /**
     * The sync manager is created before it is used; then every WebView cookie is removed and the
     * change is flushed.
     */
    public void clearCookies() {
        CookieSyncManager.createInstance(JFTBaseApplication.instance);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public void setBindPhoneWhenPurchased(boolean bindPhoneWhenPurchased) {
        this.bindPhoneWhenPurchased = bindPhoneWhenPurchased;
        JFTBaseApplication.instance.getSettings().putBoolean("bindPhoneWhenPurchased", bindPhoneWhenPurchased);
    }

    public void setEnableVideoScript(boolean enableVideoScript) {
        this.enableVideoScript = enableVideoScript;
        JFTBaseApplication.instance.getSettings().putBoolean("enableVideoScript", enableVideoScript);
    }

    public void setEnableMagic(boolean enableMagic) {
        this.enableMagic = enableMagic;
        JFTBaseApplication.instance.getSettings().putBoolean("enableMagic", enableMagic);
    }

    /**
     * Null becomes an empty list before it is stored, so isFeatureEnabled treats every feature as
     * enabled.
     */
    public void setDisabledFeatures(List<String> features) {
        if (features == null) {
            features = new ArrayList<>();
        }
        this.disabledFeatures = features;
        JFTBaseApplication.instance.getSettings().putObject("disableFeatures", features);
    }

    public void setEnableVipTips(boolean enableVipTips) {
        this.enableVipTips = enableVipTips;
        JFTBaseApplication.instance.getSettings().putBoolean("enableVipTips", enableVipTips);
    }

    public void setMagicFaceBindPhone(boolean magicFaceBindPhone) {
        this.magicFaceBindPhone = magicFaceBindPhone;
        JFTBaseApplication.instance.getSettings().putBoolean("magicFaceBindPhone", magicFaceBindPhone);
    }

    public void setMagicAiDraw(boolean magicAiDraw) {
        this.magicAiDraw = magicAiDraw;
        JFTBaseApplication.instance.getSettings().putBoolean("magicAiDraw", magicAiDraw);
    }

    public void setHasDoubleConfirm(boolean hasDoubleConfirm) {
        this.hasDoubleConfirm = hasDoubleConfirm;
        JFTBaseApplication.instance.getSettings().putBoolean("hasDoubleConfirm", hasDoubleConfirm);
    }

    public void setEnableBookVideo(boolean enable) {
        enableBookVideo = enable;
        JFTBaseApplication.instance.getSettings().putBoolean("enableBookVideo", enable);
    }

    public void setHasDoMagic(boolean hasDoMagic) {
        this.hasDoMagic = hasDoMagic;
        JFTBaseApplication.instance.getSettings().putBoolean("hasDoMagic", hasDoMagic);
    }

    /**
     * A feature counts as enabled unless its exact name appears in the disabled list.
     */
    public boolean isFeatureEnabled(String feature) {
        return !getDisabledFeatures().contains(feature);
    }

    public void setAdPush(boolean adPush) {
        this.adPush = adPush;
        JFTBaseApplication.instance.getSettings().putBoolean("adPush", adPush);
    }

    public void setMagicOrder(int order) {
        this.magicOrder = order;
        JFTBaseApplication.instance.getSettings().putInt("magicOrder", order);
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setAdIndex(int index) {
        adIndex = index;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        JFTBaseApplication.instance.getSettings().putString("nickName", nickName);
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    /**
     * The field updates immediately. The store write runs on a new thread started for each call.
     */
    public void setOpenId(String openId) {
        this.openId = openId;
        new Thread(() -> {
            DataCache dataCache = JFTBaseApplication.instance.getSettings();
            dataCache.putString("openId", openId);
        }).start();


    }

    /**
     * detailItemList must not be null. Its first item becomes the current product. An empty list
     * leaves the previous current product in place.
     */
    public void setProductItems(List<ProductBean.ProductItem> detailItemList) {
        this.productItems = detailItemList;
        if (!detailItemList.isEmpty()) {
            setCurrentProduct(detailItemList.get(0));
        }
    }

    public void setShowTemplateBanner(boolean showBanner) {
        isShowTemplateBanner = showBanner;
        JFTBaseApplication.instance.getSettings().putBoolean("showTemplateBanner", showBanner);
    }

    public void setCurrentProduct(ProductBean.ProductItem detailItem) {
        this.currentProduct = detailItem;
    }

    public boolean isBindPhoneWhenPurchased() {
        return bindPhoneWhenPurchased;
    }

    public boolean isHasDoubleConfirm() {
        return hasDoubleConfirm;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isEnableBookVideo() {
        return enableBookVideo;
    }

    /**
     * If the field is null, an immutable empty list is returned instead, so callers never receive
     * null.
     */
    public List<String> getDisabledFeatures() {
        if (disabledFeatures == null) {
            return Collections.emptyList();
        }
        return disabledFeatures;
    }

    public String getOpenId() {
        return openId;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
        JFTBaseApplication.instance.getSettings().putString("user_phone", userPhone);
    }

    public int getMagicOrder() {
        return magicOrder;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public List<ProductBean.ProductItem> getProductItems() {
        return productItems;
    }

    public boolean isHasShowVipRemoveAds() {
        return hasShowVipRemoveAds;
    }

    public String getVipExpireTime() {
        if (userData == null) {
            return "";
        }
        return userData.vipExpireTime;
    }

    public void setRandomSplashAdId(List<String> splashIds) {
        if (splashIds == null) {
            splashIds = new ArrayList<>();
        }
        this.splashAdIds = splashIds;
        JFTBaseApplication.instance.getSettings().putObject("splashAdIds", splashIds);
    }

    /**
     * Returns early when no ids are set. A single id is returned directly. Otherwise an index is
     * drawn uniformly with a new Random each call; for example, three ids give index 0, 1 or 2.
     */
    public String getRandomSplashAdId() {
        if (splashAdIds == null || splashAdIds.isEmpty()) {
            return "";
        }
        if (splashAdIds.size() == 1) {
            return splashAdIds.get(0);
        }
        Random random = new Random();
        int index = random.nextInt(splashAdIds.size());
        return splashAdIds.get(index);
    }

    public ProductBean.ProductItem getCurrentProduct() {
        return currentProduct;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * DeviceInfo.userId changes immediately, while the store write happens on a separate thread.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        DeviceInfo.userId = userId;
        new Thread(() -> {
            DataCache dataCache = JFTBaseApplication.instance.getSettings();
            dataCache.putString("userId", userId);
        }).start();

    }

    public String getToken() {
        return token;
    }

    /**
     * A null or empty token also removes all WebView cookies before the new value is stored.
     */
    public void setToken(String token) {
        if (TextUtils.isEmpty(token)) {
            clearCookies();
        }

        this.token = token;
        DeviceInfo.token = token;
        new Thread(() -> {
            saveToken();
        }).start();


    }

    public String getWxImgUrl() {
        return wxImgUrl;
    }

    public void setWxImgUrl(String wxImgUrl) {
        this.wxImgUrl = wxImgUrl;
        new Thread(() -> {
            DataCache dataCache = JFTBaseApplication.instance.getSettings();
            dataCache.putString("wxImgUrl", wxImgUrl);
        }).start();

    }

    /**
     * Persisted on a new thread. setVipLocally below changes only memory, so its value is replaced
     * the next time run() reloads from the store.
     */
    public void setVip(boolean vipItem) {
        vip = vipItem;
        new Thread(() -> {
            DataCache dataCache = JFTBaseApplication.instance.getSettings();
            dataCache.putBoolean("", vipItem);
        }).start();
    }

    public void setVipLocally(boolean vipItem) {
        vip = vipItem;
    }

    /**
     * Fields read right after this call may still hold old values until the background run()
     * finishes.
     */
    public void reloadUserData() {
        loggedIn = true;
        new Thread(this).start();
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public void run() {
        // Any exception, for example from the store or a cast, is logged and ends the reload or
        // wipe at that point. Fields or keys after that point are left unchanged.
        try {
            DataCache dataCache = JFTBaseApplication.instance.getSettings();
            if (loggedIn) {
                userData = dataCache.getObject("user_Profile", UserInfoBean.Data.class);
                userId = dataCache.getString("userId");
                openId = dataCache.getString("openId");
                vip = dataCache.getBoolean("");
                wxImgUrl = dataCache.getString("wxImgUrl");
                token = dataCache.getString("token");
                magicOrder = dataCache.getInt("magicOrder");
                // Restored as raw List objects, so the element type is not checked here.
                disabledFeatures = dataCache.getObject("disableFeatures", List.class);
                splashAdIds = dataCache.getObject("splashAdIds", List.class);
                enableVipTips = dataCache.getBoolean("enableVipTips");
                nickName = dataCache.getString("nickName");
                enableMagic = dataCache.getBoolean("enableMagic");
                enableBookVideo = dataCache.getBoolean("enableBookVideo");
                hasDoMagic = dataCache.getBoolean("hasDoMagic");
                hasDoubleConfirm = dataCache.getBoolean("hasDoubleConfirm");
                hasShowVipRemoveAds = dataCache.getBoolean("hasShowVipRemoveAds");
                userPhone = dataCache.getString("user_phone");
                magicFaceBindPhone = dataCache.getBoolean("magicFaceBindPhone");
                magicAiDraw = dataCache.getBoolean("magicAiDraw");
                adPush = dataCache.getBoolean("adPush");
                adInfo = dataCache.getObject("AdInfos", MagicEnableBean.AdInfo.class);

                // Pushes the restored id and token to DeviceInfo, as setUserId and setToken do.
                DeviceInfo.userId = userId;
                DeviceInfo.token = token;
            } else {
                // Removes the stored session keys and leaves the in-memory fields as logout set
                // them.
                dataCache.remove("user_Profile");
                dataCache.remove("userId");
                dataCache.remove("wxImgUrl");
                dataCache.remove("");
                dataCache.remove("openId");
                dataCache.remove("token");
                dataCache.remove("phone");
                dataCache.remove("isManager");
                dataCache.remove("isRoot");
                dataCache.remove("token");
                dataCache.remove("loanBean");
                dataCache.remove("nickName");
                dataCache.remove("enableMagic");
                dataCache.remove("hasDoMagic");
                dataCache.remove("hasDoubleConfirm");
                dataCache.remove("hasShowVipRemoveAds");
                dataCache.remove("compliteParams");
                dataCache.remove("magicOrder");
                dataCache.remove("enableVipTips");
                dataCache.remove("user_phone");
                dataCache.remove("disableFeatures");
                dataCache.remove("splashAdIds");
                dataCache.remove("magicFaceBindPhone");
                dataCache.remove("magicAiDraw");
                dataCache.remove("adPush");
                dataCache.remove("copy_asset_from_camera");
                dataCache.remove("AdInfos");
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }
}
