/*
 * Display-only transformation for text fields: each lowercase a–z is shown as the uppercase letter
 * at the same index in the paired array, while the underlying text keeps its original case.
 */
package com.fentador.qcdzhapp.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框显示转换：小写字母显示为大写（如证件号末位 x 显示为 X）。
 */
public class EditTextUtil extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
