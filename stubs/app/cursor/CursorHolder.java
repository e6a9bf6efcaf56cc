// Stand-in of AndroidX CursorAdapter's state, which the library keeps protected: the fields
// DigitalClockObserver kind 3 reads.
package cursor;

import android.database.Cursor;

/**
 * A cursor with the two flags DigitalClockObserver kind 3 reads and writes.
 */
public class CursorHolder {
    public boolean autoRequery;
    public Cursor cursor;
    public boolean dataValid;
}
