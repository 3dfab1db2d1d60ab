/*
 * Uploads and downloads the editor's files through the OSS Android SDK, with the bucket, endpoint
 * and keys read from system properties on each request. oss() builds the SDK client lazily and
 * builds a new one whenever the endpoint or keys have changed. Uploads store a local file under a
 * key made from the app id, environment, user id and remote name. Downloads copy an object to a
 * local path. Both run asynchronously and report through listener callbacks.
 */
package com.fendanex.network.oss;

import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Object storage (OSS) for the editor's files; endpoint, bucket and keys are settings. */
public class OssManager {
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final OssManager INSTANCE = new OssManager();
    private OSS oss;
    /**
     * The endpoint, key id and secret the current client was built with, joined by newlines; oss()
     * compares it to detect a change.
     */
    private String ossSettings;

    public static OssManager getInstance() {
        return INSTANCE;
    }

    /**
     * Read on every request, so a changed oss.bucket applies to the next upload or download
     * without rebuilding the client.
     */
    private static String bucket() {
        return System.getProperty("oss.bucket", "ijj-static");
    }

    // Without keys the requests go unsigned (anonymous access)
    private static boolean signed() {
        // Both the key id and the secret must be non-empty; with only one set, requests stay
        // unsigned.
        return !System.getProperty("oss.keyId", "").isEmpty() && !System.getProperty("oss.keySecret", "").isEmpty();
    }

    /**
     * Synchronized so two threads cannot both see a stale client and build two at once. For
     * example, if oss.endpoint changes from one host to another, the joined settings string no
     * longer equals ossSettings, so a new OSSClient replaces the old one.
     */
    private synchronized OSS oss() {
        String endpoint = System.getProperty("oss.endpoint", "https://oss-cn-hangzhou.aliyuncs.com");
        String keyId = System.getProperty("oss.keyId", "");
        String secret = System.getProperty("oss.keySecret", "");
        String settings = endpoint + "\n" + keyId + "\n" + secret;
        if (oss == null || !settings.equals(ossSettings)) {
            ClientConfiguration conf = new ClientConfiguration();
            // Uri.parse gives no host for a value without a scheme, and the null check then skips
            // the IP handling.
            String host = Uri.parse(endpoint).getHost();
            // An IP endpoint needs the Host header set explicitly
            if (host != null && host.matches("[0-9.]+")) {
                conf.setIpWithHeader(host);
            }
            // Utils.getApp() must already be set up, which App.onCreate does through Utils.init.
            oss = new OSSClient(Utils.getApp(), endpoint, new OSSPlainTextAKSKCredentialProvider(keyId, secret), conf);
            ossSettings = settings;
        }
        return oss;
    }

    public void updateWpsFileToIjjStatic(String localPath, String remoteName, String appId, String env, String userId, OssUploadListener listener) {
        // With appId "a1", env "release", userId "42" and remoteName "x.docx", the key is
        // "a1/release/42/x.docx"; null parts become the text "null".
        String key = appId + "/" + env + "/" + userId + "/" + remoteName;
        PutObjectRequest put = new PutObjectRequest(bucket(), key, localPath);
        put.setIsAuthorizationRequired(signed());
        // The product is computed in long before the cast, so large files don't overflow: 512 of
        // 2048 bytes gives 25, and a total of 0 reports 100.
        put.setProgressCallback((request, current, total) -> listener.progress(total > 0 ? (int) (current * 100 / total) : 100));
        oss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                listener.success(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException ce, ServiceException se) {
                // The client and service exceptions are dropped, so the listener learns only that
                // the upload failed.
                listener.failure();
            }
        });
    }

    /** Saves the object named by downloadUrl (its key) to path. */
    public void downloadWps(String path, String downloadUrl, OssDownloadListener listener) {
        GetObjectRequest get = new GetObjectRequest(bucket(), downloadUrl);
        get.setIsAuthorizationRequired(signed());
        oss().asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // Missing parent folders are created first; mkdirs' result isn't checked, and a
                // failure then surfaces when the FileOutputStream opens.
                File file = new File(path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // Try-with-resources closes both streams whether the copy ends normally or throws.
                try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8192-byte chunks until read returns a non-positive count.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    // On an exception the partly written file is left at path and success is not
                    // called.
                    listener.failure(e);
                    return;
                }
                // success runs only after the streams have been closed, so the whole file is on
                // disk when the listener reads path.
                listener.success(path);
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException ce, ServiceException se) {
                // Passes the client exception when there is one, otherwise the service exception.
                listener.failure(ce != null ? ce : se);
            }
        });
    }
}
