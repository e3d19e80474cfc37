// Stand-in for TimeSelector (org.feezu.liuli.timeselector), which no registry serves: only the members this app calls.
package org.feezu.liuli.timeselector.Utils;

public class TextUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
