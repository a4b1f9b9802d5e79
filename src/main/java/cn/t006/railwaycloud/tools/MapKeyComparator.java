/*
 * Orders String keys by their natural lexicographic compareTo order.
 */
package cn.t006.railwaycloud.tools;

import java.util.Comparator;

public class MapKeyComparator implements Comparator<String> {

    @Override
    public int compare(String str1, String str2) {
        return str1.compareTo(str2);
    }
}
