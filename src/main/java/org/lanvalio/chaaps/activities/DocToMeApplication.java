package org.lanvalio.chaaps.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.format.Formatter;

import androidx.multidex.MultiDex;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.androidquery.AQuery;
import com.ihealth.communication.manager.iHealthDevicesManager;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.lanvalio.chaaps.communication.util.IMAppPrefs;
import org.lanvalio.chaaps.util.AppPrefs;
import org.lanvalio.chaaps.util.BuildUtil;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.WebSchemeUtil;
import org.lanvalio.chaaps.util.appBackground.Foreground;
import org.lanvalio.chaaps.util.volley.BitmapMemCache;

public class DocToMeApplication extends Application {

    public static final String TAG = DocToMeApplication.class.getSimpleName();
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    /**
     * On going to the background, the screen is locked only when the lock-on-leave preference is
     * enabled. Coming back only clears the background flag and never unlocks.
     */
    Foreground.Listener myListener = new Foreground.Listener() {
        public void onBecameForeground() {
            prefs.setAppInBackground(false);
        }

        public void onBecameBackground() {
            if (prefs.isLockEnableOutFromApp()) {
                prefs.setAppInBackground(true);
                prefs.setScreenLocked(true);
            }
        }
    };
    public static IMAppPrefs imAppPrefs;
    public static AQuery aq;// For Image loading mechanism
    public static AppPrefs prefs;
    public static PowerManager.WakeLock mScreenLock;
    private static DocToMeApplication mInstance;
    public static String IPP_ADDRESS = "UserIPAddress";
    public static String API_AI_HOSTNAME = "api.api.ai";
    /**
     * This is captured when the class loads, before handleSSLHandshake replaces the default, so
     * the custom verify calls the platform check rather than itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * A request queue is a great tool for parallel downloads of many files of the same type.
     */
    private RequestQueue mRequestQueue;
    /**
     * An {@link ImageLoader} is a helper class that implements a two level caching mechanism for Bitmaps:
     * - A {@link BitmapMemCache} cache which handles most of the application layer caching features and
     * - a {@link DiskBasedCache} cache provided by volley
     */
    private ImageLoader mImageLoader;
    /**
     * Prints the trace, then passes the exception to the handler that was the default before
     * onCreate, so the usual crash handling still runs.
     */
    private final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {


        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            e.printStackTrace();
            androidDefaultUEH.uncaughtException(thread, e);
        }
    };
    private BitmapMemCache mBitmapMemCache;
    private Thread.UncaughtExceptionHandler androidDefaultUEH;

    final private int DEFAULT_NETWORK_REQUESTS = 10;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache for the request queue.
     */
    final private int MAX_CACHE_SIZE = 10 * 1024 * 1024;
    private static final int REQUEST_TIME_OUT = 60 * 1000;
    final private int TIME_OUT = 300;
    final private int NO_OF_RETRY = 3;
    final private int BACKOFF_MULTIPLIER = 2;

    public BitmapMemCache getBitmapMemCache() {
        return mBitmapMemCache;
    }

    /**
     * Stores the Wi-Fi IPv4 address as dotted text under IPP_ADDRESS. A null context does nothing,
     * and an empty result leaves the stored value unchanged.
     */
    public static void setIPAddress(Context mContext) {
        if (mContext != null) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            String ipAddresStr = Formatter.formatIpAddress(ipAddress);
            if (ipAddresStr != null && !ipAddresStr.isEmpty())
                AppPrefs.setStrPrefrences(mContext, IPP_ADDRESS, ipAddresStr);
        }
    }

    private Activity mCurrentActivity = null;//Please always cast it into current activity class in which is to be used

    @Override
    public void onCreate() {
        super.onCreate();

        // This is set first because getInstance and getRequestQueue read mInstance for the rest of
        // startup.
        mInstance = this;

        Util.setDbCredentials(this);
        // This runs before any request, so every HttpsURLConnection, including Volley's HurlStack,
        // uses the wrapped trust manager and host check. That check reads imAppPrefs, which is
        // assigned further down, so no HTTPS host should be verified before then.
        handleSSLHandshake();
        prefs = new AppPrefs(DocToMeApplication.this);
        String baseURL = prefs.getBaseUrl();
        // Rewrites a stored base URL that still holds the CARECINCH value to the ETHIZO value.
        // getBaseUrl must not return null.
        if (!baseURL.isEmpty() && baseURL.contains(WebSchemeUtil.CARECINCH)) {
            String replacedurl = baseURL.replace(WebSchemeUtil.CARECINCH, WebSchemeUtil.ETHIZO);
            prefs.setBaseUrl(replacedurl);
        }
        Util.toggleServerConfigurations(getApplicationContext());
        aq = new AQuery(this);

        // Writes LOCK_TIME and an unlocked state only when the screen is not locked and the stored
        // time differs. A locked screen keeps its stored values.
        if (!prefs.getScreenLocked() && (prefs.getLastSavedTime() != Constants.LOCK_TIME)) {
            prefs.setLastSavedTime(Constants.LOCK_TIME);
            prefs.setScreenLocked(false);
        }

        Foreground.get(this).addListener(myListener);

        final PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mScreenLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        setIPAddress(this);

        // The current default must be read before it is replaced. Reading it afterwards would make
        // the handler delegate to itself.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        imAppPrefs = new IMAppPrefs(this);
        VolleyLog.DEBUG = !BuildUtil.isLive();
        iHealthDevicesManager.getInstance().init(this,
                2,
                2);

    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized DocToMeApplication getInstance() {
        return mInstance;
    }

    /**
     * Gets the default {@link RequestQueue} for handling all the requests of type volley
     *
     * @return A {@link RequestQueue} which handles all the volley requests
     */
    public RequestQueue getRequestQueue() {

        // The queue is built lazily on first use, with a 10 MB disk cache and 10 network
        // dispatcher threads, and it is started before being returned.
        if (mRequestQueue == null) {
            Cache mCache = new DiskBasedCache(mInstance.getCacheDir(), MAX_CACHE_SIZE);
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(mCache, network, DEFAULT_NETWORK_REQUESTS);
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    /**
     * SetBatchedResponseDelay - The amount of time in milliseconds to wait for batching requests.
     * Batching is disabled here by using a delay of 0.
     *
     * @return The corresponding {@link ImageLoader}
     */
    public ImageLoader getImageLoader() {
        // This also creates the queue if needed. The memory cache exists only after an image
        // loader has been requested, so getBitmapMemCache can return null.
        if (mImageLoader == null) {
            mBitmapMemCache = new BitmapMemCache();
            mImageLoader = new ImageLoader(getRequestQueue(), mBitmapMemCache);
            mImageLoader.setBatchedResponseDelay(0);
        }
        return mImageLoader;
    }

    /**
     * Stops the queue and drops the references. The next getter call builds new ones.
     */
    public void removeImageLoaderReferences() {
        if (mImageLoader != null) {
            mImageLoader = null;
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    /**
     * Adds the default {@link RequestQueue} provided the request objects are of T type.
     * Note: Make sure the tag provided is unique or else might end up loading unwanted data
     *
     * @param req - The {@link Request} object that needs to be added to queue
     * @param tag - It is the String which tags that request object
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(!TextUtils.isValidValues(tag) ? TAG : tag);
        // 60,000 ms timeout, no retries and a backoff multiplier of 1.0, and responses skip the
        // cache. The one-argument overload keeps the request's own policy and cache setting.
        req.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_OUT, 0, 1.0f));
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    /**
     * Adds the default {@link RequestQueue} provided the request objects are of T type
     * With a default tag
     *
     * @param req - The {@link Request} object that needs to be added to queue
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Cancels all the pending requests associated with the concerned object
     *
     * @param tag - The String which tags that request object
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(tag);
    }

    /**
     * Cancels the pending request on entire application if needed
     */
    public void cancelPendingRequests() {
        // Stops dispatching and discards the queue, so the next getRequestQueue call builds and
        // starts a fresh one.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    /**
     * Reads the static prefs, so it must not run before onCreate.
     */
    public static boolean isNotLoggedIn() {
        String currentToken = DocToMeApplication.prefs.getUserToken();
        return TextUtils.areTwoStringEqualIgnoreCase(currentToken, "", "0");
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Android calls this only in emulated environments, never on a production device, so the
     * listener is not removed on real devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Foreground.get(this).removeListener(myListener);
    }

    /**
     * MultiDex must be installed here, before onCreate and before any class from a secondary dex
     * file is loaded.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    /**
     * getRequestQueue creates and starts a queue if none exists, so this may start one just to
     * clear its cache. Failures are logged, not thrown.
     */
    public void clearCashWithKey() {
        try {
            if (DocToMeApplication.getInstance().getBitmapMemCache() != null)
                DocToMeApplication.getInstance().getBitmapMemCache().evictAll();
            DocToMeApplication.getInstance().getRequestQueue().getCache().clear();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces the process-wide HttpsURLConnection defaults. Every certificate decision is passed
     * to the platform trust manager, and a host list check runs in front of the platform hostname
     * check.
     */
    public static void handleSSLHandshake() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            tmf.init((KeyStore) null);
            final X509TrustManager origTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        public X509Certificate[] getAcceptedIssuers() {
                            return origTrustManager.getAcceptedIssuers();
                        }

                        public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
                            origTrustManager.checkClientTrusted(certs, authType);
                        }

                        public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
                            origTrustManager.checkServerTrusted(certs, authType);
                        }
                    }
            };
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            // Only affects connections opened after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String host, SSLSession session) {
                    // A host must match this list and also pass the platform verifier.
                    // host.contains(x) accepts any host containing x, while literal.contains(host)
                    // accepts only hosts that are substrings of that literal.
                    boolean knownHost = host.contains("api") || host.contains("api-alpha")
                            || host.contains("api-bravo")
                            || host.contains("api-charlie")
                            || host.contains("api-delta")
                            || host.contains("api-staging")
                            || host.contains("api-dev2")
                            || host.contains("in.appcenter.ms")
                            || host.contains("api-qa")
                            || host.contains("vimeo")
                            || "https://apiqb.telehealth.example".contains(host)
                            || "chatqb.telehealth.example".contains(host)
                            || host.contains(API_AI_HOSTNAME)
                            || imAppPrefs.getCallingUrl().contains(host)
                            || "turn:turnserver.telehealth.example".contains(host);
                    return knownHost && PLATFORM_HOSTNAME_VERIFIER.verify(host, session);
                }
            });
        } catch (Exception exc) {
            // Failures are only logged, and anything already installed before the failure stays in
            // place.
            Logger.logException(exc);
        }
    }
}
