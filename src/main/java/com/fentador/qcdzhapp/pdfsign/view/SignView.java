package com.fentador.qcdzhapp.pdfsign.view;

import com.obrilio.zsgs.bean.SignPerson;

/**
 * The signing screens' side of SignPresent. Each screen answers the forms it uses; the others stay
 * empty.
 */
public interface SignView {
    void showMsg(String msg);

    default void submitSuccess() {
    }

    default void submitSuccess(String msg) {
    }

    default void submitError(String error) {
    }

    default void getSignList(SignPerson signPerson) {
    }

    default void getSignListSuccess(SignPerson signPerson) {
    }

    default void getSignFail() {
    }

    default void getSignFail(String msg) {
    }

    default void getQmfs(String methods) {
    }
}
