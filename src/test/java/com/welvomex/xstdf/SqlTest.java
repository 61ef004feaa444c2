/*
 * Fills seven tables of the test database with two lots and three STDF files, then drives the real
 * main window through Gui. It searches lots, lists their files, loads them with or without test
 * parameters, and uses the Load through SQL dialog. connect builds a MySQL JDBC URL from host,
 * port and db in config.xml. The rows are written once for the class, while each test opens a
 * fresh window and closes it afterwards. Controls are reached by fx:id through gui.node and
 * pressed by their text through gui.click.
 */
package com.welvomex.xstdf;

import static com.welvomex.xstdf.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.List;
import java.util.Properties;
import javafx.scene.control.*;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.fx.interaction.ChartMouseEventFX;
import org.jfree.data.category.DefaultCategoryDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Searching, listing and loading lots from the MariaDB that .ci/run starts, with rows put in here. */
class SqlTest {
    Gui gui;

    static Connection connect(String pass) throws Exception {
        Properties p = new Properties();
        // config.xml is read in the Properties XML format, with entries host, port, db, user and
        // pass.
        p.loadFromXML(new FileInputStream("config.xml"));
        // A non-null pass replaces the password from config.xml.
        return DriverManager.getConnection("jdbc:mysql://" + p.getProperty("host") + ":" + p.getProperty("port") + "/"
                + p.getProperty("db"), p.getProperty("user"), pass == null ? p.getProperty("pass") : pass);
    }

    /** Lot A: four packaged parts with numeric IDs, two tests. Lot W: wafers W-01 and W-02, four dies each. */
    @BeforeAll
    static void rows() throws Exception {
        try (Connection c = connect(null); Statement s = c.createStatement()) {
            // Emptying every table first keeps counts and searches free of rows left by an earlier
            // run.
            for (String t : List.of("Lot_Summ", "STDF_Lot_Info", "STDF_Wafer_Info", "STDF_Bin_Summ", "STDF_Test_Summ", "STDF_Part_Info", "STDF_Test_Result"))
                s.execute("DELETE FROM " + t);
            // 7200 and 14400 are the seconds between each lot's start and finish times, followed
            // by quantities 4, 3, 3 for LOTA and 8, 6, 6 for LOTW.
            s.execute("INSERT INTO Lot_Summ VALUES ('CUST','FAB1','DEV1','LOTA','S1','FT','2026-01-10 08:00','2026-01-10 10:00',7200,4,3,3),"
                    + "('CUST','FAB2','DEV2','LOTW','S2','WS','2026-02-01 08:00','2026-02-01 12:00',14400,8,6,6)");
            PreparedStatement lot = c.prepareStatement("INSERT INTO STDF_Lot_Info (idSTDF, STDFWafer, STDF_Filename, STDF_ImportTime, STDF_ATR_MOD_TIM,"
                    + " STDF_MIR_SETUP_T, STDF_MIR_START_T, STDF_MIR_RTST_COD, STDF_MIR_LOT_ID, STDF_MIR_SBLOT_ID, STDF_MIR_TEST_COD, STDF_MRR_FINISH_T,"
                    + " STDF_SDR_SITE_CNT, STDF_SDR_SITE_NUM, STDF_TotalQty, STDF_TotalPass, STDF_FirstYld, STDF_FinalYld)"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // Per file: id, wafer flag, file name, one time used four times, RTST_COD, lot,
            // sublot, test code, site count, site list and total quantity; LOTW has two files, ids
            // 2 and 3.
            Object[][] lots = {{1, false, "a.stdf", "2026-01-10 08:00", "0", "LOTA", "S1", "FT", 2, "1,2", 4},
                    {2, true, "w1.stdf", "2026-02-01 08:00", " ", "LOTW", "S2", "WS", 1, "1", 4},
                    {3, true, "w2.stdf", "2026-02-01 10:00", " ", "LOTW", "S2", "WS", 1, "1", 4}};
            for (Object[] l : lots) {
                for (int i = 0; i < 3; i++) lot.setObject(i + 1, l[i]);
                // Parameters 4 to 7, the import, ATR, setup and start times, all take the row's
                // one timestamp.
                for (int i = 4; i <= 7; i++) lot.setString(i, (String) l[3]);
                // l[4] to l[7] fill parameters 8 to 11: retest code, lot, sublot and test code.
                for (int i = 4; i < 8; i++) lot.setObject(i + 4, l[i]);
                lot.setString(12, "2026-02-01 12:00");
                lot.setObject(13, l[8]);
                lot.setObject(14, l[9]);
                lot.setObject(15, l[10]);
                // A total pass of 3 out of 4 gives both yields 0.75.
                lot.setObject(16, 3);
                lot.setObject(17, 0.75);
                lot.setObject(18, 0.75);
                lot.execute();
            }
            // Xmax and Ymax of 1 bound the dies placed below at X and Y 0 or 1.
            s.execute("INSERT INTO STDF_Wafer_Info (idSTDF, STDF_WIR_START_T, STDF_WIR_WAFER_ID, STDF_WRR_FINISH_T, STDF_WRR_PART_CNT, Wafer_Xmax, Wafer_Ymax)"
                    + " VALUES (2,'2026-02-01 08:00','W-01','2026-02-01 09:00',4,1,1),(3,'2026-02-01 10:00','W-02','2026-02-01 11:00',4,1,1)");
            // Only site 255 rows: in each file soft bin 1 holds three passing parts and one
            // failing bin holds the fourth.
            s.execute("INSERT INTO STDF_Bin_Summ (idSTDF, STDF_SBR_SITE_NUM, STDF_HBR_HBIN_NUM, STDF_HBR_HBIN_PF, STDF_SBR_SBIN_NUM, STDF_SBR_SBIN_CNT, STDF_SBR_SBIN_PF)"
                    + " VALUES (1,255,1,'P',1,3,'P'),(1,255,2,'F',5,1,'F'),(2,255,1,'P',1,3,'P'),(2,255,3,'F',3,1,'F'),(3,255,1,'P',1,3,'P'),(3,255,3,'F',3,1,'F')");
            // LOTA has tests VDD and IDD; each wafer file has the single test P0.
            s.execute("INSERT INTO STDF_Test_Summ (idSTDF, idTest, STDF_TSR_SITE_NUM, STDF_TSR_TEST_TYP, STDF_TSR_TEST_NUM, STDF_TSR_TEST_NAM, STDF_PTR_LO_LIMIT, STDF_PTR_HI_LIMIT, STDF_PTR_UNITS)"
                    + " VALUES (1,1,255,'P',100,'VDD',1,2,'V'),(1,2,255,'P',101,'IDD',0,5,'mA'),(2,1,255,'P',10,'P0',0,5,'V'),(3,1,255,'P',10,'P0',0,5,'V')");
            PreparedStatement part = c.prepareStatement("INSERT INTO STDF_Part_Info (idSTDF, idPart, STDF_PRR_SITE_NUM, STDF_PRR_HARD_BIN, STDF_PRR_SOFT_BIN,"
                    + " STDF_PRR_X_COORD, STDF_PRR_Y_COORD, STDF_PRR_TEST_T, STDF_PRR_PART_ID) VALUES (?,?,?,?,?,?,?,?,?)");
            // Six columns: file id, part, test, value, flag and a trailing 0.
            PreparedStatement result = c.prepareStatement("INSERT INTO STDF_Test_Result VALUES (?,?,?,?,?,0)");
            for (int id = 1; id <= 3; id++)
                for (int n = 1; n <= 4; n++) {
                    // Part 3 of every file fails.
                    boolean fail = n == 3;
                    // LOTA parts alternate sites 1, 2, 1, 2, fail into hard 2 / soft 5, have no
                    // coordinates and test times 10, 10, 11, 11; wafer dies sit at (0,0), (1,0),
                    // (0,1), (1,1) for n 1 to 4 and fail into bin 3.
                    int[] row = id == 1 ? new int[]{1, n, 2 - n % 2, fail ? 2 : 1, fail ? 5 : 1, -32768, -32768, 10 + (n - 1) / 2}
                            : new int[]{id, n, 1, fail ? 3 : 1, fail ? 3 : 1, (n - 1) % 2, (n - 1) / 2, n};
                    for (int i = 0; i < row.length; i++) part.setInt(i + 1, row[i]);
                    part.setString(9, String.valueOf(n));
                    part.execute();
                    for (int test = 1; test <= (id == 1 ? 2 : 1); test++) {
                        result.setInt(1, id);
                        result.setInt(2, n);
                        result.setInt(3, test);
                        // Value 1 + n * 0.1 + test, so part 2's second test reads 3.2.
                        result.setFloat(4, 1 + n * 0.1f + test);
                        // -128 is 0x80 as a signed byte, the failure bit of the flag.
                        result.setInt(5, fail ? -128 : 0);
                        result.execute();
                    }
                }
        }
    }

    @BeforeEach
    void window() throws Exception {
        gui = new Gui();
    }

    @AfterEach
    void close() throws Exception {
        gui.close();
    }

    private TableView<xSTDFController.LotList> lots() {
        return gui.node("tvLotList");
    }

    private void chooseLots(int... rows) throws Exception {
        run(() -> {
            // The selection is replaced, not added to; then the table's own click handler is
            // called with a synthetic primary click, all on the FX thread through run.
            lots().getSelectionModel().clearSelection();
            for (int r : rows) lots().getSelectionModel().select(r);
            lots().getOnMouseClicked().handle(click());
        });
    }

    @Test
    void searchFiltersLotsAndDrawsTheChart() throws Exception {
        gui.click("Search");
        // With no filter set, both lots are found.
        assertEquals(2, lots().getItems().size());
        assertEquals("2 lots found", ((Label) gui.node("sqlSearchResult")).getText());
        // Both lots end at a 75 % final yield, 3 of 4 and 6 of 8 parts.
        assertEquals(75.0, lots().getItems().get(0).FinalYld, 1e-9);
        // The chart grid's first child is the JFreeChart viewer.
        assertInstanceOf(ChartViewer.class, ((GridPane) gui.node("sqlChart")).getChildren().get(0));
        run(() -> ((TextField) gui.node("sqlDev")).setText("DEV2"));
        gui.click("Search");
        assertEquals(List.of("LOTW"), lots().getItems().stream().map(l -> l.LotID).toList());
        run(() -> {
            ((TextField) gui.node("sqlDev")).setText("");
            ((DatePicker) gui.node("sqlFinishT")).setValue(LocalDate.of(2026, 1, 31));
        });
        gui.click("Search");
        assertEquals(List.of("LOTA"), lots().getItems().stream().map(l -> l.LotID).toList());
        run(() -> ((TextField) gui.node("sqlLot")).setText("LOT%"));
        // Reset clears text fields and date pickers alike.
        gui.click("Reset");
        assertEquals("", ((TextField) gui.node("sqlLot")).getText());
        assertNull(((DatePicker) gui.node("sqlFinishT")).getValue());
    }

    @Test
    void choosingLotsListsTheirFilesAllSelected() throws Exception {
        gui.click("Search");
        chooseLots(0, 1);
        TableView<xSTDFController.STDFList> files = gui.node("tvSTDFList");
        // Choosing both lots lists all three files; they are sorted here because the table's order
        // is not asserted.
        assertEquals(List.of("a.stdf", "w1.stdf", "w2.stdf"), files.getItems().stream().map(f -> f.FileName).sorted().toList());
        assertEquals(3, files.getSelectionModel().getSelectedItems().size());

        // a click on LOTA's bar of the chart toggles that lot off
        DefaultCategoryDataset data = new DefaultCategoryDataset();
        // The entity's row key FT and column key LOTA name the bar; the column key is the lot the
        // click toggles.
        CategoryItemEntity bar = new CategoryItemEntity(new java.awt.Rectangle(), "", "", data, "FT", "LOTA");
        ChartViewer chart = (ChartViewer) ((GridPane) gui.node("sqlChart")).getChildren().get(0);
        run(() -> gui.controller.chartMouseClicked(new ChartMouseEventFX(chart.getChart(), click(), bar)));
        assertEquals(List.of("w1.stdf", "w2.stdf"), files.getItems().stream().map(f -> f.FileName).sorted().toList());
    }

    @Test
    void loadSelectedFillsTheViewsWithAndWithoutParameters() throws Exception {
        gui.click("Search");
        // Row 1 is LOTW, whose two wafer files load together.
        chooseLots(1);
        gui.click("Load selected");
        // Loading switches to the second tab.
        assertEquals(1, ((TabPane) gui.node("tabpane")).getSelectionModel().getSelectedIndex());
        assertEquals(2, ((GridPane) gui.node("gp5x5")).getChildren().size());
        assertEquals(List.of("1", "2"), ((ComboBox<?>) gui.node("cbCombo")).getItems().stream().map(Object::toString).sorted().toList());
        // With sqlLoadParam unchecked, no parameters load and their tab stays disabled.
        assertTrue(((Tab) gui.node("tbTestParams")).isDisable());
        assertFalse(((TableView<?>) gui.node("tvFields")).getItems().isEmpty());
        // Two wafer files of four dies each give eight rows.
        assertEquals(8, ((TableView<?>) gui.node("tvRawData")).getItems().size());

        chooseLots(0);
        run(() -> ((CheckBox) gui.node("sqlLoadParam")).setSelected(true));
        gui.click("Load selected");
        assertEquals("File loaded, filename: a.stdf", ((Label) gui.node("lbFileLoaded")).getText());
        TableView<xSTDFController.TestList> tests = gui.node("tvTestList");
        assertEquals(List.of("VDD", "IDD"), tests.getItems().stream().map(t -> t.TEST_NAM).toList());
        // Only part 3 carries the failure flag, so VDD fails 1 of 4: 25.
        assertEquals(25.0, tests.getItems().get(0).FAIL_PCT, 1e-9);
        run(() -> {
            tests.getSelectionModel().select(0);
            // The test list's click handler is called with a null event.
            tests.getOnMouseClicked().handle(null);
        });
        assertEquals(3, ((TableView<?>) gui.node("tvTestSumm")).getItems().size()); // ALL and two sites
    }

    @Test
    void packagedPartsLoadedThroughSqlAreFinal() throws Exception {
        gui.click("Search");
        chooseLots(0);
        gui.click("Load selected");
        // Numeric part IDs with no coordinates and no repeats, so every part is final.
        assertTrue(xSTDFController.STDFPartInfo.stream().allMatch(p -> p.Final));
        xSTDFController.BinList bin1 = xSTDFController.BinDataList.stream().filter(b -> b.BinNum == 1).findFirst().orElseThrow();
        // Bin 1 holds parts 1, 2 and 4: 3 of 4 is 75 %.
        assertEquals(3, bin1.FinalCNT);
        assertEquals(75.0, bin1.PCT, 1e-9);
    }

    @Test
    void searchListAndLoadsCloseTheirConnections() throws Exception {
        try (Connection c = connect(null); Statement s = c.createStatement()) {
            // Integer.MAX_VALUE as the target returns the first reading: open connections and
            // aborted clients before any action.
            List<Integer> before = connections(s, Integer.MAX_VALUE);
            gui.click("Search");
            // Each step must bring the count back to its starting value and add no aborted
            // clients.
            assertEquals(before, connections(s, before.get(0)));
            chooseLots(0);
            assertEquals(before, connections(s, before.get(0)));
            gui.click("Load selected");
            assertEquals(before, connections(s, before.get(0)));
            // The shared sql.lotname is set to a name no row has before loading again.
            run(() -> xSTDFController.sql.lotname = "NO SUCH LOT");
            gui.click("Load selected");
            assertEquals(before, connections(s, before.get(0)));
        }
    }

    /**
     * This user's open connections, once down to the target or after 5 s, and the server's count
     * of connections dropped without being closed (as the garbage collector drops a leaked one).
     */
    private static List<Integer> connections(Statement s, int target) throws Exception {
        // Up to 50 retries 100 ms apart, about 5 s, while connections the window closed may still
        // be ending.
        for (int i = 0; ; i++, Thread.sleep(100))
            try (var rs = s.executeQuery("SELECT (SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = SUBSTRING_INDEX(USER(), '@', 1)),"
                    + " VARIABLE_VALUE FROM information_schema.GLOBAL_STATUS WHERE VARIABLE_NAME = 'ABORTED_CLIENTS'")) {
                rs.next();
                // Returns at the target or after the last try, so a slow close fails the
                // comparison instead of hanging.
                if (rs.getInt(1) <= target || i == 50) return List.of(rs.getInt(1), rs.getInt(2));
            }
    }

    @Test
    void theDialogTestsTheConnectionAndLoadsByFilter() throws Exception {
        Path config = Path.of("config.xml");
        // config.xml is saved and written back in the finally block, since the Test button
        // rewrites it.
        byte[] saved = Files.readAllBytes(config);
        try {
            // get waits until the menu handler has returned, leaving the dialog in PopUpStage.
            gui.menu("Load through SQL...").get();
            Stage dialog = gui.controller.PopUpStage;
            Label result = (Label) dialog.getScene().lookup("#lbSQLTestResult");
            TextField password = (TextField) dialog.getScene().lookup("#tfSQLPW");
            // With the file deleted, Test connects from the dialog's fields and writes config.xml
            // anew.
            Files.delete(config);
            run(() -> button(dialog.getScene().getRoot(), "Test").fire());
            assertEquals("Connection succeed", result.getText());
            assertTrue(Files.readString(config).contains("<entry key=\"db\">"));

            run(() -> password.setText("wrong"));
            run(() -> button(dialog.getScene().getRoot(), "Test").fire());
            assertEquals("Connection failed...", result.getText());
            // The regex takes the saved pass entry back into the password field.
            run(() -> password.setText(new String(saved).replaceAll("(?s).*<entry key=\"pass\">(.*?)</entry>.*", "$1")));

            run(() -> ((TextField) dialog.getScene().lookup("#tfSQLLotName")).setText("LOTA"));
            // Load with lot name LOTA closes the dialog and loads that lot's one file.
            run(() -> button(dialog.getScene().getRoot(), "Load").fire());
            assertFalse(dialog.isShowing());
            assertEquals("File loaded, filename: a.stdf", ((Label) gui.node("lbFileLoaded")).getText());

            gui.menu("Load through SQL...").get();
            // Close hides the reopened dialog without loading.
            run(() -> button(dialog.getScene().getRoot(), "Close").fire());
            assertFalse(dialog.isShowing());
        } finally {
            Files.write(config, saved);
        }
    }
}
