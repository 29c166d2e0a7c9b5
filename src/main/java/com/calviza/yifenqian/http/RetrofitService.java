/*
 * Builds and caches three Retrofit Api proxies over OkHttp: a caching one and an uncached one on
 * the main base URL, and a caching one on a second base URL. Each create method is synchronized on
 * the class and builds its proxy lazily on first call. createAPI and createAPIPHP share one
 * OkHttpClient with a disk cache, while createAPINoCache gets its own client without one. Both
 * clients start from getCommonClient, whose interceptors append a platform query parameter,
 * capture the session cookie from responses and replay it on requests. All callbacks are delivered
 * to the main thread.
 */
package com.calviza.yifenqian.http;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okhttp3.logging.HttpLoggingInterceptor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.http.common.CommonApi;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import util.NetworkUtils;
import app.util.UserManager;

import retrofit2.Retrofit;

public final class RetrofitService {
   public static final RetrofitService INSTANCE = new RetrofitService();
   /**
    * Set once by initOkHttpClient and then shared by api and apiphp, so both proxies read and fill
    * the same HttpCache directory.
    */
   private static OkHttpClient okHttpClient;
   private static OkHttpClient okHttpNoCacheClient;
   private static volatile Api api;
   private static volatile Api apiNoCache;
   private static volatile Api apiphp;
   /**
    * Two days in seconds (172800 = 48 × 3600), assigned in the static block at the end of the
    * class and used in the offline Cache-Control header.
    */
   private static final int CACHE_STALE_SEC;
   /**
    * Directive strings built in the static block: CACHE_CONTROL_CACHE accepts a cached copy up to
    * CACHE_STALE_SEC old, and CACHE_CONTROL_NETWORK demands revalidation.
    */
   private static final String CACHE_CONTROL_CACHE;
   private static final String CACHE_CONTROL_NETWORK;
   /** Replies reach the callbacks on the main thread, as Retrofit's default on a device. */
   private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

   /**
    * Private, so INSTANCE is the only object; it holds no state of its own because every field is
    * static.
    */
   private RetrofitService() {
   }

   /**
    * Locks on the class, so concurrent first calls still build a single Api. The cached client
    * built here is shared with createAPIPHP.
    */
   public static synchronized Api createAPI() {
      if (api == null) {
         INSTANCE.initOkHttpClient();
         // Retrofit resolves each relative endpoint path against BASE_URL, turns Api calls into
         // RxJava2 types or Calls, and parses bodies with Gson.
         api = new Retrofit.Builder()
                 .client(okHttpClient)
                 .callbackExecutor(MAIN_THREAD)
                 .baseUrl(CommonApi.BASE_URL)
                 .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                 .addConverterFactory(GsonConverterFactory.create())
                 .build().create(Api.class);
      }

      return api;
   }

   public static synchronized Api createAPINoCache() {
      // Built on its own client, so requests made here neither read nor fill the HttpCache
      // directory.
      if (apiNoCache == null) {
         INSTANCE.initNoCacheOkHttpClient();
         apiNoCache = new Retrofit.Builder()
                 .client(okHttpNoCacheClient)
                 .callbackExecutor(MAIN_THREAD)
                 .baseUrl(CommonApi.BASE_URL)
                 .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                 .addConverterFactory(GsonConverterFactory.create())
                 .build().create(Api.class);
      }

      return apiNoCache;
   }

   public static synchronized Api createAPIPHP() {
      if (apiphp == null) {
         INSTANCE.initOkHttpClient();
         // The base URL is read from the php.baseUrl system property on first call, with the fixed
         // default otherwise; Retrofit rejects a base URL whose path lacks a trailing slash, so an
         // override must keep one.
         apiphp = new Retrofit.Builder()
                 .client(okHttpClient)
                 .callbackExecutor(MAIN_THREAD)
                 .baseUrl(System.getProperty("php.baseUrl", "https://203.0.113.20/"))
                 .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                 .addConverterFactory(GsonConverterFactory.create())
                 .build().create(Api.class);
      }

      return apiphp;
   }


   /**
    * Returns a fresh builder on each call, so the two clients share interceptor logic but not
    * instances. Application interceptors run in insertion order: the query parameter is added
    * first, the cookie-saving step wraps the cookie-sending one, and interceptors the caller adds
    * later run innermost.
    */
   private final OkHttpClient.Builder getCommonClient() {
      OkHttpClient.Builder builder = (new OkHttpClient()).newBuilder();
      // Appends the platform type to every request URL.
      builder.interceptors().add(new Interceptor() {
         public final Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // addQueryParameter appends rather than replaces; for example .../login?a=1 becomes
            // .../login?a=1&platformType=ANDROID, and a URL that already has platformType ends up
            // carrying it twice.
            HttpUrl url = request.url().newBuilder().addQueryParameter("platformType", "ANDROID").build();
            return chain.proceed(request.newBuilder().url(url).build());
         }
      });
      // Stores the session cookie sent by the server.
      builder.interceptors().add(new Interceptor() {
         public final Response intercept(Interceptor.Chain chain) throws IOException {
            Response orginResponse = chain.proceed(chain.request());
            List<String> cookies = orginResponse.headers("Set-Cookie");
            if (cookies != null && cookies.size() > 0) {
               int size = cookies.size();
               String cookieSub = "";

               // If several Set-Cookie headers contain the marker, the last one wins, because the
               // loop keeps overwriting cookieSub. The whole header value, attributes included, is
               // saved.
               for (int i = 0; i < size; i++) {
                  if (cookies.get(i).contains("platform-portal-sid")) {
                     cookieSub = cookies.get(i);
                  }
               }

               if (!TextUtils.isEmpty(cookieSub)) {
                  UserManager.Companion.saveCookie(cookieSub);
               }
            }

            return orginResponse;
         }
      });
      // Sends the stored session cookie with each request.
      builder.interceptors().add(new Interceptor() {
         public final Response intercept(Interceptor.Chain chain) throws IOException {
            String cookie = UserManager.Companion.getCookie();
            Request request;
            // A null or empty stored cookie leaves the request unchanged; otherwise header()
            // replaces any Cookie header already present.
            if (!TextUtils.isEmpty(cookie)) {
               request = chain.request().newBuilder().header("Cookie", cookie).build();
            } else {
               request = chain.request();
            }

            return chain.proceed(request);
         }
      });
      // At Level.NONE the logging interceptor passes traffic through without writing anything;
      // raising the level turns on output for both clients.
      HttpLoggingInterceptor logg = new HttpLoggingInterceptor();
      logg.setLevel(HttpLoggingInterceptor.Level.NONE);
      builder.addNetworkInterceptor(logg);
      return builder;
   }

   /**
    * Builds only while okHttpClient is null, so later calls reuse the first client and its cache.
    * This method takes no lock itself; the create methods call it while holding the class lock.
    */
   public final void initOkHttpClient() {
      if (okHttpClient == null) {
         File httpCacheDir = new File(ResetApplication.getInstance().getCacheDir(), "HttpCache");
         // 104857600 bytes is 100 × 1024 × 1024, the size OkHttp lets the cache directory reach
         // before it evicts entries.
         int cacheSize = 104857600;
         Cache cache = new Cache(httpCacheDir, cacheSize);

         // Serves cached responses while offline.
         final class CacheInterceptor implements Interceptor {
            @Override
            public final Response intercept(Interceptor.Chain it) throws IOException {
               Request request = it.request();
               // Offline, FORCE_CACHE makes OkHttp answer from the cache, or return a 504 when
               // nothing cached matches.
               if (!NetworkUtils.isNetworkConnected(ResetApplication.getInstance())) {
                  request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
               }

               Response response = it.proceed(request);
               String cacheControl;
               Response.Builder responseBuilder;
               // Connectivity is checked again after proceed, so this branch reflects the state
               // when the response arrives. Online, the response's Cache-Control is replaced by
               // the request's own directives, which may be empty.
               if (NetworkUtils.isNetworkConnected(ResetApplication.getInstance())) {
                  cacheControl = request.cacheControl().toString();
                  responseBuilder = response.newBuilder().header("Cache-Control", cacheControl);
               } else {
                  // With CACHE_STALE_SEC at 172800, this yields max-stale=172800, which accepts
                  // entries up to two days stale.
                  cacheControl = "public, only-if-cached, max-stale=" + RetrofitService.INSTANCE.getCACHE_STALE_SEC();
                  responseBuilder = response.newBuilder().header("Cache-Control", cacheControl);
               }

               return responseBuilder.removeHeader("Pragma").build();
            }
         }

         CacheInterceptor cacheInterceptor = new CacheInterceptor();
         // Added after the common interceptors, so it sees requests that already carry
         // platformType and the Cookie header; the 10-second timeout covers only establishing a
         // connection.
         OkHttpClient.Builder builder = getCommonClient();
         builder.cache(cache).addInterceptor(cacheInterceptor).addNetworkInterceptor(cacheInterceptor).connectTimeout(10L, TimeUnit.SECONDS).build();
         okHttpClient = builder.build();
      }

   }

   private final void initNoCacheOkHttpClient() {
      if (okHttpNoCacheClient == null) {
         // Same interceptors and timeout as the cached client but no Cache, so cache-control
         // headers have no local effect here.
         OkHttpClient.Builder builder = getCommonClient();
         builder.connectTimeout(10L, TimeUnit.SECONDS).build();
         okHttpNoCacheClient = builder.build();
      }

   }

   /**
    * Passing null key and trust managers makes SSLContext use the platform defaults; on any
    * failure the stack trace is printed and null is returned, so callers must handle a null
    * factory.
    */
   public final SSLSocketFactory createSSLSocketFactory() {
      SSLSocketFactory sslSocketFactory = null;

      try {
         SSLContext sc = SSLContext.getInstance("TLS");
         sc.init(null, null, new SecureRandom());
         sslSocketFactory = sc.getSocketFactory();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return sslSocketFactory;
   }

   /**
    * Read through INSTANCE by the offline branch of the cache interceptor.
    */
   public final int getCACHE_STALE_SEC() {
      return CACHE_STALE_SEC;
   }

   public final String getCACHE_CONTROL_CACHE() {
      return CACHE_CONTROL_CACHE;
   }

   public final String getCACHE_CONTROL_NETWORK() {
      return CACHE_CONTROL_NETWORK;
   }

   static {
      CACHE_STALE_SEC = 172800;
      CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + CACHE_STALE_SEC;
      CACHE_CONTROL_NETWORK = "max-age=0";
   }

   public static final class TrustAllCerts implements X509TrustManager {
      @Override
      public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
      }

      @Override
      public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) {
      }

      public X509Certificate[] getAcceptedIssuers() {
         return new X509Certificate[0];
      }
   }

   public static final class TrustAllHostnameVerifier implements HostnameVerifier {
      public boolean verify(String hostname, SSLSession it) {
         return true;
      }
   }
}
