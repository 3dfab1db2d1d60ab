/*
 * Pairs a view that shows or hides a loading dialog and receives a template list with a presenter
 * asked for that list by type.
 */
package com.fenvidor.word.ui.mime.template;

import com.fenvidor.word.entitys.TemplateFileModel;

import java.util.List;

public interface TemplateContract {
    interface View {
        void showLoadingDialog();

        void hideLoadingDialog();

        void getMenuSuccess(List<TemplateFileModel> list);
    }

    interface Presenter {
        void getMenu(String type);
    }
}
