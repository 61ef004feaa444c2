package com.welvomex.xstdf;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.paint.Color;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.DataUtils;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.KeyedValues;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtils;

/**
 * Builds the Pareto and per-site bin charts from the shared static lists. Those lists must be
 * filled before either chart method runs.
 */
public class xSTDFController implements ChartMouseListenerFX {
    @FXML private RadioButton rbSBIN;
    
    public static ObservableList<BinList> BinDataList  = FXCollections.observableArrayList();
    public static List<LotInfo> STDFLotInfo = new ArrayList<>();
    public static List<PartInfo> STDFPartInfo = new ArrayList<>();
    /**
     * This is the first site number. The per-site loop covers MinSite through
     * MinSite+STDF_SDR_SITE_CNT-1, so MinSite=1 with 4 sites gives sites 1..4.
     */
    public static int MinSite=1;
    
    /**
     * One row of the bin table. PCT is the sort key for both charts, and BinColor is a JavaFX
     * colour with channels from 0 to 1.
     */
    public static class BinList{
        public Color BinColor;
        public long BinNum;
        public String BinName;
        public long FirstCNT;
        public long FinalCNT;
        public double PCT;
        
        public BinList(Color BinColor, long BinNum, String BinName, long FirstCNT, long FinalCNT, double PCT){
            this.BinColor=BinColor;
            this.BinNum=BinNum;
            this.BinName = BinName;
            this.FirstCNT = FirstCNT;
            this.FinalCNT = FinalCNT;
            this.PCT = PCT;
        }
        public Color getBinColor(){
            return BinColor;
        }
        
        public long getBinNum(){
            return BinNum;
        }

        public String getBinName(){
            return BinName;
        }

        public long getFirstCNT(){
            return FirstCNT;
        }

        public long getFinalCNT(){
            return FinalCNT;
        }
        
        public double getPCT(){
            return PCT;
        }

    }
    /**
     * Builds a Pareto chart for wafers whose ID contains WID. It shows up to 10 non-1 bins plus
     * "Others", each as First and Final fractions, with a cumulative line over the Final
     * fractions.
     */
    public JFreeChart createChart_Pareto(String WID){
       
        int BinType=0;
        // The SBIN button selects soft bins; otherwise hard bins are used.
        if(rbSBIN.isSelected()) BinType=1;
        else BinType=0;
       
        // Bins are ranked by PCT, highest first, so the first ten non-1 bins are the top ten.
        final List<BinList> BinDataSorted = BinDataList.stream().sorted(Comparator.comparing(BinList::getPCT).reversed()).collect(Collectors.toList());
        // WID is matched as a substring, so one WID can select several wafer IDs.
        final List<PartInfo> PartList = STDFPartInfo.stream().filter(o -> o.Part_Wafer_ID.contains(WID)).collect(Collectors.toList());
        DefaultKeyedValues data = new DefaultKeyedValues();
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        
        int i=0;
        // Slots that stay unfilled keep 0. That only matters for "Others", which is reached only
        // after all ten slots are filled.
        long[] Top10 = new long[10];
       
        if(BinType==0){
        for(BinList b: BinDataSorted) {
            // Bin 1 is left out of the ranking and out of "Others".
            if(b.BinNum!=1){
                final long binNum = b.BinNum;
                if(i<10){
                    // The cast to double keeps the division from being integer division. The First
                    // denominator counts parts with RtstCnt==0, and the Final denominator counts
                    // parts with Final set. If either count is 0 the value is NaN or Infinity.
                    dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN==binNum && o.RtstCnt==0).count()/PartList.stream().filter(o -> o.RtstCnt==0).count(), "First", "Bin"+b.BinNum);
                    dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN==binNum && o.Final == true).count()/PartList.stream().filter(o -> o.Final == true).count(), "Final", "Bin"+b.BinNum);
                    // Only Final fractions feed the cumulative line, so the line ignores First
                    // values.
                    data.addValue("Bin"+b.BinNum, (double)PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN==binNum && o.Final == true).count()/PartList.stream().filter(o -> o.Final == true).count());
                    Top10[i]=b.BinNum;
                }else{
                    
                    // When i reaches 10, "Others" is added once. It holds every part whose bin is
                    // outside Top10 and is not 1.
                    dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN!=Top10[0] && o.STDF_PRR_HARD_BIN!=Top10[1] && o.STDF_PRR_HARD_BIN!=Top10[2] && o.STDF_PRR_HARD_BIN!=Top10[3] && o.STDF_PRR_HARD_BIN!=Top10[4] && o.STDF_PRR_HARD_BIN!=Top10[5] && o.STDF_PRR_HARD_BIN!=Top10[6] && o.STDF_PRR_HARD_BIN!=Top10[7] && o.STDF_PRR_HARD_BIN!=Top10[8] && o.STDF_PRR_HARD_BIN!=Top10[9] && o.STDF_PRR_HARD_BIN!=1 && o.RtstCnt == 0).count()/PartList.stream().filter(o -> o.RtstCnt == 0).count(), "First", "Others");
                    dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN!=Top10[0] && o.STDF_PRR_HARD_BIN!=Top10[1] && o.STDF_PRR_HARD_BIN!=Top10[2] && o.STDF_PRR_HARD_BIN!=Top10[3] && o.STDF_PRR_HARD_BIN!=Top10[4] && o.STDF_PRR_HARD_BIN!=Top10[5] && o.STDF_PRR_HARD_BIN!=Top10[6] && o.STDF_PRR_HARD_BIN!=Top10[7] && o.STDF_PRR_HARD_BIN!=Top10[8] && o.STDF_PRR_HARD_BIN!=Top10[9] && o.STDF_PRR_HARD_BIN!=1 && o.Final == true).count()/PartList.stream().filter(o -> o.Final == true).count(), "Final", "Others");
                    data.addValue("Others", (double)PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN!=Top10[0] && o.STDF_PRR_HARD_BIN!=Top10[1] && o.STDF_PRR_HARD_BIN!=Top10[2] && o.STDF_PRR_HARD_BIN!=Top10[3] && o.STDF_PRR_HARD_BIN!=Top10[4] && o.STDF_PRR_HARD_BIN!=Top10[5] && o.STDF_PRR_HARD_BIN!=Top10[6] && o.STDF_PRR_HARD_BIN!=Top10[7] && o.STDF_PRR_HARD_BIN!=Top10[8] && o.STDF_PRR_HARD_BIN!=Top10[9] && o.STDF_PRR_HARD_BIN!=1 && o.Final == true).count()/PartList.stream().filter(o -> o.Final == true).count());
                }
                i++;
                // After "Others", i is 11 and the loop stops. With ten or fewer non-1 bins, no
                // "Others" category is created.
                if(i>10) break;
            }
        }
        } else {
            for(BinList b: BinDataSorted) {
                if(b.BinNum!=1){
                    final long binNum = b.BinNum;
                    if(i<10){
                        dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN==binNum && o.RtstCnt==0).count()/PartList.stream().filter(o -> o.RtstCnt==0).count(), "First", "Bin"+b.BinNum);
                        dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN==binNum && o.Final == true).count()/PartList.stream().filter(o -> o.Final == true).count(), "Final", "Bin"+b.BinNum);
                        data.addValue("Bin"+b.BinNum, (double)PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN==binNum && o.Final == true).count()/PartList.stream().filter(o -> o.Final == true).count());
                        Top10[i]=b.BinNum;
                    }else{

                        dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN!=Top10[0] && o.STDF_PRR_SOFT_BIN!=Top10[1] && o.STDF_PRR_SOFT_BIN!=Top10[2] && o.STDF_PRR_SOFT_BIN!=Top10[3] && o.STDF_PRR_SOFT_BIN!=Top10[4] && o.STDF_PRR_SOFT_BIN!=Top10[5] && o.STDF_PRR_SOFT_BIN!=Top10[6] && o.STDF_PRR_SOFT_BIN!=Top10[7] && o.STDF_PRR_SOFT_BIN!=Top10[8] && o.STDF_PRR_SOFT_BIN!=Top10[9] && o.STDF_PRR_SOFT_BIN!=1 && o.RtstCnt == 0).count()/PartList.stream().filter(o -> o.RtstCnt == 0).count(), "First", "Others");
                        dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN!=Top10[0] && o.STDF_PRR_SOFT_BIN!=Top10[1] && o.STDF_PRR_SOFT_BIN!=Top10[2] && o.STDF_PRR_SOFT_BIN!=Top10[3] && o.STDF_PRR_SOFT_BIN!=Top10[4] && o.STDF_PRR_SOFT_BIN!=Top10[5] && o.STDF_PRR_SOFT_BIN!=Top10[6] && o.STDF_PRR_SOFT_BIN!=Top10[7] && o.STDF_PRR_SOFT_BIN!=Top10[8] && o.STDF_PRR_SOFT_BIN!=Top10[9] && o.STDF_PRR_SOFT_BIN!=1 && o.Final == true).count()/PartList.stream().filter(o -> o.Final == true).count(), "Final", "Others");
                        data.addValue("Others", (double)PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN!=Top10[0] && o.STDF_PRR_SOFT_BIN!=Top10[1] && o.STDF_PRR_SOFT_BIN!=Top10[2] && o.STDF_PRR_SOFT_BIN!=Top10[3] && o.STDF_PRR_SOFT_BIN!=Top10[4] && o.STDF_PRR_SOFT_BIN!=Top10[5] && o.STDF_PRR_SOFT_BIN!=Top10[6] && o.STDF_PRR_SOFT_BIN!=Top10[7] && o.STDF_PRR_SOFT_BIN!=Top10[8] && o.STDF_PRR_SOFT_BIN!=Top10[9] && o.STDF_PRR_SOFT_BIN!=1 && o.Final == true).count()/PartList.stream().filter(o -> o.Final == true).count());
                    }
                    i++;

                }
                // Here the break sits outside the bin-1 check, but it still stops only after
                // "Others" has been added at i==10.
                if(i>10) break;
            }
        }
 
        // These are percentages of the charted total, not of all parts. Final values 0.3 and 0.1
        // give 0.75 and 1.0.
        KeyedValues cumulative = DataUtils.getCumulativePercentages(data);
        
        CategoryDataset dataset2 = DatasetUtils.createCategoryDataset("Cumulative", cumulative);
        CategoryDataset[] datasets = { dataset, dataset2 };
        // Dataset 0 holds the First and Final bars. Dataset 1, the cumulative line, is attached
        // below.
        JFreeChart chart = ChartFactory.createBarChart("Pareto", null, "", datasets[0]);
        chart.removeLegend();
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        CategoryAxis domainAxis = plot.getDomainAxis();
        domainAxis.setLowerMargin(0.02);
        domainAxis.setUpperMargin(0.02);
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setNumberFormatOverride(new DecimalFormat("0.00%"));
        final BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // A zero item margin draws each bin's First and Final bars side by side with no gap.
        renderer.setItemMargin(0.0);
        
        final LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();
        NumberAxis axis2 = new NumberAxis("");
        axis2.setNumberFormatOverride(NumberFormat.getPercentInstance());
        plot.setRangeAxis(1, axis2);
        plot.setDataset(1, datasets[1]);
        plot.setRenderer(1, renderer2);
        // The cumulative line uses the second axis, scaled 0 to 1, instead of the bar axis.
        plot.mapDatasetToRangeAxis(1, 1);
        // FORWARD draws dataset 1 after the bars, so the line sits on top of them.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        // The theme is applied before the font settings below, because applying it afterwards
        // would reset them.
        ChartUtils.applyCurrentTheme(chart);
        
        plot.getDomainAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getDomainAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getRangeAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getRangeAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        
        plot.getRangeAxis(1).setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.getRangeAxis(1).setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        return chart;          
    }  
   /**
    * Builds a stacked bar per site for wafers matching WID. Each series is a top bin or "Others",
    * and its value is that bin's share of the site's Final parts.
    */
   private JFreeChart createChart_BinBySite(String WID) {
        int BinType=0;
        if(rbSBIN.isSelected()) BinType=1;
        else BinType=0;
 
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        final List<BinList> BinDataSorted = BinDataList.stream().sorted(Comparator.comparing(BinList::getPCT).reversed()).collect(Collectors.toList());
        final List<PartInfo> PartList = STDFPartInfo.stream().filter(o -> o.Part_Wafer_ID.contains(WID)).collect(Collectors.toList());
        // Bin Name(Column Chart), SiteNum(Stacked Chart)
        int i = 0;
        long[] Top10 = new long[10];
        
        if(BinType==0){
        for(BinList b: BinDataSorted) {    
                if(b.BinNum!=1){
                    // STDFLotInfo must not be empty, because get(0) supplies the site count.
                    for(int s=MinSite; s<(STDFLotInfo.get(0).STDF_SDR_SITE_CNT+MinSite);s++){//SiteCnt Loop
                        final int site=s;
                        final long binNum = b.BinNum;
                        if(i<10){
                            // The WID test repeats the filter already applied to PartList. A site
                            // with no Final parts gives NaN, because the denominator is 0.
                            dataset.addValue((double)PartList.stream().filter(o -> o.Part_Wafer_ID.contains(WID) && o.STDF_PRR_HARD_BIN==binNum && o.STDF_PRR_SITE_NUM==site && o.Final == true).count()/PartList.stream().filter(o -> o.Part_Wafer_ID.contains(WID) && o.STDF_PRR_SITE_NUM==site && o.Final == true).count(), "Bin"+b.BinNum, "Site"+s);
                            // This runs once per site with the same value. i advances only after
                            // the site loop ends.
                            Top10[i]=b.BinNum;
                        } else {
                            // Series 10 is "Others": every Final part at this site whose bin is
                            // outside Top10 and is not 1.
                            dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN!=Top10[0] && o.STDF_PRR_HARD_BIN!=Top10[1] && o.STDF_PRR_HARD_BIN!=Top10[2] && o.STDF_PRR_HARD_BIN!=Top10[3] && o.STDF_PRR_HARD_BIN!=Top10[4] && o.STDF_PRR_HARD_BIN!=Top10[5] && o.STDF_PRR_HARD_BIN!=Top10[6] && o.STDF_PRR_HARD_BIN!=Top10[7] && o.STDF_PRR_HARD_BIN!=Top10[8] && o.STDF_PRR_HARD_BIN!=Top10[9] && o.STDF_PRR_HARD_BIN!=1 && o.Part_Wafer_ID.contains(WID) && o.STDF_PRR_SITE_NUM==site && o.Final == true).count()/PartList.stream().filter(o -> o.Part_Wafer_ID.contains(WID) && o.STDF_PRR_SITE_NUM==site && o.Final == true).count(), "Others", "Site"+s);
                       }
                    }
                    // i counts bins, not sites, so each bin fills one series across all sites.
                    i++;
                }
                if(i>10) break;
            }
        }else{
            for(BinList b: BinDataSorted) {
                if(b.BinNum!=1){
                    for(int s=MinSite; s<(STDFLotInfo.get(0).STDF_SDR_SITE_CNT+MinSite);s++){//SiteCnt Loop
                        final int site=s;
                        final long binNum = b.BinNum;
                        if(i<10){
                            dataset.addValue((double)PartList.stream().filter(o -> o.Part_Wafer_ID.contains(WID) && o.STDF_PRR_SOFT_BIN==binNum && o.STDF_PRR_SITE_NUM==site && o.Final == true).count()/PartList.stream().filter(o -> o.Part_Wafer_ID.contains(WID) && o.STDF_PRR_SITE_NUM==site && o.Final == true).count(), "Bin"+b.BinNum, "Site"+s);
                            Top10[i]=b.BinNum;
                        } else {
                            dataset.addValue((double)PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN!=Top10[0] && o.STDF_PRR_SOFT_BIN!=Top10[1] && o.STDF_PRR_SOFT_BIN!=Top10[2] && o.STDF_PRR_SOFT_BIN!=Top10[3] && o.STDF_PRR_SOFT_BIN!=Top10[4] && o.STDF_PRR_SOFT_BIN!=Top10[5] && o.STDF_PRR_SOFT_BIN!=Top10[6] && o.STDF_PRR_SOFT_BIN!=Top10[7] && o.STDF_PRR_SOFT_BIN!=Top10[8] && o.STDF_PRR_SOFT_BIN!=Top10[9] && o.STDF_PRR_SOFT_BIN!=1 && o.Part_Wafer_ID.contains(WID) && o.STDF_PRR_SITE_NUM==site && o.Final == true).count()/PartList.stream().filter(o -> o.Part_Wafer_ID.contains(WID) && o.STDF_PRR_SITE_NUM==site && o.Final == true).count(), "Others", "Site"+s);
                       }
                    }
                    i++;
                }
                if(i>10) break;
            }
        }
        JFreeChart chart = ChartFactory.createStackedBarChart("By Site", "", "", dataset);
        
        chart.getLegend().setItemFont(new Font("SansSerif", Font.PLAIN, 12));
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        
        CategoryAxis xAxis = plot.getDomainAxis();
        xAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        xAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setNumberFormatOverride(NumberFormat.getPercentInstance());
        rangeAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        rangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        
        
        StackedBarRenderer renderer = (StackedBarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setDefaultItemLabelsVisible(true);
        // "{2}" labels each segment with its value, shown as a percentage to one decimal place.
        renderer.setDefaultItemLabelGenerator (new StandardCategoryItemLabelGenerator("{2}", new DecimalFormat("0.0%"),new DecimalFormat("0.0%")));
        renderer.setDefaultItemLabelPaint(java.awt.Color.WHITE);
        
        // Series 0-9 take the top bins' colours, series 10 ("Others") is gray
        i=0;
        // Series indices follow the order in which rows were added, which is BinDataSorted order
        // with bin 1 skipped. That lets index i here match dataset series i.
        for (BinList b: BinDataSorted) {
            if(b.BinNum!=1){
                // JavaFX channels run from 0 to 1 and AWT expects 0 to 255, so a red of 0.5
                // becomes 127.
                renderer.setSeriesPaint(i, new java.awt.Color((int)(b.getBinColor().getRed()*255), (int)(b.getBinColor().getGreen()*255), (int)(b.getBinColor().getBlue()*255)));
                i++;
            }
            // Gray is set only once ten bins have been coloured, which matches the "Others" series
            // that exists only in that case.
            if(i>=10){
                renderer.setSeriesPaint(i, java.awt.Color.GRAY);
                break;
            }
        }

        renderer.setDefaultItemLabelFont(new Font("SansSerif", Font.BOLD,10));

        return chart;
    }
}
