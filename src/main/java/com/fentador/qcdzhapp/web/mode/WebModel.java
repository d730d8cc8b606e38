package com.fentador.qcdzhapp.web.mode;

import android.content.Context;

import com.fentador.qcdzhapp.web.callback.WebViewCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 网页容器的数据层：查询本地代码库、上传网页选中的文件。
 */
public interface WebModel {

    /**
     * 按网页传来的参数查询本地数据库，返回 JSON 文本；无法查询时返回 null。
     */
    String queryDataBase(HashMap<String, String> params);

    /**
     * 上传文件，结果通过 callback 返回。
     */
    void fileUpLoad(Context context, ArrayList<String> paths, HashMap<String, String> params, WebViewCallback callback);
}
