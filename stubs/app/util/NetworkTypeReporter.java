// Stand-in of Media3's network type observer: keeps the network type code NetworkReceiver's default branch reports.
package util;

public class NetworkTypeReporter {
    public int networkType;

    public static void report(int networkType, NetworkTypeReporter reporter) {
        synchronized (reporter) {
            reporter.networkType = networkType;
        }
    }
}
