package com.fentador.qcdzhapp.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab fragments: onCreateView inflates the layout from setViewId, and initView runs
 * once the view exists, after the subclass has bound it.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int setViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
    }

    /**
     * 初始化布局
     */
    protected void initView(Bundle savedInstanceState) {
    }
}
