/*
 * Orders strings by the number Strings.extractNumber finds in each. Strings without a number go
 * after numbered ones. Equal numbers are tie-broken on the text left after removing that number.
 */
package de.fenravex.resultmanager.comparators;

import de.fenravex.util.Strings;

import java.util.Comparator;

public class NumberComparator implements Comparator<String> {
    
    public static final NumberComparator INSTANCE = new NumberComparator();

    public int compare(String o1, String o2) {
        long num1 = Strings.extractNumber(o1);
        long num2 = Strings.extractNumber(o2);
        // A result of -1 is read as "no number". Two numberless strings fall back to plain String
        // order.
        if (num1 == -1) {
            return num2 == -1 ? o1.compareTo(o2) : 1;
        }
        if (num2 == num1) {
            o1 = o1.replaceFirst("" + num1, "");
            o2 = o2.replaceFirst("" + num2, "");
            char[] remainings = o1.toCharArray();
            for (int i = 0; i < remainings.length; i++) {
                if (Character.isDigit(remainings[i])) {
                    return compare(o1.substring(i), o2.substring(Math.min(i, o2.length())));
                }
            }
            return o1.compareTo(o2);
        }
        return num2 == -1 ? -1 : (int) (num1 - num2);
    }

}
