/*
 * Application singleton that builds the dependency graph and starts app-wide services when the
 * process starts, then acts as shared state for the rest of the app. onCreate creates the graph
 * first, then crash reporting (only when log output is off), authentication, global resources, the
 * user check and tracking. The static instance set in the constructor lets code without a Context
 * reach it. It also takes single sign-on login and logout and passes them to the authentication
 * manager.
 */
package com.quanerex;

import android.app.Application;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.quanerex.activities.Flow;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.android.authentication.core.Session;
import com.quanerex.android.authentication.interfaces.SSOCallback;
import com.quanerex.aso.ASOManager;
import com.quanerex.components.NavigationController;
import com.loopj.android.http.PersistentCookieStore;
import com.quanerex.modules.CustomGalleryListServiceModule;
import com.quanerex.services.CountryConfig;
import com.quanerex.services.CurrenciesService;
import com.quanerex.tracking.AppsFlyerWrapper;
import com.splunk.mint.Mint;

import dagger.ObjectGraph;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.X509TrustManager;

public class MainApplication extends Application implements SSOCallback {

    /**
     * Set in the constructor, so getApplication returns null only before the system has created
     * the application object.
     */
    private static MainApplication application;

    private static final String TAG = MainApplication.class.getSimpleName();

    private ObjectGraph mObjectGraph;

    private List<Object> mModules;

    private String lastQuery;

    /**
     * Shared across threads; getSession returns this live map itself, and as a ConcurrentHashMap
     * it rejects null keys and values.
     */
    private final ConcurrentMap<String, Object> session = new ConcurrentHashMap<String, Object>();

    private int mScreenWidth;

    private int mScreenHeight;

    public MainApplication() {
        super();
        application = this;
    }

    public static MainApplication getApplication() {
        return application;
    }

    /**
     * Builds the list only when it is null; once it exists, even if empty, the same list is
     * returned and nothing is added again.
     */
    public List<Object> getModules() {
        if (mModules == null) {
            mModules = new ArrayList<Object>();
            mModules.add(new CustomGalleryListServiceModule(this));
        }
        return mModules;
    }

    /**
     * Needs createGraph to have run, as onCreate does; after clearGraph the graph is null and this
     * call throws a NullPointerException.
     */
    public void inject(Object object) {
        mObjectGraph.inject(object);
    }

    public void createGraph() {
        mObjectGraph = ObjectGraph.create(getModules().toArray());
    }

    /**
     * getModules only fills the list when it is null, so the cleared list stays empty and a later
     * createGraph builds from no modules unless some are added again.
     */
    public void clearGraph() {
        mObjectGraph = null;
        getModules().clear();
    }

    private static class NullX509TrustManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    @Override
    public void onCreate() {
        // The graph comes first so that inject works for anything that runs after it.
        super.onCreate();
        createGraph();

        // SHOULD_LOG_OUTPUT follows BuildConfig.DEBUG, so crash reporting starts only in non-debug
        // builds, and it starts before the remaining setup steps.
        if (!Settings.Log.SHOULD_LOG_OUTPUT){
            initBugSense();
        }
        // Authentication must start before initUser, which queries the same manager.
        initAuthenticationManager();
        initGlobalResources();
        initUser();
        initASO();
        initDejavu();
        initNewRelic();
        initAppsFlyer();
    }

    private void initAuthenticationManager() {
        // The client credentials come from string resources and go to the authentication
        // singleton, together with a networking module built on the application context.
        String clientId = getApplicationContext().getResources().getString(R.string.client_id);
        String clientSecret = getApplicationContext().getResources().getString(R.string.client_secret);
        com.quanerex.api.authentication.NetworkingModule networkingInterface = new com.quanerex.api.authentication.NetworkingModule(getApplicationContext());
        AuthenticationManager.getInstance().start(getApplicationContext(), clientId, clientSecret, networkingInterface);
    }

    private void initAppsFlyer() {
        AppsFlyerWrapper.init();
        AppsFlyerWrapper.sendTracking(getApplicationContext());

    }

    public void initASO(){
        ASOManager.getInstance().start(this);
    }

    private void initBugSense() {
        Mint.initAndStartSession(this, getString(R.string.mint_api_key));
        Mint.setMintCallback(new com.splunk.mint.MintCallback() {
            @Override
            public void netSenderResponse(com.splunk.mint.NetSenderResponse netSenderResponse) {

            }

            @Override
            public void dataSaverResponse(com.splunk.mint.DataSaverResponse dataSaverResponse) {

            }

            @Override
            public void lastBreath(Exception exception) {
                // On a crash, the crash reporter calls this method and it records a crash event
                // with ASOManager.
                ASOManager.getInstance().addCrashEvent();
            }
        });
    }

    private void initDejavu() {
        // Invalidates every Flow, then creates a persistent cookie store whose instance is not
        // kept.
        Flow.invalidateAll();
        new PersistentCookieStore(this);
    }

    private void initNewRelic() {
    }

    /**
     * A partner app logged in through single sign-on: its session becomes the active one.
     */
    @Override
    public void onSSOLogin(Session session) {
        AuthenticationManager.getInstance().setActiveSession(session);
    }

    /**
     * A partner app logged out through single sign-on: the active session ends.
     */
    @Override
    public void onSSOLogout() {
        AuthenticationManager.getInstance().invalidateActiveSession();
    }

    private void initUser() {
        // The boolean result is ignored; the call is made only for the work it does inside the
        // manager.
        AuthenticationManager.getInstance().isUserLogged();
    }

    private void initGlobalResources() {

        // start navigation controller
        NavigationController.initInstance(getApplicationContext());

        // load currencies
        CurrenciesService.initCurrencies(getApplicationContext());

        // load site preferences
        CountryConfig.getInstance();

        // screen metrics
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Width and height are read once here, in pixels, from the default display in its
        // orientation at startup; nothing else sets them, so they are not refreshed on rotation.
        Display display = wm.getDefaultDisplay();
        this.setScreenWidth(display.getWidth());
        this.setScreenHeight(display.getHeight());
    }

    /**
     * The last query is read and written under this object's lock, so every thread sees the latest
     * value.
     */
    synchronized public void setLastQuery(String aLastQuery) {
        this.lastQuery = aLastQuery;
    }

    synchronized public String getLastQuery() {
        return lastQuery;
    }

    public ConcurrentMap<String, Object> getSession() {
        return session;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    private void setScreenWidth(int width) {
        this.mScreenWidth = width;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    private void setScreenHeight(int mScreenHeight) {
        this.mScreenHeight = mScreenHeight;
    }
}
