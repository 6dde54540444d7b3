/*
 * Turns a numeric error code into a localized toast. Codes 1000 through 1007 each pick their own
 * string resource, and any other code, including zero or a negative one, shows the generic
 * unknown-error text. Nothing is returned or thrown, so callers get only on-screen feedback.
 */
package org.telegram.util;

import com.vellalix.hilamg.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;

public class ErrorHandler {

    /**
     * Each case looks its text up by key name and resource id, so a new code needs a matching
     * string resource and its own case placed before the default.
     */
    public static void handleError(int error) {
        switch (error) {
            case 1000:
                ToastUtil.show(LocaleController.getString("IdNotExist", R.string.IdNotExist));
                break;
            case 1001:
                ToastUtil.show(LocaleController.getString("EmailNotExist", R.string.EmailNotExist));
                break;
            case 1002:
                ToastUtil.show(LocaleController.getString("AuthError", R.string.AuthError));
                break;
            case 1003:
                ToastUtil.show(LocaleController.getString("IdHasExist", R.string.IdHasExist));
                break;
            case 1004:
                ToastUtil.show(LocaleController.getString("EmailHasExist", R.string.EmailHasExist));
                break;
            case 1005:
                ToastUtil.show(LocaleController.getString("ExpireError", R.string.ExpireError));
                break;
            case 1006:
                ToastUtil.show(LocaleController.getString("AccountHasExist", R.string.AccountHasExist));
                break;
            case 1007:
                ToastUtil.show(LocaleController.getString("AuthEmailError", R.string.AuthEmailError));
                break;
            default:
                ToastUtil.show(LocaleController.getString("UnknownError", R.string.UnknownError));
        }
    }
}
