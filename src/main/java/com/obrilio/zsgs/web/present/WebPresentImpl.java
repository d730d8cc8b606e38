/*
 * Sits between a web screen and a WebModel. It forwards database queries and file uploads to the
 * model, and it acts as the model's upload callback so it can report results back to the screen.
 * The stored context must be a WebViewActivity, because the upload and callback methods cast it.
 * After destory clears the context, every call and late callback does nothing, and queryDatabase
 * returns null.
 */
package com.obrilio.zsgs.web.present;

import android.content.Context;

import com.obrilio.zsgs.utils.ToastUtil;
import com.fentador.qcdzhapp.web.callback.WebViewCallback;
import com.fentador.qcdzhapp.web.mode.WebModel;
import com.fentador.qcdzhapp.web.mode.WebModelImpl;
import com.obrilio.zsgs.web.view.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class WebPresentImpl implements WebPresent, WebViewCallback {
    private Context view;
    private WebModel model;

    public WebPresentImpl(Context context){
        this.view = context;
        this.model = new WebModelImpl();
    }

    @Override
    public String queryDatabase(HashMap<String, String> map) {
        if(view!=null){
            return model.queryDataBase(map);
        }
        return null;
    }

    @Override
    public void upLoadFile(HashMap<String, String> map, ArrayList<String> arrayList) {
        if(view!=null){
            ((WebViewActivity)view).showDialog("文件正在上传...");
            // Passing this makes upLoadSuccess or upLoadFail the end of the upload, and either one
            // hides the dialog shown above.
            model.fileUpLoad(view,arrayList,map,this);
        }
    }

    @Override
    public void destory() {
        view = null;
    }

    @Override
    public void upLoadSuccess(String msg) {
        if(view!=null){
            WebViewActivity webView = (WebViewActivity)view;
            webView.dialogHide();
            webView.upLoadStatus(true,msg);
        }
    }

    @Override
    public void upLoadFail(String msg) {
        if(view!=null){
            WebViewActivity webView = (WebViewActivity)view;
            webView.dialogHide();
            webView.upLoadStatus(false,msg);
            ToastUtil.getInstance().showMsg(msg);
        }
    }
}
