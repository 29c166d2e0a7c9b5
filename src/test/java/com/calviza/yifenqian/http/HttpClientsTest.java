package com.calviza.yifenqian.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.util.UserManager;

import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.JsonConverterFactory;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.bean.WechatBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Converter;
import retrofit2.Response;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {

    @Test
    public void sessionCookieGoesBackOnEveryClientWithThePlatformType() throws Exception {
        StandInServer server = TestSupport.server();
        PersonalBean user = TestSupport.login(server, "13812345678");
        // Login stores the server's session cookie in UserManager. The profile call below succeeds
        // only if that cookie is sent back.
        assertTrue(UserManager.getCookie().contains("platform-portal-sid="));
        HttpResult<PersonalBean> profile = RetrofitService.createAPI().getPersonalInfo().execute().body();
        assertNull(profile.getErrorCtx());
        assertEquals(user.getUserId(), profile.getResultData().getUserId());
        String last = server.requests().get(server.requests().size() - 1);
        // platformType=ANDROID is the last query parameter, checked here on the newest request in
        // the log.
        assertTrue(last, last.endsWith("platformType=ANDROID"));
        UserManager.clearUser();
        // After clearUser the cookie is gone, so the uncached client's profile call returns error
        // code 401 inside the body.
        assertEquals("401", RetrofitService.createAPINoCache().getPersonalInfo().execute().body().getErrorCtx().getErrorCode());
    }

    @Test
    public void offlineRequestsAreAnsweredFromTheCache() throws Exception {
        StandInServer server = TestSupport.server();
        String online = RetrofitService.createAPI().getWechat().execute().body().getResultData().getValue();
        // This is the request count before going offline. The offline call must leave it
        // unchanged, which proves the answer came from the cache.
        int seen = server.requests().size();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the client treat the device as offline. The request then
        // goes out only-if-cached, with a max-stale of 172800 seconds (48 hours).
        shadowOf(manager).setActiveNetworkInfo(null);
        Response<HttpResult<WechatBean>> offline = RetrofitService.createAPI().getWechat().execute();
        assertEquals(online, offline.body().getResultData().getValue());
        assertEquals(seen, server.requests().size());
        assertEquals("public, only-if-cached, max-stale=172800", offline.headers().get("Cache-Control"));
    }

    /**
     * Each callback is recorded as one string, so the test can check both the routing and the
     * order of the replies. K is the payload type carried inside HttpResult.
     */
    static final class Outcome<K> extends MyCallback<K, HttpResult<K>> {
        final List<String> seen = new ArrayList<>();
        public void onAutoLogin() { seen.add("login"); }
        public void onFailed(HttpResult.ErrorCtx ctx) { seen.add(ctx == null ? "null" : ctx.getErrorCode() + "/" + ctx.getErrorMsg()); }
        public void onSuccess(K k) { seen.add("ok " + k); }
    }

    /**
     * A null code builds a reply with no ErrorCtx, which MyCallback treats as success. Any other
     * code builds an ErrorCtx with that code and message.
     */
    private static HttpResult<String> reply(String code, String msg, String data) {
        HttpResult<String> result = new HttpResult<>();
        result.setResultData(data);
        if (code != null) {
            HttpResult.ErrorCtx ctx = new HttpResult.ErrorCtx();
            ctx.setErrorCode(code);
            ctx.setErrorMsg(msg);
            result.setErrorCtx(ctx);
        }
        return result;
    }

    @Test
    public void repliesAreRoutedToSuccessReloginOrFailure() {
        Outcome<String> outcome = new Outcome<>();
        MediaType json = MediaType.parse("application/json");
        outcome.onResponse(null, Response.success(reply(null, null, "d")));
        outcome.onResponse(null, Response.success(reply("401", "x", null)));
        outcome.onResponse(null, Response.success(reply("7", "bad", null)));
        outcome.onResponse(null, Response.success((HttpResult<String>) null));
        outcome.onResponse(null, Response.error(500, ResponseBody.create(json, "{\"errorCtx\":{\"errorCode\":\"9\",\"errorMsg\":\"m\"}}")));
        outcome.onResponse(null, Response.error(500, ResponseBody.create(json, "junk")));
        outcome.onResponse(null, Response.error(500, ResponseBody.create(json, "{}")));
        outcome.onFailure(null, new IOException("down"));
        // The expected list traces each route. A reply with no error gives onSuccess with its
        // data, and code 401 calls onAutoLogin. Any other code is passed through as code/message.
        // A null body, or an error body that is unreadable or empty, becomes -1 with the generic
        // server-error message. A parsable error body keeps its own code, and a transport failure
        // gives -1 with a null message.
        assertEquals(List.of("ok d", "login", "7/bad", "-1/服务器异常", "9/m", "-1/服务器异常", "-1/服务器异常", "-1/null"), outcome.seen);
    }

    @Test
    public void accountCallsReachTheServerWithNoPasswordInTheUrl() throws Exception {
        StandInServer server = TestSupport.server();
        Api api = RetrofitService.createAPINoCache();
        api.register("13812345678", "1234", "secret1", "PHONE").execute();
        api.dropout("ums/dropout", new JSONObject()).execute();
        api.findPwd("ums/findPwd", new JSONObject()).execute();
        api.updatePwd("ums/updatePwd", new JSONObject()).execute();
        api.wechatLogin(new JSONObject()).execute();
        // Only register puts its fields in the query, and its password argument is not among them.
        // The JSON-bodied calls carry nothing in the query but the platform type, and wechatLogin
        // goes to app/getLastedApp.
        assertEquals(List.of("POST /zhuawawa/ums/register?account=13812345678&dynamicCode=1234&regTypeEnum=PHONE&platformType=ANDROID",
                "POST /zhuawawa/ums/dropout?platformType=ANDROID", "POST /zhuawawa/ums/findPwd?platformType=ANDROID",
                "POST /zhuawawa/ums/updatePwd?platformType=ANDROID", "POST /zhuawawa/app/getLastedApp?platformType=ANDROID"), server.requests());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void jsonConverterFactoryRoundTripsAJsonObject() throws Exception {
        JsonConverterFactory factory = JsonConverterFactory.create();
        // The converters are requested with null annotations and a null Retrofit, and the factory
        // still returns them for JSONObject.
        Converter<JSONObject, RequestBody> out = (Converter<JSONObject, RequestBody>) factory.requestBodyConverter(JSONObject.class, null, null, null);
        Buffer sent = new Buffer();
        out.convert(new JSONObject("{\"a\":1}")).writeTo(sent);
        Converter<ResponseBody, JSONObject> in = (Converter<ResponseBody, JSONObject>) factory.responseBodyConverter(JSONObject.class, null, null);
        // The written body is read back as UTF-8 text and parsed by the response converter, which
        // closes the round trip.
        assertEquals(1, in.convert(ResponseBody.create(null, sent.readUtf8())).getInt("a"));
        // Text that is not JSON converts to null instead of throwing.
        assertNull(in.convert(ResponseBody.create(null, "not json")));
    }

    @Test
    public void trustAllHelpersStayAvailableButUnused() throws Exception {
        assertNotNull(RetrofitService.INSTANCE.createSSLSocketFactory());
        assertTrue(new RetrofitService.TrustAllHostnameVerifier().verify("any", null));
        assertEquals(0, new RetrofitService.TrustAllCerts().getAcceptedIssuers().length);
    }
}
