package ir.melvivex.medalofhonor2.utils;

import java.util.Locale;

public class Utils {
    /** The "done / total" line of a download, in megabytes. */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return String.format(Locale.US, "%.2f MB / %.2f MB", currentBytes / 1048576.0, totalBytes / 1048576.0);
    }
}
