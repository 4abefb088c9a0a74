/*
 * Wraps one xUtils HttpUtils per instance to send API requests and multipart uploads. get and post
 * prefix the relative path with ApiHelper.SERVER_ADDRESS, log the address and query parameters,
 * and pass the callback to HttpUtils.send, which reports the outcome to it. uploadImage and
 * uploadFile build multipart bodies and post them to the fixed upload addresses. A file that
 * cannot be opened is reported through the callback's onFailure, and nothing is sent.
 */
package com.valneria.aichegoUser.net;

import android.util.Log;

import com.valneria.aichegoUser.net.callback.ImageUploadCallBack;
import com.valneria.aichegoUser.net.callback.StringRequestCallBack;
import com.valneria.aichegoUser.utils.ImageLocalLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求的帮助类，记载日志，以及求情使用HttpUtils发送出去
 */
public class MyHttpUtils {
    // 网络请求的对象
    private HttpUtils httpUtils;

    /**
     * Every call builds a fresh instance with its own HttpUtils, so callers share no client or
     * configuration.
     */
    public static MyHttpUtils newIns(){
        return new MyHttpUtils();
    }

    private MyHttpUtils() {
        httpUtils = new HttpUtils();
        // Cache expiry and cache size are both set to zero so that responses are not reused from
        // the HttpUtils cache between requests.
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configHttpCacheSize(0);
    }

    /**
     * Only query-string parameters are logged, not body parameters. Returns early when rp or its
     * query list is null.
     */
    private void logParam(RequestParams rp) {
        if(null == rp || null == rp.getQueryStringParams()) {
            return;
        }
        List<NameValuePair> data = rp.getQueryStringParams();
        String str = "";
        for (int i = 0; i < data.size(); i++) {
            NameValuePair p = data.get(i);
            str += (p.getName() + "=" + p.getValue() + "&");
        }
        // Drops the trailing ampersand added after the last pair: pairs a=1 and b=2 build a=1&b=2&
        // and end as a=1&b=2. The size check keeps substring off an empty string, where the end
        // index would be -1.
        if(data.size() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        Log.i("logParam", str);
    }

    public void get(String url, RequestParams rp, StringRequestCallBack callBack) {
        Log.i("", "url " + ApiHelper.SERVER_ADDRESS + url);
        logParam(rp);
        httpUtils.send(HttpRequest.HttpMethod.GET, ApiHelper.SERVER_ADDRESS + url, rp,
                callBack);
    }

    public void post(String url, RequestParams rp, StringRequestCallBack callBack){
        Log.i("", "url " + ApiHelper.SERVER_ADDRESS + url);
        logParam(rp);
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiHelper.SERVER_ADDRESS + url, rp,
                callBack);
    }

    // 上传图片，isOriginal为false时上传处理后的图片数据
    public void uploadImage(List<File> files, boolean isOriginal, ImageUploadCallBack callBack) {
        RequestParams rp = new RequestParams();
        // Each file becomes a part named by its index, file0, file1 and so on, in list order. An
        // empty list still sends a POST with no parts.
        for(int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if(isOriginal) {
                try {
                    // If any file cannot be opened, the failure is reported and the method
                    // returns, so nothing is sent for any of the files.
                    rp.addBodyParameter("file" + i, new FileInputStream(file), file.length(), file.getName());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callBack.onFailure(new HttpException(e), e.getMessage());
                    return;
                }
            }else {
                // In the processed case, ImageLocalLoader supplies the image as an in-memory
                // stream. available() on a ByteArrayInputStream gives its whole remaining length,
                // which becomes the part size.
                ByteArrayInputStream is = ImageLocalLoader.getBitmapByte(file.getAbsolutePath());
                int length = is.available();
                rp.addBodyParameter("file" + i, is, length, file.getName());
            }
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiHelper.IMAGE_UPLOAD_URL, rp,
                callBack);
    }

    // 上传file对象，传输File对象
    public void uploadFile(File file, RequestCallBack<String> callBack) {
        // Sends one part named file. The callback is a plain RequestCallBack<String>, such as
        // FileRequestCallback, rather than a StringRequestCallBack.
        RequestParams rp = new RequestParams();
        try {
            FileInputStream is = new FileInputStream(file);
            rp.addBodyParameter("file", is, file.length(), file.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callBack.onFailure(new HttpException(e), e.getMessage());
            return;
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiHelper.FILE_UPLOAD_URL, rp,
                callBack);
    }
}
