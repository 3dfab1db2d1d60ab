/*
 * Callback for OssManager.downloadWps: success receives the saved file's path, failure the cause.
 */
package com.fendanex.network.oss;

public interface OssDownloadListener {
    void success(String filePath);

    void failure(Exception e);
}
