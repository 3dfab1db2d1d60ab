// Stand-in for the maker's base library (com.viterbi.common): a small working replacement.
package com.viterbi.common.base;

import com.google.gson.Gson;
import com.viterbi.common.api.SimpleMyCallBack;
import com.viterbi.common.entitys.APIException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseCommonPresenter<V> extends BasePresenter<V> {
    protected Gson mGson = new Gson();
    protected ApiWrapper mApiWrapper = new ApiWrapper();

    public BaseCommonPresenter(V view) {
        super(view);
    }

    protected <T> void newMyConsumer(Observable<T> o, final SimpleMyCallBack<T> cb) {
        o.observeOn(AndroidSchedulers.mainThread()).subscribe(t -> cb.onNext(t), e -> cb.onError(
                e instanceof APIException ? (APIException) e : new APIException(-1, String.valueOf(e.getMessage()))));
    }

    public static class ApiWrapper {
        private static final OkHttpClient CLIENT = new OkHttpClient();
        private final Gson gson = new Gson();

        // GET the URL and parse its JSON body to plain objects (maps, lists, numbers, strings).
        public Observable<Object> commonRequest_get_object(final String url) {
            return Observable.fromCallable(() -> {
                try (Response r = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    ResponseBody body = r.body();
                    if (!r.isSuccessful() || body == null) throw new APIException(r.code(), "请求失败 " + r.code());
                    Object o = gson.fromJson(body.string(), Object.class);
                    if (o == null) throw new APIException(r.code(), "返回数据为空");
                    return o;
                }
            }).subscribeOn(Schedulers.io());
        }
    }
}
