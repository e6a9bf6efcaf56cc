/*
 * Stateless static helpers with no shared fields. The list helpers work only on the RecyclerView's
 * adapter and layout and must run on the UI thread. parseDomain only splits text. resolveHost does
 * a blocking DNS lookup. The MAC and serial readers read device identity and fall back to ""
 * instead of throwing, so callers can send the result without a null check.
 */
package util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorravik.cherry.bean.DomainInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/** The app's static helpers for lists, domains and device identity, merged into one class. */
public final class AppHelpers {
    private AppHelpers() {
    }

    /**
     * Focuses row pos of list. A non-null preferred view takes the focus instead. Otherwise
     * holdFocus keeps the focus while the list scrolls to the row, and the row is focused as soon
     * as it is laid out.
     */
    public static void focusRow(View preferred, View holdFocus, RecyclerView list, int pos) {
        if (preferred != null) {
            preferred.requestFocus();
            return;
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        // Clamps the position into the adapter's range: with 5 rows, pos 9 becomes 4 and pos -3
        // becomes 0.
        int row = Math.max(0, Math.min(pos, count - 1));
        // Focus moves to holdFocus before the scroll starts, and moves to the row only once the
        // row exists.
        holdFocus.requestFocus();
        list.scrollToPosition(row);
        // findViewHolderForAdapterPosition returns null until the scrolled-to row has been laid
        // out, so this retries itself.
        Runnable focusRow = new Runnable() {
            private int tries;

            @Override
            public void run() {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
                if (holder != null) {
                    holder.itemView.requestFocus();
                } else if (++tries < 5) {
                    list.postDelayed(this, 100L);
                }
            }
        };
        // The first attempt runs synchronously, so a row that is already laid out gets the focus
        // at once with no delay.
        focusRow.run();
    }

    /** Brings row pos of list into view; a position outside the list is ignored. */
    public static void scrollToRow(RecyclerView list, int pos) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Unlike focusRow, this ignores an out-of-range position instead of clamping it, and it
        // animates the scroll.
        if (adapter != null && pos >= 0 && pos < adapter.getItemCount()) {
            list.smoothScrollToPosition(pos);
        }
    }

    /** Parses "host[:port]", with or without a leading "http://". */
    public static DomainInfo parseDomain(String text) {
        DomainInfo info = new DomainInfo();
        String hostPort = text.trim();
        // The prefix check is case-sensitive and strips only this exact prefix.
        if (hostPort.startsWith("http://")) {
            hostPort = hostPort.substring("http://".length());
        }
        int colon = hostPort.lastIndexOf(':');
        if (colon < 0) {
            info.domain = hostPort;
        } else {
            info.domain = hostPort.substring(0, colon);
            info.port = hostPort.substring(colon + 1);
        }
        return info;
    }

    /** The addresses of a host, empty when it can't be resolved. Blocks: not for the UI thread. */
    public static List<String> resolveHost(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            // Addresses are converted to their text form in the order the resolver returns them,
            // IPv4 and IPv6 alike.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ips;
    }

    /** The MAC address of the wired interface, or "" when there is none. */
    public static String lanMac() {
        return macAddress("eth0");
    }

    /** The MAC address of the Wi-Fi interface, or "" when there is none. */
    public static String wifiMac() {
        return macAddress("wlan0");
    }

    /** The device's serial number from the system properties, or "" when it can't be read. */
    public static String serialNumber() {
        try {
            // SystemProperties is reached by reflection, and get is static, so invoke gets a null
            // target; the second argument is the default returned for a missing property.
            Object serial = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, "ro.serialno", "");
            // Both reflective failures and runtime errors such as a SecurityException end in "",
            // so this never throws.
            return serial == null ? "" : serial.toString();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    private static String macAddress(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            // A missing interface or a null hardware address skips to the sysfs file below, as
            // does any exception.
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac != null) {
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    if (text.length() > 0) {
                        text.append(':');
                    }
                    // For a negative byte, %02x prints the unsigned value, so (byte) 0xAB gives
                    // "ab" and 0x05 gives "05"; the result is lowercase and colon-separated, like
                    // "00:1a:2b:3c:4d:5e".
                    text.append(String.format("%02x", b));
                }
                return text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback: reads the first line of the interface's sysfs address file; a missing file or
        // empty file gives "".
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/class/net/" + name + "/address"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
