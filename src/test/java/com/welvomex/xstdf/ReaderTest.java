/*
 * Builds STDF files in a temporary directory with the Stdf helper and feeds them to xSTDF.main or
 * to the controller's statically imported LoadExport and LoadSTDF. It then checks the CSV lines or
 * the static lists those loads fill: STDFPartInfo, STDFTestSumm, STDFBinSumm, STDFLotInfo and
 * STDFWaferInfo. The lists are static, so each assertion reads what the latest load in its test
 * left there. summary and bin pick the first row matching a name or bin and a site, where site 255
 * holds the rows counted over all sites.
 */
package com.welvomex.xstdf;

import static com.welvomex.xstdf.xSTDFController.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReaderTest {
    @TempDir
    Path dir;

    /** Two sites, two rounds: PTR, MPR over two PMR channels and FTR per part. */
    static Stdf twoSites() {
        // Sites 1 and 2, with PMR channels 1 and 2 named CH1 and CH2, which the MPR below lists as
        // its pin indexes.
        Stdf s = new Stdf().mir("LOT1", 1700000000L).sdr(1, 2).pmr(1, "CH1").pmr(2, "CH2");
        int id = 1;
        for (int round = 0; round < 2; round++) {
            s.pir(1).pir(2);
            for (int site = 1; site <= 2; site++) {
                // Bit 0 of an STDF TEST_FLG marks an alarm and bit 7 a failure: round 1 sets 0x01
                // on site 1 and 0x80 on site 2, whose 1.5 + 2 + 1 = 4.5 also lies above the high
                // limit 4.
                s.ptr(100, site, round == 1 && site == 2 ? 0x80 : round == 1 ? 0x01 : 0, 1.5f + site + round, "VDD", 1f, 4f, "V");
                // Site 2 gives 0.5 * 2 = 1.0 on the first channel in both rounds, above the high
                // limit 0.9; the second channel gives 0.25 everywhere.
                s.mpr(200, site, 0, new float[]{0.5f * site, 0.25f}, new int[]{1, 2}, "LEAK", 0f, 0.9f);
                // Only site 2's FTR carries the 0x80 failure flag.
                s.ftr(300, site, site == 2 ? 0x80 : 0, site == 2 ? 3 : 0, "FUNC");
            }
            // Site 1 parts get hard and soft bin 1 and site 2 parts hard bin 2, soft bin 5; -32768
            // is the STDF value for an unknown X or Y, and part IDs run 1 to 4.
            s.prr(1, 1, 1, -32768, -32768, String.valueOf(id++));
            s.prr(2, 2, 5, -32768, -32768, String.valueOf(id++));
        }
        // MRR finish time in seconds, disposition code and the two description strings that
        // assertMrr checks.
        return s.mrr(1700003600L, 'D', "user note", "no exception");
    }

    @Test
    void commandLineWritesHeaderRowsAndOneRowPerPart() throws Exception {
        // With only an input path, the CSV goes next to it under the same base name.
        xSTDF.main(new String[]{twoSites().write(dir.resolve("lot.stdf")).toString()});
        List<String> csv = Files.readAllLines(dir.resolve("lot.csv"));
        // Eight header lines: nine empty cells, a label in the tenth column under soft_bin, then
        // one column per result, where the MPR fills two columns, one per channel.
        assertEquals(",,,,,,,,,test_seq,0,1,2,3,", csv.get(0));
        assertEquals(",,,,,,,,,test_num,100,200,200,300,", csv.get(1));
        assertEquals(",,,,,,,,,test_name,VDD,LEAK/CH1,LEAK/CH2,FUNC,", csv.get(2));
        // Row 3 goes unchecked; FUNC, an FTR, has no units and prints null, with limits 0.0.
        assertEquals(",,,,,,,,,units,V,V,V,null,", csv.get(4));
        assertEquals(",,,,,,,,,lo_limit,1.0,0.0,0.0,0.0,", csv.get(5));
        assertEquals(",,,,,,,,,hi_limit,4.0,0.9,0.9,0.0,", csv.get(6));
        assertEquals("stdf_i,part_i,part_id,x_coord,y_coord,rtst_cnt,final,site_num,hard_bin,soft_bin,", csv.get(7));
        // Part 0, site 1: VDD 1.5 + 1 + 0 = 2.5, LEAK 0.5 and 0.25, and 1.0 for its passing FTR.
        assertEquals("0,0,1,-32768,-32768,0,true,1,1,1,2.5,0.5,0.25,1.0,", csv.get(8));
        // Last part, site 2 in round 1: VDD 4.5, LEAK 1.0 and 0.25, and 0.0 for the failed FTR.
        assertEquals("0,3,4,-32768,-32768,0,true,2,2,5,4.5,1.0,0.25,0.0,", csv.get(11));
        // Eight header lines plus one row for each of the four PRRs.
        assertEquals(12, csv.size());
    }

    @Test
    void outputNamesFollowTheInputExtension() throws Exception {
        // .stdf.gz becomes .csv.gz, keeping the compression suffix, while .std and an unknown
        // extension such as .data become .csv.
        String[][] cases = {{"a.stdf.gz", "a.csv.gz"}, {"b.std", "b.csv"}, {"c.data", "c.csv"}};
        for (String[] c : cases) {
            Path in = twoSites().write(dir.resolve(c[0]));
            xSTDF.main(new String[]{in.toString()});
            assertTrue(Files.readString(dir.resolve(c[1])).contains("LEAK/CH2"), c[0]);
        }
        Path folder = Files.createDirectory(dir.resolve("my.dir"));
        // The dot in the folder name my.dir is not taken as an extension; a file with none just
        // gets .csv added.
        xSTDF.main(new String[]{twoSites().write(folder.resolve("plain")).toString()});
        assertTrue(Files.exists(folder.resolve("plain.csv")));
        File out = dir.resolve("named.csv").toFile();
        // A second argument names the output file; b.std was written by the loop above.
        xSTDF.main(new String[]{dir.resolve("b.std").toString(), out.getPath()});
        assertTrue(out.length() > 0);
    }

    @Test
    void failAndAlarmCountsComeFromFlagsAndMprLimits() throws Exception {
        LoadExport(twoSites().write(dir.resolve("f.stdf")).toFile(), dir.resolve("f.csv").toFile());
        // VDD over all sites: four executions, one flagged failure and one flagged alarm, both
        // from round 1; site 2 alone has the failure and no alarm.
        TestSumm vdd = summary("VDD", 255), vdd2 = summary("VDD", 2);
        assertEquals(4, vdd.STDF_TSR_EXEC_CNT);
        assertEquals(1, vdd.STDF_TSR_FAIL_CNT);
        assertEquals(1, vdd.STDF_TSR_ALRM_CNT);
        assertEquals(1, vdd2.STDF_TSR_FAIL_CNT);
        assertEquals(0, vdd2.STDF_TSR_ALRM_CNT);
        assertEquals(2, summary("LEAK/CH1", 255).STDF_TSR_FAIL_CNT); // 1.0 above 0.9 on site 2
        // CH2 reads 0.25 on every part, inside 0 to 0.9.
        assertEquals(0, summary("LEAK/CH2", 255).STDF_TSR_FAIL_CNT);
        TestSumm func = summary("FUNC", 255);
        // Site 2's FTR fails in both rounds.
        assertEquals(2, func.STDF_TSR_FAIL_CNT);
        assertEquals(2.0, func.STDF_TSR_TST_SUMS, 1e-6); // 1 per part with no failing vectors
    }

    @Test
    void resultsAndPrrsFindTheOpenPartOfTheirSite() throws Exception {
        // The part opened last gets its PRR first; site 1 starts a new part while site 2 tests.
        Stdf s = new Stdf().mir("LOT5", 0).sdr(1, 2).pir(1).pir(2);
        // Results attach to the part open on their site: 1f to part 1, 2f to part 2.
        s.ptr(100, 1, 0, 1f, "T", 0, 9, "V").ptr(100, 2, 0, 2f, "T", 0, 9, "V").prr(1, 1, 1, -32768, -32768, "1");
        // Part 3, opened on site 1 after part 1 closed, gets 3f; part 2 on site 2 closes before
        // it.
        s.pir(1).ptr(100, 1, 0, 3f, "T", 0, 9, "V").prr(2, 2, 2, -32768, -32768, "2").prr(1, 1, 1, -32768, -32768, "3");
        // PIR(2) opens part 5 before PIR(1) opens part 4, so 7f, tested on site 2 after part 4
        // closed, belongs to part 5.
        s.pir(2).pir(1).prr(1, 1, 1, -32768, -32768, "4").pir(1).ptr(100, 2, 0, 7f, "T", 0, 9, "V")
                .prr(2, 1, 1, -32768, -32768, "5").prr(1, 1, 1, -32768, -32768, "6");
        LoadExport(s.mrr(0, ' ', "", "").write(dir.resolve("order.stdf")).toFile(), dir.resolve("order.csv").toFile());
        // The expected order is the order of the PIRs rather than of the PRRs, which puts 5 before
        // 4.
        assertEquals(List.of("1", "2", "3", "5", "4", "6"), STDFPartInfo.stream().map(p -> p.STDF_PRR_PART_ID).toList());
        assertEquals(1f, STDFPartInfo.get(0).STDF_RESULT.get(0));
        assertEquals(3f, STDFPartInfo.get(2).STDF_RESULT.get(0));
        assertEquals(7f, STDFPartInfo.get(3).STDF_RESULT.get(0));
        assertEquals(List.of(1, 1, 1, 2, 2, 2), STDFPartInfo.stream().map(p -> p.TestInserts).toList());

        // Sites with a gap each keep their own summary rows.
        Stdf gap = new Stdf().mir("LOT6", 0).sdr(1, 3).pir(1).pir(3);
        // Each site gets tests A and B with its own number as the result, so site 3's maximum is
        // 3.
        for (int site : new int[]{1, 3}) gap.ptr(100, site, 0, site, "A", 0, 9, "V").ptr(101, site, 0, site, "B", 0, 9, "V");
        gap.prr(1, 1, 1, -32768, -32768, "1").prr(3, 1, 1, -32768, -32768, "2");
        LoadExport(gap.mrr(0, ' ', "", "").write(dir.resolve("gap.stdf")).toFile(), dir.resolve("gap.csv").toFile());
        assertEquals(2, STDFPartInfo.size());
        assertEquals(3f, summary("B", 3).STDF_TSR_TEST_MAX);
        // The all-sites row counts both sites' executions; site 3's own row counts one.
        assertEquals(2, summary("B", 255).STDF_TSR_EXEC_CNT);
        assertEquals(1, summary("A", 3).STDF_TSR_EXEC_CNT);
    }

    @Test
    void limitsMaximaAndLongStringsAreReadAsStdfDefinesThem() throws Exception {
        // A later PTR whose OPT_FLAG marks both limits invalid keeps the first ones; results all
        // below zero give a negative maximum; an MPR with no limits counts no failure.
        Stdf s = new Stdf().mir("LOT7", 0).sdr(1).wir("W" + "x".repeat(130)).pir(1);
        // r(15, 15) starts a raw MPR whose fields stop after TEST_TXT "M": one return state held
        // in a byte, one result 0.5, and no OPT_FLAG, limits, pin indexes or units, so the name
        // reads M/null.
        s.ptr(100, 1, 0, -2f, "N", 1f, 4f, "V").r(15, 15).u4(200).u1(1).u1(1).u1(0).u1(0).u2(1).u2(1).u1(0).r4(0.5f).cn("M");
        s.prr(1, 1, 1, 0, 0, "1").pir(1);
        // A raw PTR (15, 10) with result -3 whose OPT_FLAG 0x30 sets bits 4 and 5, marking
        // LO_LIMIT and HI_LIMIT invalid, so its zero limits must not replace 1 and 4.
        s.r(15, 10).u4(100).u1(1).u1(1).u1(0).u1(0).r4(-3f).cn("N").cn("").u1(0x30).u1(0).u1(0).u1(0).r4(0).r4(0).cn("V").cn(3).r4(0).r4(0);
        s.prr(1, 1, 1, 0, 1, "2").wrr("W", 2);
        LoadExport(s.mrr(0, ' ', "", "").write(dir.resolve("lim.stdf")).toFile(), dir.resolve("lim.csv").toFile());
        TestSumm n = summary("N", 255);
        assertEquals(1f, n.STDF_PTR_LO_LIMIT);
        assertEquals(4f, n.STDF_PTR_HI_LIMIT);
        // The maximum of -2 and -3 is -2, so it has to start from the results, not from 0.
        assertEquals(-2f, n.STDF_TSR_TEST_MAX);
        assertEquals(0, summary("M/null", 255).STDF_TSR_FAIL_CNT);
        // 131 characters exceed 127, so the one-byte Cn length has to be read unsigned.
        assertEquals(131, STDFWaferInfo.get(0).STDF_WIR_WAFER_ID.length());
        assertEquals(2, STDFPartInfo.size());

        WaferInfo w = new WaferInfo();
        w.STDF_WIR_WAFER_ID = "1AB";
        // An ID that is not wholly digits, such as 1AB, gives wafer number 0 rather than its
        // leading 1.
        assertEquals(0, w.getWaferNum());
    }

    @Test
    void binsAreCountedPerSiteAndForAllSites() throws Exception {
        LoadExport(twoSites().write(dir.resolve("b.stdf")).toFile(), dir.resolve("b.csv").toFile());
        // Only site 1 parts get soft bin 1, so the all-sites count equals site 1's: two parts.
        assertEquals(2, bin(1, 255).STDF_SBR_SBIN_CNT);
        assertEquals(2, bin(1, 1).STDF_SBR_SBIN_CNT);
        assertEquals(2, bin(5, 2).STDF_SBR_SBIN_CNT);
        // The all-sites row for soft bin 5 carries hard bin 2 from the site 2 PRRs.
        assertEquals(2, bin(5, 255).STDF_HBR_HBIN_NUM);
        // Soft bins 1 and 5, each with one per-site row and one all-sites row.
        assertEquals(4, STDFBinSumm.size());
    }

    @Test
    void retestsAreMarkedByPartIdAndByCoordinates() throws Exception {
        Stdf byId = new Stdf().mir("LOT2", 0).sdr(1);
        // A7 fails into bin 3, A8 passes, then A7 is tested again and passes.
        byId.pir(1).prr(1, 3, 3, -32768, -32768, "A7").pir(1).prr(1, 1, 1, -32768, -32768, "A8")
                .pir(1).prr(1, 1, 1, -32768, -32768, "A7");
        LoadExport(byId.mrr(0, ' ', "", "").write(dir.resolve("id.stdf")).toFile(), dir.resolve("id.csv").toFile());
        // Only the last test of a repeated part ID is final, and that one counts one retest.
        assertFalse(STDFPartInfo.get(0).Final);
        assertTrue(STDFPartInfo.get(1).Final);
        assertEquals(0, STDFPartInfo.get(1).RtstCnt);
        assertTrue(STDFPartInfo.get(2).Final);
        assertEquals(1, STDFPartInfo.get(2).RtstCnt);

        Stdf wafer = new Stdf().mir("LOT3", 0).sdr(1).wir("W1");
        // Matching goes by X,Y here: die 2,3 is tested twice, while 2,4 is a different die.
        wafer.pir(1).prr(1, 4, 4, 2, 3, "1").pir(1).prr(1, 1, 1, 2, 4, "2").pir(1).prr(1, 1, 1, 2, 3, "3");
        LoadExport(wafer.wrr("W1", 3).mrr(0, ' ', "", "").write(dir.resolve("w.stdf")).toFile(), dir.resolve("w.csv").toFile());
        assertFalse(STDFPartInfo.get(0).Final);
        assertEquals(1, STDFPartInfo.get(2).RtstCnt);
        assertTrue(STDFPartInfo.get(2).Final);
        // Parts take the wafer ID from the enclosing WIR.
        assertEquals("W1", STDFPartInfo.get(2).Part_Wafer_ID);

        // A numeric part ID with no coordinates takes the retest round from the caller, and before
        // the last round only hard bin 1 is final.
        Stdf rt = new Stdf().mir("LOT4", 0).sdr(1);
        rt.pir(1).prr(1, 2, 2, -32768, -32768, "9").pir(1).prr(1, 1, 1, -32768, -32768, "10");
        // LoadSTDF with retest round 1 and false as its last argument; the asserts read the last
        // two parts, the ones from this file.
        LoadSTDF(rt.mrr(0, ' ', "", "").write(dir.resolve("rt.stdf")).toString(), 1, false);
        int n = STDFPartInfo.size();
        // Part 9, hard bin 2, counts as a retest but is not final.
        assertEquals(1, STDFPartInfo.get(n - 2).RtstCnt);
        assertFalse(STDFPartInfo.get(n - 2).Final);
        assertTrue(STDFPartInfo.get(n - 1).Final);
    }

    @Test
    void theLastRecordIsParsedInPlainAndLargeGzipFiles() throws Exception {
        LoadExport(twoSites().write(dir.resolve("m.stdf")).toFile(), dir.resolve("m.csv").toFile());
        assertMrr();

        Stdf big = new Stdf().mir("BIG", 0).sdr(1);
        for (int i = 0; i < 6000; i++) {
            big.pir(1);
            // 6000 parts of four PTRs each.
            for (int t = 0; t < 4; t++) big.ptr(t, 1, 0, i, "T" + t, 0, 1, "V");
            big.prr(1, 1, 1, -32768, -32768, String.valueOf(i));
        }
        Path gz = big.mrr(1700003600L, 'D', "user note", "no exception").write(dir.resolve("big.stdf.gz"));
        // The uncompressed data exceeds 1024 * 1024 bytes, the buffer size the padded cases below
        // end at, so the gzip stream is read across more than one buffer.
        assertTrue(big.bytes().length > 1024 * 1024);
        LoadExport(gz.toFile(), dir.resolve("big.csv").toFile());
        assertEquals(6000, STDFPartInfo.size());
        assertMrr();

        // Files that end at the read buffer's end, or inside the 64 bytes below it.
        for (int size : new int[]{1024 * 1024, 1024 * 1024 - 20}) {
            // 1024 * 1024 ends the file exactly at the buffer's end; 1024 * 1024 - 20 ends it 20
            // bytes below.
            Path p = padded(size).write(dir.resolve(size + ".stdf"));
            assertEquals(size, Files.size(p));
            LoadExport(p.toFile(), dir.resolve(size + ".csv").toFile());
            assertEquals(300, STDFPartInfo.size());
            assertMrr();
        }
        // A file cut inside its last record loads what came before and returns.
        byte[] all = padded(1024 * 1024).bytes();
        // Dropping 10 bytes cuts inside the 32-byte MRR, so only the parts before it are asserted.
        Path cut = Files.write(dir.resolve("cut.stdf"), Arrays.copyOf(all, all.length - 10));
        // The preemptive timeout turns a read that never returns into a test failure instead of a
        // hang.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> LoadExport(cut.toFile(), dir.resolve("cut.csv").toFile()));
        assertEquals(300, STDFPartInfo.size());
    }

    /** 300 parts, DTR records, then the MRR (32 bytes): size bytes in all. */
    private static Stdf padded(int size) {
        Stdf s = new Stdf().mir("PAD", 0).sdr(1);
        for (int i = 0; i < 300; i++) s.pir(1).prr(1, 1, 1, -32768, -32768, String.valueOf(i));
        // rest is what the DTRs must fill once the 32-byte MRR is set aside.
        for (int rest = size - 32 - s.bytes().length, len; rest > 0; rest -= len) {
            // A DTR of len bytes is a 4-byte header, one length byte and len - 5 characters;
            // 200-byte records are written until under 265 bytes remain, so after any of them the
            // final record, which takes the rest, is at least 65 bytes.
            len = rest >= 265 ? 200 : rest;
            s.r(50, 30).cn("x".repeat(len - 5));
        }
        return s.mrr(1700003600L, 'D', "user note", "no exception");
    }

    private static void assertMrr() {
        LotInfo lot = STDFLotInfo.get(0);
        // MRR FINISH_T is in seconds while the Date holds milliseconds: 1700003600 * 1000.
        assertEquals(1700003600000L, lot.STDF_MRR_FINISH_T.getTime());
        assertEquals('D', lot.STDF_MRR_DISP_COD);
        assertEquals("user note", lot.STDF_MRR_USR_DESC);
        assertEquals("no exception", lot.STDF_MRR_EXC_DESC);
    }

    private static TestSumm summary(String name, int site) {
        // orElseThrow fails the test when no row has that name and site.
        return STDFTestSumm.stream().filter(t -> t.STDF_TSR_TEST_NAM.equals(name) && t.STDF_TSR_SITE_NUM == site).findFirst().orElseThrow();
    }

    private static BinSumm bin(int sbin, int site) {
        return STDFBinSumm.stream().filter(b -> b.STDF_SBR_SBIN_NUM == sbin && b.STDF_SBR_SITE_NUM == site).findFirst().orElseThrow();
    }
}
