package com.aldatro.video.aitask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AnimationInfoBean;
import com.aldatro.video.model.BookTemplateBean;
import com.aldatro.video.model.ColorTextListBean;
import com.aldatro.video.model.DoodlePaintModule;
import com.aldatro.video.model.EffectCategoryInfoBean;
import com.aldatro.video.model.FontInfoBean;
import com.aldatro.video.model.ImageEffectsListBean;
import com.aldatro.video.model.LutRemoteBean;
import com.aldatro.video.model.MagicCategoryBean;
import com.aldatro.video.model.MaterialVideoGroupBean;
import com.aldatro.video.model.MusicListBean;
import com.aldatro.video.model.PagTextAnimBean;
import com.aldatro.video.model.PhotoMovieCategoryBean;
import com.aldatro.video.model.StickerCategoryInfo;
import com.aldatro.video.model.TTSListBean;
import com.aldatro.video.model.TextTemplateGroupBean;
import com.aldatro.video.model.TextVideo;
import com.aldatro.video.model.TranslationBean;
import com.aldatro.video.server.AppServerStandIn;
import com.android.volley.NetworkUnavaliableError;
import com.android.volley.VolleyError;
import com.base.basemodule.activity.BaseAbstractActivity;
import com.base.basemodule.model.BaseResponse;
import com.base.basetoolutilsmodule.transfer.TransferManager;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's requests (NetUtils address and parameters, a screen's RequestDispatcher, RequestManager) against the
 * server stand-in, as ApiRequests sends them: GET lists are parsed into the callers' beans, errors and a missing
 * network reach the error callback, POSTs stop at the hidden RSA key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class AppServerTest {
    private AppServerStandIn server;
    private Screen screen;

    /** A screen of the app's base, as the ones ApiRequests is made with (JFTBaseActivity and its fragments). */
    public static class Screen extends BaseAbstractActivity {
    }

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What one request gave its callback (taken as the AI tasks take theirs): the parsed answer or the error. */
    private static class Outcome<T> extends CacheableResponseListener<T> {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onResponse(T response, String key, ResponseCallback<T> callback) {
            super.onResponse(response, key, callback);
            result.set(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            result.set(error);
        }

        Object await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return result.get();
        }
    }

    /** Sends one request the way ApiRequests does, through the screen. */
    private <T> Outcome<T> send(int method, String path, Class<T> bean) {
        Outcome<T> outcome = new Outcome<>();
        screen.request(method, NetUtils.buildUrl(path), NetUtils.buildParams(new HashMap<>()), bean,
                new RequestOptions(false, false, outcome));
        return outcome;
    }

    @Test
    public void everyGetListIsParsedIntoItsCallersBean() throws Exception {
        Map<String, Object[]> lists = new LinkedHashMap<>();
        lists.put("/app/filter/list", row(LutRemoteBean.class, (LutRemoteBean b) -> b.data.items.size()));
        lists.put("/app/magic/category/list", row(MagicCategoryBean.class, (MagicCategoryBean b) -> b.data.size()));
        lists.put("/app/photomovie/android/categories", row(PhotoMovieCategoryBean.class, (PhotoMovieCategoryBean b) -> b.data.size()));
        lists.put("/app/music/recommend/list", row(MusicListBean.class, (MusicListBean b) -> b.data.music.size()));
        lists.put("/app/colortext/list", row(ColorTextListBean.class, (ColorTextListBean b) -> b.getData().size()));
        lists.put("/app/animation/list/android", row(AnimationInfoBean.class, (AnimationInfoBean b) -> b.data.size()));
        lists.put("/app/animation/translation/list", row(TranslationBean.class, (TranslationBean b) -> b.data.size()));
        lists.put("/app/textvideo/list", row(TextVideo.class, (TextVideo b) -> b.data.size()));
        lists.put("/app/magic/category/image/list", row(PhotoMovieCategoryBean.class, (PhotoMovieCategoryBean b) -> b.data.size()));
        lists.put("/app/animation/text/list", row(PagTextAnimBean.class, (PagTextAnimBean b) -> b.data.size()));
        lists.put("/app/sticker/group/list", row(StickerCategoryInfo.class, (StickerCategoryInfo b) -> b.data.size()));
        lists.put("/app/font/list", row(FontInfoBean.class, (FontInfoBean b) -> b.data.items != null ? 1 : 0));
        lists.put("/app/paint/list", row(DoodlePaintModule.class, (DoodlePaintModule b) -> b.data.size()));
        lists.put("/app/ai/tts/list/v2", row(TTSListBean.class, (TTSListBean b) -> b.data.categories.get(0).items.size()));
        lists.put("/app/booktemplate/list", row(BookTemplateBean.class, (BookTemplateBean b) -> b.data.size()));
        lists.put("/app/texttemplate/group/list", row(TextTemplateGroupBean.class, (TextTemplateGroupBean b) -> b.data.size()));
        lists.put("/app/material/group/list", row(MaterialVideoGroupBean.class, (MaterialVideoGroupBean b) -> b.data.size()));
        lists.put("/app/effect/folder/list", row(EffectCategoryInfoBean.class, (EffectCategoryInfoBean b) -> b.data.size()));
        lists.put("/app/ai/photo/effect/list", row(ImageEffectsListBean.class, (ImageEffectsListBean b) -> b.data.items.size()));
        for (Map.Entry<String, Object[]> list : lists.entrySet()) {
            Object answer = send(0, list.getKey(), (Class<?>) list.getValue()[0]).await();
            assertTrue(list.getKey() + " gave " + answer, answer instanceof BaseResponse);
            assertEquals(list.getKey(), "0", ((BaseResponse) answer).code);
            @SuppressWarnings("unchecked")
            Function<Object, Integer> size = (Function<Object, Integer>) list.getValue()[1];
            assertTrue(list.getKey(), size.apply(answer) > 0);
        }

        // The assets a list names come from the stand-in.
        LutRemoteBean filters = (LutRemoteBean) send(0, "/app/filter/list", LutRemoteBean.class).await();
        String asset = filters.data.items.get(0).androidUrl;
        assertTrue(asset, asset.startsWith(server.baseUrl()));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(asset).build()).execute()) {
            byte[] png = response.body().bytes();
            assertEquals((byte) 0x89, png[0]);
            assertEquals('P', png[1]);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Object[] row(Class<T> bean, Function<T, Integer> size) {
        return new Object[]{bean, size};
    }

    @Test
    public void anErrorAnswerReachesTheErrorCallback() throws Exception {
        Object answer = send(0, "/app/no/such/list", LutRemoteBean.class).await();
        assertTrue(String.valueOf(answer), answer instanceof VolleyError);
    }

    @Test
    public void withoutNetworkTheRequestStopsAtTheNoNetworkPath() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Object answer = send(0, "/app/filter/list", LutRemoteBean.class).await();
        assertTrue(String.valueOf(answer), answer instanceof NetworkUnavaliableError);
    }

    /** Every POST builds its body with an RSA key the code hides (it reads as empty here): nothing is sent, and the caller hears an error. */
    @Test
    public void aPostStopsAtTheHiddenKeyAndNothingReachesTheServer() throws Exception {
        Object answer = send(1, "/app/user/feedback", BaseResponse.class).await();
        assertTrue(String.valueOf(answer), answer instanceof VolleyError);
        assertTrue(server.posted("/app/user/feedback").isEmpty());
    }

    @Test
    public void anUploadIsStoredWithTheServerAndReadBackFromItsAddress() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.png");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(photo.toPath(), bytes);
        AtomicReference<String> uploaded = new AtomicReference<>();
        TransferManager.getInstance().upload(RuntimeEnvironment.getApplication(), 7, photo.getPath(), new TransferManager.TransferCallback() {
            @Override
            public void onProgress(int type, long progress, long total) {
            }

            @Override
            public void onSuccess(int type, String key, String url) {
                uploaded.set(url);
            }

            @Override
            public void onFailure(int type) {
                uploaded.set("failed");
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (uploaded.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        String url = uploaded.get();
        assertNotNull(url);
        assertTrue(url, url.startsWith(server.baseUrl() + "/oss/once/"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(bytes, response.body().bytes());
        }
    }
}
