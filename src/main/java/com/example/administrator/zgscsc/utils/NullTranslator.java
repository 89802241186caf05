package com.example.administrator.zgscsc.utils;

public class NullTranslator {
    /** True for null or an empty string. */
    public static boolean isNullEmpty(Object o) {
        return o == null || "".equals(o);
    }
}
