/*
 * Probes a URL on a background task and reports the size of its body through AsyncHttpEvents
 * without reading the body. send hands sendHttpMessage to LibTaskController. That method attaches
 * cookies from the CookieManager plus fixed headers, then calls onHttpRedirect when it takes a
 * redirect and finally onHttpError or onHttpComplete. Loading the class runs
 * disableSslVerification, which replaces the process-wide default HTTPS socket factory and
 * hostname verifier for every HttpsURLConnection created afterwards.
 */
package com.web.commom;

import android.text.TextUtils;

import com.common.unit.thread.LibTaskController;
import com.tx.webkit.CookieManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.CertificateException;

public class AsyncHttpURLConnection {
    /**
     * Host names in this array are rejected by the installed hostname verifier even when they
     * would otherwise verify; it starts empty.
     */
    private static String[] VERIFY_HOST_NAME_ARRAY;
    private final AsyncHttpEvents events;
    private final String url;
    private String TAG = "AsyncHttp";

    public interface AsyncHttpEvents {
        void onHttpComplete(long j);

        void onHttpError(String str);

        void onHttpRedirect(String str);
    }

    static {
        // Runs before VERIFY_HOST_NAME_ARRAY is assigned, which works because the verifier reads
        // the field each time it verifies, not when it is created.
        disableSslVerification();
        VERIFY_HOST_NAME_ARRAY = new String[0];
    }

    public AsyncHttpURLConnection(String str, AsyncHttpEvents asyncHttpEvents) {
        this.url = str;
        this.events = asyncHttpEvents;
    }

    public void send() {
        LibTaskController.run(new Runnable() {
            @Override
            public final void run() {
                AsyncHttpURLConnection.this.sendHttpMessage();
            }
        });
    }

    // Follows at most one redirect and reports the content length of the target.
    private void sendHttpMessage() {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
            // Identity encoding asks the server not to compress, so Content-Length gives the
            // body's real size rather than a compressed size.
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
            String cookie = CookieManager.getInstance().getCookie(this.url);
            if (!TextUtils.isEmpty(cookie)) {
                httpURLConnection.setRequestProperty("Cookie", cookie);
            }
            httpURLConnection.setRequestProperty("Referer", this.url);
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36");
            httpURLConnection.setConnectTimeout(8000);
            httpURLConnection.setReadTimeout(8000);
            // getResponseCode sends the request. HttpURLConnection follows same-protocol redirects
            // itself by default, so the branch below mostly sees redirects it declines, such as
            // between http and https.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 302 || responseCode == 301 || responseCode == 304 || responseCode == 305) {
                String headerField = httpURLConnection.getHeaderField("Location");
                this.events.onHttpRedirect(headerField);
                // A missing or relative Location makes new URL throw MalformedURLException, an
                // IOException, which is reported as net_error.
                httpURLConnection = (HttpURLConnection) new URL(headerField).openConnection();
                String cookie2 = CookieManager.getInstance().getCookie(headerField);
                if (!TextUtils.isEmpty(cookie2)) {
                    httpURLConnection.setRequestProperty("Cookie", cookie2);
                }
                httpURLConnection.setRequestProperty("Referer", headerField);
                httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36");
                httpURLConnection.setConnectTimeout(8000);
                httpURLConnection.setReadTimeout(8000);
                responseCode = httpURLConnection.getResponseCode();
            }
            // Any status other than 200, including a second redirect, ends with url_error.
            if (responseCode != 200) {
                this.events.onHttpError("url_error");
                httpURLConnection.disconnect();
                return;
            }
            // getContentLength gives -1 when the header is absent or too large for an int. The
            // fallback re-reads it as a long, so a 3,000,000,000-byte body still reports its size.
            // With no header at all, -1 is passed on.
            long contentLength = httpURLConnection.getContentLength();
            if (contentLength < 0) {
                contentLength = getContentLengthFromHeader(httpURLConnection);
            }
            this.events.onHttpComplete(contentLength);
        } catch (SocketTimeoutException e) {
            this.events.onHttpError("net_error");
        } catch (IOException e) {
            this.events.onHttpError("net_error");
        }
    }

    private long getContentLengthFromHeader(URLConnection uRLConnection) {
        // Takes the first value only. A value that is not a decimal number throws
        // NumberFormatException, which sendHttpMessage does not catch, so neither callback fires.
        List<String> list = uRLConnection.getHeaderFields().get("content-Length");
        if (list == null || list.isEmpty()) {
            return -1L;
        }
        String str = list.get(0);
        if (str != null) {
            return Long.parseLong(str, 10);
        }
        return -1L;
    }

    /**
     * Builds a trust manager that throws IllegalArgumentException for a null or empty certificate
     * chain and otherwise leaves the decision to the platform default trust manager. It then
     * installs that manager as the default HTTPS socket factory, together with a hostname
     * verifier.
     */
    private static void disableSslVerification() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            TrustManager[] trustManagerArr = {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) throws java.security.cert.CertificateException {
                    if (x509CertificateArr == null) {
                        throw new IllegalArgumentException("X509Certificate array is null");
                    }
                    if (x509CertificateArr.length <= 0) {
                        throw new IllegalArgumentException("X509Certificate is empty");
                    }
                    if (str == null || !str.equalsIgnoreCase("RSA")) {
                        try {
                            throw new CertificateException("AuthType is not RSA");
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                    }
                    defaultTrustManager.checkServerTrusted(x509CertificateArr, str);
                }
            }};
            SSLContext sSLContext = SSLContext.getInstance("SSL");
            sSLContext.init(null, trustManagerArr, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sSLContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String str, SSLSession sSLSession) {
                    // An empty host is rejected, a listed host is rejected, and any other host
                    // gets the default verifier's answer.
                    if (TextUtils.isEmpty(str)) {
                        return false;
                    }
                    return !Arrays.asList(AsyncHttpURLConnection.VERIFY_HOST_NAME_ARRAY).contains(str)
                            && defaultHostnameVerifier.verify(str, sSLSession);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e2) {
            e2.printStackTrace();
        } catch (KeyStoreException e3) {
            e3.printStackTrace();
        }
    }
}
