/*
 * Reports which optional modules are present in the build. Each method asks Class.forName for one
 * manager class and returns true if it loads. If the class is absent, it prints the stack trace
 * and returns false. Results are not cached, so every call repeats the lookup.
 */
package com.obrilio.zsgs.utils;

public class CheckClassUtil {

    /**
    * 功能:银行
    */

    public static boolean checkBankAuth() {
        try {
            // The one-argument Class.forName also initializes the class, so its static initializer
            // runs on the first successful check. Errors from that initializer are not caught
            // here, because only ClassNotFoundException is handled.
            Class.forName("com.obrilio.authbank.BankAuthManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
    * 功能:腾讯
    */

    public static boolean checkTencentAuth() {
        try {
            Class.forName("com.obrilio.tencent.TencentAuthManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
    * 功能:静默模块
    */
    public static boolean checkSilentAuth(){
        try {
            Class.forName("com.obrilio.silent.SilentAuthManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
    * 功能:人证比对验证
    */
    public  static  boolean checkSrrzAuth(){
        try{
            Class.forName("com.obrilio.srrz.SrrzAuthManager");
        }catch (ClassNotFoundException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
    * 功能:派出所比对
    */
    public static  boolean checkPoliceAuth(){
        try{
            Class.forName("com.obrilio.police.PoliceAuthManager");
        }catch (ClassNotFoundException e){
            e.printStackTrace();
            return  false;
        }
        return true;
    }

    /**
    * 说明:手写签名模块指定
    */
    public static boolean checkHandSign(){
       try{
           Class.forName("com.obrilio.handsign.HandSignManager");
       }catch (ClassNotFoundException e){
           e.printStackTrace();
           return false;
       }
       return true;
    }

    /**
     * Returns true when the XinanSignManager class can be loaded.
     */
    public static boolean checkXinanSign(){
        try{
            Class.forName("com.obrilio.xinansign.XinanSignManager");
        }catch (ClassNotFoundException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true when the BjcaSignManager class can be loaded.
     */
    public static boolean checkbjcaSign() {
        try {
            Class.forName("com.obrilio.bjcasign.BjcaSignManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Description: 法大大时间戳签名
     */

    public static boolean checkFddSign() {
        try {
            Class.forName("com.obrilio.websign.FddSignManager");//时间戳签名模块
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true when com.obrilio.websign.xjcaSignManager can be loaded; the name is matched
     * exactly, case included.
     */
    public static boolean checkXjcaSign() {
        try {
            Class.forName("com.obrilio.websign.xjcaSignManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Description: 微信认证
     */

    public static boolean checkWechatSign() {
        try {
            Class.forName("com.obrilio.wechatsign.wechatSignManager");//微信签名模块
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
