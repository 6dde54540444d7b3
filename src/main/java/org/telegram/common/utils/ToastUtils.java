package org.telegram.common.utils;

import org.telegram.messenger.support.util.ToastUtil;

public class ToastUtils {

    public static void showShort(String text) {
        ToastUtil.show(text);
    }
}
