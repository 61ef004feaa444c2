/*
 * Builds STDF V4 byte streams in memory for the tests, one record at a time through a fluent
 * chain. r opens a record and first flushes the one before it, so u1, u2, u4, r4 and cn append to
 * whichever record was opened last. The named record methods are only such chains with fixed
 * filler values. bytes or write must come last, because only they flush the final record.
 */
package com.welvomex.xstdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

/**
 * Writes STDF V4 files (little-endian records) for the tests.
 */
class Stdf {
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();
    /**
     * Body of the record being built; it is replaced on each flush, so its size is exactly that
     * record's length.
     */
    private ByteArrayOutputStream rec = new ByteArrayOutputStream();
    /**
     * A typ of -1 means no record is open and flush writes nothing; the constructor opens FAR at
     * once.
     */
    private int typ = -1, sub;

    Stdf() {
        r(0, 10).u1(2).u1(4); // FAR
    }

    Stdf r(int typ, int sub) {
        flush();
        this.typ = typ;
        this.sub = sub;
        return this;
    }

    private void flush() {
        if (typ >= 0) {
            int len = rec.size();
            // The length goes first as two little-endian bytes: a 300-byte body writes 0x2C then
            // 0x01, and only the low 16 bits are kept.
            file.write(len & 0xFF);
            file.write(len >> 8);
            file.write(typ);
            file.write(sub);
            file.writeBytes(rec.toByteArray());
        }
        rec = new ByteArrayOutputStream();
        // Resetting typ keeps a second call to bytes from writing the same record again.
        typ = -1;
    }

    /**
     * write keeps only the low 8 bits, which u2 and u4 rely on to emit little-endian values:
     * u2(0x1234) writes 0x34 then 0x12.
     */
    Stdf u1(int v) { rec.write(v); return this; }
    Stdf u2(int v) { return u1(v).u1(v >> 8); }
    Stdf u4(long v) { return u2((int) v).u2((int) (v >> 16)); }
    Stdf r4(float v) { return u4(Float.floatToIntBits(v)); }
    /**
     * One length byte, then the string in the default charset; the length is the char count, and
     * only its low 8 bits are written.
     */
    Stdf cn(String s) { u1(s.length()); rec.writeBytes(s.getBytes()); return this; }
    /**
     * Writes n empty strings, each a single zero byte.
     */
    Stdf cn(int n) { for (int i = 0; i < n; i++) cn(""); return this; }

    Stdf mir(String lot, long start) {
        return r(1, 10).u4(start).u4(start).u1(1).u1('P').u1(' ').u1(' ').u2(0).u1(' ')
                .cn(lot).cn("DEV").cn("node").cn("tester").cn("job").cn("1").cn("S1").cn("op").cn("exec").cn("1")
                .cn("FT").cn("25").cn("").cn(17);
    }

    Stdf sdr(int... sites) {
        r(1, 80).u1(1).u1(0).u1(sites.length);
        for (int s : sites) u1(s);
        return cn(16);
    }

    Stdf pmr(int index, String channel) { return r(1, 60).u2(index).u2(0).cn(channel).cn("").cn("").u1(1).u1(1); }
    Stdf wir(String wafer) { return r(2, 10).u1(1).u1(0).u4(0).cn(wafer); }
    Stdf wrr(String wafer, int parts) { return r(2, 20).u1(1).u1(0).u4(0).u4(parts).u4(0).u4(0).u4(0).u4(0).cn(wafer).cn(5); }
    Stdf pir(int site) { return r(5, 10).u1(1).u1(site); }

    Stdf ptr(long num, int site, int flg, float result, String name, float lo, float hi, String units) {
        return r(15, 10).u4(num).u1(1).u1(site).u1(flg).u1(0).r4(result).cn(name).cn("")
                .u1(0).u1(0).u1(0).u1(0).r4(lo).r4(hi).cn(units).cn(3).r4(0).r4(0);
    }

    Stdf mpr(long num, int site, int flg, float[] results, int[] pmrIndexes, String name, float lo, float hi) {
        r(15, 15).u4(num).u1(1).u1(site).u1(flg).u1(0).u2(results.length).u2(results.length);
        // One byte per two results, so two results take one byte and three take two.
        for (int i = 0; i < results.length; i += 2) u1(0);
        for (float f : results) r4(f);
        cn(name).cn("").u1(0).u1(0).u1(0).u1(0).r4(lo).r4(hi).r4(0).r4(0);
        for (int i : pmrIndexes) u2(i);
        return cn("V").cn(4).r4(0).r4(0);
    }

    Stdf ftr(long num, int site, int flg, long numFail, String name) {
        return r(15, 20).u4(num).u1(1).u1(site).u1(flg).u1(0).u4(0).u4(0).u4(0).u4(numFail).u4(0).u4(0).u2(0)
                .u2(0).u2(0).u2(0).cn(3).cn(name).cn(3).u1(0).u2(0);
    }

    Stdf prr(int site, int hbin, int sbin, int x, int y, String partId) {
        return r(5, 20).u1(1).u1(site).u1(0).u2(0).u2(hbin).u2(sbin).u2(x).u2(y).u4(0).cn(partId).cn("").u1(0);
    }

    Stdf mrr(long finish, char disp, String usr, String exc) { return r(1, 20).u4(finish).u1(disp).cn(usr).cn(exc); }

    byte[] bytes() {
        flush();
        return file.toByteArray();
    }

    Path write(Path path) throws IOException {
        byte[] data = bytes();
        // Paths ending in .gz get gzip compression; try-with-resources closes the stream, which
        // also finishes the gzip output.
        try (OutputStream out = path.toString().endsWith(".gz")
                ? new GZIPOutputStream(Files.newOutputStream(path)) : Files.newOutputStream(path)) {
            out.write(data);
        }
        return path;
    }
}
