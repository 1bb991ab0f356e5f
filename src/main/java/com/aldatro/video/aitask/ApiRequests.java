/*
 * Wraps the app's server endpoints as one method each, so callers fire a request with a
 * RequestOptions callback and never assemble addresses themselves. Every request sent here follows
 * the same path. A method fills a fresh String-to-Object map, builds the full address from a
 * relative path with NetUtils.buildUrl, and passes the map through NetUtils.buildParams. It then
 * hands both to the shared RequestDispatcher, together with a 0 or 1 selector, the response class
 * to parse into and the caller's options. The only state is that dispatcher. A static channel
 * lookup reads a value from the application's manifest meta-data, and several requests attach it
 * as "channel".
 */
package com.aldatro.video.aitask;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.RequestDispatcher;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.base.JFTBaseFragment;
import com.aldatro.video.model.AddVipActivityResponse;
import com.aldatro.video.model.AlipayOrder;
import com.aldatro.video.model.AnimationInfoBean;
import com.aldatro.video.model.AudioEffectCategoryBean;
import com.aldatro.video.model.AudioInfoBean;
import com.aldatro.video.model.AudioSeparate;
import com.aldatro.video.model.AutoRegBean;
import com.aldatro.video.model.BookTemplateBean;
import com.aldatro.video.model.CanParticipateActivityResponse;
import com.aldatro.video.model.CaptionEmphasize;
import com.aldatro.video.model.CaptionFormat;
import com.aldatro.video.model.CheckVersionBean;
import com.aldatro.video.model.ColorTextListBean;
import com.aldatro.video.model.DoodlePaintModule;
import com.aldatro.video.model.DynamicTemplateBean;
import com.aldatro.video.model.EffectCategoryInfoBean;
import com.aldatro.video.model.EffectInfoBean;
import com.aldatro.video.model.EmptyResponse;
import com.aldatro.video.model.FeatureAIListResponse;
import com.aldatro.video.model.FontInfoBean;
import com.aldatro.video.model.FormatLrcBean;
import com.aldatro.video.model.FormatTextToImageBean;
import com.aldatro.video.model.GetUserPhoneByTokenResponse;
import com.aldatro.video.model.GetUserTokenInfoResponse;
import com.aldatro.video.model.HifiMusicFeedback;
import com.aldatro.video.model.HifiMusicUrlBean;
import com.aldatro.video.model.ImageDoBean;
import com.aldatro.video.model.ImageEffectsEffectsBean;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.model.ImageFixBean;
import com.aldatro.video.model.LutRemoteBean;
import com.aldatro.video.model.MagicCategoryBean;
import com.aldatro.video.model.MagicDoBean;
import com.aldatro.video.model.MagicEnableBean;
import com.aldatro.video.model.MagicListBean;
import com.aldatro.video.model.MagicResultBean;
import com.aldatro.video.model.MaterialVideoBean;
import com.aldatro.video.model.MaterialVideoGroupBean;
import com.aldatro.video.model.MusicAnalyze;
import com.aldatro.video.model.MusicCategoryBean;
import com.aldatro.video.model.MusicInfoBean;
import com.aldatro.video.model.MusicListBean;
import com.aldatro.video.model.PagTextAnimBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.model.PhotoMovieListBean;
import com.aldatro.video.model.PhotoMovieSearchResponse;
import com.aldatro.video.model.ProductBean;
import com.aldatro.video.model.RemoveAccount;
import com.aldatro.video.model.SearchGifBean;
import com.aldatro.video.model.StickerCategoryInfo;
import com.aldatro.video.model.StickerInfo;
import com.aldatro.video.model.TTSListBean;
import com.aldatro.video.model.TTSRequestBean;
import com.aldatro.video.model.TextAutoMatchItem;
import com.aldatro.video.model.TextAutoMatchResponse;
import com.aldatro.video.model.TextTemplateBean;
import com.aldatro.video.model.TextTemplateGroupBean;
import com.aldatro.video.model.TextVideo;
import com.aldatro.video.model.TranslationBean;
import com.aldatro.video.model.TranslationCaptionsBean;
import com.aldatro.video.model.TtsDoBean;
import com.aldatro.video.model.TtsDoBeanV2;
import com.aldatro.video.model.UserInfoBean;
import com.aldatro.video.model.UserReportBean;
import com.aldatro.video.model.VideoScriptBean;
import com.aldatro.video.model.VideoSearchBean;
import com.aldatro.video.model.VipCodeResponse;
import com.aldatro.video.model.WxPayOrder;
import com.aldatro.video.model.WxTokenBean;
import com.aldatro.video.model.WxUpdateBean;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.UserSession;
import org.apache.commons.io.FilenameUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state but the dispatcher, so one instance can serve many calls from its host. Every
 * endpoint method returns void, so outcomes reach the caller only through the RequestOptions
 * passed in.
 */
public class ApiRequests {
    /**
     * Assigned only in the two constructors and read by every endpoint method. If a constructor is
     * given null, the first request call throws NullPointerException.
     */
    private RequestDispatcher requester;

    /**
     * Returns a new, empty map on every call, so parameters put by one request never show up in
     * another. Some methods create their HashMap directly instead, which has the same effect.
     */
    private HashMap<String, Object> newParams() {
        return new HashMap<>();
    }

    /**
     * Compiles only because JFTBaseActivity is itself a RequestDispatcher, so the activity becomes
     * the dispatcher for every request this instance makes.
     */
    public ApiRequests(JFTBaseActivity requester) {
        this.requester = requester;
    }

    /**
     * Same as the activity constructor. The fragment must be a RequestDispatcher for this
     * assignment to compile, and it then dispatches every request.
     */
    public ApiRequests(JFTBaseFragment requester) {
        this.requester = requester;
    }

    /**
     * Reads the UMENG_CHANNEL entry from the manifest meta-data through the global application
     * instance. Any exception is swallowed and the hard-coded fallback channel is returned; this
     * covers a missing package entry and a null metaData bundle when no meta-data is declared. A
     * declared bundle that lacks the key yields null instead, which getChannel replaces.
     */
    private static String getUmengChannel() {
        try {
            // GET_META_DATA is required. Without it, the returned ApplicationInfo carries no
            // metaData bundle, the next line throws, and the catch returns the fallback.
            ApplicationInfo appInfo = JFTBaseApplication.instance.getPackageManager().getApplicationInfo(JFTBaseApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            return "vivo";
        }
    }

    /**
     * Normalizes the manifest channel before it is sent. A value of abcd becomes test, a missing
     * or empty value becomes the fallback channel, and any other value passes through unchanged.
     * The manifest is read again on every call, since nothing is cached.
     */
    public static String getChannel() {
        String channel = getUmengChannel();
        if ("abcd".equals(channel)) {
            channel = "test";
        }
        // This check must come after getUmengChannel, because getString returns null when the key
        // is absent and that null has to be replaced here.
        if (TextUtils.isEmpty(channel)) {
            channel = "vivo";
        }
        return channel;
    }

    /**
     * 滤镜列表
     *
     * @param callback
     */
    public void listFilters(RequestOptions callback) {
        // Nothing is put into the map, but it still goes through NetUtils.buildParams like the
        // maps of methods that take arguments.
        Map<String, Object> params = new HashMap<>();
        // NetUtils.buildUrl receives only the path, and every method here passes a path that
        // starts with /app/.
        String url = NetUtils.buildUrl("/app/filter/list");
        requester.request(0, url, NetUtils.buildParams(params), LutRemoteBean.class, callback);
    }

    /**
     * 魔法列表
     *
     * @param callback
     */
    public void listMagicCategories(RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        String url = NetUtils.buildUrl("/app/magic/category/list");
        requester.request(0, url, NetUtils.buildParams(params), MagicCategoryBean.class, callback);
    }

    /**
     * 按分类获取魔法效果列表
     *
     * @param categoryId 分类ID
     * @param callback
     */
    public void listMagicByFolder(String categoryId, int page, RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        // categoryId goes in as the caller's String while page is boxed as an Integer; the map
        // keeps each value's own type for buildParams.
        params.put("categoryId", categoryId);
        params.put("page", page);
        String url = NetUtils.buildUrl("/app/magic/list_by_folder");
        requester.request(1, url, NetUtils.buildParams(params), MagicListBean.class, callback);
    }

    /**
     * 分页获取魔法效果列表
     *
     * @param page 当前页
     * @param callback
     */
    public void listMagicEffectsByPage(int page, RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        String url = NetUtils.buildUrl("/app/magic/effect/list_by_page");
        // Parses into the same MagicListBean as listMagicByFolder, so callers handle paged and
        // per-folder magic results with one type.
        requester.request(1, url, NetUtils.buildParams(params), MagicListBean.class, callback);
    }

    /**
     * 相册电影分类列表
     *
     * @param callback
     */
    public void listPhotoMovieCategories(RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        // Adds the normalized channel from getChannel, so the server receives the channel this
        // build was packaged with.
        params.put("channel", getChannel());
        String url = NetUtils.buildUrl("/app/photomovie/android/categories");
        requester.request(0, url, NetUtils.buildParams(params), PhotoMovieCategoryBean.class, callback);
    }


    /**
     * 获取相册电影分类下的列表
     *
     * @param transactionId
     * @param group
     * @param order
     * @param callback
     */
    public void listPhotoMovieCategoriesV2(String transactionId, int group, double order, RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        // group is boxed as Integer and order as Double, so an order of 3.0 stays a floating-point
        // value in the map; transactionId is forwarded as given, null included.
        params.put("group", group);
        params.put("transactionId", transactionId);
        params.put("order", order);
        params.put("channel", getChannel());
        String url = NetUtils.buildUrl("/app/photomovie/category/v2");
        requester.request(1, url, NetUtils.buildParams(params), PhotoMovieListBean.class, callback);
    }

    /**
     * 推荐音乐
     *
     * @param callback
     */
    public void listRecommendMusic(RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", getChannel());
        String url = NetUtils.buildUrl("/app/music/recommend/list");
        requester.request(0, url, NetUtils.buildParams(params), MusicListBean.class, callback);
    }

    /**
     * 分类音乐列表
     *
     * @param channelId 分类id
     * @param page      当前页
     * @param callback
     */
    public void listMusicByCategory(int page, String channelId, boolean isHifi, RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        // channelId arrives as a String but is sent as an int. Integer.parseInt turns "12" into
        // 12, while a null, empty or non-numeric id such as "pop" throws NumberFormatException
        // here, before any request is dispatched.
        params.put("channelId", Integer.parseInt(channelId));
        params.put("page", page);
        params.put("isHifi", isHifi);
        String url = NetUtils.buildUrl("/app/music/bycategory/list");
        requester.request(1, url, NetUtils.buildParams(params), MusicInfoBean.class, callback);
    }

    /**
     * 音乐分类列表（支持 hifi）
     *
     * @param callback
     */
    public void listHifiMusicCategories(RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        // hifiSupport is always true for this call, while listMusicByCategory forwards the
        // caller's isHifi flag instead.
        params.put("hifiSupport", true);
        String url = NetUtils.buildUrl("/app/music/category/list/v2");
        requester.request(1, url, NetUtils.buildParams(params), MusicCategoryBean.class, callback);
    }

    /**
     * Takes no arguments and sends an empty map, parsing the reply into ColorTextListBean.
     */
    public void listColorTexts(RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        String url = NetUtils.buildUrl("/app/colortext/list");
        requester.request(0, url, NetUtils.buildParams(params), ColorTextListBean.class, callback);
    }

    /**
     * Pages by offset rather than by page number, and attaches the channel on every search.
     */
    public void searchGifs(String keyword, int offset, RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("offset", offset);
        params.put("channel", getChannel());
        String url = NetUtils.buildUrl("/app/gif/search");
        requester.request(1, url, NetUtils.buildParams(params), SearchGifBean.class, callback);
    }

    /**
     * 动画特效列表
     *
     * @param userId 用户id
     * @param callback
     */
    public void listAnimations(String userId, RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        // userId is forwarded as given, null included; unlike getUserProfile there is no empty
        // check here.
        params.put("userId", userId);
        String url = NetUtils.buildUrl("/app/animation/list/android");
        requester.request(0, url, NetUtils.buildParams(params), AnimationInfoBean.class, callback);
    }

    /**
     * 动画特效转场
     *
     * @param callback
     */
    public void listTranslations(RequestOptions callback) {
        Map<String, Object> params = new HashMap<>();
        String url = NetUtils.buildUrl("/app/animation/translation/list");
        requester.request(0, url, NetUtils.buildParams(params), TranslationBean.class, callback);
    }

    /**
     * 音效分类列表
     *
     * @param callback
     */
    public void listAudioEffectCategories(RequestOptions callback) {
        String url = NetUtils.buildUrl("/app/audio/effect/category/list");
        // The map comes straight from newParams() with nothing added, yet this call uses selector
        // 1, unlike most argument-free lists here.
        requester.request(1, url, NetUtils.buildParams(newParams()), AudioEffectCategoryBean.class, callback);
    }

    /**
     * 音效列表
     *
     * @param offset     偏移量（请求中固定为 0）
     * @param categoryId
     * @param callback
     */
    public void listAudioEffects(String categoryId, int offset, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        params.put("categoryId", categoryId);
        params.put("offset", 0);
        String url = NetUtils.buildUrl("/app/audio/effect/list");
        requester.request(1, url, NetUtils.buildParams(params), AudioInfoBean.class, callback);
    }

    /**
     * 搜索音效
     *
     * @param keyword
     * @param callback
     */
    public void searchAudioEffects(String keyword, RequestOptions callback) {
        // Parses into MusicInfoBean rather than the AudioInfoBean of listAudioEffects, so search
        // and category results come back as different types; offset is fixed at 0.
        HashMap<String, Object> params = newParams();
        params.put("keyword", keyword);
        params.put("offset", 0);
        String url = NetUtils.buildUrl("/app/audio/effect/search");
        requester.request(1, url, NetUtils.buildParams(params), MusicInfoBean.class, callback);
    }

    /**
     * 解析音乐链接
     *
     * @param url
     * @param callback
     */
    public void analyzeMusicLinks(String url, RequestOptions callback) {
        // The whole caller-supplied string goes under "text"; the local apiUrl name keeps it apart
        // from the url parameter.
        HashMap<String, Object> params = newParams();
        params.put("text", url);
        String apiUrl = NetUtils.buildUrl("/app/music/links/analysis");
        requester.request(1, apiUrl, NetUtils.buildParams(params), MusicAnalyze.class, callback);
    }

    /**
     * 搜索配乐
     *
     * @param keyword
     * @param callback
     */
    public void searchMusic(String keyword, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The keyword goes under "text", not the "keyword" key used by the photo-movie, GIF and
        // material searches, and hifiSupport is always true.
        params.put("text", keyword);
        params.put("hifiSupport", true);
        String url = NetUtils.buildUrl("/app/search/music/v4");
        requester.request(1, url, NetUtils.buildParams(params), MusicInfoBean.class, callback);
    }

    public void getWeixinToken(String code, RequestOptions callback) {
        // Sends the login code together with the device id that MediaUtils2 computes for the
        // global application instance.
        HashMap<String, Object> params = newParams();
        params.put("code", code);
        params.put("deviceId", MediaUtils2.getDeviceId(JFTBaseApplication.instance));
        String url = NetUtils.buildUrl("/app/user/weixin/token");
        requester.request(1, url, NetUtils.buildParams(params), WxTokenBean.class, callback);
    }

    public void updateWeixinUser(String userId, String openid, String avatar, String nickname, RequestOptions callback) {
        // All four strings are forwarded unchanged; none is checked for null or empty.
        HashMap<String, Object> params = newParams();
        params.put("userId", userId);
        params.put("openid", openid);
        params.put("avatar", avatar);
        params.put("nickname", nickname);
        String url = NetUtils.buildUrl("/app/user/weixin/update");
        requester.request(1, url, NetUtils.buildParams(params), WxUpdateBean.class, callback);
    }

    public void getUserProfile(String userId, RequestOptions callback) {
        // A null or empty userId returns without dispatching anything, so the RequestOptions is
        // never handed on and its callback never runs; callers waiting on it must handle that
        // case.
        if (TextUtils.isEmpty(userId)) return;
        HashMap<String, Object> params = newParams();
        params.put("userId", userId);
        String url = NetUtils.buildUrl("/app/user/profile");
        requester.request(1, url, NetUtils.buildParams(params), UserInfoBean.class, callback);
    }

    public void getPhoneByToken(String token, RequestOptions callback) {
        // The token is the only field this method adds.
        HashMap<String, Object> params = newParams();
        params.put("token", token);
        String url = NetUtils.buildUrl("/app/user/phone/token");
        requester.request(1, url, NetUtils.buildParams(params), GetUserPhoneByTokenResponse.class, callback);
    }

    public void getPhoneInfo(RequestOptions callback) {
        // Sends an empty map; no user id or token is passed by this method.
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/user/phone/info");
        requester.request(1, url, NetUtils.buildParams(params), GetUserTokenInfoResponse.class, callback);
    }

    public void redeemVipCode(String userId, String code, RequestOptions callback) {
        // userId and code are sent as given, with no trimming or case change in this method.
        HashMap<String, Object> params = newParams();
        params.put("userId", userId);
        params.put("code", code);
        String url = NetUtils.buildUrl("/app/user/vip/code");
        requester.request(1, url, NetUtils.buildParams(params), VipCodeResponse.class, callback);
    }

    /**
     * 安卓商品列表
     *
     * @param callback
     */
    public void listProducts(RequestOptions callback) {
        // Takes no arguments but uses selector 1, as listAudioEffectCategories does.
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/user/android/production");
        requester.request(1, url, NetUtils.buildParams(params), ProductBean.class, callback);
    }

    /**
     * 创建微信支付订单
     *
     * @param userId   用户id
     * @param callback
     */
    public void createWeixinOrder(String userId, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        params.put("userId", userId);
        // The product type comes from the product currently held by UserSession when one is set;
        // otherwise the fixed android.month type is sent.
        if (UserSession.getInstance().getCurrentProduct() != null) {
            params.put("type", UserSession.getInstance().getCurrentProduct().type);
        } else {
            params.put("type", "android.month");
        }
        String url = NetUtils.buildUrl("/app/user/weixin/pay/create_order");
        requester.request(1, url, NetUtils.buildParams(params), WxPayOrder.class, callback);
    }

    /**
     * 创建支付宝支付订单
     *
     * @param userId 用户id
     * @param type   产品类型字符串
     * @param callback
     */
    public void createAlipayOrder(String userId, String type, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Unlike createWeixinOrder, the type comes from the caller with no default, so a null type
        // is stored in the map as null.
        params.put("userId", userId);
        params.put("type", type);
        String url = NetUtils.buildUrl("/app/user/alipay/pay/create_order");
        requester.request(1, url, NetUtils.buildParams(params), AlipayOrder.class, callback);
    }


    /**
     * 文字生成视频列表
     *
     * @param callback
     */
    public void listTextVideos(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/textvideo/list");
        requester.request(0, url, NetUtils.buildParams(params), TextVideo.class, callback);
    }

    /**
     * 相册电影模板搜索
     *
     * @param keyword  关键词
     * @param callback
     */
    public void searchPhotoMovies(String keyword, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Sends only the keyword, with no page or channel, and parses into
        // PhotoMovieSearchResponse rather than the PhotoMovieListBean of the category listings.
        params.put("keyword", keyword);
        String url = NetUtils.buildUrl("/app/photomovie/search");
        requester.request(1, url, NetUtils.buildParams(params), PhotoMovieSearchResponse.class, callback);
    }

    /**
     * 图库魔法
     *
     * @param callback
     */
    public void listImageMagicCategories(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/magic/category/image/list");
        // Parses into PhotoMovieCategoryBean, the same type as the photo-movie category list, so
        // both category lists share one response model.
        requester.request(0, url, NetUtils.buildParams(params), PhotoMovieCategoryBean.class, callback);
    }

    /**
     * 图片魔法
     *
     * @param id        魔法id
     * @param avatarUrl 图片地址
     * @param callback
     */
    public void doMagicImage(String id, String avatarUrl, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Sends the same two fields as doMagic, but to the image path, and parses into ImageDoBean
        // instead of MagicDoBean.
        params.put("id", id);
        params.put("avatarUrl", avatarUrl);
        String url = NetUtils.buildUrl("/app/magic/image/do");
        requester.request(1, url, NetUtils.buildParams(params), ImageDoBean.class, callback);
    }

    /**
     * 模板列表
     *
     * @param callback
     */
    public void listDynamicTemplates(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/template/list/v2");
        requester.request(1, url, NetUtils.buildParams(params), DynamicTemplateBean.class, callback);
    }

    /**
     * 文字动画列表
     *
     * @param callback
     */
    public void listPagTextAnimations(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/animation/text/list");
        requester.request(0, url, NetUtils.buildParams(params), PagTextAnimBean.class, callback);
    }

    /**
     * 查询用户是否可参与VIP活动
     *
     * @param callback
     */
    public void checkVipParticipation(RequestOptions callback) {
        HashMap<String, Object> params = newParams();

        // Sends an empty map, so no user id is passed by this method.
        String url = NetUtils.buildUrl("/app/activity/vip/can/participate");
        requester.request(1, url, NetUtils.buildParams(params), CanParticipateActivityResponse.class, callback);
    }

    /**
     * 用户参与VIP活动
     *
     * @param images
     * @param callback
     */
    public void addVipActivity(List<String> images, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The List is stored in the map as an object, unlike getTranslationCaptions, which turns
        // its list into a JSON string first.
        params.put("images", images);
        String url = NetUtils.buildUrl("/app/activity/vip/add");
        requester.request(1, url, NetUtils.buildParams(params), AddVipActivityResponse.class, callback);
    }

    /**
     * 表情、贴纸列表
     *
     * @param callback
     */
    public void listStickerGroups(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/sticker/group/list");
        requester.request(0, url, NetUtils.buildParams(params), StickerCategoryInfo.class, callback);
    }

    /**
     * 表情贴纸列表
     *
     * @param groupId  分组id
     * @param callback
     */
    public void listStickersByFolder(String groupId, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The argument is named groupId but reaches the server under "categoryId".
        params.put("categoryId", groupId);
        String url = NetUtils.buildUrl("/app/sticker/list/byfolder");
        requester.request(1, url, NetUtils.buildParams(params), StickerInfo.class, callback);
    }

    /**
     * 字体列表
     *
     * @param callback
     */
    public void listFonts(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/font/list");
        // Sends an empty map with selector 0, like the other argument-free resource lists here.
        requester.request(0, url, NetUtils.buildParams(params), FontInfoBean.class, callback);
    }

    /**
     * 涂鸦画笔列表
     *
     * @param callback
     */
    public void listPaintModules(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/paint/list");
        requester.request(0, url, NetUtils.buildParams(params), DoodlePaintModule.class, callback);
    }

    /**
     * TTS 列表
     *
     * @param callback
     */
    public void listTts(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/ai/tts/list/v2");
        requester.request(0, url, NetUtils.buildParams(params), TTSListBean.class, callback);
    }

    /**
     * 文字转语音
     *
     * @param text     文本
     * @param ttsId    音色id
     * @param speed    速度
     * @param callback
     */
    public void doTts(String text, String ttsId, float speed, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Text is sent whole, the voice id goes under "id", and speed is boxed as a Float, so 1.5f
        // stays 1.5.
        params.put("text", text);
        params.put("id", ttsId);
        params.put("speed", speed);
        String url = NetUtils.buildUrl("/app/ai/tts/do");
        requester.request(1, url, NetUtils.buildParams(params), TtsDoBean.class, callback);
    }

    /**
     * 字幕重点强调
     *
     * @param texts    文字
     * @param callback
     */
    public void emphasizeCaptions(String[] texts, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The String array itself is stored in the map, not a joined string.
        params.put("texts", texts);
        String url = NetUtils.buildUrl("/app/text/caption/emphasize");
        requester.request(1, url, NetUtils.buildParams(params), CaptionEmphasize.class, callback);
    }

    /**
     * 字幕格式化
     *
     * @param text
     * @param callback
     */
    public void formatCaption(String text, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The caption text goes out unchanged in a single "text" field.
        params.put("text", text);
        String url = NetUtils.buildUrl("/app/text/caption/format");
        requester.request(1, url, NetUtils.buildParams(params), CaptionFormat.class, callback);
    }

    /**
     * 书籍模板列表
     *
     * @param callback
     */
    public void listBookTemplates(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/booktemplate/list");
        requester.request(0, url, NetUtils.buildParams(params), BookTemplateBean.class, callback);
    }

    /**
     * 版本更新检查
     *
     * @param version  版本号
     * @param callback
     */
    public void checkUpgrade(String version, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // version must be a decimal integer string: "105" becomes 105, while null, empty or
        // "1.0.5" throws NumberFormatException before anything is sent.
        params.put("version", Integer.valueOf(version));
        params.put("channel", getChannel());
        String url = NetUtils.buildUrl("/app/upgrade");
        requester.request(1, url, NetUtils.buildParams(params), CheckVersionBean.class, callback);
    }

    /**
     * 文字模板分组列表
     *
     * @param callback
     */
    public void listTextTemplateGroups(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/texttemplate/group/list");
        requester.request(0, url, NetUtils.buildParams(params), TextTemplateGroupBean.class, callback);
    }

    /**
     * 用户反馈
     *
     * @param content
     * @param callback
     */
    public void sendFeedback(String content, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The feedback content goes under "text" next to the channel, and the reply is parsed only
        // as the generic BaseResponse.
        params.put("channel", getChannel());
        params.put("text", content);
        String url = NetUtils.buildUrl("/app/user/feedback");
        requester.request(1, url, NetUtils.buildParams(params), BaseResponse.class, callback);
    }

    /**
     * 根据模板分类显示模板列表
     *
     * @param gid
     * @param callback
     */
    public void listTextTemplatesByGroup(String gid, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // gid is sent under "categoryId", the same key the sticker and magic folder lists use.
        params.put("categoryId", gid);
        String url = NetUtils.buildUrl("/app/texttemplate/list_by_group");
        requester.request(1, url, NetUtils.buildParams(params), TextTemplateBean.class, callback);
    }

    /**
     * 按分类获取特效列表
     *
     * @param userId     用户id
     * @param categoryId 分类id
     * @param callback
     */
    public void listEffectsByFolder(String userId, String categoryId, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Both ids are forwarded as given, with no empty check.
        params.put("userId", userId);
        params.put("categoryId", categoryId);
        String url = NetUtils.buildUrl("/app/effect/list/byfolder");
        requester.request(1, url, NetUtils.buildParams(params), EffectInfoBean.class, callback);
    }

    /**
     * 搜索视频素材
     *
     * @param keyword  关键词
     * @param page     当前页
     * @param callback
     */
    public void searchVideoMaterials(int page, String keyword, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Both material searches take (page, keyword) in that order, even though the Javadoc lists
        // keyword first.
        params.put("page", page);
        params.put("keyword", keyword);
        String url = NetUtils.buildUrl("/app/material/video/search");
        requester.request(1, url, NetUtils.buildParams(params), VideoSearchBean.class, callback);
    }

    /**
     * 图片特效列表
     *
     * @param callback
     */
    public void listPhotoEffects(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/ai/photo/effect/list");
        // Uses selector 0 with no arguments and parses into ImageEffectsListBean.
        requester.request(0, url, NetUtils.buildParams(params), ImageEffectsListBean.class, callback);
    }

    /**
     * 修图
     *
     * @param maskBase64 蒙版 base64
     * @param callback
     */
    public void fixImage(String path, String maskBase64, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The path argument reaches the server under "url", and the mask string goes unchanged
        // under "maskBase64".
        params.put("url", path);
        params.put("maskBase64", maskBase64);
        String url = NetUtils.buildUrl("/app/ai/image/fix");
        requester.request(1, url, NetUtils.buildParams(params), ImageFixBean.class, callback);
    }

    /**
     * 人脸属性编辑
     *
     * @param type
     * @param callback
     */
    public void editFaceAttr(String type, String url, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        params.put("type", type);
        params.put("url", url);
        // Writes 180000 into the caller's RequestOptions.timeout before dispatch. A null callback
        // therefore throws NullPointerException here, and the raised value stays on that options
        // object if the caller reuses it for other requests.
        callback.timeout = 180000;
        String apiUrl = NetUtils.buildUrl("/app/ai/face/edit/attr");
        requester.request(1, apiUrl, NetUtils.buildParams(params), ImageEffectsEffectsBean.class, callback);
    }

    /**
     * 反馈 hifi 音乐
     *
     * @param musicsData
     * @param callback
     */
    public void sendHifiFeedback(List<HifiMusicFeedback> musicsData, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The feedback list is stored in the map as a List object under "musics".
        params.put("musics", musicsData);
        String url = NetUtils.buildUrl("/app/music/hifi/feedback");
        requester.request(1, url, NetUtils.buildParams(params), EmptyResponse.class, callback);
    }

    /**
     * 获取 hifi 音乐地址
     *
     * @param musicId
     * @param callback
     */
    public void getHifiMusicUrl(String musicId, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // musicId is sent as a String, with no numeric conversion of the kind listMusicByCategory
        // applies to its id.
        params.put("musicId", musicId);
        String url = NetUtils.buildUrl("/app/music/hifi/url");
        requester.request(1, url, NetUtils.buildParams(params), HifiMusicUrlBean.class, callback);
    }

    /**
     * 查询音频转文字任务
     *
     * @param taskId  任务id
     * @param jobId   job id
     * @param callback
     */
    public void getAudioToTextTask(long taskId, String jobId, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // taskId is boxed as a Long and jobId is forwarded as given. The reply type AutoRegBean is
        // the same one audioToText parses into.
        params.put("taskId", taskId);
        params.put("jobId", jobId);
        String url = NetUtils.buildUrl("/app/audio/to/text/task");
        requester.request(1, url, NetUtils.buildParams(params), AutoRegBean.class, callback);
    }

    /**
     * 音频转文字
     *
     * @param audioUrl 音频URL
     * @param engineType 引擎类型
     * @param callback
     */
    public void audioToText(String audioUrl, int duration, String engineType, long fileSize, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // duration and fileSize are boxed as Integer and Long and passed through untouched; this
        // method applies no unit conversion.
        params.put("url", audioUrl);
        params.put("duration", duration);
        params.put("engineType", engineType);
        params.put("fileSize", fileSize);
        String url = NetUtils.buildUrl("/app/audio/to/text/v2");
        requester.request(1, url, NetUtils.buildParams(params), AutoRegBean.class, callback);
    }

    /**
     * 魔法功能开启信息
     *
     * @param callback
     */
    public void getMagicEnableInfo(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Attaches the channel, so the enabled-state query carries this build's channel.
        params.put("channel", getChannel());
        String url = NetUtils.buildUrl("/app/magic/enabled/info/v2");
        requester.request(1, url, NetUtils.buildParams(params), MagicEnableBean.class, callback);
    }

    /**
     * 执行魔法
     *
     * @param id        魔法id
     * @param avatarUrl 图片地址
     * @param callback
     */
    public void doMagic(String id, String avatarUrl, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Same fields as doMagicImage, but parsed into MagicDoBean.
        params.put("id", id);
        params.put("avatarUrl", avatarUrl);
        String url = NetUtils.buildUrl("/app/magic/do");
        requester.request(1, url, NetUtils.buildParams(params), MagicDoBean.class, callback);
    }

    /**
     * 获取魔法结果
     *
     * @param taskId
     * @param callback
     */
    public void getMagicResult(String taskId, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The argument is named taskId but is sent under "jobId".
        params.put("jobId", taskId);
        String url = NetUtils.buildUrl("/app/magic/result");
        requester.request(1, url, NetUtils.buildParams(params), MagicResultBean.class, callback);
    }

    /**
     * 素材分组列表
     *
     * @param callback
     */
    public void listMaterialGroups(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        String url = NetUtils.buildUrl("/app/material/group/list");
        // Uses the first group path with selector 0 and no arguments, while
        // listImageMaterialGroups uses the v2 path with a type; both parse into
        // MaterialVideoGroupBean.
        requester.request(0, url, NetUtils.buildParams(params), MaterialVideoGroupBean.class, callback);
    }

    /**
     * 图库分类列表
     *
     * @param callback
     */
    public void listImageMaterialGroups(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // type is fixed to image on every call.
        params.put("type", "image");
        String url = NetUtils.buildUrl("/app/material/group/list/v2");
        requester.request(1, url, NetUtils.buildParams(params), MaterialVideoGroupBean.class, callback);
    }

    /**
     * 按分组获取素材列表
     *
     * @param groupId  分组id
     * @param page     当前页
     * @param callback
     */
    public void listMaterialsByGroup(int page, String groupId, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // page is boxed as an Integer and groupId stays a String.
        params.put("page", page);
        params.put("groupId", groupId);
        String url = NetUtils.buildUrl("/app/material/list_by_group");
        requester.request(1, url, NetUtils.buildParams(params), MaterialVideoBean.class, callback);
    }



    /**
     * 搜索图库
     *
     * @param callback
     */
    public void searchImageMaterials(int page, String keyword, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Parses into VideoSearchBean, the same type as searchVideoMaterials, so image and video
        // searches share one response model.
        params.put("page", page);
        params.put("keyword", keyword);
        String url = NetUtils.buildUrl("/app/material/image/search");
        requester.request(1, url, NetUtils.buildParams(params), VideoSearchBean.class, callback);
    }

    /**
     * 相册电影尾部列表
     *
     * @param order    排序
     * @param callback
     */
    public void listPhotoMovieTailers(double order, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // order is boxed as Double, as in listPhotoMovieCategoriesV2, and the channel is attached.
        params.put("order", order);
        params.put("channel", getChannel());
        String url = NetUtils.buildUrl("/app/photomovie/tailer/list");
        requester.request(1, url, NetUtils.buildParams(params), PhotoMovieListBean.class, callback);
    }

    /**
     * 试用相册电影
     *
     * @param id
     * @param callback
     */
    public void tryPhotoMovie(String id, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Only the id is sent, and the reply is read as the generic BaseResponse.
        params.put("id", id);
        String url = NetUtils.buildUrl("/app/photomovie/try");
        requester.request(1, url, NetUtils.buildParams(params), BaseResponse.class, callback);
    }


    /**
     * 智能音乐分轨
     *
     * @param callback
     */
    public void separateAudio(String data, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The data argument is sent as "audioUrl". getAudioSeparateResult sends the same key with
        // a job id, and both parse into AudioSeparate.
        params.put("audioUrl", data);
        String url = NetUtils.buildUrl("/app/ai/audio/separate");
        requester.request(1, url, NetUtils.buildParams(params), AudioSeparate.class, callback);
    }

    /**
     * 查询智能音乐分轨
     *
     * @param taskId
     * @param callback
     */
    public void getAudioSeparateResult(String data, String taskId, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Sends the job id under "jobId" and repeats the audio URL, so a caller needs both values
        // to query a result.
        params.put("jobId", taskId);
        params.put("audioUrl", data);
        String url = NetUtils.buildUrl("/app/ai/audio/separate/result");
        requester.request(1, url, NetUtils.buildParams(params), AudioSeparate.class, callback);
    }

    /**
     * 生成视频文案
     *
     * @param callback
     */
    public void generateVideoScript(String text, int times, String user, String style, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // All four inputs go out unchanged, with times boxed as an Integer.
        params.put("text", text);
        params.put("times", times);
        params.put("user", user);
        params.put("style", style);
        String url = NetUtils.buildUrl("/app/ai/video/script");
        requester.request(1, url, NetUtils.buildParams(params), VideoScriptBean.class, callback);
    }

    /**
     * 批量文字转语音
     *
     * @param callback
     */
    public void doTtsV2(List<TTSRequestBean> params, RequestOptions callback) {
        HashMap<String, Object> getParams = newParams();
        // The local map is named getParams because the argument already uses the name params. The
        // caller's list goes under "requests" as a List object.
        getParams.put("requests", params);
        String url = NetUtils.buildUrl("/app/ai/tts/do/v2");
        requester.request(1, url, NetUtils.buildParams(getParams), TtsDoBeanV2.class, callback);
    }

    /**
     * AI 功能入口列表
     *
     * @param callback
     */
    public void listAiFeatures(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // version is fixed at 1 on every call; the caller cannot choose it.
        params.put("version", 1);
        String url = NetUtils.buildUrl("/app/ai/feature/portal");
        requester.request(1, url, NetUtils.buildParams(params), FeatureAIListResponse.class, callback);
    }

    /**
     * 文本转图片
     *
     * @param callback
     */
    public void textToImage(String text, int ratioType, String style, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Always a one-element array. The caller's style is passed through FilenameUtils.getBaseName first, and the
        // result is what the server receives.
        String[] styles = new String[1];
        // For a style of "styles/ink.png", getBaseName yields "ink", and a null style leaves null
        // in the array.
        styles[0] = FilenameUtils.getBaseName(style);
        params.put("styles", styles);
        params.put("text", text);
        // proportion is always 1, while ratioType is turned into text, so a ratioType of 2 is sent
        // as the string "2".
        params.put("proportion", 1);
        params.put("ratioType", String.valueOf(ratioType));
        String url = NetUtils.buildUrl("/app/ai/text/to/image");
        requester.request(1, url, NetUtils.buildParams(params), FormatTextToImageBean.class, callback);
    }


    /**
     * 歌词格式化
     *
     * @param contents
     * @param callback
     */
    public void formatLrc(String contents, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The whole lyric text goes in one "text" field, with no splitting by line.
        params.put("text", contents);
        String url = NetUtils.buildUrl("/app/music/lrc/format");
        requester.request(1, url, NetUtils.buildParams(params), FormatLrcBean.class, callback);
    }

    /**
     * 文字自动匹配素材
     *
     * @param items
     * @param callback
     */
    public void autoMatchTexts(List<TextAutoMatchItem> items, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // The items list is stored in the map as a List object, not serialized first.
        params.put("items", items);
        String url = NetUtils.buildUrl("/app/material/text/auto/match");
        requester.request(1, url, NetUtils.buildParams(params), TextAutoMatchResponse.class, callback);
    }

    /**
     * 字幕翻译
     *
     * @param items
     * @param language
     * @param callback
     */
    public void getTranslationCaptions(List<String> items, String language, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Unlike autoMatchTexts, which puts its list straight into the map, this list is first
        // passed through serializer.toJson. Whatever that returns is what buildParams receives under
        // "items".
        Gson serializer = new Gson();
        // Gson turns a list such as ["hi", "bye"] into the single String ["hi","bye"], and a null
        // list becomes the string null.
        params.put("items", serializer.toJson(items));
        // The language is forwarded unchanged next to the serialized items.
        params.put("language", language);
        String url = NetUtils.buildUrl("/app/translation/captions");
        requester.request(1, url, NetUtils.buildParams(params), TranslationCaptionsBean.class, callback);
    }

    /**
     * 特效分类列表
     *
     * @param callback
     */
    public void listEffectFolders(String userId, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // userId is forwarded as given and the request uses selector 0, like listAnimations.
        params.put("userId", userId);
        String url = NetUtils.buildUrl("/app/effect/folder/list");
        requester.request(0, url, NetUtils.buildParams(params), EffectCategoryInfoBean.class, callback);
    }

    /**
     * 删除用户账户
     *
     * @param callback
     */
    public void removeAccount(RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        // Sends an empty map, so no user id is passed by this method.
        String url = NetUtils.buildUrl("/app/user/remove/account");
        requester.request(1, url, NetUtils.buildParams(params), RemoveAccount.class, callback);
    }

    public void reportUser(String composition, String text, String contact, RequestOptions callback) {
        HashMap<String, Object> params = newParams();
        params.put("composition", composition);
        // contact is put before text, but HashMap keeps no insertion order, so the order of these
        // puts has no effect.
        params.put("contact", contact);
        params.put("text", text);
        String url = NetUtils.buildUrl("/app/user/report");
        requester.request(1, url, NetUtils.buildParams(params), UserReportBean.class, callback);
    }
}
