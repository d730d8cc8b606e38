/*
 * Watches a group of EditText fields. On every text change in any of them, it recomputes whether
 * all listed fields are filled and whether two optional fields hold the same trimmed text, and
 * reports both through EditTextCallBack.
 */
package com.obrilio.zsgs.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

/**
 * 监听多个EditText非空
 */

public class EditTextCheck {
    private List<EditText> list;
    private EditText editText1;
    private EditText editText2;

    public void setEditTextCallBack(EditTextCallBack editTextCallBack) {
        this.editTextCallBack = editTextCallBack;
    }

    private EditTextCallBack editTextCallBack;

    /**
     * Watchers are attached here, so list must be non-null. setEditTextCallBack must be called
     * before the user types, or onTextChanged will throw.
     */
    public EditTextCheck(List<EditText> list, EditText editText1, EditText editText2) {
        this.list = list;
        this.editText1 = editText1;
        this.editText2 = editText2;
        startCheck();
    }

    private void startCheck() {
        if (list.size() > 0) {
            for (EditText editText : list) {
                editText.addTextChangedListener(new EditTextWatcher());
            }
        }
        if (editText1 != null && editText2 != null) {
            editText1.addTextChangedListener(new EditTextWatcher());
            editText2.addTextChangedListener(new EditTextWatcher());
        }
    }

    /**
     * Only fields in list count here; the pair of fields is checked for equality only. Whitespace
     * counts as content because the text is not trimmed.
     */
    private Boolean checkAllEditText() {
        for (EditText et : list) {
            String content = "" + et.getText().toString();
            if (TextUtils.isEmpty(content)) {
                return false;
            }
        }
        return true;
    }


    private class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Boolean isFull = checkAllEditText();
            //判断两次密码是否是一致的
            Boolean isEqual = true;
            // Equality is tested only when both trimmed texts are non-empty, so a blank side
            // reports equal. For example, abc with a trailing space equals abc.
            if (editText1 != null && editText2 != null) {
                if (!TextUtils.isEmpty(editText1.getText().toString().trim()) && !TextUtils.isEmpty(editText2.getText().toString().trim())) {
                    isEqual = ("" + editText1.getText().toString().trim()).equals("" + editText2.getText().toString().trim());
                }
            }
            editTextCallBack.isEqual(isEqual);
            editTextCallBack.etCallBack(isFull && isEqual ? true : false);
            //是否填充完毕
            editTextCallBack.isFull(isFull);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
