package android.support.v4.media;

/** The app's small string helpers. */
public final class a_2 {
    private a_2() {
    }

    /** Appends a and b to sb and returns the whole text. */
    public static String o(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** Throws NullPointerException when obj is null. */
    public static void w(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
    }
}
