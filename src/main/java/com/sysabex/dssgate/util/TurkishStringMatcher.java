/*
 * Checks whether one string contains another, ignoring case and spaces, and treats each Turkish
 * letter as equal to its plain ASCII counterpart. containsIgnoreCaseTurkish normalizes both
 * strings and passes them through indexOf and indexOfFrom to indexOfIgnoringTurkish. That method
 * scans like String.indexOf but compares characters with isEquivalentChar instead of ==.
 */
package com.sysabex.dssgate.util;

public class TurkishStringMatcher {

    private static int indexOf(String sub, String ta) {
        int result = indexOfFrom(sub, ta, 0);
        return result;
    }

    private static int indexOfFrom(String sub, String ta, int from) {
        return indexOfIgnoringTurkish(sub, ta, from);
    }

    /**
     * Symmetric: a pair matches in either order, but only within the same case, so 'i' and 'İ' are
     * not treated as equal.
     */
    private static boolean isEquivalentChar(char cAlpha, char cBeta) {
        if (cAlpha == cBeta) {
            return true;
        } else if (cAlpha == 'i' && cBeta == 'ı'
                || cAlpha == 'I' && cBeta == 'İ'
                || cAlpha == 'u' && cBeta == 'ü'
                || cAlpha == 'U' && cBeta == 'Ü'
                || cAlpha == 'o' && cBeta == 'ö'
                || cAlpha == 'O' && cBeta == 'Ö'
                || cAlpha == 's' && cBeta == 'ş'
                || cAlpha == 'S' && cBeta == 'Ş'
                || cAlpha == 'c' && cBeta == 'ç'
                || cAlpha == 'C' && cBeta == 'Ç'
                || cAlpha == 'g' && cBeta == 'ğ'
                || cAlpha == 'G' && cBeta == 'Ğ'

        ) {
            return true;
        } else if (cBeta == 'i' && cAlpha == 'ı'
                || cBeta == 'I' && cAlpha == 'İ'
                || cBeta == 'u' && cAlpha == 'ü'
                || cBeta == 'U' && cAlpha == 'Ü'
                || cBeta == 'o' && cAlpha == 'ö'
                || cBeta == 'O' && cAlpha == 'Ö'
                || cBeta == 's' && cAlpha == 'ş'
                || cBeta == 'S' && cAlpha == 'Ş'
                || cBeta == 'c' && cAlpha == 'ç'
                || cBeta == 'C' && cAlpha == 'Ç'
                || cBeta == 'g' && cAlpha == 'ğ'
                || cBeta == 'G' && cAlpha == 'Ğ') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nulls become empty strings; both sides are uppercased with the default locale, stripped of
     * spaces, and o is searched within t. An empty o always matches. Example: "Güneş Ay" becomes
     * "GÜNEŞAY" and "gunes" becomes "GUNES"; Ü/U and Ş/S pair up, giving index 0 and true.
     */
    public static boolean containsIgnoreCaseTurkish(String t, CharSequence o) {
        if (t == null) {
            t = "";
        }
        if (o == null) {
            o = "";
        }
        return indexOf(t.toUpperCase().replaceAll(" ", ""), o.toString().toUpperCase().replaceAll(" ", "")) > -1;
    }

    /**
     * sub is the text searched and ta the pattern. max is the last start index where ta still
     * fits, so a pattern longer than the text never enters the loop and the result is -1.
     */
    private static int indexOfIgnoringTurkish(String sub, String ta, int from) {
        int tLen = sub.length();
        int oLen = ta.length();
        if (from >= tLen) {
            return (oLen == 0 ? tLen : -1);
        }
        if (from < 0) {
            from = 0;
        }
        if (oLen == 0) {
            return from;
        }

        char first = ta.charAt(0);
        int max = tLen - oLen;

        // The inner while skips ahead to the next position whose character matches ta's first one;
        // the inner for then checks the rest, and j reaching end means every character matched.
        for (int i = from; i <= max; i++) {
            if (!isEquivalentChar(sub.charAt(i), first)) {
                while (++i <= max && !isEquivalentChar(sub.charAt(i), first)) {
                }
            }
            if (i <= max) {
                int j = i + 1;
                int end = j + oLen - 1;
                for (int k = 1; j < end && isEquivalentChar(sub.charAt(j), ta.charAt(k)); j++, k++) {
                }
                if (j == end) {
                    return i;
                }
            }
        }
        return -1;
    }
}
