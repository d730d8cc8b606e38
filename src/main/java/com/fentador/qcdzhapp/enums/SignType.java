/*
 * Six plain constants with no fields or behaviour name the signing paths.
 */
package com.fentador.qcdzhapp.enums;

/**
 * 签名方式：手写签名或信安CA签名，各自分普通、扫码（SM）和分享（SHARE）三种入口。
 */
public enum SignType {
    SIGN_HAND,
    SIGN_HAND_SM,
    SIGN_HAND_SHARE,
    SIGN_XINAN,
    SIGN_XINAN_SM,
    SIGN_XINAN_SHARE
}
