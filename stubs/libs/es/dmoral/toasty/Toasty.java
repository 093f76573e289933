/*
 * Gives plain short system toasts for both normal and error, where Toasty draws styled ones.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for Toasty (not served): plain short system toasts.
 */
public class Toasty {

    public static Toast normal(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, int message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, int message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
