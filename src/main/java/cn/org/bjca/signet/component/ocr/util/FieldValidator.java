/*
 * Static checks for recognised fields: blank text, the characters allowed in a name, and the check
 * character of an 18-digit ID number.
 */
package cn.org.bjca.signet.component.ocr.util;

/**
 * 识别结果字段校验
 */
public class FieldValidator {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static boolean isEmpty(String text) {
        // null and whitespace-only text both count as empty.
        return text == null || text.trim().length() == 0;
    }

    /** 姓名: 汉字，可含少数民族姓名中的间隔点 */
    public static boolean isValidName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*");
    }

    /** 18 位公民身份号码 (GB 11643): 17 位数字加校验码 */
    public static boolean isValidIdNumber(String number) {
        if (number == null || !number.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Weighted sum of the first 17 digits; the regex above guarantees each of them is 0-9.
            sum += (number.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // sum % 11 indexes ID_CHECK_CODES; for example, a remainder of 2 requires X, and a
        // lower-case x is accepted because the character is upper-cased first.
        return Character.toUpperCase(number.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }
}
