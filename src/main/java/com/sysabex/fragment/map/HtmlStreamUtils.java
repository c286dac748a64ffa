/*
 * Two static helpers: one turns HTML text into a styled Spanned, the other runs a stream through a
 * collector.
 */
package com.sysabex.fragment.map;

import android.text.Html;
import android.text.Spanned;

import java.util.stream.Collector;
import java.util.stream.Stream;

public abstract class HtmlStreamUtils {

    public static Spanned fromHtml(String html) {
        // Flag 0 is the legacy parsing mode; this two-argument overload needs API level 24 or
        // higher.
        return Html.fromHtml(html, 0);
    }

    public static void collectStream(Stream stream, Collector collector) {
        // The collected result is thrown away, and the stream is consumed so it cannot be reused.
        stream.collect(collector);
    }
}
