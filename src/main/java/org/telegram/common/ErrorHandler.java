/*
 * Turns a numeric result code into a localized message and shows it as a short toast. Codes 0,
 * 301, 305 and 1000 through 1016 each map to their own string, and any other code falls to the
 * unknown-code message, so callers can pass server codes through unchecked.
 */
package org.telegram.common;

import com.vellalix.hilamg.R;

import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.LocaleController;

public class ErrorHandler {

    /**
     * A toast is always shown, even for 0, which maps to the CodeOk text, so callers that want no
     * message on success must not call this. Nothing is returned, and the caller cannot tell which
     * message appeared.
     */
    public static void handleError(int error) {
        String errorStr;
        // Each case pairs a LocaleController key with the resource id of the same name. Adding a
        // code needs both a new case and a matching string resource.
        switch (error) {
            case 0:
                errorStr = LocaleController.getString("CodeOk", R.string.CodeOk);
                break;
            // Codes 1000 to 1016 run without gaps, one case each, so every code in that range gets
            // its own message.
            case 1000:
                errorStr = LocaleController.getString("CodeBadHilamgID", R.string.CodeBadHilamgID);
                break;
            case 1001:
                errorStr = LocaleController.getString("CodeBadEmail", R.string.CodeBadEmail);
                break;
            case 1002:
                errorStr = LocaleController.getString("CodeBadAuthIn", R.string.CodeBadAuthIn);
                break;
            case 1003:
                errorStr = LocaleController.getString("CodeExistsHilamgID", R.string.CodeExistsHilamgID);
                break;
            case 1004:
                errorStr = LocaleController.getString("CodeExistsEmail", R.string.CodeExistsEmail);
                break;
            case 1005:
                errorStr = LocaleController.getString("CodeExistsExpire", R.string.CodeExistsExpire);
                break;
            case 1006:
                errorStr = LocaleController.getString("CodeExists", R.string.CodeExists);
                break;
            case 1007:
                errorStr = LocaleController.getString("CodeAuthEmailError", R.string.CodeAuthEmailError);
                break;
            case 1008:
                errorStr = LocaleController.getString("CodeBadHilamgIDLength", R.string.CodeBadHilamgIDLength);
                break;
            case 1009:
                errorStr = LocaleController.getString("CodeBadInvalidCharacter", R.string.CodeBadInvalidCharacter);
                break;
            case 1010:
                errorStr = LocaleController.getString("CodeInvalidPhoneNumber", R.string.CodeInvalidPhoneNumber);
                break;
            case 1011:
                errorStr = LocaleController.getString("CodeInvalidPhoneCode", R.string.CodeInvalidPhoneCode);
                break;
            case 1012:
                errorStr = LocaleController.getString("CodeInvalidPhoneCodeExpire", R.string.CodeInvalidPhoneCodeExpire);
                break;
            case 1013:
                errorStr = LocaleController.getString("CodeInvalidPhoneCodeOrHilamgID", R.string.CodeInvalidPhoneCodeOrHilamgID);
                break;
            case 1014:
                errorStr = LocaleController.getString("CodeInvalidForbid", R.string.CodeInvalidForbid);
                break;
            case 1015:
                errorStr = LocaleController.getString("CodeInvalidPasswd", R.string.CodeInvalidPasswd);
                break;
            case 1016:
                errorStr = LocaleController.getString("CodeDuplicatePhone", R.string.CodeDuplicatePhone);
                break;
            case 301:
                errorStr = LocaleController.getString("InvalidParams", R.string.InvalidParams);
                break;
            case 305:
                errorStr = LocaleController.getString("NumberHadBeenSelected", R.string.NumberHadBeenSelected);
                break;
            // Catches every unlisted code, for example 1017, 302 or a negative value.
            default:
                errorStr = LocaleController.getString("CodeUnknown", R.string.CodeUnknown);
                break;
        }
        ToastUtils.showShort(errorStr);
    }
}
