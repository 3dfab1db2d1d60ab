/*
 * Builds the Retrofit client for WpsNetService with Gson conversion and RxJava3 call adapters
 * against the wps.server system property. getInstance compares that property with the URL the
 * current client was built on and rebuilds when they differ. CONFIG is shared by the whole process
 * and survives those rebuilds.
 */
package com.fendanex.network.data.net;

import com.fendanex.network.config.WpsConfig;
import com.fendanex.network.data.WpsNetService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class WpsNetClient {
    /**
     * Created once with the class and never replaced, so a token or user id stored here outlives a
     * change of server.
     */
    private static final WpsConfig CONFIG = new WpsConfig();
    private static WpsNetClient instance;
    private final String baseUrl;
    private final WpsNetService service;

    private WpsNetClient(String baseUrl) {
        this.baseUrl = baseUrl;
        service = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build().create(WpsNetService.class);
    }

    /** Rebuilt when the wps.server setting has changed since the last build. */
    public static synchronized WpsNetClient getInstance() {
        String url = System.getProperty("wps.server", "https://wps.fendanex.example/");
        // Retrofit's builder throws for a base URL without a trailing "/", so a wps.server value
        // must end with one.
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new WpsNetClient(url);
        }
        return instance;
    }

    public WpsNetService getWpsService() {
        return service;
    }

    public static WpsConfig getAppConfig() {
        return CONFIG;
    }
}
