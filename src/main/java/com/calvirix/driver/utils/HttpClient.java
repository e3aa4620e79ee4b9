/*
 * Wraps the app's network access. init builds one shared OkHttpClient and a main-thread Handler;
 * get and getBytes then send asynchronous GETs whose callbacks are posted to the main thread, and
 * the named helpers build endpoint URLs and route through get or postDataSync. postDataSync and
 * getSync use HttpURLConnection instead, block the caller, return a SyncResponse and follow 3xx
 * replies by recursion. On API level 23 and below, both paths use a TLS context whose trust store
 * holds two certificates bundled as raw resources. init must run first, because the client,
 * handler and context are static fields that only init sets.
 */
package com.calvirix.driver.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.calvirix.driver.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttp;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    /**
     * Set by init and shared by get, getBytes and getStreamSync; it stays null until init runs, so
     * those calls throw NullPointerException if made earlier.
     */
    static OkHttpClient client;
    static Handler mainHandler;
    /**
     * Used by postDataSync and getSync to load the bundled certificates on older devices; only the
     * first init sets it.
     */
    static Context ctx;
    public static void init(Context ctx){
        // Later calls return here, so the context and handler from the first call stay in use.
        if(client!=null)return;

        HttpClient.ctx = ctx;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // VERSION_CODES.M is API 23; on those versions OkHttp is given a socket factory that
        // trusts only the two bundled certificates.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                TrustManagerFactory trustManagerFactory = generateTrustManager(HttpClient.ctx);

                SSLContext sslContext = getSSLContext(trustManagerFactory);
                X509TrustManager trustManager = null;
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp needs the X509TrustManager behind the socket factory, so the first one
                // the factory offers is taken.
                for (TrustManager tm : trustManagers) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            } catch (Exception e) {
                // Any failure here, including a null factory from generateTrustManager, is printed
                // and the builder keeps its default TLS settings.
                e.printStackTrace();
            }
        }
        client = builder.build();

        // OkHttp runs callbacks on its worker threads, so results are reposted through this
        // handler and OnRequestDone always runs on the main thread.
        mainHandler = new Handler(ctx.getMainLooper());
    }

    /**
     * Enqueues the GET and returns at once. The callback gets true only for status 200, with the
     * body text; any other status gives false with the body, e.g. a 404 with an HTML page yields
     * done(false, html), and a network or read failure gives false with the exception message.
     */
    public static void get(String url,OnRequestDone onRequestDone){
        // the query string may carry passwords or pins, so it is left out of the log
        int queryStart = url.indexOf('?');
        Logger.i("HttpClient",("Send Get request:"+(queryStart >= 0 ? url.substring(0, queryStart) : url)));
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", String.format("okhttp/%s;driverlink-%s", OkHttp.VERSION, "2.0.8"))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRequestDone.done(false,e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read on the worker thread because string() blocks and a body can
                    // be consumed only once; just the finished text is handed to the main thread.
                    final String responseBody = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRequestDone.done(response.code() == 200,responseBody);
                        }
                    });
                } catch (IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRequestDone.done(false,e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as get but delivers raw body bytes; a non-200 reply still passes its bytes with
     * success false and a null error, while a failure passes null bytes and the exception message.
     */
    public static void getBytes(String url,OnRequestBytesDone onRequestDone){
        Logger.i("HttpClient",("Send Get request:"+url));
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRequestDone.done(false,null,e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final byte[] responseBody = response.body().bytes();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRequestDone.done(response.code() == 200,responseBody,null);
                        }
                    });
                } catch (IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRequestDone.done(false,null,e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the headers arrive and returns the body stream without
     * checking the status; the caller owns the stream and must close it to release the connection.
     */
    public static InputStream getStreamSync(String url) throws IOException {
        Logger.i("HttpClient",("Send Get request:"+url));
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();

        return response.body().byteStream();
    }

    /**
     * Asynchronous license lookup against the license server address from PreferenceUtil; the
     * result follows get's callback rules.
     */
    public static void getLicense(String groupId,String driverId,String pin,OnRequestDone onRequestDone){
        get(String.format("%s/api/License?groupId=%s&driverId=%s&pin=%s", PreferenceUtil.getLicenseServerAddress(), groupId, driverId, pin),onRequestDone);
    }


    public static void getAuthTokenFromFleetNet(String url, String groupId, String pin,OnRequestDone onRequestDone) {
       get(String.format("%s/FleetWebClient/Api/Login?groupId=%s&password=%s&companyInfo=true",formatUrlScheme(url), groupId, pin),onRequestDone);
    }

    /**
     * coDriverId becomes a second query parameter only when Utils.isNullOrEmpty reports false:
     * driverId 12 with coDriverId 34 gives Login?driverId=12&coDriverId=34, while an empty
     * coDriverId gives Login?driverId=12.
     */
    public static void getSettings(String url,String authToken,String driverId,String coDriverId,OnRequestDone onRequestDone) {
        get(String.format("%s/FleetWebClient/Api/HOS/%s/Login?driverId=%s%s",formatUrlScheme(url), authToken, driverId ,Utils.isNullOrEmpty(coDriverId)?"":("&coDriverId="+coDriverId)),onRequestDone);
    }

    /**
     * Uses a fixed absolute URL, so it does not depend on the stored server settings.
     */
    public static void getTheLatestVersion(OnRequestDone onRequestDone) {
        get("https://auth.vendor.example/Api/License/GetDrivarLogLatestVersion",onRequestDone);
    }

    /**
     * Blocking; the stored auth token goes into the path and data is posted gzip-compressed
     * through postDataSync, so this must be called off the main thread.
     */
    public static SyncResponse checkOutputFile(String data) {
        return postDataSync(String.format("%s/FleetWebClient/Api/HOS/%s/CheckOutputFile", formatUrlScheme(PreferenceUtil.getServerAddress()), PreferenceUtil.getAuthToken()),data);
    }

    /**
     * Posts data as gzip-compressed UTF-8 JSON and waits for the reply. A 2xx status returns
     * success with the body lines joined, 300 to 310 reposts the same data to the Location header,
     * any other status returns failure with an empty response and that code, and any exception
     * returns failure with its message and responseCode 0.
     */
    public static SyncResponse postDataSync(String url,String data) {
        Logger.i("HttpClient",("Send Post Sync request:"+url));
        Logger.i("HttpClient",("Send Post Sync Data:"+data));
        try {
            // This local connection shadows the static OkHttp client field for the rest of the
            // method.
            HttpURLConnection client = (HttpURLConnection) (new URL(url)).openConnection();
            client.setInstanceFollowRedirects( true );
            // This static setter changes the default for every HttpURLConnection created
            // afterwards in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            client.setReadTimeout(20000); //milliseconds
            client.setConnectTimeout(20000); //milliseconds
            client.setRequestMethod("POST");
            client.setDoInput(true);
            client.setDoOutput(true);
            client.setRequestProperty("Accept", "application/json");
            client.setRequestProperty("Content-type", "application/json");
            // Must match the gzip stream written below, since the server receives compressed
            // bytes.
            client.setRequestProperty("Content-Encoding", "gzip");

            // If generateTrustManager or getSSLContext returns null, the next line throws and the
            // outer catch turns it into a failed SyncResponse.
            if (url.startsWith("https") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                SSLContext sslContext = getSSLContext(generateTrustManager(ctx));
                ((HttpsURLConnection) client).setSSLSocketFactory(sslContext.getSocketFactory());
            }

            final OutputStream outputStream = client.getOutputStream();
            final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
            final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipOutputStream, StandardCharsets.UTF_8));
            bufferedWriter.write(data);
            bufferedWriter.flush();
            // Closing the writer makes the GZIPOutputStream write its trailer and closes the
            // connection stream under it; without the close the server would get a truncated gzip
            // body.
            bufferedWriter.close();
            outputStream.close();
            // getResponseCode sends the request if needed and waits for the status line.
            int responseCode = client.getResponseCode();

            String response = "";
            if (responseCode >= 200 && responseCode <= 299) {
                if (client.getInputStream() != null) {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null) {
                        // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                        response += inputStr;
                    }
                    streamReader.close();
                }
                return new SyncResponse(true,response);
            }else if (responseCode >= 300 && responseCode <= 310) {
                // Each hop is a new call carrying the same data; a missing Location header gives a
                // null URL, which throws and ends in a failed response.
                return postDataSync(client.getHeaderField("Location") , data);
            }else {
                SyncResponse syncResponse =  new SyncResponse(false,"");
                syncResponse.responseCode = responseCode;
                return syncResponse;
            }
        }catch (Exception e){
            return new SyncResponse(false,e.getMessage());
        }
    }

    /**
     * Blocking GET with the same outcome rules as postDataSync: 2xx returns the joined body lines,
     * 300 to 310 follows Location by recursion, other codes return failure with the code, and
     * exceptions return failure with their message.
     */
    public static SyncResponse getSync(String url) {
        Logger.i("HttpClient",("Send Get Sync request:"+url));
        try {
            URLConnection connection = (new URL(url)).openConnection();
            if (url.startsWith("https") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                SSLContext sslContext = getSSLContext(generateTrustManager(ctx));
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }

            connection.setReadTimeout(20000); //milliseconds
            connection.setConnectTimeout(20000); //milliseconds
            // HttpsURLConnection extends HttpURLConnection, so both branches make the same call; a
            // URL with another scheme fails the cast and ends in the catch below.
            if (url.startsWith("https")) {
                ((HttpsURLConnection)connection).setRequestMethod("GET");
            } else {
                ((HttpURLConnection)connection).setRequestMethod("GET");
            }
            connection.setDoInput(true);
            int responseCode ;
            if (url.startsWith("https"))
                responseCode = ((HttpsURLConnection)connection).getResponseCode();
            else
                responseCode = ((HttpURLConnection)connection).getResponseCode();

            String response = "";
            if(responseCode >= 200 && responseCode <= 299){
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputStr;
                while ((inputStr = reader.readLine()) != null) {
                    response += inputStr;
                }
                reader.close();

                return new SyncResponse(true,response);
            }else if (responseCode >= 300 && responseCode <= 310) {
                // The HttpURLConnection cast also covers https connections, since
                // HttpsURLConnection is a subclass.
                return getSync(((HttpURLConnection)connection).getHeaderField("Location"));
            }else {
                SyncResponse syncResponse =  new SyncResponse(false,"");
                syncResponse.responseCode = responseCode;
                return syncResponse;
            }
        }catch (Exception e){
            return new SyncResponse(false,e.getMessage());
        }
    }

    /**
     * Builds a TLS context whose trust comes only from the factory's trust managers; any failure,
     * including a null factory, returns null, and callers then fail on getSocketFactory.
     */
    static SSLContext getSSLContext(TrustManagerFactory trustManagerFactory){
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the raw resources cert and cert_2 as X.509 certificates into an empty in-memory key
     * store under the aliases ca and ca_2, then builds a factory that trusts only that store. Any
     * exception that escapes the inner blocks makes the method return null.
     */
    static TrustManagerFactory generateTrustManager(Context context) {
        try {
            CertificateFactory cf  = CertificateFactory.getInstance("X.509");
            InputStream caInput1 = new BufferedInputStream(context.getResources().openRawResource(R.raw.cert));
            Certificate ca = null,ca_2 = null;
            try {
                ca = cf.generateCertificate(caInput1);
                // A parse error is swallowed here and leaves the certificate null for the store
                // step below.
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } catch (Exception e) {
                System.out.println();
            } finally {
                caInput1.close();
            }
            InputStream caInput2 = new BufferedInputStream(context.getResources().openRawResource(R.raw.cert_2));
            try {
                ca_2 = cf.generateCertificate(caInput2);
                System.out.println("ca_2=" +((X509Certificate) ca_2).getSubjectDN());
            } catch (Exception e) {
                System.out.println();
            } finally {
                caInput2.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store; entries cannot be set on a key store that
            // was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            keyStore.setCertificateEntry("ca_2", ca_2);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory;
        } catch (Exception e) {
            return null;
        }
    }
    public interface OnRequestBytesDone{
        public void done(boolean success,byte[] bytes,String error);
    }
    /**
     * In get the second argument holds the response body on any HTTP reply and the exception
     * message only on failure.
     */
    public interface OnRequestDone{
        public void done(boolean success, String error);
    }

    /**
     * responseCode is set only for statuses outside 2xx and 300 to 310; it stays 0 on success and
     * on exceptions, where response holds the exception message.
     */
    public static class SyncResponse {
        public boolean success;
        public String response;
        public int responseCode;
        public SyncResponse(boolean success, String response){
            this.success = success;
            this.response = response;
        }
    }

    public interface OnProgressChanged {
        public void transferred(int i);
    }

    public static String formatUrlScheme(String url) {
        if(url.startsWith("http")) {
            return url;
        }
        return "https://"+url;
    }
}
