/*
 * String validation and masking helpers. matchesPattern maps an integer type code to a regex and
 * drives both masking methods.
 */
package com.galnovia.jcnsyh.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtils {

    public static String maskPhone(String phone) {
        // Needs 11 digits starting with 1; for example, "13812345678" becomes "138****5678".
        // Anything else, including null, gives an empty string.
        return (matchesPattern(phone, 1)) ?
                phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : "";
    }

    public static String maskBankCard(String cardNo) {
        // Any string longer than four characters keeps its last four after a fixed mask; for
        // example, "6222000011112222" becomes "*** **** ****2222". Null or shorter input gives the
        // full mask.
        return (matchesPattern(cardNo, 7) || (cardNo != null && cardNo.length() > 4)) ?
                "*** **** ****" + cardNo.substring(cardNo.length() - 4) : "*** **** **** ****";
    }
    
    public static boolean isArithmeticSequence(String str) {
        int[] array = new int[str.length()];
        for (int i = 0; i < str.length(); i++) {
            array[i] = Integer.parseInt(str.substring(i, i + 1));
        }
        int subResult;
        for(int i = 0; i < str.length(); i++) {
            if (i > 0) {
                // The common difference is always taken from the first two digits, so "1357" and
                // "9753" pass while "1358" fails. Inputs shorter than two characters return true,
                // and any non-digit throws NumberFormatException.
                subResult = array[1] - array[0];
                if (array[i] - array[i - 1] == subResult) continue;
                else return false;
            }
        }
        return true;
    }

    /**
     * 通用方法：验证给定字符串是否满足正则表达式
     */
    public static boolean matchesRegex(String inputString, String regExpression) {
        boolean match = false;
        if (inputString != null && regExpression != null) {
            Pattern pattern = Pattern.compile(regExpression);
            // The input is trimmed, and matches() requires the whole string to fit. A null string
            // or pattern returns false.
            Matcher matcher = pattern.matcher(inputString.trim());
            match = matcher.matches();
        }
        return match;
    }

    public static boolean matchesPattern(String str, int validationType) {
        if (str == null) return false;

        String regExp;

        switch (validationType) {
            case 1:    // 手机号
                regExp = "[1][0123456789]\\d{9}";
                break;
            case 2:
                regExp = "-?[0-9]+.*[0-9]*";
                break;
            case 3:
                regExp = "^\\d{6}$";
                break;
            case 4:
                // Eight to twenty letters or digits; the lookaheads reject input that is all
                // digits or all letters. "abc12345" passes and "12345678" fails.
                regExp = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$";
                break;
            case 5:
                regExp = "[a-zA-Z0-9]{6}";
                break;
            case 6:    // 身份证号
                regExp = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X|x)$";
                break;
            case 7:    // 至少11位数字
                return isMobileNumber(str);
            case 8:
                regExp = "[\\s\\S]*";
                break;
            case 9:    // 邮编
                regExp = "^[0-9]\\d{5}$";
                break;
            case 10:   // 合法金额
                regExp = "^[+-]?\\d+(\\.\\d+)?$";
                break;
            case 11:   // 颜色代码
                int len = str.length();
                // The allowed lengths leave 3, 4, 6 or 8 hex digits after the leading #.
                if (len == 4 || len == 5 || len == 7 || len == 9) {
                    regExp = "^#[0-9a-fA-F]{3,8}$";
                    break;
                } else return false;
            case 12:
                regExp = "^[\u4e00-\u9fa5a-zA-Z].{1,13}$";
                break;
            case 13:   // URL
                regExp = "[a-zA-z]+://[^\\s]*";
                break;
            case 14:
                regExp = "^[\u4e00-\u9fa5A-Za-z0-9]+$";
                break;
            default:
                return false;
        }
        Pattern pattern = Pattern.compile(regExp);
        // Matching uses the trimmed text, while the type 11 length check counts untrimmed
        // characters.
        Matcher matcher = pattern.matcher(str.trim());
        return matcher.matches();
    }

    private static boolean isMobileNumber(String str) {
        // True only for an all-digit string of at least 11 characters, e.g. "12345678901". Unlike
        // the regex types, surrounding spaces make it fail.
        if (str == null || str.trim().length() < 11 || !str.matches("\\d+")) {
            return false;
        }
        return true;
    }

}
