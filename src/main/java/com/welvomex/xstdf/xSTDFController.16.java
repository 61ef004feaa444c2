package com.welvomex.xstdf;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.fx.interaction.ChartMouseEventFX;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class xSTDFController implements ChartMouseListenerFX{
    
  
    @FXML
    private TableView<xSTDFController.LotList> tvLotList;
    
    public static List<LotSumm> STDFLotSumm = new ArrayList<>();
    public static List<LotInfo> STDFLotInfo = new ArrayList<>();
    public static List<WaferInfo> STDFWaferInfo = new ArrayList<>();
    public static List<PartInfo> STDFPartInfo = new ArrayList<>();
    public static List<TestSumm> STDFTestSumm = new ArrayList<>();
    public static List<BinSumm> STDFBinSumm = new ArrayList<>();
    
    public static int testInserts = 0;
    public static boolean LoadParams = true;
    public static boolean WaferLot = false;
    public static int testItemCnt = 0;
    public static int MinSite = 1;
    
    final static FileChooser fileChooser = new FileChooser();
    
   
    
    public static ObservableList<Fields> fields = FXCollections.observableArrayList();
   
    
    
     /**
      * Clears every static collection and counter before loading, so data from an earlier load
      * never leaks into this export. Only one file slot (index 0) is created for the lot and wafer
      * lists.
      */
     public static void LoadExport(File STDFFile, File CSVFile) throws IOException {
       
        STDFLotSumm = new ArrayList<>();
        STDFLotInfo = new ArrayList<>();
        STDFWaferInfo = new ArrayList<>();
        STDFPartInfo = new ArrayList<>();
        STDFTestSumm = new ArrayList<>();
        STDFBinSumm = new ArrayList<>();
        
        testInserts = 0;

        testItemCnt = 0;
        MinSite = 1;
        
        WaferLot = false;        
        LoadParams = true;
       
        // The lot entry and the wafer entry must exist before LoadSTDF runs; each gets its idSTDF
        // set to its own list position, which is 0 here.
        STDFLotInfo.add(new LotInfo());
        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_Filename = STDFFile.getName();
        STDFLotInfo.get(STDFLotInfo.size() - 1).idSTDF = (STDFLotInfo.size() - 1);
        
        STDFWaferInfo.add(new WaferInfo());
        STDFWaferInfo.get(STDFWaferInfo.size() - 1).idSTDF = STDFWaferInfo.size() - 1;        
        
        System.gc();
        // The output must be written only after loading finishes, since ExportCSV reads the static
        // lists that this call fills.
        LoadSTDF(STDFFile.getPath(), 0, true);          
        
        ExportCSV(CSVFile);
    }
    
        
     
     @FXML
    public void ExportCSVBtn() throws IOException {
         File tmp = null;
        ExportCSV(tmp);
     }
    
       public static void ExportCSV(File csvOutputFile) throws IOException {
       
        // A null file means the dialog is shown. If the dialog is cancelled it still returns null,
        // and then nothing is written.
        if (csvOutputFile == null)   csvOutputFile = fileChooser.showSaveDialog(new Stage());
        
        if (csvOutputFile != null) {
            String Fields_Name = "";
            String Fields_Blank = "";
            // Holds one prefix per STDF file, made of the checked field values for that file, each
            // ending in a comma. It starts as empty strings so the appends below never meet null.
            String[] Fields_Content = new String[STDFLotInfo.size()];
            Arrays.setAll(Fields_Content, idx -> "");
            for(Fields f :fields) {
                 if (f.Checked.getValue()) {                    
                     Fields_Name = Fields_Name + f.FieldName + ",";
                     Fields_Blank = Fields_Blank + ",";
                     for (int i = 0; i < STDFLotInfo.size(); i++ ) {
                         // When a field's content has exactly one entry per STDF file, entry i
                         // goes to file i. Otherwise the entries are split evenly per file and
                         // joined with "_". Example: 2 files and 6 entries give multiperiods 3, so
                         // file 1 gets entries 3_4_5.
                         if (f.Content.split(",").length == STDFLotInfo.size()) {
                             Fields_Content[i] = Fields_Content[i] + f.Content.split(",")[i] + ",";
                         } else {
                             String tmp = "" ;
                             // Integer division drops any leftover entries. When there are fewer
                             // entries than files this is 0, the inner loop never runs, and the
                             // file gets an empty cell.
                             int multiperiods = f.Content.split(",").length / STDFLotInfo.size();
                             for (int j = 0; j<multiperiods;j++) {
                                 if (j==0 ) {
                                     tmp = f.Content.split(",")[i*multiperiods];
                                 }else {
                                     tmp = tmp + "_" + f.Content.split(",")[(i*multiperiods)+j];
                                 }
                             }
                             Fields_Content[i] = Fields_Content[i] + tmp + ",";
                         }
                     }
                 }
            }
            
            
            String lineContent = "";
            // Only summaries with site number 255 become test columns; their order here sets the
            // column order in every header row and in each part row.
            List <TestSumm> STDFTestSumm_SiteAll = STDFTestSumm.stream().filter(o -> o.STDF_TSR_SITE_NUM == 255).collect(Collectors.toList());
            
           
            try (PrintWriter pw = new PrintWriter(csvOutputFile)) {
                    // The empty cells line up with the selected field columns and the nine part
                    // columns before the label, so each header label sits in the column just
                    // before the first test column.
                    lineContent = Fields_Blank + ",,,,,,,,,test_seq,";
                    for (int i = 0; i < STDFTestSumm_SiteAll.size(); i++) lineContent = lineContent + STDFTestSumm_SiteAll.get(i).idTest + ",";
                    pw.println(lineContent);
                    
                    lineContent = Fields_Blank+ ",,,,,,,,,test_num,";
                    for (int i = 0; i < STDFTestSumm_SiteAll.size(); i++) lineContent = lineContent + STDFTestSumm_SiteAll.get(i).STDF_TSR_TEST_NUM + ",";
                    pw.println(lineContent);
                    
                    lineContent = Fields_Blank+ ",,,,,,,,,test_name,";
                    for (int i = 0; i < STDFTestSumm_SiteAll.size(); i++) lineContent = lineContent + STDFTestSumm_SiteAll.get(i).STDF_TSR_TEST_NAM + ",";
                    pw.println(lineContent);
                    
                    lineContent = Fields_Blank+ ",,,,,,,,,seq_name,";
                    for (int i = 0; i < STDFTestSumm_SiteAll.size(); i++) lineContent = lineContent + STDFTestSumm_SiteAll.get(i).STDF_TSR_SEQ_NAME + ",";
                    pw.println(lineContent);
                    
                    lineContent = Fields_Blank+ ",,,,,,,,,units,";
                    for (int i = 0; i < STDFTestSumm_SiteAll.size(); i++) lineContent = lineContent + STDFTestSumm_SiteAll.get(i).STDF_PTR_UNITS + ",";
                    pw.println(lineContent);
                    
                    lineContent = Fields_Blank+ ",,,,,,,,,lo_limit,";  
                    for (int i = 0; i < STDFTestSumm_SiteAll.size(); i++) lineContent = lineContent + STDFTestSumm_SiteAll.get(i).STDF_PTR_LO_LIMIT + ",";
                    pw.println(lineContent);
                    
                    lineContent = Fields_Blank+ ",,,,,,,,,hi_limit,";
                    for (int i = 0; i < STDFTestSumm_SiteAll.size(); i++) lineContent = lineContent + STDFTestSumm_SiteAll.get(i).STDF_PTR_HI_LIMIT + ",";
                    pw.println(lineContent);
                    

                    // There must be one name per column written for each part below: the selected
                    // fields, then ten part columns. Adding a part column means also adding a
                    // blank cell to every header row above.
                    lineContent = Fields_Name + "stdf_i,part_i,part_id,x_coord,y_coord,rtst_cnt,final,site_num,hard_bin,soft_bin,";
                    pw.println(lineContent);
                             
                    for (PartInfo p :STDFPartInfo ) {

                    // IDSTDF picks this part's file-level prefix, so it must stay a valid index
                    // below STDFLotInfo.size(); LoadExport sets up only one entry, at index 0.
                    lineContent =  Fields_Content[(int) p.IDSTDF];                        

                    lineContent = lineContent + p.IDSTDF + ",";
                    lineContent = lineContent + p.IDPart + ",";
                    lineContent = lineContent + p.STDF_PRR_PART_ID + ",";
                    lineContent = lineContent + p.STDF_PRR_X_COORD + ",";
                    lineContent = lineContent + p.STDF_PRR_Y_COORD + ",";
                    lineContent = lineContent + p.RtstCnt + ",";
                    lineContent = lineContent + p.Final + ",";
                    lineContent = lineContent + p.STDF_PRR_SITE_NUM + ",";
                    lineContent = lineContent + p.STDF_PRR_HARD_BIN + ",";
                    lineContent = lineContent + p.STDF_PRR_SOFT_BIN + ",";                
                    

                    // Pad columns of tests with no matching result so each value lands under its test column
                    int i = 0;
                    // Walks each part's results in order while i carries over between results, so
                    // the scan never goes back; result r is written in the first later column
                    // whose idTest equals r. Every column skipped on the way gets an empty cell.
                    // Example: with columns idTest 0,2,3 and three results, r=0 fills column 0,
                    // r=1 finds no match and pads the rest of the row, and r=2 then has no columns
                    // left.
                    for (int r = 0; r < p.STDF_RESULT.size(); r++) { 
                        
                        for (; i < STDFTestSumm_SiteAll.size(); i++) {
                            if (STDFTestSumm_SiteAll.get(i).idTest == r) {
                                lineContent = lineContent + p.STDF_RESULT.get(r) + ",";
                                // Steps past the column just filled, because break skips the
                                // loop's own i++; without it the next result would be checked
                                // against the same column.
                                i++;
                                break;
                            }
                            lineContent = lineContent + ",";
                        }
                         
                    }        

                    pw.println(lineContent);
                }//p
            pw.close();
            } catch (Exception e) {
                System.out.println(e);
            }
            
        }
    }
    
    
    @Override
    public void chartMouseClicked(ChartMouseEventFX cmefx) {
        ChartEntity entity = cmefx.getEntity();
        if (!(entity instanceof CategoryItemEntity)) return;
        CategoryItemEntity cie = (CategoryItemEntity) entity;
        
        for (LotList ll : tvLotList.getItems()) {
            if (ll.LotID.equals(cie.getColumnKey()) && ll.Insertion.equals(cie.getRowKey())) {
                int idx = tvLotList.getItems().indexOf(ll);
                // Selecting and clearing by index toggles the row without touching other
                // selections.
                if (tvLotList.getSelectionModel().isSelected(idx)) {
                    tvLotList.getSelectionModel().clearSelection(idx);
                } else {
                    tvLotList.getSelectionModel().select(ll);
                }
                
               listSQLSTDFs();
             }

        }
       
 
        
    }

    @Override
    public void chartMouseMoved(ChartMouseEventFX cmefx) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
        
    
    public static class LotList{
                
        public String Cust, Facil, Device, LotID, SubLotID, Insertion;
        public Date StartT, FinishT;
        public double CycleT, FirstYld, FinalYld;
        public long Qty, Pass;
        
        public LotList(String Cust, String Facil, String Device, String LotID, String SubLotID, String Insertion, Date StartT, Date FinishT, 
                                double CycleT, long Qty, long Pass, double FirstYld, double FinalYld) {
            this.Cust = Cust;
            this.Facil = Facil;
            this.Device = Device;
            this.LotID = LotID;
            this.SubLotID = SubLotID;
            this.Insertion = Insertion;
            this.StartT = StartT;
            this.CycleT = CycleT;
            this.FinishT = FinishT;
            this.Qty = Qty;
            this.Pass = Pass;
            this.FirstYld = FirstYld;
            this.FinalYld = FinalYld;
        }
        
    
        public String getCust(){ return Cust;}
        public String getFacil(){ return Facil;}
        public String getDevice(){ return Device;}
        public String getLotID(){ return LotID;}
        public String getSubLotID(){ return SubLotID;}
        public String getInsertion(){ return Insertion;}
        public Date getStartT(){ return StartT;}
        public Date getFinishT(){ return FinishT;}
        public double getCycleT(){ return CycleT;}
        public long getQty(){ return Qty;}
        public long getPass(){ return Pass;}
        public double getFirstYld(){ return FirstYld;}
        public double getFinalYld(){ return FinalYld;}
                
    }
        
    public static class STDFList{
                
        public String FileName, LotID, SubLotID, WaferID, TestCode, RtstCode,
                            Device, Tester, Handler, Board, Card;
        public Date ModT, StartT, FinishT;
        public double UPH, FirstYld, FinalYld;
        public long Qty, Pass;
        
        public STDFList(String FileName, Date ModT, Date StartT, Date FinishT, String LotID, String SubLotID, String WaferID, 
                                      String TestCode, String RtstCode, String Device, String Tester, String Handler, String Board, String Card, long Qty, long Pass, 
                                      double UPH, double FirstYld, double FinalYld) {
            this.FileName = FileName;
            this.ModT = ModT;
            this.StartT = StartT;
            this.FinishT = FinishT;
            this.LotID = LotID;
            this.SubLotID = SubLotID;
            this.WaferID = WaferID;
            this.TestCode = TestCode;
            this.RtstCode = RtstCode;
            this.Device = Device;
            this.Tester = Tester;
            this.Handler = Handler;
            this.Board = Board;
            this.Card = Card;
            this.Qty = Qty;
            this.Pass = Pass;
            this.UPH = UPH;
            this.FirstYld = FirstYld;
            this.FinalYld = FinalYld;
        }
        
    
        public String getFileName(){ return FileName;}
        public Date getModT(){ return ModT;}
        public Date getStartT(){ return StartT;}
        public Date getFinishT(){ return FinishT;}
        public String getLotID(){ return LotID;}
        public String getSubLotID(){ return SubLotID;}
        public String getWaferID(){ return WaferID;}
        public String getTestCode(){ return TestCode;}
        public String getRtstCode(){ return RtstCode;}
        public String getDevice(){ return Device;}
        public String getTester(){ return Tester;}
        public String getHandler(){ return Handler;}
        public String getBoard(){ return Board;}
        public String getCard(){ return Card;}
        public long getQty(){ return Qty;}
        public long getPass(){ return Pass;}
        public double getUPH(){ return UPH;}
        public double getFirstYld(){ return FirstYld;}
        public double getFinalYld(){ return FinalYld;}
                
    }
    
    
    
    
    public static class Fields {
        
        public BooleanProperty Checked;
        public String FieldName, Content;
        
        public Fields(String FieldName, String Content) {
            // The box starts checked only when some entry holds text; content such as ",," counts
            // as all blank.
            if (Content.replace(",", "").isEmpty()) { // unchecked when every comma-separated entry is blank
                this.Checked = new SimpleBooleanProperty(false);
            } else {
                this.Checked = new SimpleBooleanProperty(true);
            }
            this.FieldName = FieldName;
            this.Content = Content;
        }
        
        public BooleanProperty CheckedProperty() { return Checked; }
        public String getFieldName(){return FieldName;};
        public String getContent(){return Content;};
    
    }
    
    
    
    private List<String> Series = new ArrayList<>();
    private List<List<Float>> Vals = new ArrayList<>();
    private List<List<Long>> Parts = new ArrayList<>();
     
    
    private static JFreeChart createChart_Histo(List<String> Series, List<List<Float>> Vals, double Lo_Limit, double Hi_Limit) {
        
        HistogramDataset dataset = new HistogramDataset();
         // Series with no values are skipped, so Series and Vals must line up by index; each
         // non-empty series is split into 100 bins.
         for (int s = 0; s < Series.size(); s++) {
                    if (Vals.get(s).size() > 0) {
                        double[] values = new double[Vals.get(s).size()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = Vals.get(s).get(i);
                        }
                        dataset.addSeries(Series.get(s), values, 100);
                    }
            }

        JFreeChart chart = ChartFactory.createHistogram(
        "Histogram", 
        null,
        null,
        dataset,
        PlotOrientation.VERTICAL,
        true, 
        true, 
        false);
        
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setForegroundAlpha(0.85f);
           
        // Shades the band between the test limits behind the bars so values outside it stand out.
        IntervalMarker target = new IntervalMarker(Lo_Limit, Hi_Limit);
        target.setPaint(new java.awt.Color(222, 255, 222, 128));
        plot.addDomainMarker(target, Layer.BACKGROUND);
        
        plot.setDomainPannable(true);
        
        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        
        XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        renderer.setBarPainter(new StandardXYBarPainter());
        renderer.setShadowVisible(false);
        
        return chart;

    }
    
    private static JFreeChart createChart_Box(List<String> Series, List<List<Float>> Vals, double Lo_Limit, double Hi_Limit) {
    
        DefaultBoxAndWhiskerCategoryDataset dataset = new DefaultBoxAndWhiskerCategoryDataset();
        for (int s = 0; s < Series.size(); s++) {
                    if (Vals.get(s).size() > 0) {
                        // Every series goes into a single column with an empty key, so the boxes
                        // sit side by side in one category.
                        dataset.add(Vals.get(s), Series.get(s), "");
                    }
        }

        
        JFreeChart chart = ChartFactory.createBoxAndWhiskerChart("Box Plot","","",dataset,true);

        chart.removeLegend();

        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        
        plot.setDomainGridlinesVisible(true);   // show the x axis gridline        

        plot.setRangePannable(true);

        
        
        IntervalMarker target = new IntervalMarker(Lo_Limit, Hi_Limit);
        target.setPaint(new java.awt.Color(222, 255, 222, 128));
        plot.addRangeMarker(target, Layer.BACKGROUND);
              

        return chart;    
        
    }
    
    private static JFreeChart createChart_NP(List<String> Series, List<List<Float>> Vals,  double Lo_Limit, double Hi_Limit) {
    
        DescriptiveStatistics stats = new DescriptiveStatistics();
        XYSeriesCollection dataset = new XYSeriesCollection();
        for (int s = 0; s < Series.size(); s++) {
                    if (Vals.get(s).size() > 0) {
                        // One statistics object is reused for all series, so it is cleared before
                        // each one to keep earlier values out.
                        stats.clear();
                        XYSeries sites = new XYSeries(Series.get(s));
                        for (int i = 0; i < Vals.get(s).size(); i++) {
                            stats.addValue(Vals.get(s).get(i));
                        }

                        // Puts the value at each percentile from 0.1 to 99.9 on x, in steps of
                        // 0.1, with the percentile itself on y: 999 points per series. Example:
                        // i=500 gives the median, plotted at y 50.0.
                        for (int i = 1; i < 1000; i++) sites.add(stats.getPercentile(i / 10.0), i / 10.0);

                        dataset.addSeries (sites);
                        
                    }
        }

        JFreeChart chart = ChartFactory.createScatterPlot("Normal Prob Plot","","Pct",dataset, PlotOrientation.VERTICAL, true, true, false);

        XYPlot plot = (XYPlot) chart.getPlot();

        plot.setDomainCrosshairVisible(true);
        plot.setDomainCrosshairLockedOnData(true);
        plot.setRangeCrosshairVisible(true);
        plot.setRangeCrosshairLockedOnData(true);
        plot.setDomainZeroBaselineVisible(true);
        plot.setRangeZeroBaselineVisible(true);

        plot.setDomainPannable(true);
        plot.setRangePannable(true);

        IntervalMarker target = new IntervalMarker(Lo_Limit, Hi_Limit);
        target.setPaint(new java.awt.Color(222, 255, 222, 128));
        plot.addDomainMarker(target, Layer.BACKGROUND);
             
        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        // Lets the x axis fit the data range instead of always stretching to include zero.
        domainAxis.setAutoRangeIncludesZero(false);
        return chart;   
 
        }
    
    private static JFreeChart createChart_Trend(List<String> Series, List<List<Long>> Parts, List<List<Float>> Vals,  double Lo_Limit, double Hi_Limit) {
    
        XYSeriesCollection dataset = new XYSeriesCollection();
        for (int s = 0; s < Series.size(); s++) {
                    if (Vals.get(s).size() > 0) {
                        XYSeries sites = new XYSeries(Series.get(s));
                        for (int i = 0; i < Vals.get(s).size(); i++) {
                            // Parts must have the same shape as Vals: the i-th part number is the
                            // x value for the i-th value of the same series.
                            sites.add(Parts.get(s).get(i), Vals.get(s).get(i));
                        }
                        dataset.addSeries(sites);        
                    }
        }

        JFreeChart chart = ChartFactory.createScatterPlot("Trend Plot","","Value",dataset, PlotOrientation.VERTICAL, true, true, false);

        XYPlot plot = (XYPlot) chart.getPlot();

        plot.setDomainCrosshairVisible(true);
        plot.setDomainCrosshairLockedOnData(true);
        plot.setRangeCrosshairVisible(true);
        plot.setRangeCrosshairLockedOnData(true);
        plot.setDomainZeroBaselineVisible(true);
        plot.setRangeZeroBaselineVisible(true);


        plot.setDomainPannable(true);
        plot.setRangePannable(true);


        IntervalMarker target = new IntervalMarker(Lo_Limit, Hi_Limit);
        target.setPaint(new java.awt.Color(222, 255, 222, 128));
        plot.addRangeMarker(target, Layer.BACKGROUND);
        
        plot.setDomainPannable(true);
             
        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        domainAxis.setAutoRangeIncludesZero(false);
        return chart;    
        
    }
    
    
}
