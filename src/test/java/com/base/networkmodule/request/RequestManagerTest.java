package com.base.networkmodule.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.volley.AllExParams;
import com.android.volley.NetworkUnavaliableError;
import com.android.volley.VolleyError;
import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.AesUtil;
import com.base.networkmodule.NetworkUtils;
import com.base.networkmodule.g.ResponseCallback;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** GET requests of RequestManager against a server on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private MockWebServer server;

    /** Keeps what reaches the callback: the parsed response under the key, or the error. */
    private static class Result implements ResponseCallback<BaseResponse> {
        BaseResponse response;
        String key;
        VolleyError error;

        @Override
        public void onResult(BaseResponse response, String cacheKey, ResponseCallback<BaseResponse> callback) {
            this.response = response;
            this.key = cacheKey;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo.init(app, null);
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Result get(String path) throws InterruptedException {
        Result result = new Result();
        RequestManager.getInstance().request(0, server.url(path).toString(), null, BaseResponse.class, "Home", result);
        for (int i = 0; i < 1000 && result.response == null && result.error == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void successDecryptsParsesAndSignsTheRequest() throws Exception {
        server.enqueue(new MockResponse().setBody(AesUtil.encryptWithDefaultKey("{\"code\":\"200\",\"msg\":\"ok\"}")));

        Result result = get("/api/home");

        assertNull(result.error);
        assertEquals("ok", result.response.msg);
        assertEquals("BaseResponseHome", result.key);
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("android", request.getHeader("X-OS"));
        assertEquals(DeviceInfo.getDeviceId(), request.getHeader("X-Device"));
        // the request time travels encrypted as the signature
        assertEquals(request.getHeader("X-Time"), AesUtil.decryptWithDefaultKey(request.getHeader("X-Sign")));
    }

    @Test
    public void serverErrorWithMessageGivesServerMessageError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(406)
                .setBody(AesUtil.encryptWithDefaultKey("{\"desc\":\"token expired\"}")));

        Result result = get("/api/user");

        assertNull(result.response);
        assertTrue(result.error instanceof ServerMessageError);
        assertEquals("token expired", result.error.getMessage());
    }

    @Test
    public void unreadableBodyGivesAnError() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>not the api</html>"));

        Result result = get("/api/home");

        assertNull(result.response);
        assertNotNull(result.error);
        assertNotNull(result.error.getCause());
    }

    @Test
    public void noConnectionGivesAnError() throws Exception {
        String url = server.url("/api/home").toString();
        server.shutdown();
        Result result = new Result();
        RequestManager.getInstance().request(0, url, null, BaseResponse.class, null, result);
        for (int i = 0; i < 1000 && result.error == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(result.response);
        assertNotNull(result.error);
    }

    @Test
    public void failedRequestIsRetriedAtAFallbackAddressThatNamesNoPort() throws Exception {
        String url = server.url("/api/home").toString();
        server.shutdown();
        MockWebServer fallback = new MockWebServer();
        fallback.enqueue(new MockResponse().setBody(AesUtil.encryptWithDefaultKey("{\"code\":\"200\",\"msg\":\"ok\"}")));
        fallback.start(InetAddress.getByName("127.0.0.1"), 0);
        ProxySelector before = ProxySelector.getDefault();
        // the fallback host's port 80 is served by the fallback server through a proxy
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("fallback.test".equals(uri.getHost()) ? fallback.toProxyAddress() : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        DeviceInfo.pushIds.add("http://fallback.test");
        try {
            Result result = new Result();
            RequestManager.getInstance().request(0, url, null, BaseResponse.class, null, result);
            for (int i = 0; i < 1000 && result.response == null && result.error == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(result.error);
            assertEquals("ok", result.response.msg);
        } finally {
            DeviceInfo.pushIds.clear();
            ProxySelector.setDefault(before);
            fallback.shutdown();
        }
    }

    @Test
    public void offlineDeviceIsSeenAndItsErrorIsANoConnectionError() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NetworkUtils.isConnected(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected(context));

        assertEquals(AllExParams.NOCONNECTIONERROR.getValue(), new NetworkUnavaliableError().getSwitchException());
        assertEquals(AllExParams.NULLPOINTEREXCEPTION.getValue(), new VolleyError(new NullPointerException()).getSwitchException());
    }
}
