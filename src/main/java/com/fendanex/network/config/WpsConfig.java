/*
 * Keeps the values the document-server requests need: the signed-in user's token and id and the
 * export folder as settable fields, plus fixed environment and platform codes.
 */
package com.fendanex.network.config;

/** Settings the editor's requests send: the signed-in user, env/platform values and the export folder. */
public class WpsConfig {
    /**
     * These three fields are null until their setters run, and nothing here checks or clears them.
     */
    private String token;
    private String userId;
    private String downloadPath;

    // 0 = release environment
    public int get_w_env() {
        return 0;
    }

    // 1 = Android
    public int get_w_platform() {
        return 1;
    }

    public String getEnvString() {
        // Because get_w_env returns 0, this always yields "release"; only a nonzero code would
        // give "debug".
        return get_w_env() == 0 ? "release" : "debug";
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
