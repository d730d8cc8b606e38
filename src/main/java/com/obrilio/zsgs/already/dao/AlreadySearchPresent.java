/*
 * Sits between BaseAlreadyActivity and AlreadySearchModel. Each search method calls the model only
 * while a view is attached and forwards the result to the matching view callback. searchById uses
 * the model's searchByName, and searchByName uses searchByName2; both send failures to
 * searchByIdFail. destroy detaches the view so that later replies are dropped.
 */
package com.obrilio.zsgs.already.dao;

import com.fentador.qcdzhapp.already.view.BaseAlreadyActivity;
import com.fentador.qcdzhapp.base.BasePresent;
import com.obrilio.zsgs.bean.CompanyList2;
import com.fentador.qcdzhapp.bean.CompanyListByName;
import com.fentador.qcdzhapp.callback.MessageCallback;

import java.util.List;

public class AlreadySearchPresent implements BasePresent {

    private BaseAlreadyActivity view;
    private AlreadySearchModel model;

    public AlreadySearchPresent(BaseAlreadyActivity view) {
        this.view = view;
        model = new AlreadySearchModel();
    }

    /**
     * Returns without sending a request when the view has already been detached.
     */
    public void searchById(String value){
        if(view != null){
            model.searchByName(value, new MessageCallback<List<CompanyListByName.InfoListBean>, String>() {
                @Override
                public void success(List<CompanyListByName.InfoListBean> data) {
                    // view is read when the reply arrives, so a destroy() between request and
                    // reply leaves it null and the reply is dropped.
                    if(view != null){
                        view.searchByIdSuccess(data);
                    }
                }

                @Override
                public void fail(String msg) {
                    if(view != null){
                        view.searchByIdFail(msg);
                    }
                }
            });
        }
    }

    /**
     * Called from the search button; results reach searchByNameSuccess, and failures go to
     * searchByIdFail.
     */
    public void searchByName(String value){
        if(view != null){
            model.searchByName2(value, new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                @Override
                public void success(List<CompanyList2.InfoListBean> data) {
                    if(view != null){
                        view.searchByNameSuccess(data);
                    }
                }

                @Override
                public void fail(String msg) {
                    if(view != null){
                        view.searchByIdFail(msg);
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        if(view != null){
            view = null;
        }
    }
}
