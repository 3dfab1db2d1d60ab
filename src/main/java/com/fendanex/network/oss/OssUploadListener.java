/*
 * Callback for OSS uploads: progress as a percentage, success with the SDK's request and result or
 * with a list of paths, and failure without a cause.
 */
package com.fendanex.network.oss;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.List;

public interface OssUploadListener {
    void progress(int progress);

    void success(PutObjectRequest request, PutObjectResult result);

    void success(List<String> pathList);

    void failure();
}
