// Stand-in of AppCompat's AlertDialog, whose constructor and controller are not public: the
// members AlertBuilder and AlertController use.
package ui.alert;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDialog;

import com.dorravik.cherry.R;

/**
 * The dialog AlertBuilder creates; its AlertController holds the title, buttons and views.
 */
public class AppAlertDialog extends AppCompatDialog
{
    public final AlertController controller;

    public AppAlertDialog(Context context, int themeResId)
    {
        super(context, resolveDialogTheme(context, themeResId));
        this.controller = new AlertController(getContext(), this, getWindow());
    }

    /**
     * A full resource id (package byte set) is used as it is; otherwise the theme's
     * alertDialogTheme attribute is used.
     */
    public static int resolveDialogTheme(Context context, int resid)
    {
        if (((resid >>> 24) & 0xff) >= 1)
            return resid;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }
}
