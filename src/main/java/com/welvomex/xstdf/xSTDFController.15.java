package com.welvomex.xstdf;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.LookupPaintScale;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.data.xy.DefaultXYZDataset;

public class xSTDFController
    implements ChartMouseListenerFX {

    @FXML
    private TableView<TestList> tvTestList;
    @FXML private GridPane tbTEST_GP2;
    @FXML private RadioButton rbSBIN;
    @FXML private ColorPicker cpMax;
    @FXML private ColorPicker cpMean;
    @FXML private ColorPicker cpMin;
    @FXML private TextField tfMax;
    @FXML private TextField tfMean;
    @FXML private TextField tfMin;

    public static ObservableList<BinList> BinDataList = FXCollections.observableArrayList();
    public static List<PartInfo> STDFPartInfo = new ArrayList<>();
    public static List<XY> PossibleXYs = new ArrayList<>();

    @FXML private ComboBox cbCombo;

    /**
     * This is a row of the bin summary table. The color is used to paint that bin on the maps, and
     * BinNum is the key the paint scales look up.
     */
    public static class BinList {
        public Color BinColor;
        public long BinNum;
        public String BinName;
        public long FirstCNT;
        public long FinalCNT;
        public double PCT;

        public BinList(Color BinColor, long BinNum, String BinName, long FirstCNT, long FinalCNT, double PCT) {
            this.BinColor = BinColor;
            this.BinNum = BinNum;
            this.BinName = BinName;
            this.FirstCNT = FirstCNT;
            this.FinalCNT = FinalCNT;
            this.PCT = PCT;
        }

        public Color getBinColor() {return BinColor;}
        public long getBinNum() {return BinNum;}
        public String getBinName() {return BinName;}
        public long getFirstCNT() {return FirstCNT;}
        public long getFinalCNT() {return FinalCNT;}
        public double getPCT() {return PCT;}
    }

    private JFreeChart createChart_TickerMap() {
        int BinType = 0;
        // When the SBIN option is selected, soft bins are used. Otherwise hard bins are used.
        if (rbSBIN.isSelected()) {BinType = 1;} else {BinType = 0;}

        double[] xvalues = new double[STDFPartInfo.size()];
        double[] yvalues = new double[STDFPartInfo.size()];
        double[] zvalues = new double[STDFPartInfo.size()];
        double[][] data = { xvalues, yvalues, zvalues };

        if (BinType == 1) {
            for (PartInfo p : STDFPartInfo) {
                // X is the part's test-insert value and Y is its site, so the map lays out bins by
                // site along the insert sequence.
                data[0][STDFPartInfo.indexOf(p)] = p.TestInserts;
                data[1][STDFPartInfo.indexOf(p)] = p.STDF_PRR_SITE_NUM;
                data[2][STDFPartInfo.indexOf(p)] = p.STDF_PRR_SOFT_BIN;
            }
        } else {
            for (PartInfo p : STDFPartInfo) {
                data[0][STDFPartInfo.indexOf(p)] = p.TestInserts;
                data[1][STDFPartInfo.indexOf(p)] = p.STDF_PRR_SITE_NUM;
                data[2][STDFPartInfo.indexOf(p)] = p.STDF_PRR_HARD_BIN;
            }
        }

        DefaultXYZDataset dataset = new DefaultXYZDataset();
        dataset.addSeries("", data);

        // Create XYPlot surrounding block.
        NumberAxis xAxis = new NumberAxis("Num of Test Inserts");
        xAxis.setLowerMargin(0.00);
        xAxis.setUpperMargin(0.00);

        NumberAxis yAxis = new NumberAxis("Site #");
        // The Y axis does not force zero into its range and uses integer ticks, because site
        // numbers are whole values.
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLowerMargin(0.00);
        yAxis.setUpperMargin(0.00);
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // Set Color based on Mapped Bins.
        XYBlockRenderer renderer = new XYBlockRenderer();
        // BinDataList must not be empty, or get() throws NoSuchElementException. The scale runs
        // from 1.5 below the lowest bin to 0.5 above the highest, and a z value outside that range
        // is drawn black.
        LookupPaintScale paintScale = new LookupPaintScale(BinDataList.stream().min(Comparator.comparing(BinList::getBinNum)).get().BinNum - 1.5, //Should start with lowest Bin
            BinDataList.stream().max(Comparator.comparing(BinList::getBinNum)).get().BinNum + 0.5, java.awt.Color.black); //Should end with Highest Bin, if no bin use Black
        // Each bin's color starts at BinNum - 0.5, so the integer bin value falls inside its own
        // step. JavaFX 0 to 1 components are scaled to 0 to 255 and truncated, so 0.5 becomes 127.
        BinDataList.forEach(b -> paintScale.add(b.BinNum - 0.5, new java.awt.Color((int)(b.BinColor.getRed()*255),(int)(b.BinColor.getGreen()*255),(int)(b.BinColor.getBlue()*255))));
        renderer.setPaintScale(paintScale);

        // Apply Plot Parameters.
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setBackgroundPaint(java.awt.Color.LIGHT_GRAY);
        plot.setDomainGridlinePaint(java.awt.Color.WHITE);
        plot.setRangeGridlinePaint(java.awt.Color.WHITE);
        // The blocks are drawn partly transparent over the light gray background.
        plot.setForegroundAlpha(0.66f);

        // Apply Chart Parameters.
        JFreeChart chart = new JFreeChart("Bin Ticker Map", plot);
        chart.removeLegend();
        ChartUtils.applyCurrentTheme(chart);
        plot.getDomainAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getDomainAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        plot.getRangeAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getRangeAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        chart.getTitle().setHorizontalAlignment(HorizontalAlignment.LEFT);

        return chart;
    }

    private JFreeChart createChart_WaferMap(String LotID, String WID, String rtst, String title, ObservableList<BinList> BL) {
        int BinType = 0;
        // PossibleXYs must not be empty, or get() throws. The extremes fix the axis bounds so
        // every wafer map covers the same die grid.
        int XY_XMax = PossibleXYs.stream().max(Comparator.comparing(XY::getX)).get().X;
        int XY_YMax = PossibleXYs.stream().max(Comparator.comparing(XY::getY)).get().Y;
        int XY_XMin = PossibleXYs.stream().min(Comparator.comparing(XY::getX)).get().X;
        int XY_YMin = PossibleXYs.stream().min(Comparator.comparing(XY::getY)).get().Y;
        if (rbSBIN.isSelected()) {BinType = 1;} else {BinType = 0;}

        List<PartInfo> PartList = new ArrayList<>();
        // With no wafer ID all parts are used. A wafer ID without a lot ID matches that wafer in
        // any lot. "first" keeps parts with no retests, "retest" keeps retested parts, and any
        // other value keeps only final results.
        if (WID.isEmpty()) {
            switch (rtst) {
                case "first":
                    PartList = STDFPartInfo.stream().filter(o -> o.RtstCnt == 0).collect(Collectors.toList());
                    break;
                case "retest":
                    PartList = STDFPartInfo.stream().filter(o -> o.RtstCnt > 0).collect(Collectors.toList());
                    break;
                default:
                    PartList = STDFPartInfo.stream().filter(o -> o.Final).collect(Collectors.toList());
                    break;
            }
        } else {
            if (LotID.isEmpty()) {
                switch (rtst) {
                    case "first":
                        PartList = STDFPartInfo.stream().filter(o -> (o.Part_Wafer_ID.equals(WID) && (o.RtstCnt == 0))).collect(Collectors.toList());
                        break;
                    case "retest":
                        PartList = STDFPartInfo.stream().filter(o -> (o.Part_Wafer_ID.equals(WID) && (o.RtstCnt > 0))).collect(Collectors.toList());
                        break;
                    default:
                        PartList = STDFPartInfo.stream().filter(o -> (o.Part_Wafer_ID.equals(WID) && o.Final)).collect(Collectors.toList());
                        break;
                }
            } else {
                switch (rtst) {
                    case "first":
                        PartList = STDFPartInfo.stream().filter(o -> (o.Part_Lot_ID.equals(LotID) && o.Part_Wafer_ID.equals(WID) && (o.RtstCnt == 0))).collect(Collectors.toList());
                        break;
                    case "retest":
                        PartList = STDFPartInfo.stream().filter(o -> (o.Part_Lot_ID.equals(LotID) && o.Part_Wafer_ID.equals(WID) && (o.RtstCnt > 0))).collect(Collectors.toList());
                        break;
                    default:
                        PartList = STDFPartInfo.stream().filter(o -> (o.Part_Lot_ID.equals(LotID) && o.Part_Wafer_ID.equals(WID) && o.Final)).collect(Collectors.toList());
                        break;
                }
            }
        }

        double[] xvalues = new double[PartList.size()];
        double[] yvalues = new double[PartList.size()];
        double[] zvalues = new double[PartList.size()];
        double[][] data = { xvalues, yvalues, zvalues };
        int i = 0;
        if (BinType == 1) {
            for (PartInfo p : PartList) {
                data[0][i] = p.STDF_PRR_X_COORD;
                data[1][i] = p.STDF_PRR_Y_COORD;
                data[2][i] = p.STDF_PRR_SOFT_BIN;
                i++;
            }
        } else {
            for (PartInfo p : PartList) {
                data[0][i] = p.STDF_PRR_X_COORD;
                data[1][i] = p.STDF_PRR_Y_COORD;
                data[2][i] = p.STDF_PRR_HARD_BIN;
                i++;
            }
        }

        DefaultXYZDataset dataset = new DefaultXYZDataset();
        dataset.addSeries("", data);

        // Create XYPlot surrounding block.
        NumberAxis xAxis = new NumberAxis("X");
        xAxis.setLowerMargin(0.00);
        xAxis.setUpperMargin(0.00);
        // The half-unit padding keeps the outermost dies fully visible, because each block is one
        // unit wide and centered on its coordinate.
        xAxis.setLowerBound((double)XY_XMin - 0.5);
        xAxis.setUpperBound((double)XY_XMax + 0.5);

        NumberAxis yAxis = new NumberAxis("Y");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLowerMargin(0.00);
        yAxis.setUpperMargin(0.00);
        yAxis.setLowerBound((double)XY_YMin - 0.5);
        yAxis.setUpperBound((double)XY_YMax + 0.5);
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // Set Color based on Mapped Bins.
        XYBlockRenderer renderer = new XYBlockRenderer();
        // BL must not be empty. Bins outside the range from lowest-1 to highest+1 are drawn light
        // gray.
        LookupPaintScale paintScale = new LookupPaintScale(BL.stream().min(Comparator.comparing(BinList::getBinNum)).get().BinNum - 1, //Should start with lowest Bin
            BL.stream().max(Comparator.comparing(BinList::getBinNum)).get().BinNum + 1, java.awt.Color.LIGHT_GRAY); //Should end with Highest Bin, if no bin use Light Gray
        BL.forEach(b -> paintScale.add(b.BinNum - 0.5, new java.awt.Color((int)(b.BinColor.getRed()*255),(int)(b.BinColor.getGreen()*255),(int)(b.BinColor.getBlue()*255))));
        renderer.setPaintScale(paintScale);

        // Apply Plot Parameters.
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setBackgroundPaint(java.awt.Color.LIGHT_GRAY);
        plot.setDomainGridlinePaint(java.awt.Color.WHITE);
        plot.setRangeGridlinePaint(java.awt.Color.WHITE);
        plot.setForegroundAlpha(0.66f);

        // Apply Chart Parameters.
        JFreeChart chart = new JFreeChart(title,plot);
        chart.removeLegend();
        ChartUtils.applyCurrentTheme(chart);
        plot.getDomainAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getDomainAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        plot.getRangeAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getRangeAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        if (!title.contains(" ")) {chart.getTitle().setFont(new Font("SansSerif", Font.PLAIN, 12));}
        // A title without spaces gets a smaller 12-point font, while titles with spaces keep the
        // theme's font.
        chart.getTitle().setHorizontalAlignment(HorizontalAlignment.LEFT);

        return chart;
    }

    private JFreeChart createChart_StackMap(int Bin) {
        int BinType = 0;
        if (rbSBIN.isSelected()) {BinType = 1;} else {BinType = 0;}
        // The color scale tops out at the number of combo entries, which is taken as the most
        // wafers a single die can be counted on.
        int Max = cbCombo.getItems().size(); //Stack Max is the number of entries in the combo box

        List<PartInfo> PartList = new ArrayList<>();
        if (BinType == 0) {
            PartList = STDFPartInfo.stream().filter(o -> (o.STDF_PRR_HARD_BIN == Bin) && o.Final).collect(Collectors.toList());
        } else {
            PartList = STDFPartInfo.stream().filter(o -> (o.STDF_PRR_SOFT_BIN == Bin) && o.Final).collect(Collectors.toList());
        }

        // Gather values needed to count up the info.

        int XY_XMax = PossibleXYs.stream().max(Comparator.comparing(XY::getX)).get().X;
        int XY_YMax = PossibleXYs.stream().max(Comparator.comparing(XY::getY)).get().Y;
        int XY_XMin = PossibleXYs.stream().min(Comparator.comparing(XY::getX)).get().X;
        int XY_YMin = PossibleXYs.stream().min(Comparator.comparing(XY::getY)).get().Y;
        // Counts are kept in a grid offset by the minimum X and Y. Every passing part's
        // coordinates must lie inside the PossibleXYs bounds, or the index in the next step falls
        // outside the array. For example, X from -3 to 4 gives 8 columns, and X = -3 goes to
        // column 0.
        double[][] counted = new double[(XY_XMax-XY_XMin + 1)][(XY_YMax-XY_YMin + 1)];

        // Each part adds one to its die's cell, so a die that landed in this bin on several
        // stacked wafers ends with a count above 1.
        PartList.forEach(p -> counted[p.STDF_PRR_X_COORD-XY_XMin][p.STDF_PRR_Y_COORD-XY_YMin]++); //Count up Parts in approprate place

        double[] xvalues = new double[PossibleXYs.size()];
        double[] yvalues = new double[PossibleXYs.size()];
        double[] zvalues = new double[PossibleXYs.size()];

        double[][] data = { xvalues, yvalues, zvalues };
        int i = 0;
        // Every possible die is emitted, including those with a count of 0, so the map shows the
        // full wafer outline and not only the dies that hit the bin.
        for (XY xy : PossibleXYs) {
            data[0][i] = xy.X;
            data[1][i] = xy.Y;
            data[2][i] = counted[xy.X - XY_XMin][xy.Y - XY_YMin];
            i++;
        }

        DefaultXYZDataset dataset = new DefaultXYZDataset();
        dataset.addSeries("", data);

        // Create XYPlot surrounding block.
        NumberAxis xAxis = new NumberAxis("X");
        xAxis.setLowerMargin(0.00);
        xAxis.setUpperMargin(0.00);

        NumberAxis yAxis = new NumberAxis("Y");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLowerMargin(0.00);
        yAxis.setUpperMargin(0.00);
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // Set Color based on the stacked counts.
        XYBlockRenderer renderer = new XYBlockRenderer();
        // Counts outside -0.5 to Max+0.5 get light gray.
        LookupPaintScale paintScale = new LookupPaintScale(-0.50,
            Max + 0.5, java.awt.Color.LIGHT_GRAY); //Scale spans counts from 0 to Max.
        //Set the color ranges in a linear slope using Max to determine color steps.
        if (Bin == 1) {
            // For Bin 1 the colors step from red at count 0 to green at count Max-1. With Max = 5
            // the step is 63.75, so c = 2 gives the color (127, 127, 0).
            for (int c = 0; c < Max; c++) {
                paintScale.add(-0.5 + c, new java.awt.Color((int)(255 - (255.00/(Max - 1)) * c),(int)((255.00/(Max-1)) * c),0));
            }
        } else {
            // For other bins the colors fade from near-white (F8,F8,F8) at count 0 toward pure red
            // (F8,0,0) at count Max-1.
            for (int c = 0; c < Max; c++) {
                paintScale.add(-0.5 + c, new java.awt.Color(0xF8,(int)(0xF8 - (0xF8/(Max-1.00)) * c),(int)(0xF8 - (0xF8/(Max-1.00)) * c)));
            }
        }

        renderer.setPaintScale(paintScale);

        // Apply Plot Parameters.
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setBackgroundPaint(java.awt.Color.LIGHT_GRAY);
        plot.setDomainGridlinePaint(java.awt.Color.WHITE);
        plot.setRangeGridlinePaint(java.awt.Color.WHITE);
        plot.setForegroundAlpha(0.66f);

        // Apply Chart Parameters.
        JFreeChart chart = new JFreeChart("Bin " + Bin,plot);
        chart.removeLegend();
        ChartUtils.applyCurrentTheme(chart);
        plot.getDomainAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getDomainAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        plot.getRangeAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getRangeAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        chart.getTitle().setHorizontalAlignment(HorizontalAlignment.LEFT);

        return chart;
    }

    @FXML
    private void Update_HeatMap() {
        // All three fields must hold text that Double.valueOf can parse, otherwise a
        // NumberFormatException is thrown before any chart is built.
        double Mean = Double.valueOf(tfMean.getText());
        double Min = Double.valueOf(tfMin.getText());
        double Max = Double.valueOf(tfMax.getText());
        ChartViewer ChartHeatMap = new ChartViewer(createChart_HeatMap(Mean,Min,Max));
        // The new viewer goes into cell 0,0 of the grid on each update.
        tbTEST_GP2.add(ChartHeatMap, 0, 0);
    }

    private JFreeChart createChart_HeatMap(double Mean, double Min, double Max) {
        // A row must be selected in the test list before this runs. Its SEQ is used as an index
        // into each part's result list.
        long TestSeq = tvTestList.getSelectionModel().getSelectedItem().getSEQ();
        // Only final parts are kept that have a non-null result at that index, so parts whose
        // result list is shorter or has a gap at that test are left off the map.
        List<PartInfo> FinalPartInfo = STDFPartInfo.stream().filter(o -> o.Final && (o.STDF_RESULT.size() > TestSeq) && (o.STDF_RESULT.get((int)TestSeq) != null)).collect(Collectors.toList());

        double[] xvalues = new double[FinalPartInfo.size()];
        double[] yvalues = new double[FinalPartInfo.size()];
        double[] zvalues = new double[FinalPartInfo.size()];
        double[][] data = { xvalues, yvalues, zvalues };

        int i = 0;
        for (PartInfo p : FinalPartInfo) {
            data[0][i] = p.STDF_PRR_X_COORD;
            data[1][i] = p.STDF_PRR_Y_COORD;
            // The result is narrowed to float before it is widened back to double, so the plotted
            // value carries float precision.
            data[2][i] = p.STDF_RESULT.get((int)TestSeq).floatValue();
            i++;
        }

        DefaultXYZDataset dataset = new DefaultXYZDataset();
        dataset.addSeries("", data);

        // Create XYPlot surrounding block.
        NumberAxis xAxis = new NumberAxis("X");
        xAxis.setLowerMargin(0.00);
        xAxis.setUpperMargin(0.00);

        NumberAxis yAxis = new NumberAxis("Y");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLowerMargin(0.00);
        yAxis.setUpperMargin(0.00);
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // Set Color as a gradient from Min through Mean to Max.
        XYBlockRenderer renderer = new XYBlockRenderer();
        // Results outside Min to Max are drawn in black.
        LookupPaintScale paintScale = new LookupPaintScale(Min, Max, java.awt.Color.BLACK);

        Color cMax = cpMax.getValue();
        Color cMean = cpMean.getValue();
        Color cMin = cpMin.getValue();

        // The fields are rewritten with the values as parsed, so they show the normalized Double
        // form.
        tfMax.setText(Double.toString(Max));
        tfMean.setText(Double.toString(Mean));
        tfMin.setText(Double.toString(Min));

        // The first ladder sets 16 entries from Mean stepping down toward Min, with colors
        // blending from the mean color toward the min color. With Mean 10 and Min 2 the entries
        // sit at 10, 9.5, 9.0 and so on down to 2.5.
        for (i = 0; i < 16; i++) {
            // Picker components are in the 0 to 1 range, so the float Color constructor takes the
            // blended values directly.
            paintScale.add(Mean - (((Mean - Min) / 16.00) * i),
                    new java.awt.Color((float)(cMean.getRed() - ((cMean.getRed() - cMin.getRed()) / 16.00) * i),
                            (float)(cMean.getGreen() - ((cMean.getGreen() - cMin.getGreen()) / 16.00) * i),
                            (float)(cMean.getBlue() - ((cMean.getBlue() - cMin.getBlue()) / 16.00) * i)));
        }

        // The second ladder steps from Mean up toward Max. Its i = 0 entry lands on Mean again
        // with the same color as the first ladder's. With Mean 10 and Max 18 the entries run 10,
        // 10.5 and so on up to 17.5.
        for (i = 0; i < 16; i++) {
            paintScale.add(Mean - (((Mean - Max) / 16.00) * i),
                    new java.awt.Color((float)(cMean.getRed() - ((cMean.getRed() - cMax.getRed()) / 16.00) * i),
                            (float)(cMean.getGreen() - ((cMean.getGreen() - cMax.getGreen()) / 16.00) * i),
                            (float)(cMean.getBlue() - ((cMean.getBlue() - cMax.getBlue()) / 16.00) * i)));
        }

        renderer.setPaintScale(paintScale);

        // Apply Plot Parameters.
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setBackgroundPaint(java.awt.Color.LIGHT_GRAY);
        plot.setDomainGridlinePaint(java.awt.Color.WHITE);
        plot.setRangeGridlinePaint(java.awt.Color.WHITE);
        plot.setForegroundAlpha(0.66f);

        // Apply Chart Parameters.
        JFreeChart chart = new JFreeChart("Heat Map",plot);
        chart.removeLegend();
        ChartUtils.applyCurrentTheme(chart);
        plot.getDomainAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getDomainAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        plot.getRangeAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getRangeAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));

        return chart;
    }

}
