// Stand-in of Material's snackbar manager, whose handler MessageCallback's default branch is: its lock.
package work;

public class SnackbarManager {
    public final Object lock = new Object();
}
