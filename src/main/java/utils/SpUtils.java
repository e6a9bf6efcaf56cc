/*
 * One static field shared by every class in the process; assigning it replaces it for all readers.
 */
package utils;

import android.content.SharedPreferences;

/**
 * Holds the "CONFIGSP" preferences (LastGroup, LastChannel, LastChannelName, LASTProgrameCode).
 * MainActivity.onCreate sets sp; readers treat null as "nothing saved".
 */
public final class SpUtils {
    public static SharedPreferences sp;
}
