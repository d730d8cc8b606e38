/*
 * Passed as an Intent extra in OcrFunction.run, which works because enums are Serializable.
 */
package cn.org.bjca.signet.component.ocr.constant;

/**
 * 拍摄的证件面: 两面、头像面、国徽面
 */
public enum IdCardSide {
    BOTH_SIDE,
    INFO_SIDE,
    FLAG_SIDE
}
