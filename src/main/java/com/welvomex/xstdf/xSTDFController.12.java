package com.welvomex.xstdf;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

/**
 * Controller for the test list and test summary tables, backed by the shared static lists
 * STDFTestSumm and TestListData.
 */
public class xSTDFController implements ChartMouseListenerFX{

    @FXML private TableView<TestData> tvTestSumm;
    @FXML private TableView<TestList> tvTestList;
    @FXML private CheckBox cbFuncList;
    
    private List<String> Series = new ArrayList<>();
    
    private List<List<Float>> Vals = new ArrayList<>();

    // Multi-dimensional list for keeping the part# in the Vals list
    private List<List<Long>> Parts = new ArrayList<>();

    private double Lo_Limit;
    private double Hi_Limit;
    
    
    /**
     * Collect test records and publish the Test List Table
     */
    @FXML private void PublishTestList()
    {
        boolean IncFunc = cbFuncList.isSelected();
        
        tvTestList.setEditable(true);
        tvTestList.getItems().clear();
        // The shared static list is replaced with a fresh one, so anything holding the old list no
        // longer sees updates.
        TestListData = FXCollections.observableArrayList();
        
        for (TestSumm t : STDFTestSumm) {
            // Only STDF summary records for site 255 (the all-sites summary) are listed;
            // functional tests, type 'F', are kept only when the checkbox is ticked.
            if ((t.STDF_TSR_SITE_NUM == 255) && (IncFunc || (t.STDF_TSR_TEST_TYP != 'F')))
            {
                if (t.STDF_TSR_TEST_TYP == 'F')
                    t.STDF_TSR_TEST_TYP='F';
                double Mean  = t.STDF_TSR_TST_SUMS/t.STDF_TSR_EXEC_CNT;
                // Population standard deviation as sqrt(E[x^2] - mean^2) from the running sums,
                // e.g. sums 10, squares 60, count 2 gives mean 5, variance 30 - 25 = 5, sigma
                // about 2.236.
                double STDev = Math.sqrt((double)t.STDF_TSR_TST_SQRS/t.STDF_TSR_EXEC_CNT - Math.pow((double)t.STDF_TSR_TST_SUMS/t.STDF_TSR_EXEC_CNT,2));
                // Lower capability is the distance from the mean to the lower limit in units of 3
                // sigma, e.g. mean 5, limit 2, sigma 1 gives 1.0.
                double CPK_LO     = ((Mean-t.STDF_PTR_LO_LIMIT))/(3*STDev);
                double CPK_HI     = ((t.STDF_PTR_HI_LIMIT-Mean))/(3*STDev);
                // The reported CPK is the smaller of the two sides, so the side closer to its
                // limit decides.
                TestListData.add(new TestList(t.idTest, t.STDF_TSR_TEST_NUM, 
                         t.STDF_TSR_TEST_TYP,
                         t.STDF_TSR_TEST_NAM,
                         Math.min(CPK_LO,CPK_HI),
                         ((double)t.STDF_TSR_FAIL_CNT/t.STDF_TSR_EXEC_CNT)*100));
            }

        }
        // Rows go in one batch after the loop, so the table is refreshed once rather than per
        // record.
        tvTestList.getItems().addAll(TestListData);
        // The table is left read only once filled.
        tvTestList.setEditable(false);
    }
    
    
    /**
     *  create columns for Test Summary Table 
     */
    private void PublishTestSumm_Cols()
    {
        // Columns are built only once: after the first call the table holds 17 columns, so later
        // calls skip the whole block and no duplicate columns are added.
        if (tvTestSumm.getColumns().size() < 16)
        {
        tvTestSumm.setEditable(true);

        TableColumn Col1 = new TableColumn("Seq#");
        // Each property name must match a getter on TestData, or the column shows empty cells.
        Col1.setCellValueFactory(new PropertyValueFactory<>("SEQ"));
        TableColumn Col2 = new TableColumn("Test#");
        Col2.setCellValueFactory(new PropertyValueFactory<>("TEST_NUM"));
        TableColumn Col3 = new TableColumn("Test Name");
        Col3.setCellValueFactory(new PropertyValueFactory<>("TEST_NAM"));
        TableColumn Col4 = new TableColumn("Factor");
        Col4.setCellValueFactory(new PropertyValueFactory<>("Factor"));
        TableColumn Col5 = new TableColumn("SITE");
        Col5.setCellValueFactory(new PropertyValueFactory<>("SITE"));
        TableColumn Col6 = new TableColumn("Mean");
        Col6.setCellValueFactory(new PropertyValueFactory<>("MEAN"));
        TableColumn Col7 = new TableColumn("Std Dev");
        Col7.setCellValueFactory(new PropertyValueFactory<>("STDEV"));
        TableColumn Col8 = new TableColumn("CP");
        Col8.setCellValueFactory(new PropertyValueFactory<>("CP"));
        TableColumn Col9 = new TableColumn("CPK_LO");
        Col9.setCellValueFactory(new PropertyValueFactory<>("CPK_LO"));
        TableColumn Col10 = new TableColumn("CPK_HI");
        Col10.setCellValueFactory(new PropertyValueFactory<>("CPK_HI"));
        TableColumn Col11 = new TableColumn("CPK");
        Col11.setCellValueFactory(new PropertyValueFactory<>("CPK"));
        TableColumn Col12 = new TableColumn("ExecCnt");
        Col12.setCellValueFactory(new PropertyValueFactory<>("EXEC_CNT"));
        TableColumn Col13 = new TableColumn("FailCnt");
        Col13.setCellValueFactory(new PropertyValueFactory<>("FAIL_CNT"));
        TableColumn Col14 = new TableColumn("Fail%");
        Col14.setCellValueFactory(new PropertyValueFactory<>("FAIL_PCT"));
        TableColumn Col15 = new TableColumn("Units");
        Col15.setCellValueFactory(new PropertyValueFactory<>("UNITS"));
        TableColumn Col16 = new TableColumn("LSL");
        Col16.setCellValueFactory(new PropertyValueFactory<>("LO_LIMIT"));
        TableColumn Col17 = new TableColumn("USL");
        Col17.setCellValueFactory(new PropertyValueFactory<>("HI_LIMIT"));

        // The argument order here sets the left to right order of the columns on screen.
        tvTestSumm.getColumns().addAll( Col1, Col2, Col3, Col4, Col5, Col6, Col7, Col8, Col9, Col10, Col11, Col12,Col13,Col14,Col15,Col16,Col17);
        // Site numbers print as plain integers.
        Col5.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                // Cells are reused while scrolling, so empty ones must clear their text or stale
                // values stay visible.
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%d", value.intValue()));
                }
            }
        }); 
        // Statistics print in scientific notation with three decimals, e.g. 0.0012345 shows as
        // 1.235e-03.
        Col6.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col7.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col8.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col9.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col10.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col11.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        // The fail percentage is already scaled to 0..100, so it prints with two decimals and a
        // literal percent sign, e.g. 1.5 shows as 1.50%.
        Col14.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%.2f%%", value.doubleValue()));
                }
            }
        });
        // Limits use the same scientific format as the statistics, so they line up for comparison.
        Col16.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col17.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });

        tvTestSumm.setEditable(false);
        }

    }
    
    
    /**
     * Static, so every controller instance and any other class reading it share the same rows.
     */
    public static ObservableList<TestList> TestListData = FXCollections.observableArrayList();
    /**
     * Source records for PublishTestList; they must be filled before that method runs, or the
     * table stays empty.
     */
    public static List<TestSumm> STDFTestSumm = new ArrayList<>();
    

}
