/*
 * Exposes a single shared entry point that forwards each call to one NativeMethods instance,
 * created once when the object is first accessed, so every caller shares that instance and any
 * state it keeps. The string-based methods pass their arguments straight through and return the
 * native string or int result unchanged. The byte-based methods take caller-allocated input and
 * output arrays plus an IntArray for the length, and return an int status. genRandomBase64 is the
 * only method that reshapes a native result in Kotlin, turning the filled buffer into Base64 or an
 * error text.
 */
package com.seldebex.hnxacasoftkey.nativemethod

import com.seldebex.commonlibsinterface.bean.ProviderParams
import com.seldebex.commonlibsinterface.util.LogUtil

import org.bouncycastle.util.encoders.Base64

object CryptoNativeApi {

    /**
     * Assigned exactly once in init; being a val in an object, it is never replaced, so all
     * methods below use the same instance.
     */
    private val nativeMethods: NativeMethods

    init {
        LogUtil.log("创建native对象")
        nativeMethods = NativeMethods()
    }

    fun setProvider(params: ProviderParams):Int {
        LogUtil.log("nativeMethods获得的bean：$params")
        // The provider name and the number are fixed here, and only the params vary after
        // conversion with toStrings(). The native int result is returned unchanged.
        return nativeMethods.ksSetProv("XACA", 3, params.toStrings())
    }

    fun setParam(bstrParamName: String,bstrParamData: String):Int {
        return nativeMethods.ksSetParam(bstrParamName,bstrParamData)
    }
    /**
     * 封装密钥容器
     */
    fun genKeyPair(): String {
        return nativeMethods.ksGenKeyPair()
    }

    /**
     * 封装制作p10
     *
     * @param bstrDn        传入的dn
     * @param type 制作时的算法
     * @return p10
     */
    fun makeP10(bstrDn: String, type: Int): String {
        LogUtil.log("native获得的bstrDn：" + bstrDn)
        return nativeMethods.ksMakeP10(bstrDn, type)
    }

    /**
     * 封装导入证书
     *
     * @param bstrSignCert sign证书
     * @param bstrEncCert  enc加密证书
     * @param bstrEncKey   加密私钥
     */
    fun saveCert(bstrSignCert: String, bstrEncCert: String, bstrEncKey: String): Int {
        LogUtil.log("navtie获取的签名证书:$bstrSignCert")
        LogUtil.log("navtie获取的签名证书:$bstrEncCert")
        // Only the encryption key is masked in the log; both certificates are logged in full.
        LogUtil.log("navtie获取的enckey:***")
        return nativeMethods.ksSaveCert(bstrSignCert, bstrEncCert, bstrEncKey)
    }


    fun getCert(index: Int): String {
        return nativeMethods.ksGetCert(index)
    }

    fun genRandomBase64(len: Int): String {
        // The buffer size equals len, so the native call fills exactly len bytes.
        val bytes = ByteArray(len)
        val errorCode = nativeMethods.ksGenRandom(bytes, bytes.size)
        // For example, on success len 16 gives 16 bytes and a 24-character Base64 string. On
        // failure the caller gets plain text starting with "errorCode：" instead, so the two
        // outcomes can only be told apart by the content.
        return if (errorCode == 0) {
            Base64.toBase64String(bytes)
        } else {
            "errorCode：$errorCode"
        }
    }

    fun hashData(bstrInData: String, type: Int): String {

        return nativeMethods.ksHashData(bstrInData, type)
    }

    fun signData(bstrInData: String, type: Int): String {

        return nativeMethods.ksSignData(bstrInData, type)
    }

//以下为加解密相关

    fun symmEncrypt(bstrOriData: String, bstrKey: String, mode: Int): String {

        return nativeMethods.ksSymmEncrypt(bstrOriData, bstrKey, mode)
    }

    fun symmDecrypt(bstrEncData: String, bstrKey: String, mode: Int): String {

        return nativeMethods.ksSymmDecrypt(bstrEncData, bstrKey, mode)
    }

    fun makeEnvelope(bstrOriData: String, bstrBase64Cert: String): String {
        return nativeMethods.ksMakeEnvelope(bstrOriData, bstrBase64Cert)
    }

    fun openEnvelope(bstrEnvelope: String): String {
        return nativeMethods.ksOpenEnvelope(bstrEnvelope)
    }

    /**
     * The string-returning calls have no status in their Kotlin signature, so this is the way to
     * read an error code after them.
     */
    fun getLastErrorCode(): Int {
        return nativeMethods.ksGetLastErrorCode()
    }

    fun getLastErrorMsg(): String {

        return nativeMethods.ksGetLastErrorMsg()
    }

    fun changePin(oldPin: String, newPin: String): Int {

        return nativeMethods.ksChangePin(oldPin, newPin)
    }

    fun signHashData(bstrInData: ByteArray): String {

        return nativeMethods.ksSignHashData(bstrInData)
    }

    fun openApp(): Int {
        return nativeMethods.ksOpenApp()
    }


    /**
     * Arrays are passed by reference, so pcSignData and SignDataLen can carry output back
     * alongside the returned int status. The same pattern holds for every *Bytes method below.
     */
    fun signDataBytes(bstrInData: ByteArray,inLen:Int, flag:Int,pcSignData: ByteArray,SignDataLen: IntArray): Int{
        return nativeMethods.ksSignDataByte(bstrInData,inLen,flag, pcSignData,SignDataLen)
    }

    fun signHashDataBytes(pcInHashData: ByteArray,hashLen: Int,pcSignData: ByteArray,SignDataLen: IntArray): Int{

        return nativeMethods.ksSignHashDataByte(pcInHashData,hashLen,pcSignData,SignDataLen)
    }

    /**
     * flags is a Long here, while the string variants take an Int mode. It is passed to the native
     * call unchanged.
     */
    fun symmDecryptBytes(pcEncData: ByteArray,encLen: Int,pcIV: ByteArray,ivLen: Int,pcKey: ByteArray,keyLen: Int,flags: Long,pcOriData: ByteArray,pcOriDataLen: IntArray): Int{

        return nativeMethods.ksSymmDecryptByte(pcEncData,encLen, pcIV,ivLen, pcKey, keyLen,flags,pcOriData,pcOriDataLen)
    }

    fun symmEncryptBytes(pcOriData: ByteArray,oriLen: Int,pcIV: ByteArray,ivLen: Int,pcKey: ByteArray,keyLen: Int,flags: Long,pcEncData: ByteArray,EncDataLen: IntArray): Int{

        return nativeMethods.ksSymmEncryptByte(pcOriData,oriLen,pcIV,ivLen,pcKey,keyLen,flags,pcEncData,EncDataLen)
    }

    fun makeEnvelopeBytes(pcInData: ByteArray,inLen: Int,pcCert: ByteArray,certLen: Int,pcEnvelope: ByteArray,EnvelopeLen: IntArray): Int{
        return nativeMethods.ksMakeEnvelopeByte(pcInData,inLen,pcCert,certLen,pcEnvelope,EnvelopeLen)
    }

    fun openEnvelopeBytes(pcEnvelope: ByteArray,envLen: Int,pcOriData: ByteArray,pcOriDataLen: IntArray): Int{
        return nativeMethods.ksOpenEnvelopeByte(pcEnvelope,envLen,pcOriData,pcOriDataLen)
    }

    fun hashDataBytes(pcInData: ByteArray,inLen: Int,flag: Int,pcHashData: ByteArray,pcHashDataLen: IntArray): Int{
        return nativeMethods.ksHashDataByte(pcInData, inLen, flag, pcHashData, pcHashDataLen)
    }


    fun deleteApp(): Int{
        return nativeMethods.ksDeleteApp()
    }
}
