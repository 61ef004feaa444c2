/*
 * Drives the main window end to end through the Gui helper. Each test opens menus, answers the
 * dialogs they raise, then looks up controls by id and checks their tables, charts and tabs. files
 * and wafer write the shared STDF fixtures once into a temporary directory, using Stdf. Each test
 * gets a new Gui. close resets the controller's static file chooser directory, because openLot
 * sets it and static state outlives a single test.
 */
package com.welvomex.xstdf;

import static com.welvomex.xstdf.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Paint;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javafx.scene.Node;
import javafx.scene.control.*;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.jfree.chart.fx.ChartCanvas;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.data.xy.XYZDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the main window, run on the real view under Xvfb. */
class WindowTest {
    @TempDir
    static Path dir;
    /**
     * pkg is a two-site package file, lot a directory of three wafer files, and retest a retest of
     * the first wafer.
     */
    static Path pkg, lot, retest;
    Gui gui;

    @BeforeAll
    static void files() throws Exception {
        Stdf s = new Stdf().mir("PKG1", 1700000000L).sdr(1, 2).pmr(1, "CH1").pmr(2, "CH2");
        int id = 1;
        // Twenty rounds on two sites, with 16 PTRs, one two-pin MPR and one FTR per part, giving
        // 40 parts in all.
        for (int round = 0; round < 20; round++) {
            s.pir(1).pir(2);
            for (int site = 1; site <= 2; site++) {
                for (int t = 0; t < 16; t++)
                    s.ptr(100 + t, site, 0, 1 + t * 0.1f + (round * 7 + site * 3 + t) % 11 * 0.05f, "T" + t, 1f, 2.5f, "V");
                s.mpr(200, site, 0, new float[]{0.1f * site + round * 0.01f, 0.25f}, new int[]{1, 2}, "LEAK", 0f, 0.9f);
                s.ftr(300, site, 0, 0, "FUNC");
            }
            // Site 1 fails to hard bin 2 (soft 22) in rounds 0, 5, 10 and 15, and site 2 to hard
            // bin 3 (soft 23) in rounds 0, 4, 8, 12 and 16. That is 4 and 5 failures, which leaves
            // 31 parts in bin 1.
            s.prr(1, round % 5 == 0 ? 2 : 1, round % 5 == 0 ? 22 : 1, -32768, -32768, String.valueOf(id++));
            s.prr(2, round % 4 == 0 ? 3 : 1, round % 4 == 0 ? 23 : 1, -32768, -32768, String.valueOf(id++));
        }
        pkg = s.mrr(1700003600L, 'D', "", "").write(dir.resolve("pkg.stdf"));
        lot = Files.createDirectory(dir.resolve("lot"));
        // Wafers W-01 to W-03 go into lot; the retest file reuses W-01 and wafer index 1.
        for (int w = 1; w <= 3; w++) wafer(lot.resolve("w" + w + ".stdf"), "W-0" + w, w, false);
        retest = wafer(dir.resolve("w1rt.stdf"), "W-01", 1, true);
    }

    /**
     * An 8x8 wafer, soft bin ten times the failing hard bin; the retest file tests again the dies
     * that failed, and passes the even columns.
     */
    static Path wafer(Path p, String waferId, int w, boolean retest) throws Exception {
        Stdf s = new Stdf().mir("LOTW", 1700000000L + w * 1000).sdr(1).wir(waferId);
        int n = 0;
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++) {
                // Bin 3 where 3x+5y+w is a multiple of 7, otherwise bin 4 where x+y+w is a
                // multiple of 9, otherwise bin 1. For w=1, die (2,0) gives 7 and so bin 3, while
                // die (0,0) gives bin 1.
                int bin = (x * 3 + y * 5 + w) % 7 == 0 ? 3 : (x + y + w) % 9 == 0 ? 4 : 1;
                // The retest keeps only the failing dies and turns those in even columns into
                // passes.
                if (retest && bin == 1) continue;
                if (retest && x % 2 == 0) bin = 1;
                s.pir(1);
                for (int t = 0; t < 3; t++) s.ptr(10 + t, 1, 0, x * 0.1f + y * 0.05f + t, "P" + t, 0f, 5f, "mA");
                // Passing dies get soft bin 1 and failing ones ten times the hard bin, so 30 or
                // 40; part ids count up from 1.
                s.prr(1, bin, bin == 1 ? 1 : bin * 10, x, y, String.valueOf(++n));
            }
        // n counts the parts actually written: 64 for a full wafer, fewer for the retest.
        return s.wrr(waferId, n).mrr(1700009000L, ' ', "", "").write(p);
    }

    @BeforeEach
    void window() throws Exception {
        gui = new Gui();
    }

    @AfterEach
    void close() throws Exception {
        gui.close();
        run(() -> xSTDFController.fileChooser.setInitialDirectory(null));
    }

    private void open(Path file, ButtonType params) throws Exception {
        // The menu's future is taken first and awaited only after the chooser and the parameter
        // prompt have been answered.
        CompletableFuture<Object> done = gui.menu("Open STDF...");
        choose(file);
        // params decides whether test parameters are loaded; with NO, the parameter tab is
        // expected to stay disabled.
        assertTrue(answer(params).startsWith("Load test parameters?"));
        done.get();
    }

    private void openLot() throws Exception {
        // The lot directory is set as the chooser's starting place; close clears it again after
        // the test.
        run(() -> xSTDFController.fileChooser.setInitialDirectory(lot.toFile()));
        CompletableFuture<Object> done = gui.menu("Open wafer lot...");
        choose(null);
        answer(ButtonType.YES);
        done.get();
    }

    private <T> void clickRow(TableView<T> table, int row, int column) {
        // Selects a single cell, then calls the table's click handler directly with the event from
        // click.
        table.getSelectionModel().clearAndSelect(row, table.getColumns().get(column));
        table.getOnMouseClicked().handle(click());
    }

    @Test
    void theWindowOpensFromApp() throws Exception {
        Stage stage = fx(() -> {
            Stage s = new Stage();
            new App().start(s);
            return s;
        });
        assertTrue(stage.isShowing());
        TabPane tabs = (TabPane) ((BorderPane) stage.getScene().getRoot()).getCenter();
        assertEquals(6, tabs.getTabs().size());
        run(stage::close);
    }

    @Test
    void openStdfShowsBinsMapsChartsFieldsRawDataAndTests() throws Exception {
        open(pkg, ButtonType.YES);
        assertEquals("File loaded, filename: pkg.stdf", ((Label) gui.node("lbFileLoaded")).getText());
        assertEquals(2, ((TabPane) gui.node("tabpane")).getSelectionModel().getSelectedIndex());
        TableView<xSTDFController.BinList> bins = gui.node("tvBinList");
        // The order matches the counts from files: 31 parts in bin 1, 5 in bin 3 and 4 in bin 2.
        assertEquals(List.of(1L, 3L, 2L), bins.getItems().stream().map(b -> b.BinNum).toList());
        assertEquals(31, bins.getItems().get(0).FinalCNT);
        assertInstanceOf(ChartCanvas.class, ((GridPane) gui.node("tbBIN_GP1")).getChildren().get(0));
        assertEquals(2, ((GridPane) gui.node("tbBIN_GP2")).getChildren().size());
        assertFalse(((TableView<?>) gui.node("tvFields")).getItems().isEmpty());
        // One raw-data row per part: 20 rounds times two sites.
        assertEquals(40, ((TableView<?>) gui.node("tvRawData")).getItems().size());
        assertEquals(18, ((TableView<?>) gui.node("tvTestList")).getItems().size());

        open(retest, ButtonType.NO);
        assertTrue(((Tab) gui.node("tbTestParams")).isDisable());
        assertEquals(3, ((GridPane) gui.node("tbBIN_GP1")).getChildren().stream().filter(n -> n instanceof ChartViewer).count());
    }

    @Test
    void openWaferLotShowsAMapPerWaferAndTheStack() throws Exception {
        openLot();
        assertEquals(1, ((TabPane) gui.node("tabpane")).getSelectionModel().getSelectedIndex());
        assertFalse(((Tab) gui.node("tbWL")).isDisable());
        assertEquals(3, ((GridPane) gui.node("gp5x5")).getChildren().size());
        ComboBox<String> wafers = gui.node("cbCombo");
        assertEquals(List.of("1", "2", "3"), wafers.getItems());
        long wafer1 = xSTDFController.BinDataList.stream().filter(b -> b.BinNum == 1).findFirst().orElseThrow().FinalCNT;
        run(() -> wafers.getSelectionModel().select("2"));
        run(() -> wafers.getOnAction().handle(null));
        long wafer2 = xSTDFController.BinDataList.stream().filter(b -> b.BinNum == 1).findFirst().orElseThrow().FinalCNT;
        // Wafer 2 is a full 8x8 map, so its final counts add up to 64.
        assertEquals(64, xSTDFController.BinDataList.stream().mapToLong(b -> b.FinalCNT).sum());
        assertNotEquals(wafer1, wafer2);

        GridPane maps = gui.node("gp5x5"), stacks = gui.node("gpStack");
        RadioButton sbin = gui.node("rbWLSBIN"), hbin = gui.node("rbWLHBIN");
        run(sbin::fire);
        // With soft bins chosen, the map holds 1, 30 and 40, the soft bins that wafer writes for
        // hard bins 1, 3 and 4.
        assertEquals(Set.of(1.0, 30.0, 40.0), bins(maps.getChildren().get(0)));
        CheckBox stack = gui.node("cbStack");
        run(() -> stack.fire());
        assertEquals(3, stacks.getChildren().size());
        // The stack grid has one leading child, then one chart per non-passing bin in list order,
        // so the bin-30 chart sits at its index plus one.
        int row = xSTDFController.WLBinDataList.stream().map(b -> b.BinNum).filter(b -> b != 1).toList().indexOf(30L) + 1;
        // Summing that chart's z values must give the number of final parts in soft bin 30.
        assertEquals(xSTDFController.STDFPartInfo.stream().filter(p -> p.Final && p.STDF_PRR_SOFT_BIN == 30).count(),
                Arrays.stream(z(stacks.getChildren().get(row))).sum());
        run(hbin::fire);
        assertEquals(Set.of(1.0, 3.0, 4.0), bins(maps.getChildren().get(0)));
    }

    private static double[] z(Node chart) {
        // Reads series 0 of the chart's dataset and returns the z value drawn at each item.
        XYZDataset d = (XYZDataset) ((ChartViewer) chart).getChart().getXYPlot().getDataset();
        return IntStream.range(0, d.getItemCount(0)).mapToDouble(i -> d.getZValue(0, i)).toArray();
    }

    private static Set<Double> bins(Node map) {
        // As a set, repeated values collapse to the distinct bins shown on a map.
        return Arrays.stream(z(map)).boxed().collect(Collectors.toSet());
    }

    @Test
    void importMultipleChecksTheFirstSlotAndMarksRetests() throws Exception {
        gui.menu("Import multiple STDFs...").get();
        Stage popup = gui.controller.PopUpStage;
        assertTrue(popup.isShowing());
        // Load runs through async so that its warning can be answered here before load is awaited.
        CompletableFuture<Object> load = async(() -> { button(popup.getScene().getRoot(), "Load").fire(); return null; });
        assertTrue(answer(ButtonType.OK).contains("First Pass STDF should not be empty"));
        load.get();
        slot("fp_0", lot.resolve("w1.stdf"));
        slot("rt1_0", retest);
        // Cancel must undo what slot wrote, both the text field and the stored path.
        run(() -> button(popup.getScene().getRoot(), "Cancel").fire());
        assertEquals("", gui.controller.fp_0.getText());
        assertEquals("", gui.controller.rt1_0_filepath);

        gui.menu("Import multiple STDFs...").get();
        slot("fp_0", lot.resolve("w1.stdf"));
        slot("rt1_0", retest);
        load = async(() -> { button(popup.getScene().getRoot(), "Load").fire(); return null; });
        answer(ButtonType.YES);
        load.get();
        assertFalse(popup.isShowing());
        assertEquals("2files loaded, first file: w1.stdf", ((Label) gui.node("lbFileLoaded")).getText());
        List<PartInfo> parts = xSTDFController.STDFPartInfo;
        // Every part from the retest file (IDSTDF 1) must pair with a first-pass part that is no
        // longer final, and each retest part must be final with a retest count of 1.
        long retested = parts.stream().filter(p -> p.IDSTDF == 1).count();
        assertEquals(retested, parts.stream().filter(p -> p.IDSTDF == 0 && !p.Final).count());
        assertTrue(parts.stream().filter(p -> p.IDSTDF == 1).allMatch(p -> p.Final && p.RtstCnt == 1));
    }

    /** What the slot's Open button leaves after the file chooser: the path shown and kept. */
    private void slot(String name, Path file) throws Exception {
        run(() -> {
            try {
                ((TextField) xSTDFController.class.getDeclaredField(name).get(gui.controller)).setText(file.toString());
                Field path = xSTDFController.class.getDeclaredField(name + "_filepath");
                path.set(gui.controller, file.toString());
                xSTDFController.class.getDeclaredField(name + "_filename").set(gui.controller, file.getFileName().toString());
            } catch (ReflectiveOperationException e) {
                // Reflection errors become assertion failures, since the lambda cannot throw
                // checked exceptions.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    void binTypeSwitchesAndABinColourChanges() throws Exception {
        open(pkg, ButtonType.NO);
        TableView<xSTDFController.BinList> bins = gui.node("tvBinList");
        RadioButton sbin = gui.node("rbSBIN");
        run(sbin::fire);
        assertEquals(List.of(1L, 23L, 22L), bins.getItems().stream().map(b -> b.BinNum).toList());
        // In soft-bin order, row 1 is bin 23; clicking its first column shows a ColorPicker in a
        // popup.
        run(() -> clickRow(bins, 1, 0));
        // The picker is found as the first content node of the first open window that is a showing
        // Popup.
        ColorPicker picker = fx(() -> Window.getWindows().stream().filter(w -> w instanceof Popup && w.isShowing())
                .map(w -> (ColorPicker) ((Popup) w).getContent().get(0)).findFirst().orElseThrow());
        run(() -> {
            picker.setValue(Color.ORANGE);
            picker.getOnAction().handle(null);
        });
        assertEquals(Color.ORANGE, bins.getItems().stream().filter(b -> b.BinNum == 23).findFirst().orElseThrow().BinColor);
    }

    @Test
    void testParametersFillTheSummaryChartsFiltersAndHeatMap() throws Exception {
        openLot();
        TableView<xSTDFController.TestList> tests = gui.node("tvTestList");
        TableView<?> summary = gui.node("tvTestSumm");
        run(() -> clickRow(tests, 1, 0));
        assertEquals(2, summary.getItems().size()); // ALL and the one site
        assertEquals(3, ((GridPane) gui.node("tbTEST_GP1")).getChildren().size());
        assertFalse(((VBox) gui.node("vbHeatMap")).isDisable());
        GridPane gp2 = gui.node("tbTEST_GP2");
        run(() -> clickRow(tests, 1, 0));
        assertEquals(2, gp2.getChildren().size()); // heat map and trend, once
        assertEquals(-1, gp2.getColumnConstraints().get(1).getPercentWidth()); // the trend's own column
        ComboBox<String> by = gui.node("cbBY");
        assertTrue(by.getItems().contains("WAFER_ID"));
        for (String group : by.getItems()) {
            run(() -> by.getSelectionModel().select(group));
            // Grouping by file or by wafer gives ALL plus one row per wafer file, so 4; the other
            // groupings give ALL plus the single site, so 2.
            int expected = group.equals("FILENAME") || group.equals("WAFER_ID") ? 4 : 2;
            assertEquals(expected, summary.getItems().size(), group);
        }
        TextField num = gui.node("tfFilterTestNum"), name = gui.node("tfFilterTestNam");
        // The wafer tests are 10, 11 and 12, named P0, P1 and P2; the name pattern P*2 leaves only
        // test 12, which the number filter also keeps.
        run(() -> { num.setText("1"); name.setText("P*2"); });
        run(() -> num.getOnKeyReleased().handle(null));
        assertEquals(List.of(12L), tests.getItems().stream().map(xSTDFController.TestList::getTEST_NUM).toList());
        // Both filters are emptied so they do not narrow the lists checked later.
        run(() -> { num.setText(""); name.setText(""); num.getOnKeyReleased().handle(null); });
        CheckBox functional = gui.node("cbFuncList");
        open(pkg, ButtonType.YES);
        assertEquals(18, tests.getItems().size());
        // Checking the functional box adds pkg's single FTR, taking the list from 18 to 19.
        run(functional::fire);
        assertEquals(19, tests.getItems().size());

        openLot();
        run(() -> clickRow(tests, 0, 0));
        // Changing mean, min and max and updating the heat map must redraw it in place, so the
        // child count stays the same.
        int before = gp2.getChildren().size();
        run(() -> {
            ((TextField) gui.node("tfMean")).setText("1");
            ((TextField) gui.node("tfMin")).setText("0");
            ((TextField) gui.node("tfMax")).setText("2");
        });
        gui.click("Update heat map");
        assertEquals(before, gp2.getChildren().size());
    }

    @Test
    void aFunctionalTestOfAWaferDrawsItsHeatMapInTheScaleAndItsTrend() throws Exception {
        TableView<xSTDFController.TestList> tests = gui.node("tvTestList");
        // Functional tests are listed before either file is opened.
        run(((CheckBox) gui.node("cbFuncList"))::fire);
        // The same wafer is built twice: first with three failing parts, then with none.
        for (int failing : new int[]{3, 0}) {
            Stdf s = new Stdf().mir("LOTF", 1700000000L).sdr(1, 2).wir("F-01");
            // n steps by 2 from 0 to 14 over two sites, so part number n+site runs from 1 to 16
            // and fills a 4x4 grid; part 6 sits at x 1, y 1.
            for (int n = 0; n < 16; n += 2) {
                s.pir(1).pir(2);
                for (int site = 1; site <= 2; site++) {
                    // With failing at 3, parts 1, 2 and 3 fail: flag 0x80 and one failure on the
                    // FTR, and hard bin 2 on the PRR.
                    boolean fail = n + site <= failing;
                    s.ptr(10, site, 0, n, "P0", 0f, 20f, "mA").ftr(300, site, fail ? 0x80 : 0, fail ? 1 : 0, "FUNC_TEST");
                }
                for (int site = 1; site <= 2; site++)
                    s.prr(site, n + site <= failing ? 2 : 1, 1, (n + site - 1) % 4, (n + site - 1) / 4, String.valueOf(n + site));
            }
            open(s.wrr("F-01", 16).mrr(1700009000L, ' ', "", "").write(dir.resolve("func" + failing + ".stdf")), ButtonType.YES);
            int row = tests.getItems().stream().map(xSTDFController.TestList::getTEST_NAM).toList().indexOf("FUNC_TEST");
            run(() -> clickRow(tests, row, 0));
            GridPane gp2 = gui.node("tbTEST_GP2");
            assertEquals(2, gp2.getChildren().size(), "heat map and trend");
            ChartViewer heatMap = (ChartViewer) gp2.getChildren().stream().filter(n -> n instanceof ChartViewer).findFirst().orElseThrow();
            PaintScale scale = ((XYBlockRenderer) heatMap.getChart().getXYPlot().getRenderer()).getPaintScale();
            Set<Paint> paints = Arrays.stream(z(heatMap)).mapToObj(scale::getPaint).collect(Collectors.toSet());
            assertFalse(paints.contains(java.awt.Color.BLACK));
            // The heat-map values map to two paints when some parts fail and to one when none do,
            // and never to black.
            assertEquals(failing > 0 ? 2 : 1, paints.size());
        }
    }

    @Test
    void rawDataShowsFifteenTestsAndPages() throws Exception {
        open(pkg, ButtonType.YES);
        CheckBox testData = gui.node("cbRawTestData");
        TableView<?> raw = gui.node("tvRawData"), limits = gui.node("tvTestLimits");
        run(testData::fire);
        // Nine leading columns plus fifteen test columns per page; column 9 is the first test
        // shown.
        assertEquals(24, raw.getColumns().size());
        assertEquals("100", raw.getColumns().get(9).getText());
        assertFalse(limits.getColumns().isEmpty());
        // Paging moves the first test shown from 100 to 104, and >> and << land on those same two
        // pages here.
        gui.click(">");
        assertEquals("104", raw.getColumns().get(9).getText());
        gui.click("<");
        assertEquals("100", raw.getColumns().get(9).getText());
        gui.click(">>");
        assertEquals("104", raw.getColumns().get(9).getText());
        gui.click("<<");
        assertEquals("100", raw.getColumns().get(9).getText());
        openLot(); // three tests
        // Three tests give nine plus three columns, and the limits table has the same count.
        assertEquals(12, raw.getColumns().size());
        assertEquals(12, limits.getColumns().size());
    }

    @Test
    void checkedFieldsLeadTheExportedCsv() throws Exception {
        open(pkg, ButtonType.NO);
        TableView<xSTDFController.Fields> fields = gui.node("tvFields");
        // None unchecks every field, so the one field checked next is the only one to lead the
        // CSV.
        gui.click("None");
        assertTrue(fields.getItems().stream().noneMatch(f -> f.Checked.get()));
        run(() -> fields.getItems().stream().filter(f -> f.FieldName.equals("STDF_MIR_LOT_ID")).forEach(f -> f.Checked.set(true)));
        Path csv = dir.resolve("export.csv");
        CompletableFuture<Object> done = gui.menu("Export CSV...");
        choose(csv);
        done.get();
        List<String> lines = Files.readAllLines(csv);
        // The eighth line holds the column names: the checked field first, then the fixed part
        // columns.
        assertEquals("STDF_MIR_LOT_ID,stdf_i,part_i,part_id,x_coord,y_coord,rtst_cnt,final,site_num,hard_bin,soft_bin,", lines.get(7));
        // The first part row: lot PKG1, file 0, part index 0, part id 1.
        assertTrue(lines.get(8).startsWith("PKG1,0,0,1,"));
        gui.click("All");
        assertTrue(fields.getItems().stream().allMatch(f -> f.Checked.get()));
    }

    @Test
    void aboutShowsItsText() throws Exception {
        CompletableFuture<Object> done = gui.menu("About");
        // About raises a dialog that is closed with OK once its text has been checked.
        assertTrue(answer(ButtonType.OK).contains("ver 0.6.0"));
        done.get();
    }
}
