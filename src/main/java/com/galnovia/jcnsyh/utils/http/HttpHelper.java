/*
 * Static get, post and upload calls turn a URL and parameters into an OkHttp Request, enqueue it
 * asynchronously and return the Call, wrapping the caller's ResponseCallback in an
 * HttpCallbackHandler. get and upload run on one lazily built shared client with 20-second
 * timeouts, a 50 MiB disk cache and a cookie jar. post builds a new client per call with a network
 * interceptor that reports download progress. A URL beginning with "_" marks a head/body protocol:
 * the prefix is removed before sending, and the parameters are JSON-encoded, Base64-wrapped and
 * sent next to a JSON head. TLS is set up from trust.bks and client.p12 in the assets when they
 * exist.
 */
package com.galnovia.jcnsyh.utils.http;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.util.Base64;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Http请求辅助类
 **/
public final class HttpHelper {

    /**
     * Created on first use by getInstance; its cache field is handed to every client that
     * buildClient makes, so all clients write to one disk cache.
     */
    private static HttpHelper instance = null;
    /**
     * Built once in getClient and used by get, upload and cancelAll; post calls run on separately
     * built clients, whose dispatchers cancelAll does not reach.
     */
    private static OkHttpClient sharedClient = null;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
     */
    private final long cacheSize = 50 * 1024 * 1024;
    /**
     * Resolved when the singleton is constructed, so the storage root must be available before the
     * first request.
     */
    private String cacheDir = StorageUtils.getRootPath() + "/caches/http";
    private Cache cache = new Cache(new File(cacheDir), cacheSize);

    private HttpHelper() {
    }

    private static HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    /**
     * A timeout of -1 tells execute to keep the shared client's 20-second connect timeout.
     */
    public static Call get(String url, ResponseCallback callback) {
        return get(url, -1, callback);
    }

    /**
     * Parameters found in the query string are parsed into a map. A non-empty map makes
     * buildRequest send a form POST, while the URL keeps its query.
     */
    public static Call get(String url, long timeout, ResponseCallback callback) {
        Map<String, String> params = null;
        String source = null;
        int idx = url.indexOf("?");
        // A URL ending in "?" has nothing after the mark, so it yields no parameters.
        if (idx != -1 && idx != url.length()-1) {
            source = url.substring(idx+1);
        }
        if (source != null) {
            String[] pairs = source.split("&");
            if (pairs.length > 0) {
                params = new HashMap<String, String>();
                for (int i = 0; i < pairs.length; i++) {
                    // Only pairs with exactly one "=" are kept. For "a?x=1&flag&y=2=3" this gives
                    // {x=1}: "flag" and "y=2=3" are dropped.
                    String[] pair = pairs[i].split("=");
                    if (pair.length == 2) {
                        params.put(pair[0], pair[1]);
                    }
                }
            }
        }
        // Example: "a?x=1&y=2" becomes params {x=1, y=2}, so the request is posted with body
        // "x=1&y=2" (map order) to the unchanged URL.
        return getInstance().execute(url, params, timeout, callback);
    }

    /**
     * The given map decides the method: non-empty parameters, or a "_" URL, are sent as a POST
     * body; otherwise the request is a GET.
     */
    public static Call get(String url, Map<String, String> params, ResponseCallback callback) {
        return getInstance().execute(url, params, -1, callback);
    }

    public static Call upload(String url, ResponseCallback callback, UploadFile... files) {
        return getInstance().executeUpload(url, callback, files);
    }

    /**
     * With no parameters, a plain URL goes out as GET. A "_" URL posts the head plus an empty "{}"
     * body. Either way, the response body reports download progress.
     */
    public static Call post(String url, ResponseCallback callback) {
        return getInstance().executePost(url, null, callback);
    }

    /**
     * Cancels queued and running calls on the shared client's dispatcher, which clients derived
     * from it with newBuilder also use.
     */
    public static void cancelAll() {
        getInstance().getClient().dispatcher().cancelAll();
    }

    /**
     * A timeout other than -1 derives a client from the shared one with only the connect timeout
     * changed, in milliseconds. Read and write stay at 20 seconds, and the derived client keeps
     * the same cache and cookie jar.
     */
    private Call execute(String url, Map<String, String> params, long timeout, ResponseCallback callback) {
        Request request = buildRequest(url, params);
        OkHttpClient client = getClient();
        if (timeout != -1) {
            client = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS).build();
        }
        Call call = client.newCall(request);
        call.enqueue(new HttpCallbackHandler(callback));
        return call;
    }

    /**
     * The one handler gets upload progress through the request body and the final result through
     * enqueue, so both reach the same callback.
     */
    private Call executeUpload(String url, ResponseCallback callback, UploadFile... files) {
        HttpCallbackHandler handler = new HttpCallbackHandler(callback);
        Request request = buildUploadRequest(url, handler, files);
        Call call = getClient().newCall(request);
        call.enqueue(handler);
        return call;
    }

    private Call executePost(String url, Map<String, String> params, ResponseCallback callback) {
        HttpCallbackHandler handler = new HttpCallbackHandler(callback, true);
        // buildProgressClient is called on every post, so each post rebuilds a full client,
        // including asset loading and TLS setup.
        Call call = buildProgressClient(handler).newCall(buildRequest(url, params));
        call.enqueue(handler);
        return call;
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        // With retries off, a failed connection reaches the callback as a failure rather than
        // being tried again on another route.
        clientBuilder.retryOnConnectionFailure(false);
        clientBuilder.cache(cache);
        clientBuilder.cookieJar(new CookiesManager());

        // 载入证书
        InputStream trustCertStream = loadAsset("trust.bks");
        InputStream clientCertStream = loadAsset("client.p12");

        // 配置证书
        configureSsl(clientBuilder, trustCertStream, clientCertStream);
        return clientBuilder.build();
    }

    /**
     * 单例获取OkHttpClient
     */
    private OkHttpClient getClient() {
        // The second check inside the lock stops a thread that waited on the lock from building a
        // second client.
        if (sharedClient == null) {
            synchronized (HttpHelper.class) {
                if (sharedClient == null) {
                    sharedClient = buildClient();
                }
            }
        }
        return sharedClient;
    }

    /**
     * 构建带有下载进度显示的OkHttpClient
     */
    private OkHttpClient buildProgressClient(final HttpCallbackHandler handler) {
        OkHttpClient client = buildClient();
        // A network interceptor sees the response as it comes off the wire. Swapping in
        // ProgressResponseBody means every read the consumer makes sends a progress message to
        // this call's handler.
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), handler)).build();
            }
        }).build();
    }

    /**
     * 构建请求
     */
    private Request buildRequest(String url, Map<String, String> params) {
        Request.Builder requestBuilder = new Request.Builder();
        // Set on every request from here, GET ones included; the body's own media type below
        // repeats it for POSTs.
        requestBuilder.header("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
        addHeaders(requestBuilder);
        // The "_" marker is removed from the address actually requested.
        requestBuilder.url(stripPrefix(url));
        // encodeParams is given the original URL, not the stripped one, because it needs the "_"
        // prefix to pick the head/body format.
        String body = encodeParams(url, params);
        // A null or empty body means a GET; anything else is sent as an url-encoded form POST.
        if (body != null && !body.equals("")) {
            requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), body));
        } else {
            requestBuilder.get();
        }
        return requestBuilder.build();
    }

    /**
     * Each UploadFile becomes one multipart form part using its field name, file name and media
     * type. Unlike buildRequest, this adds no Content-type or cache-control header. With no files,
     * MultipartBody.Builder.build throws IllegalStateException, since OkHttp needs at least one
     * part.
     */
    private Request buildUploadRequest(String url, HttpCallbackHandler handler, UploadFile... files) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(stripPrefix(url));
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        for (UploadFile uploadFile : files) {
            String fileName = uploadFile.getFileName();
            multipartBuilder.addFormDataPart(uploadFile.getFieldName(), fileName, RequestBody.create(uploadFile.getMediaType(), uploadFile.getFile()));
        }
        // Wrapping the whole multipart body makes the progress count cover part headers as well as
        // file bytes.
        ProgressRequestBody body = new ProgressRequestBody(multipartBuilder.build(), handler);
        requestBuilder.post(body);
        return requestBuilder.build();
    }

    /**
     * 去掉地址前的“_”，该前缀用做接口标识，表示参数按head、body格式封装
     */
    private String stripPrefix(String url) {
        // Only one leading underscore is removed: "__x" becomes "_x". A null URL is returned as
        // null.
        if (url != null && url.startsWith("_")) {
            url = url.substring(1);
        }
        return url;
    }

    /**
     * 参数封装
     */
    private String encodeParams(String url, Map<String, String> params) {
        // Returns null or a form string. For a "_" URL the result is always
        // "head=<json>&body=<base64>". Otherwise it is "k=v" pairs joined by "&", or null when
        // there are no parameters.
        String result = null;
        if (url != null && url.startsWith("_")) {
            StringBuffer sbRet = new StringBuffer();
            Map<String,Object> map = new HashMap<>();
            map.put("AppType","Android");
            map.put("AppCode",AppConfig2.APP_CODE);
            map.put("VersionDate","2018-09-13"); //版本号
            map.put("BegDate", DateUtil.format(new Date(),"yyyy-MM-dd"));
            map.put("BegTime",DateUtil.format(new Date(),"HH:mm:ss"));
            JSONObject head = new JSONObject(map);

            sbRet.append("head=").append(head.toString());

            // Null or empty params still produce a body, the Base64 of "{}", so a "_" request is
            // always a POST.
            String paramStr = "{}";
            if (params != null && params.size() > 0) {
                paramStr = new JSONObject(params).toString();
            }
            // URL_SAFE uses "-" and "_" in place of "+" and "/", and NO_WRAP leaves out line
            // breaks, so the value sits in the form body as one unescaped token.
            sbRet.append("&body=").append(Base64.encodeToString(paramStr.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

            // Logs the parameters as plain JSON before they are encoded.
            AppLogger.warnTagged("http","请求：\nurl=" + url + ", body=" + paramStr + ",head=" + head);
            result = sbRet.toString();
        } else {
            if (params != null && params.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (String key : params.keySet()) {
                    // Keys and values are appended without URL encoding, in HashMap order.
                    // Example: {a=1, b=2} builds "&a=1&b=2", and substring(1) removes the leading
                    // "&".
                    sb.append("&").append(key).append("=").append(params.get(key));
                }
                result = sb.substring(1);
            }
        }
        return result;
    }

    private void addHeaders(Request.Builder requestBuilder) {
        // A request max-age of 0 makes any stored response count as stale, so the cache never
        // answers without going to the network.
        requestBuilder.cacheControl(new CacheControlFactory().buildCacheControl());
    }

    /**
     * Lists the asset root and opens the file only on an exact match against the trimmed name.
     * Returns null when the asset is absent or listing fails. The caller owns and must close the
     * stream.
     */
    private InputStream loadAsset(String ceart) {
        InputStream inputStream = null;
        AssetManager assetManager = VtoBankApplication.getInstance2().getAssets();
        try {
            String fileNames[] = assetManager.list("");
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i].equals(ceart.trim())) {
                    inputStream = assetManager.open(ceart);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Delegates to OkHttp's standard hostname check. It is set on the builder only when neither
     * certificate asset is present.
     */
    private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
        }
    };

    /**
     * 安全证书配置
     */
    @SuppressLint("TrulyRandom")
    private void configureSsl(OkHttpClient.Builder clientBuilder, InputStream trustCertStream, InputStream clientCertStream) {
        X509TrustManager finalTrustManager = null;
        SSLSocketFactory socketFactory;

        try {
            // 不需要自签名证书
            if (trustCertStream == null && clientCertStream == null) {
                clientBuilder.hostnameVerifier(hostnameVerifier);
                return;
            }
            // 信任证书管理
            KeyStore trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // If only one asset exists, KeyStore.load with a null stream leaves that store empty
            // instead of failing.
            trustKeyStore.load(trustCertStream, "<keystore-password>".toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustKeyStore);
            // 私钥管理
            KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
            clientKeyStore.load(clientCertStream, "<keystore-password>".toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, "<keystore-password>".toCharArray());
            // 创建TLS安全信道
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Key managers supply the client certificate from client.p12 for mutual TLS; trust
            // managers accept servers that chain to certificates in trust.bks.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
            // 使用信任证书库对应的信任管理器
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    finalTrustManager = (X509TrustManager) manager;
                    break;
                }
            }
            // 设置客户端证书及参数
            clientBuilder.sslSocketFactory(socketFactory, finalTrustManager);
        } catch (final KeyManagementException km) {
            km.printStackTrace();
        } catch (final CertificateException ce) {
            ce.printStackTrace();
        } catch (final KeyStoreException ke) {
            ke.printStackTrace();
        } catch (final NoSuchAlgorithmException ne) {
            ne.printStackTrace();
        } catch (final IOException ie) {
            ie.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here covers success, failure and the early return alike.
            try {
                if (trustCertStream != null) {
                    trustCertStream.close();
                }
                if (clientCertStream != null) {
                    clientCertStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
