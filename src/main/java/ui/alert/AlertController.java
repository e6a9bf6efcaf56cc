/*
 * Holds the state of one AppAlertDialog: layout resource ids read from the alertDialogStyle theme
 * attribute, the title, icon, custom views and list, and the text and message for up to three
 * buttons. AlertBuilder.create() fills the public fields and calls setButton, which turns each
 * listener into a message from the controller's DispatchHandler. onButtonClick later sends a copy
 * of the matching message, followed by a second message carrying the dialog. The handler reaches
 * the dialog through a WeakReference. The static helpers search a view tree for a text editor,
 * toggle scroll indicators and pick or inflate a container view.
 */
package ui.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ListView;
import androidx.core.widget.NestedScrollView;

import app.cherry.handlers.DispatchHandler;
import app.cherry.handlers.MultiClickListener;
import com.dorravik.cherry.R;
import styleables.Styleables;

import java.lang.ref.WeakReference;

public final class AlertController
{
    public int viewSpacingLeft;
    public final MultiClickListener buttonClickListener;
    public boolean viewSpacingSpecified;
    public int iconId;
    /**
     * -1 stands for no checked item; AlertBuilder.create() resets it again when a list is set.
     */
    public int checkedItemPosition;
    public final AppAlertDialog dialog;
    public final int listLayoutResId;
    public final int listItemLayoutResId;
    public final int minWidth;
    public final boolean showTitle;
    public final int layoutResId;
    public final Context context;
    public final Window window;
    public final DispatchHandler handler;
    public View customTitleView;
    public Drawable icon;
    public ImageView iconView;
    public TextView titleView;
    public CharSequence title;
    public View customView;
    public TextView messageView;
    public Button positiveButton;
    public CharSequence positiveText;
    public Message positiveMessage;
    public Drawable positiveIcon;
    public Button negativeButton;
    public CharSequence negativeText;
    public Message negativeMessage;
    public Drawable negativeIcon;
    public Button neutralButton;
    public CharSequence neutralText;
    public Message neutralMessage;
    public Drawable neutralIcon;
    public NestedScrollView scrollView;
    public ListAdapter listAdapter;
    public ListView listView;

    public AlertController(Context context, AppAlertDialog dialog, Window window)
    {
        this.viewSpacingSpecified = false;
        this.iconId = 0;
        this.checkedItemPosition = -1;

        this.buttonClickListener = new MultiClickListener(7, this);
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        this.handler = new DispatchHandler(4);
        // The weak reference lets the handler reach the dialog without keeping it alive.
        this.handler.target = new WeakReference<>(dialog);

        // Reads the dialog layout id, the list layout ids, the title flag and the minimum width
        // from the style named by the alertDialogStyle theme attribute. Missing ids fall back to
        // 0, the title flag to true and the width to 0 pixels.
        TypedArray a = context.obtainStyledAttributes(null, Styleables.linearAttrs, R.attr.alertDialogStyle, 0);

        this.layoutResId = a.getResourceId(0, 0);
        a.getResourceId(2, 0);
        this.listLayoutResId = a.getResourceId(4, 0);
        a.getResourceId(5, 0);
        a.getResourceId(7, 0);
        this.listItemLayoutResId = a.getResourceId(3, 0);
        this.showTitle = a.getBoolean(6, true);
        this.minWidth = a.getDimensionPixelSize(1, 0);

        // The TypedArray must be recycled after the last read, so no attribute may be read past
        // this point.
        a.recycle();

        // No title bar. Window features must be requested before any content is
        // set.
        dialog.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Checks the view itself, then its children from last to first, recursing into nested groups,
     * and returns at the first match. A group with no children gives false. Example: a layout
     * holding a label and an EditText returns true once the EditText is reached.
     */
    public static boolean containsTextEditor(View view)
    {
        if (view.onCheckIsTextEditor())
            return true;

        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            int count = group.getChildCount();

            while (count-- > 0)
                if (AlertController.containsTextEditor(group.getChildAt(count)))
                    return true;
        }

        return false;
    }

    /**
     * Shows each indicator only while the parent can still scroll that way (-1 up, 1 down). Hidden
     * indicators use INVISIBLE, so their layout space is kept, and a null indicator is skipped.
     */
    public static void updateScrollIndicators(View parent, View up, View down)
    {
        if (up != null)
            up.setVisibility(parent.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);

        if (down != null)
            down.setVisibility(parent.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Prefers view1: when it is present, view2 is detached from its parent and view1 is used;
     * otherwise view2 is used. A ViewStub is inflated and the inflated view is returned in place
     * of the stub. Two nulls give null, and a view that is not a ViewGroup throws
     * ClassCastException.
     */
    public static ViewGroup resolveContainer(View view1, View view2)
    {
        if (view1 == null)
        {
            if (view2 instanceof ViewStub)
                return (ViewGroup)((ViewStub)view2).inflate();
            return (ViewGroup)view2;
        }
        else
        {
            if (view2 != null)
            {
                ViewParent parent = view2.getParent();

                if (parent instanceof ViewGroup)
                    ((ViewGroup)parent).removeView(view2);
            }

            if (view1 instanceof ViewStub)
                return (ViewGroup)((ViewStub)view1).inflate();
            return (ViewGroup)view1;
        }
    }

    /**
     * When a listener is given, stores the label with a message whose what is the button constant
     * and whose obj is the listener. A null listener leaves the message null, so a click only
     * sends the follow-up message. Setting the same button again replaces its text and message and
     * clears its icon. Any constant other than the three buttons throws IllegalArgumentException.
     */
    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener)
    {
        Message message = null;

        if (listener != null)
            message = this.handler.obtainMessage(whichButton, listener);

        switch (whichButton)
        {
        case DialogInterface.BUTTON_POSITIVE -> {
            this.positiveText = text;
            this.positiveMessage = message;
            this.positiveIcon = null;
            break;
        }
        case DialogInterface.BUTTON_NEGATIVE -> {
            this.negativeText = text;
            this.negativeMessage = message;
            this.negativeIcon = null;
            break;
        }
        case DialogInterface.BUTTON_NEUTRAL -> {
            this.neutralText = text;
            this.neutralMessage = message;
            this.neutralIcon = null;
            break;
        }
        default -> throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Click on one of the three buttons: sends that button's message, if any, then the message
     * that dismisses the dialog (what 1).
     */
    public void onButtonClick(View v)
    {
        Message message;
        // The clicked view is matched by identity against the stored buttons. Message.obtain sends
        // a copy, so the stored message stays reusable for every later click.
        if (v == this.positiveButton && this.positiveMessage != null)
            message = Message.obtain(this.positiveMessage);
        else if (v == this.negativeButton && this.negativeMessage != null)
            message = Message.obtain(this.negativeMessage);
        else if (v == this.neutralButton && this.neutralMessage != null)
            message = Message.obtain(this.neutralMessage);
        else
            message = null;

        if (message != null)
            message.sendToTarget();

        this.handler.obtainMessage(1, this.dialog).sendToTarget();
    }
}
