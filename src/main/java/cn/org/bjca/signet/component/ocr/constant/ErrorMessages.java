/*
 * Two static maps filled once in the static block, both keyed by the hex code string.
 */
package cn.org.bjca.signet.component.ocr.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码与错误信息。codeMap 给出错误码的数值 (0x11000001 -> 0x11000001)，用作 Message.what。
 */
public class ErrorMessages {

    public static final Map<String, String> messageMap = new HashMap<>();
    public static final Map<String, Integer> codeMap = new HashMap<>();

    static {
        add("0x00000000", "成功");
        add("0x11000001", "用户取消操作");
        add("0x12200000", "系统异常:");
        add("0x14100001", "未获得相机权限");
    }

    private static void add(String code, String message) {
        messageMap.put(code, message);
        // Removes the 0x prefix and parses the rest as hexadecimal; for example, "0x14100001"
        // becomes 336592897. Adding the same code again overwrites both entries.
        codeMap.put(code, (int) Long.parseLong(code.substring(2), 16));
    }
}
