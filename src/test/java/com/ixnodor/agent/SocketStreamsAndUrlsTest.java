/*
 * Checks that the wrapping socket streams pass bytes through unchanged while reporting a running
 * byte total to callbacks a subclass can override, and how StringUtil decides from a URL and a
 * domain map whether a domain is traced. Each stream test subclasses a stream anonymously, keeps
 * the totalNum argument of every callback in a list and compares the list's text form.
 */
package com.ixnodor.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.mobile.g2.IxnodorInputStream;
import com.ixnodor.agent.app.mobile.g2.IxnodorOutputStream;
import com.ixnodor.agent.app.util.StringUtil;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Byte counting of the socket stream wrappers, and the URL rules that pick traced domains. */
public class SocketStreamsAndUrlsTest {

    @Test
    public void inputStreamCountsEveryBlockReadAndPassesTheBytesThrough() throws IOException {
        final List<Long> totals = new ArrayList<>();
        // Bytes 1 to 5 are read as a block of 3, then one single byte, then a block with only 1
        // byte left. The expected totals [3, 4] hold only if the single-byte read() neither
        // reports nor adds to the total, and the end-of-stream read reports nothing.
        IxnodorInputStream in = new IxnodorInputStream(new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5}),
                "s1", "10.0.0.2", "10.0.0.1", 80) {
            @Override
            public void receData(long start, long num, float time, long totalNum, float totalTime) {
                totals.add(totalNum);
            }
        };
        byte[] buf = new byte[3];
        assertEquals(3, in.read(buf));
        assertArrayEquals(new byte[]{1, 2, 3}, buf);
        assertEquals(4, in.read());
        assertEquals(1, in.read(buf, 0, 3));
        assertEquals(-1, in.read(buf));
        assertEquals("[3, 4]", totals.toString());
    }

    @Test
    public void outputStreamCountsFailedWritesToo() throws IOException {
        final List<Long> totals = new ArrayList<>();
        final List<Long> failed = new ArrayList<>();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        IxnodorOutputStream out = new IxnodorOutputStream(sink, "s1", "10.0.0.2", "10.0.0.1", 80) {
            @Override
            public void sendData(long start, long num, float time, long totalNum, float totalTime) {
                totals.add(totalNum);
            }

            @Override
            public void sendException(Exception e, long start, long num, long totalNum, float time, float totalTime) {
                failed.add(totalNum);
            }
        };
        // Unlike the input side, the single-byte write counts: 2 bytes, then 1, then bytes 1 to 2
        // of the array give totals 2, 3 and 5.
        out.write(new byte[]{1, 2});
        out.write(9);
        out.write(new byte[]{7, 7, 7, 7}, 1, 2);
        assertArrayEquals(new byte[]{1, 2, 9, 7, 7}, sink.toByteArray());
        assertEquals("[2, 3, 5]", totals.toString());

        // Swapping the os field routes later writes to a stream that always throws. The failed
        // byte still raises the total from 5 to 6, reported through sendException. The empty catch
        // lets the test go on whether or not the exception reaches the caller.
        out.os = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("closed");
            }
        };
        try {
            out.write(1);
        } catch (IOException expected) {
        }
        assertEquals("[6]", failed.toString());
    }

    @Test
    public void tracedDomainsAndUrlParsing() {
        HashMap<String, String> domains = new HashMap<>();
        domains.put("api", " api.example.com ");
        // The cdn URL below is refused even with this blank entry in the map, so a blank value
        // matches no domain, while the value padded with spaces still matches.
        domains.put("blank", "  ");
        assertTrue(StringUtil.isAddHeader(true, "https://api.example.com/v1", domains));
        assertFalse(StringUtil.isAddHeader(false, "https://api.example.com/v1", domains));
        assertFalse(StringUtil.isAddHeader(true, "https://cdn.example.com/v1", domains));
        assertFalse(StringUtil.isAddHeader(true, "", domains));

        // parseUrlDomain keeps the port and stops at the path or at '?', so "h?x=1" gives "h".
        // getDomain drops the port and returns input that is not a URL unchanged.
        assertEquals("www.example.com:8080", StringUtil.parseUrlDomain("http://www.example.com:8080/abc"));
        assertEquals("h", StringUtil.parseUrlDomain("h?x=1"));
        assertEquals("www.example.com", StringUtil.getDomain("https://www.example.com:8443/a"));
        assertEquals("not a url", StringUtil.getDomain("not a url"));
        assertTrue(StringUtil.hasDomain("http://img.example.com/a.png", "example"));
        assertFalse(StringUtil.hasDomain("::", "example"));
    }
}
