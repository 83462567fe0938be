/*
 * Carries out the HttpManager contract for the update flow by routing requests through the shared
 * HttpRequest and IHttpManager client. asyncGet and asyncPost fetch the update info, which arrives
 * already parsed as UpdateAppBean. They turn it back into JSON with GsonUtils for the callback,
 * which UpdateCallback.parseJson can turn into a bean again. download streams the response body to
 * a file and reports the File on the main thread.
 */
package com.zennedor.baselib.update;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.zennedor.baselib.http.BaseObservableSubscriber;
import com.zennedor.baselib.http.HttpRequest;
import com.zennedor.baselib.http.IHttpManager;
import com.zennedor.baselib.update.update_app.HttpManager;
import com.zennedor.baselib.update.update_app.UpdateAppBean;
import com.zennedor.baselib.update.update_app.utils.FileUtil;
import com.zennedor.baselib.utils.GsonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * app更新网络辅助类
 */
public class UpdateAppHttpUtil implements HttpManager {

    private Context context;
    public UpdateAppHttpUtil(Context context) {
        this.context = context;
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, final HttpManager.Callback callBack) {

        // The subscriber receives a parsed UpdateAppBean, but onResponse is given JSON text, so
        // the bean is serialised again.
        HttpRequest.INSTANCE.send(IHttpManager.INSTANCE.request().getAppUpdateInfo(url,params),new BaseObservableSubscriber<UpdateAppBean>(){
            @Override
            public void onSuccess(UpdateAppBean httpResult) {
                // On success the whole JSON body is logged at error level.
                LogUtils.e("===下载成功==="+ GsonUtils.toJson(httpResult));
                callBack.onResponse(GsonUtils.toJson(httpResult));
            }
            @Override
            public void onFailed(String message) {
                // The failure message from BaseObservableSubscriber is passed on as is, with no
                // retry.
                callBack.onError(message);
            }
        });
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final HttpManager.Callback callBack) {
        // Same flow as asyncGet, but it goes through getAppUpdateInfoPost and logs without the
        // body.
        HttpRequest.INSTANCE.send(IHttpManager.INSTANCE.request().getAppUpdateInfoPost(url,params),new BaseObservableSubscriber<UpdateAppBean>(){
            @Override
            public void onSuccess(UpdateAppBean httpResult) {
                LogUtils.e("===下载成功===");
                callBack.onResponse(GsonUtils.toJson(httpResult));
            }
            @Override
            public void onFailed(String message) {
                callBack.onError(message);
            }
        });
    }

    @Override
    public void download(final String url, final String path, final String fileName, final FileCallback callback) {
        // onBefore runs at once on the caller's thread, before the request is subscribed.
        callback.onBefore();
        // The request runs on the io scheduler. The last observeOn before map is
        // Schedulers.single(), so saveFile runs on that one shared thread. The resulting File is
        // then delivered on the main thread.
        IHttpManager.INSTANCE.request().downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) throws Exception {
                        // The same FileCallback is handed to saveFile along with the path and file
                        // name, so the callback is used while the file is written as well as at
                        // the end.
                        return FileUtil.saveFile(responseBody, path, fileName, callback);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObservableSubscriber<File>() {
                    @Override
                    public void onSuccess(File httpResult) {
                        // This runs on the main thread, so the callback can touch UI.
                        callback.onResponse(httpResult);
                    }

                    @Override
                    public void onFailed(String message) {
                        callback.onError(message);
                    }
                });
    }
}
