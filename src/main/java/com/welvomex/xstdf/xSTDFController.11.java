package com.welvomex.xstdf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

public class xSTDFController implements ChartMouseListenerFX{

    @FXML
    private TableView<TestList> tvTestList;
    @FXML
    private TableView<Fields> tvFields;
    @FXML
    private TableView<TestLimits> tvTestLimits;
    @FXML
    private TableView<RawData> tvRawData;
    @FXML
    private CheckBox cbRawTestData;
    @FXML
    private TextField tfFilterTestNum;
    @FXML
    private TextField tfFilterTestNam;
    public static ObservableList<TestList> TestListData = FXCollections.observableArrayList();
    public static List<PartInfo> STDFPartInfo = new ArrayList<>();
    public static List<TestSumm> STDFTestSumm = new ArrayList<>();
    public static boolean LoadParams = true;

    /**
     * This list is static, so every controller instance shares the same field rows and check
     * states.
     */
    public static ObservableList<Fields> fields = FXCollections.observableArrayList();

    // Row of the fields table; checked unless the content is empty
    public static class Fields {
        public BooleanProperty Checked;
        public String FieldName;
        public String Content;

        public Fields(String FieldName, String Content) {
            // Commas are removed before the empty test, so a content of ",,," starts unchecked. A
            // null Content throws NullPointerException.
            if (Content.replace(",","").isEmpty()) {
                this.Checked = new SimpleBooleanProperty(false);
            } else {
                this.Checked = new SimpleBooleanProperty(true);
            }
            this.FieldName = FieldName;
            this.Content = Content;
        }

        public BooleanProperty CheckedProperty() {
            return this.Checked;
        }
        public String getFieldName() {
            return FieldName;
        }
        public String getContent() {
            return Content;
        }
    }

    @FXML
    private void fieldsAll() {
        for (Iterator<Fields> iterator = fields.iterator(); iterator.hasNext();){
            Fields f = iterator.next();
            // The checkbox cells observe this property, so setting it updates the table without
            // rebuilding rows.
            f.Checked.set(true);
        }
        tvFields.setItems(fields);
    }

    @FXML
    private void fieldsNone() {
        for (Iterator<Fields> iterator = fields.iterator(); iterator.hasNext();){
            Fields f = iterator.next();
            f.Checked.set(false);
        }
        tvFields.setItems(fields);
    }

    /**
     * Index of the first of the 15 tests shown. It is shared by the limits table and the raw data
     * table.
     */
    public static int StartPrintTestI = 0;
    @FXML
    private void PublishTestLimits() {
        tvTestLimits.setEditable(true);

        tvTestLimits.getItems().clear();
        tvTestLimits.getColumns().clear();

        // When the checkbox is clear, the method leaves the table with no rows and no columns.
        if (cbRawTestData.isSelected()) {
            TableColumn[] col;

            ObservableList<TestLimits> testLimits = FXCollections.observableArrayList();

            // Only summaries with site number 255 are kept, which is the STDF value for a summary
            // over all sites. Per-site summaries never reach this table.
            List<TestSumm> STDFTestSumm_SiteAll = STDFTestSumm.stream().filter(o -> o.STDF_TSR_SITE_NUM == 255).collect(Collectors.toList());

            // Test sequence numbers run from t to t + 14. For example, with t = 30 the header row
            // reads 30 through 44.
            int t = StartPrintTestI;
            testLimits.add(new TestLimits("test_seq", Integer.toString(t), Integer.toString(t+1), Integer.toString(t+2), Integer.toString(t+3), Integer.toString(t+4),
                    Integer.toString(t+5), Integer.toString(t+6), Integer.toString(t+7), Integer.toString(t+8), Integer.toString(t+9),
                    Integer.toString(t+10), Integer.toString(t+11), Integer.toString(t+12), Integer.toString(t+13), Integer.toString(t+14)));
            // Every row reads positions t through t+14 of the site-255 list. It must hold at least
            // StartPrintTestI + 15 entries, or get() throws IndexOutOfBoundsException before any
            // column is built.
            testLimits.add(new TestLimits("test_num", Long.toString(STDFTestSumm_SiteAll.get(t).STDF_TSR_TEST_NUM),
                    Long.toString(STDFTestSumm_SiteAll.get(t+1).STDF_TSR_TEST_NUM), Long.toString(STDFTestSumm_SiteAll.get(t+2).STDF_TSR_TEST_NUM),
                    Long.toString(STDFTestSumm_SiteAll.get(t+3).STDF_TSR_TEST_NUM), Long.toString(STDFTestSumm_SiteAll.get(t+4).STDF_TSR_TEST_NUM),
                    Long.toString(STDFTestSumm_SiteAll.get(t+5).STDF_TSR_TEST_NUM), Long.toString(STDFTestSumm_SiteAll.get(t+6).STDF_TSR_TEST_NUM),
                    Long.toString(STDFTestSumm_SiteAll.get(t+7).STDF_TSR_TEST_NUM), Long.toString(STDFTestSumm_SiteAll.get(t+8).STDF_TSR_TEST_NUM),
                    Long.toString(STDFTestSumm_SiteAll.get(t+9).STDF_TSR_TEST_NUM), Long.toString(STDFTestSumm_SiteAll.get(t+10).STDF_TSR_TEST_NUM),
                    Long.toString(STDFTestSumm_SiteAll.get(t+11).STDF_TSR_TEST_NUM), Long.toString(STDFTestSumm_SiteAll.get(t+12).STDF_TSR_TEST_NUM),
                    Long.toString(STDFTestSumm_SiteAll.get(t+13).STDF_TSR_TEST_NUM), Long.toString(STDFTestSumm_SiteAll.get(t+14).STDF_TSR_TEST_NUM)));
            testLimits.add(new TestLimits("test_name", STDFTestSumm_SiteAll.get(t).STDF_TSR_TEST_NAM,
                    STDFTestSumm_SiteAll.get(t+1).STDF_TSR_TEST_NAM, STDFTestSumm_SiteAll.get(t+2).STDF_TSR_TEST_NAM,
                    STDFTestSumm_SiteAll.get(t+3).STDF_TSR_TEST_NAM, STDFTestSumm_SiteAll.get(t+4).STDF_TSR_TEST_NAM,
                    STDFTestSumm_SiteAll.get(t+5).STDF_TSR_TEST_NAM, STDFTestSumm_SiteAll.get(t+6).STDF_TSR_TEST_NAM,
                    STDFTestSumm_SiteAll.get(t+7).STDF_TSR_TEST_NAM, STDFTestSumm_SiteAll.get(t+8).STDF_TSR_TEST_NAM,
                    STDFTestSumm_SiteAll.get(t+9).STDF_TSR_TEST_NAM, STDFTestSumm_SiteAll.get(t+10).STDF_TSR_TEST_NAM,
                    STDFTestSumm_SiteAll.get(t+11).STDF_TSR_TEST_NAM, STDFTestSumm_SiteAll.get(t+12).STDF_TSR_TEST_NAM,
                    STDFTestSumm_SiteAll.get(t+13).STDF_TSR_TEST_NAM, STDFTestSumm_SiteAll.get(t+14).STDF_TSR_TEST_NAM));
            testLimits.add(new TestLimits("units", STDFTestSumm_SiteAll.get(t).STDF_PTR_UNITS,
                    STDFTestSumm_SiteAll.get(t+1).STDF_PTR_UNITS, STDFTestSumm_SiteAll.get(t+2).STDF_PTR_UNITS,
                    STDFTestSumm_SiteAll.get(t+3).STDF_PTR_UNITS, STDFTestSumm_SiteAll.get(t+4).STDF_PTR_UNITS,
                    STDFTestSumm_SiteAll.get(t+5).STDF_PTR_UNITS, STDFTestSumm_SiteAll.get(t+6).STDF_PTR_UNITS,
                    STDFTestSumm_SiteAll.get(t+7).STDF_PTR_UNITS, STDFTestSumm_SiteAll.get(t+8).STDF_PTR_UNITS,
                    STDFTestSumm_SiteAll.get(t+9).STDF_PTR_UNITS, STDFTestSumm_SiteAll.get(t+10).STDF_PTR_UNITS,
                    STDFTestSumm_SiteAll.get(t+11).STDF_PTR_UNITS, STDFTestSumm_SiteAll.get(t+12).STDF_PTR_UNITS,
                    STDFTestSumm_SiteAll.get(t+13).STDF_PTR_UNITS, STDFTestSumm_SiteAll.get(t+14).STDF_PTR_UNITS));
            testLimits.add(new TestLimits("lo_limit", Float.toString(STDFTestSumm_SiteAll.get(t).STDF_PTR_LO_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+1).STDF_PTR_LO_LIMIT), Float.toString(STDFTestSumm_SiteAll.get(t+2).STDF_PTR_LO_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+3).STDF_PTR_LO_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+4).STDF_PTR_LO_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+5).STDF_PTR_LO_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+6).STDF_PTR_LO_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+7).STDF_PTR_LO_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+8).STDF_PTR_LO_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+9).STDF_PTR_LO_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+10).STDF_PTR_LO_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+11).STDF_PTR_LO_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+12).STDF_PTR_LO_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+13).STDF_PTR_LO_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+14).STDF_PTR_LO_LIMIT)));
            testLimits.add(new TestLimits("hi_limit", Float.toString(STDFTestSumm_SiteAll.get(t).STDF_PTR_HI_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+1).STDF_PTR_HI_LIMIT), Float.toString(STDFTestSumm_SiteAll.get(t+2).STDF_PTR_HI_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+3).STDF_PTR_HI_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+4).STDF_PTR_HI_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+5).STDF_PTR_HI_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+6).STDF_PTR_HI_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+7).STDF_PTR_HI_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+8).STDF_PTR_HI_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+9).STDF_PTR_HI_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+10).STDF_PTR_HI_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+11).STDF_PTR_HI_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+12).STDF_PTR_HI_LIMIT),
                    Float.toString(STDFTestSumm_SiteAll.get(t+13).STDF_PTR_HI_LIMIT),Float.toString(STDFTestSumm_SiteAll.get(t+14).STDF_PTR_HI_LIMIT)));

            // The items and columns were already cleared at the top of the method, so this second
            // clear has no further effect.
            tvTestLimits.setEditable(true);

            tvTestLimits.getItems().clear();
            tvTestLimits.getColumns().clear();

            // First column
            TableColumn Col1 = new TableColumn<>("");
            TableColumn Col2 = new TableColumn<>("");
            TableColumn Col3 = new TableColumn<>("");
            TableColumn Col4 = new TableColumn<>("");
            TableColumn Col5 = new TableColumn<>("");
            TableColumn Col6 = new TableColumn<>("");
            TableColumn Col7 = new TableColumn<>("");
            TableColumn Col8 = new TableColumn<>("");
            TableColumn Col9 = new TableColumn<>("Item");
            Col9.setCellValueFactory(new PropertyValueFactory<>("Item"));

            // Eight untitled columns plus Item make nine leading columns, the same count as the
            // nine fixed columns in the raw data table. This keeps each test column in line with
            // the raw data column for the same test.
            tvTestLimits.getColumns().addAll(Col1,Col2,Col3,Col4,Col5,Col6,Col7,Col8,Col9);

            col = new TableColumn[15];
            for (int i=0;i<15;i++) {
                int j = i + StartPrintTestI;
                // Column headers are looked up by idTest in the unfiltered STDFTestSumm, while the
                // rows above use positions in the site-255 list. findFirst().get() throws
                // NoSuchElementException if no entry has idTest equal to StartPrintTestI + i.
                col[i] = new TableColumn<>(Long.toString(STDFTestSumm.stream().filter(o -> o.idTest == j).findFirst().get().STDF_TSR_TEST_NUM));
                col[i].setCellValueFactory(new PropertyValueFactory<>("T"+i));
                tvTestLimits.getColumns().addAll(col[i]);
            }

            tvTestLimits.getItems().addAll(testLimits);
            // With more than 30 raw rows, the width is capped at the raw table's width less 15.
            // Otherwise -1, the JavaFX computed-size value, removes the cap.
            if (tvRawData.getItems().size()>30) {
                tvTestLimits.setMaxWidth(tvRawData.getWidth()-15D);
            } else {
                tvTestLimits.setMaxWidth(-1D);
            }
            tvTestLimits.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        }
        // This runs on both branches, so the table always ends up read-only.
        tvTestLimits.setEditable(false);
    }

    @FXML
    private void PublishRawData() {
        ObservableList<RawData> rawData = FXCollections.observableArrayList();
        for (Iterator<PartInfo> iterator = STDFPartInfo.iterator(); iterator.hasNext();) {
            PartInfo p = iterator.next();
            float results[] = new float[15];
            // The window always covers results StartPrintTestI to StartPrintTestI + 14, the same
            // 15 tests that PublishTestLimits shows. Both methods must use the same
            // StartPrintTestI so their columns match.
            for (int i=StartPrintTestI; i<StartPrintTestI+15; i++) {
                // A part with fewer results than the window, or with a null result, gets NaN in
                // that slot. Every RawData row then carries exactly 15 values.
                if ((p.STDF_RESULT.size()>i) && (p.STDF_RESULT.get(i) != null)) {
                    results[i-StartPrintTestI] = p.STDF_RESULT.get(i).floatValue();
                } else {
                    results[i-StartPrintTestI] = Float.NaN;
                }
            }

            rawData.add(new RawData(p.IDLot,p.IDPart, p.STDF_PRR_PART_ID, p.STDF_PRR_X_COORD, p.STDF_PRR_Y_COORD, p.Final, p.STDF_PRR_SITE_NUM, p.STDF_PRR_HARD_BIN, p.STDF_PRR_SOFT_BIN,
                    results[0], results[1], results[2], results[3], results[4], results[5], results[6], results[7],results[8], results[9], results[10], results[11], results[12], results[13], results[14]));
        }

        tvRawData.setEditable(true);
        // Columns are rebuilt under the unconstrained policy, and the constrained policy is set
        // again after the rows are added.
        tvRawData.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);

        tvRawData.getItems().clear();
        tvRawData.getColumns().clear();

        // First column
        TableColumn Col1 = new TableColumn<>("stdf_i");
        Col1.setCellValueFactory(new PropertyValueFactory<>("IDSTDF"));

        TableColumn Col2 = new TableColumn<>("part_i");
        Col2.setCellValueFactory(new PropertyValueFactory<>("IDPart"));

        TableColumn Col3 = new TableColumn<>("part_id");
        Col3.setCellValueFactory(new PropertyValueFactory<>("STDF_PRR_PART_ID"));

        TableColumn Col4 = new TableColumn<>("x_coord");
        Col4.setCellValueFactory(new PropertyValueFactory<>("STDF_PRR_X_COORD"));

        TableColumn Col5 = new TableColumn<>("y_coord");
        Col5.setCellValueFactory(new PropertyValueFactory<>("STDF_PRR_Y_COORD"));

        TableColumn Col6 = new TableColumn<>("final");
        Col6.setCellValueFactory(new PropertyValueFactory<>("Final"));

        TableColumn Col7 = new TableColumn<>("site_num");
        Col7.setCellValueFactory(new PropertyValueFactory<>("STDF_PRR_SITE_NUM"));

        TableColumn Col8 = new TableColumn<>("hard_bin");
        Col8.setCellValueFactory(new PropertyValueFactory<>("STDF_PRR_HARD_BIN"));

        TableColumn Col9 = new TableColumn<>("soft_bin");
        Col9.setCellValueFactory(new PropertyValueFactory<>("STDF_PRR_SOFT_BIN"));

        tvRawData.getColumns().addAll(Col1,Col2,Col3,Col4,Col5,Col6,Col7,Col8,Col9);


        if (cbRawTestData.isSelected()) {
            // With LoadParams false, only the nine fixed part columns are shown, even when the
            // checkbox is selected.
            if (LoadParams) {
                TableColumn[] col;
                List<TestSumm> STDFTestSumm_SiteAll = STDFTestSumm.stream().filter(o -> o.STDF_TSR_SITE_NUM == 255).collect(Collectors.toList());
                // The array is sized by the site-255 list, but the loop always fills 15 slots from
                // offset StartPrintTestI. The list therefore needs at least StartPrintTestI + 15
                // entries, or get(j) or col[i] throws.
                col = new TableColumn[STDFTestSumm_SiteAll.size()];
                for (int i = 0; i < 15; i++) {
                    int j = i + StartPrintTestI;
                    col[i] = new TableColumn<RawData, Number>(Long.toString(STDFTestSumm_SiteAll.get(j).STDF_TSR_TEST_NUM));
                    col[i].setCellValueFactory(new PropertyValueFactory<>("RESULT" + i));
                    col[i].setCellFactory(tc -> new TableCell<RawData, Number>() {
                        @Override
                        protected void updateItem(Number value, boolean emtpy) {
                            super.updateItem(value, emtpy);
                            if (emtpy) {
                                super.setText(null);
                            } else {
                                // Magnitudes above 1000 or below 0.01 use scientific notation.
                                // Examples: 1500 shows as "1.500e+03", 0.005 as "5.000e-03", and 0
                                // as "0.000e+00". NaN fails both comparisons and NaN % 1 is not 0,
                                // so it reaches "%.3f" and shows as "NaN".
                                if ((Math.abs(value.doubleValue()) > 1000D) || (Math.abs(value.doubleValue()) < 0.01D)) {
                                    super.setText(String.format("%6.3e", value.doubleValue()));
                                } else {
                                    // Whole values keep Number.toString, so 12.0 shows as "12.0"
                                    // and 3.14159 as "3.142".
                                    if (value.doubleValue() % 1 == 0D) {
                                        super.setText(value.toString());
                                    } else {
                                        super.setText(String.format("%.3f", value.doubleValue()));
                                    }
                                }
                            }
                        }
                    });

                    tvRawData.getColumns().addAll(col[i]);
                }
            }
        }

        tvRawData.getItems().addAll(rawData);
        tvRawData.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvRawData.refresh();
        tvRawData.setEditable(false);
    }

    private void PublishTestList_Cols() {
        // This guard builds the six columns only on the first call. Later calls add nothing, so
        // the columns are not duplicated.
        if (tvTestList.getColumns().size() < 6) {
            // Test List
            tvTestList.setEditable(true);

            // First column
            TableColumn Col1 = new TableColumn<>("Seq#");
            Col1.setCellValueFactory(new PropertyValueFactory<>("SEQ"));

            TableColumn Col2 = new TableColumn<>("Test#");
            Col2.setCellValueFactory(new PropertyValueFactory<>("TEST_NUM"));

            TableColumn Col3 = new TableColumn<>("Type");
            Col3.setCellValueFactory(new PropertyValueFactory<>("TEST_TYP"));

            TableColumn Col4 = new TableColumn<>("Test Name");
            Col4.setCellValueFactory(new PropertyValueFactory<>("TEST_NAM"));

            TableColumn Col5 = new TableColumn<>("CPK");
            Col5.setCellValueFactory(new PropertyValueFactory<>("CPK"));

            TableColumn Col6 = new TableColumn<>("Fail%");
            Col6.setCellValueFactory(new PropertyValueFactory<>("FAIL_PCT"));

            tvTestList.getColumns().addAll(Col1,Col2,Col3,Col4,Col5,Col6);

            Col5.setCellFactory(tc -> new TableCell<TestList, Number>() {
                @Override
                protected void updateItem(Number value, boolean emtpy) {
                    super.updateItem(value, emtpy);
                    if (emtpy) {
                        setText(null);
                    } else {
                        // CPK is always shown in scientific notation, for example 1.33 as
                        // "1.330e+00".
                        setText(String.format("%6.3e", value.doubleValue()));
                    }
                }
            });
            Col6.setCellFactory(tc -> new TableCell<TestList, Number>() {
                @Override
                protected void updateItem(Number value, boolean emtpy) {
                    super.updateItem(value, emtpy);
                    if (emtpy) {
                        setText(null);
                    } else {
                        // Fail% is printed as a percentage with two decimals, so 2.5 shows as
                        // "2.50%".
                        setText(String.format("%.2f%%", value.doubleValue()));
                    }
                }
            });
            tvTestList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
            tvTestList.setEditable(false);
        }
    }

    @FXML
    private void FilterTestList(){
        // Get the data
        ObservableList<TestList> filteredTestList = FXCollections.observableArrayList();

        // In the name filter, each "*" becomes "(.*)" and the whole pattern is wrapped in "(.*)",
        // so an empty field matches every name. Other regex characters pass through unchanged, so
        // input such as "(" makes matches() throw PatternSyntaxException. The number filter is a
        // plain substring test on the decimal text of TEST_NUM.
        filteredTestList = TestListData.filtered(p -> (String.valueOf(p.TEST_NUM).contains(tfFilterTestNum.getText())) && p.TEST_NAM.matches("(.*)" + tfFilterTestNam.getText().replace("*","(.*)") + "(.*)"));

        // filtered() returns a live view of TestListData, so later changes to TestListData show up
        // without calling this method again.
        tvTestList.setItems(filteredTestList);
    }

}
