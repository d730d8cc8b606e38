/*
 * Reports which authentication and signing methods are available by asking CheckClassUtil about
 * each one. For every available method it collects one short string code. Each call builds a fresh
 * list, which is empty when nothing is available.
 */
package com.obrilio.zsgs.utils;

import java.util.ArrayList;

public class SignUtil {

    public ArrayList<String> getSupportAuthWays(){
        ArrayList<String> authList = new ArrayList<>();
        // Codes are appended in the order of the if blocks below, not in numeric order: with all
        // five checks true the list is 1, 3, 2, 4, 5.
        boolean isSupportBankSign = CheckClassUtil.checkBankAuth();
        boolean isSupportPoliceSign = CheckClassUtil.checkPoliceAuth();
        boolean isSupportTencentSign = CheckClassUtil.checkTencentAuth();
        boolean isSupportSrrzSign = CheckClassUtil.checkSrrzAuth();
        boolean isSupportSilentSign = CheckClassUtil.checkSilentAuth();
        if (isSupportBankSign) {
            authList.add("1");
        }
        if (isSupportPoliceSign) {
            authList.add("3");
        }
        if (isSupportTencentSign) {
            authList.add("2");
        }
        if (isSupportSrrzSign) {
            authList.add("4");
        }
        if (isSupportSilentSign) {
            authList.add("5");
        }
        return authList;
    }

    public ArrayList<String> getSupportSignWays(){
        ArrayList<String> signList = new ArrayList<>();

        boolean isSupportHandSign = CheckClassUtil.checkHandSign();
        boolean isSupportBjcaSign = CheckClassUtil.checkbjcaSign();
        boolean isSupportXinanSign = CheckClassUtil.checkXinanSign();
        boolean isSupportFddSign = CheckClassUtil.checkFddSign();
        boolean isSupportXJcaSign = CheckClassUtil.checkXjcaSign();
        boolean isSupportWechatSign = CheckClassUtil.checkWechatSign();
        // The codes mix digits and letters and are plain strings. With every check true the list
        // reads 4, 8, 3, g, k, 10 in that order.
        if (isSupportHandSign) {
            signList.add("4");
        }
        if (isSupportBjcaSign) {
            signList.add("8");
        }
        if (isSupportXinanSign) {
            signList.add("3");
        }
        if (isSupportFddSign) {
            signList.add("g");
        }
        if (isSupportXJcaSign) {
            signList.add("k");
        }
        if (isSupportWechatSign) {
            signList.add("10");
        }
        return signList;
    }

}
