/* Stand-in for the iStyle PDF SDK (com.istyle.pdf), a closed SDK not served by any registry: only the members the app calls. */
package com.istyle.pdf.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Just enough PDF reading for the stand-in: the numbered objects (also those packed in Flate
 * object streams), the pages in page-tree order, each page's MediaBox (inherited from its
 * parents when absent) and the text shown by a page's content streams. Encrypted files, filters
 * other than FlateDecode and text in composite (CID) fonts are not read.
 */
final class PdfFile {
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private static final Pattern OBJ = Pattern.compile("(?<![0-9])(\\d+)\\s+(\\d+)\\s+obj\\b");
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES_TYPE = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)");

    /** One object: its dictionary/body text and, for a stream, the raw data bounds. */
    private static final class Obj {
        String body;
        byte[] source;
        int dataStart = -1;
        int dataEnd = -1;
    }

    private final Map<Integer, Obj> objects = new HashMap<>();
    private final List<Integer> pages = new ArrayList<>();

    PdfFile(byte[] bytes) {
        String text = new String(bytes, LATIN1);
        readObjects(bytes, text);
        readObjectStreams();
        readPages(text);
    }

    int pageCount() {
        return pages.size();
    }

    /** The MediaBox of a page as {x0, y0, x1, y1}, or null when none can be read. */
    float[] mediaBox(int page) {
        if (page < 0 || page >= pages.size()) {
            return null;
        }
        Integer num = pages.get(page);
        Set<Integer> seen = new HashSet<>();
        while (num != null && seen.add(num)) {
            Obj o = objects.get(num);
            if (o == null) {
                return null;
            }
            float[] box = readBox(o.body);
            if (box != null) {
                return box;
            }
            num = refAfter(o.body, "/Parent");
        }
        return null;
    }

    /**
     * The first place where the text appears in a page's content, as {page, x, y} (x and y are
     * the start of the text line that shows it), or null.
     */
    float[] findText(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return null;
        }
        List<String> forms = new ArrayList<>();
        forms.add(new String(keyword.getBytes(Charset.forName("UTF-8")), LATIN1));
        forms.add(new String(keyword.getBytes(Charset.forName("UTF-16BE")), LATIN1));
        if (LATIN1.newEncoder().canEncode(keyword)) {
            forms.add(0, keyword);
        }
        for (int p = 0; p < pages.size(); p++) {
            Obj page = objects.get(pages.get(p));
            if (page == null) {
                continue;
            }
            StringBuilder content = new StringBuilder();
            for (Integer ref : contentRefs(page.body)) {
                byte[] data = streamData(objects.get(ref));
                if (data != null) {
                    content.append(new String(data, LATIN1)).append('\n');
                }
            }
            float[] hit = new TextScan(content.toString()).find(forms);
            if (hit != null) {
                return new float[]{p, hit[0], hit[1]};
            }
        }
        return null;
    }

    private void readObjects(byte[] bytes, String text) {
        Matcher m = OBJ.matcher(text);
        int from = 0;
        while (from < text.length() && m.find(from)) {
            int start = m.end();
            int end = text.indexOf("endobj", start);
            if (end < 0) {
                end = text.length();
            }
            Obj o = new Obj();
            o.source = bytes;
            int stream = text.substring(start, end).indexOf("stream");
            stream = stream < 0 ? -1 : start + stream;
            if (stream >= 0 && text.lastIndexOf(">>", stream) >= start) {
                o.body = text.substring(start, stream);
                int dataStart = stream + "stream".length();
                if (dataStart < text.length() && text.charAt(dataStart) == '\r') {
                    dataStart++;
                }
                if (dataStart < text.length() && text.charAt(dataStart) == '\n') {
                    dataStart++;
                }
                int dataEnd = text.indexOf("endstream", dataStart);
                if (dataEnd < 0) {
                    dataEnd = text.length();
                }
                Integer length = directInt(o.body, "/Length");
                if (length != null && length >= 0 && dataStart + length <= dataEnd) {
                    dataEnd = dataStart + length;
                }
                o.dataStart = dataStart;
                o.dataEnd = dataEnd;
                int after = text.indexOf("endobj", dataEnd);
                end = after < 0 ? text.length() : after;
            } else {
                o.body = text.substring(start, end);
            }
            // A later definition (an incremental update) replaces an earlier one.
            objects.put(Integer.valueOf(m.group(1)), o);
            from = end + "endobj".length();
        }
    }

    private void readObjectStreams() {
        List<Obj> streams = new ArrayList<>();
        for (Obj o : objects.values()) {
            if (o.dataStart >= 0 && o.body.contains("/ObjStm")) {
                streams.add(o);
            }
        }
        for (Obj s : streams) {
            byte[] data = streamData(s);
            Integer n = directInt(s.body, "/N");
            Integer first = directInt(s.body, "/First");
            if (data == null || n == null || first == null || first > data.length) {
                continue;
            }
            String text = new String(data, LATIN1);
            Matcher num = NUMBER.matcher(text.substring(0, first));
            List<Integer> header = new ArrayList<>();
            while (num.find() && header.size() < 2 * n) {
                header.add((int) Double.parseDouble(num.group()));
            }
            for (int i = 0; i + 1 < header.size(); i += 2) {
                int begin = first + header.get(i + 1);
                int finish = i + 3 < header.size() ? first + header.get(i + 3) : text.length();
                if (begin < 0 || begin > finish || finish > text.length()) {
                    continue;
                }
                Integer key = header.get(i);
                if (!objects.containsKey(key)) {
                    Obj o = new Obj();
                    o.body = text.substring(begin, finish);
                    objects.put(key, o);
                }
            }
        }
    }

    private void readPages(String text) {
        Integer root = null;
        Matcher m = ROOT.matcher(text);
        while (m.find()) {
            root = Integer.valueOf(m.group(1));
        }
        Obj catalog = root == null ? null : objects.get(root);
        Integer tree = catalog == null ? null : refAfter(catalog.body, "/Pages");
        if (tree != null) {
            walk(tree, new HashSet<Integer>());
        }
        if (pages.isEmpty()) {
            // No readable page tree: take every page object in object-number order.
            TreeMap<Integer, Obj> sorted = new TreeMap<>(objects);
            for (Map.Entry<Integer, Obj> e : sorted.entrySet()) {
                if (isPage(e.getValue().body)) {
                    pages.add(e.getKey());
                }
            }
        }
    }

    private void walk(Integer num, Set<Integer> seen) {
        Obj o = objects.get(num);
        if (o == null || !seen.add(num)) {
            return;
        }
        if (PAGES_TYPE.matcher(o.body).find()) {
            int kids = o.body.indexOf("/Kids");
            int open = kids < 0 ? -1 : o.body.indexOf('[', kids);
            int close = open < 0 ? -1 : o.body.indexOf(']', open);
            if (close > open) {
                Matcher r = REF.matcher(o.body.substring(open + 1, close));
                while (r.find()) {
                    walk(Integer.valueOf(r.group(1)), seen);
                }
            }
        } else if (isPage(o.body)) {
            pages.add(num);
        }
    }

    private static boolean isPage(String body) {
        return PAGE_TYPE.matcher(body).find();
    }

    private float[] readBox(String body) {
        int at = body.indexOf("/MediaBox");
        if (at < 0) {
            return null;
        }
        String rest = body.substring(at + "/MediaBox".length()).trim();
        String array = null;
        if (rest.startsWith("[")) {
            int close = rest.indexOf(']');
            array = close < 0 ? null : rest.substring(1, close);
        } else {
            Matcher r = REF.matcher(rest);
            if (r.lookingAt()) {
                Obj o = objects.get(Integer.valueOf(r.group(1)));
                if (o != null) {
                    String t = o.body.trim();
                    int close = t.indexOf(']');
                    if (t.startsWith("[") && close > 0) {
                        array = t.substring(1, close);
                    }
                }
            }
        }
        if (array == null) {
            return null;
        }
        Matcher n = NUMBER.matcher(array);
        float[] box = new float[4];
        int i = 0;
        while (i < 4 && n.find()) {
            box[i++] = Float.parseFloat(n.group());
        }
        return i == 4 ? box : null;
    }

    private List<Integer> contentRefs(String body) {
        List<Integer> refs = new ArrayList<>();
        int at = body.indexOf("/Contents");
        if (at < 0) {
            return refs;
        }
        String rest = body.substring(at + "/Contents".length()).trim();
        if (rest.startsWith("[")) {
            int close = rest.indexOf(']');
            Matcher r = REF.matcher(close < 0 ? "" : rest.substring(1, close));
            while (r.find()) {
                refs.add(Integer.valueOf(r.group(1)));
            }
        } else {
            Matcher r = REF.matcher(rest);
            if (r.lookingAt()) {
                refs.add(Integer.valueOf(r.group(1)));
            }
        }
        return refs;
    }

    /** The decoded data of a stream object: raw, or inflated for FlateDecode; null otherwise. */
    private static byte[] streamData(Obj o) {
        if (o == null || o.dataStart < 0 || o.source == null) {
            return null;
        }
        byte[] raw = new byte[o.dataEnd - o.dataStart];
        System.arraycopy(o.source, o.dataStart, raw, 0, raw.length);
        if (!o.body.contains("/Filter")) {
            return raw;
        }
        String filter = o.body.substring(o.body.indexOf("/Filter") + "/Filter".length()).trim();
        if (filter.startsWith("[")) {
            int close = filter.indexOf(']');
            filter = close < 0 ? "" : filter.substring(1, close).trim();
        } else {
            Matcher name = Pattern.compile("/[A-Za-z0-9]+").matcher(filter);
            filter = name.lookingAt() ? name.group() : "";
        }
        if (!filter.equals("/FlateDecode") || o.body.contains("/Predictor")) {
            return null;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            return out.size() > 0 ? out.toByteArray() : null;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static Integer directInt(String body, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)(?!\\d)(?!\\s+\\d+\\s+R)").matcher(body);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    private static Integer refAfter(String body, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "\\s*(\\d+)\\s+\\d+\\s+R").matcher(body);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    /**
     * Walks a content stream, keeping the text line position (BT, Td, TD, Tm) and the strings
     * shown by Tj, TJ, ' and ". Positions ignore the text matrix's scale and the CTM.
     */
    private static final class TextScan {
        private final String s;
        private int i;

        TextScan(String s) {
            this.s = s;
        }

        float[] find(List<String> forms) {
            StringBuilder shown = new StringBuilder();
            List<float[]> runs = new ArrayList<>();
            List<Float> nums = new ArrayList<>();
            StringBuilder strings = new StringBuilder();
            float x = 0;
            float y = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c) || c == '[' || c == ']') {
                    i++;
                } else if (c == '%') {
                    while (i < s.length() && s.charAt(i) != '\n' && s.charAt(i) != '\r') {
                        i++;
                    }
                } else if (c == '(') {
                    strings.append(literal());
                } else if (c == '<' && i + 1 < s.length() && s.charAt(i + 1) == '<') {
                    i += 2;
                } else if (c == '>') {
                    i++;
                } else if (c == '<') {
                    strings.append(hex());
                } else if (c == '/') {
                    i++;
                    while (i < s.length() && !delimiter(s.charAt(i))) {
                        i++;
                    }
                } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                    int start = i++;
                    while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                        i++;
                    }
                    try {
                        nums.add(Float.parseFloat(s.substring(start, i)));
                    } catch (NumberFormatException e) {
                        nums.clear();
                    }
                } else {
                    int start = i++;
                    while (i < s.length() && !delimiter(s.charAt(i))) {
                        i++;
                    }
                    String op = s.substring(start, i);
                    int n = nums.size();
                    if (op.equals("BT")) {
                        x = 0;
                        y = 0;
                    } else if ((op.equals("Td") || op.equals("TD")) && n >= 2) {
                        x += nums.get(n - 2);
                        y += nums.get(n - 1);
                    } else if (op.equals("Tm") && n >= 6) {
                        x = nums.get(n - 2);
                        y = nums.get(n - 1);
                    } else if (op.equals("Tj") || op.equals("TJ") || op.equals("'") || op.equals("\"")) {
                        runs.add(new float[]{shown.length(), x, y});
                        shown.append(strings);
                    } else if (op.equals("ID")) {
                        int end = s.indexOf("EI", i);
                        i = end < 0 ? s.length() : end + 2;
                    }
                    nums.clear();
                    strings.setLength(0);
                }
            }
            for (String form : forms) {
                int at = shown.indexOf(form);
                if (at >= 0) {
                    float[] run = runs.get(0);
                    for (float[] r : runs) {
                        if (r[0] <= at) {
                            run = r;
                        }
                    }
                    return new float[]{run[1], run[2]};
                }
            }
            return null;
        }

        private String literal() {
            StringBuilder out = new StringBuilder();
            int depth = 0;
            i++;
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    char e = s.charAt(i++);
                    if (e == 'n') {
                        out.append('\n');
                    } else if (e == 'r') {
                        out.append('\r');
                    } else if (e == 't') {
                        out.append('\t');
                    } else if (e == 'b') {
                        out.append('\b');
                    } else if (e == 'f') {
                        out.append('\f');
                    } else if (e >= '0' && e <= '7') {
                        int v = e - '0';
                        for (int k = 0; k < 2 && i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '7'; k++) {
                            v = v * 8 + (s.charAt(i++) - '0');
                        }
                        out.append((char) (v & 0xff));
                    } else if (e != '\n' && e != '\r') {
                        out.append(e);
                    }
                } else if (c == '(') {
                    depth++;
                    out.append(c);
                } else if (c == ')') {
                    if (depth == 0) {
                        break;
                    }
                    depth--;
                    out.append(c);
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private String hex() {
            int end = s.indexOf('>', i);
            if (end < 0) {
                end = s.length();
            }
            String digits = s.substring(i + 1, end).replaceAll("[^0-9A-Fa-f]", "");
            i = end + 1;
            if (digits.length() % 2 == 1) {
                digits = digits + "0";
            }
            StringBuilder out = new StringBuilder();
            for (int k = 0; k < digits.length(); k += 2) {
                out.append((char) Integer.parseInt(digits.substring(k, k + 2), 16));
            }
            return out.toString();
        }

        private static boolean delimiter(char c) {
            return Character.isWhitespace(c) || "()<>[]{}/%".indexOf(c) >= 0;
        }
    }
}
