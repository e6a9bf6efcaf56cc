/*
 * A single ContentObserver class serves four kinds of target, and the constructor used fixes which
 * kind it is. onChange switches on that kind: the three clock view types have their format
 * refreshed, and a CursorHolder has its cursor requeried. Each instance posts callbacks through a
 * Handler created in its constructor, bound to the looper of the constructing thread.
 */
package ui.dialogs;

import android.database.ContentObserver;
import android.os.Handler;

import com.dorravik.cherry.view.DigitalClockDate;
import com.dorravik.cherry.view.DigitalClockEx;
import com.dorravik.cherry.view.DigitalClockWeek;
import cursor.CursorHolder;

public final class DigitalClockObserver extends ContentObserver
{
	public final int kind;
	public final Object target;

	public DigitalClockObserver(DigitalClockDate dateText)
	{
		super(new Handler());

		this.kind = 0;
		this.target = dateText;
	}

	public DigitalClockObserver(DigitalClockEx dateText)
	{
        super(new Handler());

        this.kind = 1;
        this.target = dateText;
	}

	public DigitalClockObserver(DigitalClockWeek dateText)
	{
        super(new Handler());

        this.kind = 2;
        this.target = dateText;
	}

	public DigitalClockObserver(CursorHolder holder)
	{
        super(new Handler());

        this.kind = 3;
        this.target = holder;
	}

	//
    // ContentObserver
    //

	@Override
	public boolean deliverSelfNotifications()
	{
        // Only cursor holders (kind 3) also receive changes they caused themselves; the clock
        // kinds keep the default.
        switch(this.kind)
        {
        default:
            return super.deliverSelfNotifications();
        case 3: return true;
        }
	}

	@Override
	public final void onChange(boolean selfChange)
	{
        Object target = this.target;

        switch(this.kind)
        {
        // Kind 3, the only other value the constructors set, lands here.
        default:
            CursorHolder holder = (CursorHolder)target;
            // Requeries only when auto requery is on and the cursor is open; the result, false on
            // failure, becomes the holder's data-valid flag.
            if (holder.autoRequery && holder.cursor != null && !holder.cursor.isClosed())
                holder.dataValid = holder.cursor.requery();
            break;

        case 0:
            ((DigitalClockDate)target).updateFormat();
            break;

        case 1:
            ((DigitalClockEx)target).updateFormat();
            break;

        case 2:
            ((DigitalClockWeek)target).updateFormat();
            break;
        }
	}
}
