// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.text.ttml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the timed paragraphs of a TTML document. */
public final class TtmlDecoder {
    private static final Pattern CLOCK_TIME =
            Pattern.compile("^([0-9][0-9]+):([0-9][0-9]):([0-9][0-9])(?:(\\.[0-9]+)|:([0-9][0-9])(?:\\.([0-9]+))?)?$");
    private static final Pattern OFFSET_TIME = Pattern.compile("^([0-9]+(?:\\.[0-9]+)?)(h|m|s|ms|f|t)$");
    /**
     * Frame and tick rates are fixed in this stub, unlike the library, which reads ttp:frameRate
     * and ttp:tickRate from the root tt element and falls back to 30 and 1 only when they are
     * absent.
     */
    private static final float FRAME_RATE = 30f;
    private static final float TICK_RATE = 1f;

    /** A paragraph shown from startMs (inclusive) to endMs (exclusive). */
    public static final class TimedText {
        public final long startMs;
        public final long endMs;
        public final String text;

        TimedText(long startMs, long endMs, String text) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.text = text;
        }
    }

    private TtmlDecoder() {
    }

    /**
     * Gives millisecond times and plain text only, unlike the library decoder, which works on
     * bytes, keeps times in microseconds and also applies styles and regions.
     */
    public static List<TimedText> decode(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, null);
        List<TimedText> result = new ArrayList<>();
        // begin offsets and ends inherited from enclosing elements (body, div)
        Deque<long[]> times = new ArrayDeque<>();
        times.push(new long[]{0, Long.MAX_VALUE});
        StringBuilder paragraph = null;
        long[] paragraphTime = null;
        int depthInParagraph = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = localName(parser.getName());
                long[] parent = times.peek();
                long begin = parseTime(parser.getAttributeValue(null, "begin"), 0);
                long end = parseTime(parser.getAttributeValue(null, "end"), -1);
                long dur = parseTime(parser.getAttributeValue(null, "dur"), -1);
                long start = parent[0] + begin;
                long stop = end >= 0 ? parent[0] + end : dur >= 0 ? start + dur : parent[1];
                times.push(new long[]{start, stop});
                if (paragraph != null) {
                    depthInParagraph++;
                    if ("br".equals(name)) {
                        paragraph.append('\n');
                    }
                } else if ("p".equals(name)) {
                    paragraph = new StringBuilder();
                    paragraphTime = times.peek();
                    depthInParagraph = 0;
                }
            } else if (event == XmlPullParser.TEXT && paragraph != null) {
                paragraph.append(parser.getText().replaceAll("\\s+", " "));
            } else if (event == XmlPullParser.END_TAG) {
                times.pop();
                if (paragraph != null) {
                    if (depthInParagraph == 0) {
                        String text = paragraph.toString().replaceAll(" *\n *", "\n").trim();
                        if (!text.isEmpty()) {
                            result.add(new TimedText(paragraphTime[0], paragraphTime[1], text));
                        }
                        paragraph = null;
                    } else {
                        depthInParagraph--;
                    }
                }
            }
        }
        return result;
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    /** A TTML time expression in ms, or the default when there is none. */
    static long parseTime(String time, long defaultMs) {
        if (time == null) {
            return defaultMs;
        }
        time = time.trim();
        Matcher matcher = CLOCK_TIME.matcher(time);
        if (matcher.matches()) {
            double seconds = Long.parseLong(matcher.group(1)) * 3600d
                    + Long.parseLong(matcher.group(2)) * 60d
                    + Long.parseLong(matcher.group(3));
            if (matcher.group(4) != null) {
                seconds += Double.parseDouble(matcher.group(4));
            }
            if (matcher.group(5) != null) {
                seconds += Long.parseLong(matcher.group(5)) / FRAME_RATE;
            }
            // The sub-frame part in group 6 is dropped in this stub, while the library adds it as
            // a fraction of a frame.
            return Math.round(seconds * 1000);
        }
        matcher = OFFSET_TIME.matcher(time);
        if (matcher.matches()) {
            double value = Double.parseDouble(matcher.group(1));
            switch (matcher.group(2)) {
                case "h":
                    return Math.round(value * 3600000);
                case "m":
                    return Math.round(value * 60000);
                case "s":
                    return Math.round(value * 1000);
                case "ms":
                    return Math.round(value);
                case "f":
                    return Math.round(value / FRAME_RATE * 1000);
                default:
                    return Math.round(value / TICK_RATE * 1000);
            }
        }
        return defaultMs;
    }
}
