// Stand-in of a library's connectivity monitor (built by no app job): the members NetworkReceiver case 2 uses.
package ui.alert;

public class ConnectivityMonitor {
    public interface Host {
        boolean isOnline();
    }

    public interface Listener {
        void onChanged();
    }

    public Host host;
    public boolean online;
    public Listener listener;
}
