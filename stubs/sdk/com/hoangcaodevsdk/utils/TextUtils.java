// Working replacement of the app maker's SDK (text checks), written from this app's calls.
package com.hoangcaodevsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

public class TextUtils {

    /** True for null, blank, or the text "null" (a JSON null read as a string). */
    public static boolean isStringNull(String text) {
        return text == null || text.trim().length() == 0 || text.equals("null");
    }

    /** True when the field holds no text but blanks. */
    public static boolean isStringNull(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /** True when Integer.parseInt accepts the text. */
    public static boolean isInt(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Accounts and passwords take letters, digits and underscores only. */
    public static boolean isAccountPasswordOk(String text) {
        return text.matches("[A-Za-z0-9_]+");
    }

    /** The first e-mail address among the device's accounts, or "". */
    public static String getEmail(Context context) {
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return "";
    }
}
