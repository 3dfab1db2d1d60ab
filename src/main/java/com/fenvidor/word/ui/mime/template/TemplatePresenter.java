/*
 * Fetches one category's template list as JSON and hands it to the view as TemplateFileModel
 * objects, with the loading dialog shown for the duration of the request.
 */
package com.fenvidor.word.ui.mime.template;

import com.google.gson.reflect.TypeToken;
import com.viterbi.common.api.SimpleMyCallBack;
import com.viterbi.common.base.BaseCommonPresenter;
import com.viterbi.common.entitys.APIException;
import com.fenvidor.word.entitys.TemplateFileModel;

import java.util.List;

public class TemplatePresenter extends BaseCommonPresenter<TemplateContract.View> implements TemplateContract.Presenter {

    public TemplatePresenter(TemplateContract.View view) {
        super(view);
    }

    @Override
    public void getMenu(String type) {
        // The dialog is shown here and hidden again on success and on error.
        view.showLoadingDialog();
        //请求网络数据
        String url = System.getProperty("template.host", "https://s1.template-host.example/moban") + "/" + type + ".json";
        // The URL is the "template.host" system property (or the built-in default) followed by "/"
        // + type + ".json"; for example, type "a" gives "<host>/a.json".
        newMyConsumer(mApiWrapper.commonRequest_get_object(url), new SimpleMyCallBack() {
            @Override
            public void onNext(Object object) {
                view.hideLoadingDialog();
                // The untyped response is serialised back to JSON and parsed as
                // List<TemplateFileModel> using a TypeToken.
                List<TemplateFileModel> list = mGson.fromJson( mGson.toJson(object), new TypeToken<List<TemplateFileModel>>(){}.getType());
                view.getMenuSuccess(list);
            }
            @Override
            public void onError(APIException apiException) {
                view.hideLoadingDialog();
                // After the dialog is hidden, the error goes to the base handler and
                // getMenuSuccess is not called.
                super.onError(apiException);
            }
        });
    }



}
