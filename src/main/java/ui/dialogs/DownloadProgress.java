/*
 * A mutable snapshot of a download for display: formatted percent text plus current and total
 * counts.
 */
package ui.dialogs;

public final class DownloadProgress
{
    public String percent;
    public int current;
    public int total;

    public DownloadProgress(String percent, int total, int compressed, int downloaded, long elapsed)
    {
        this.percent = percent;
        this.current = downloaded;
        this.total = total;
    }

    /**
     * Empty instance: percent starts null and the counts start at 0.
     */
    public DownloadProgress()
    {
    }
}
