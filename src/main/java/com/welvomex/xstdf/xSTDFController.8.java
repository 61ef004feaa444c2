package com.welvomex.xstdf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import org.jfree.chart.fx.ChartCanvas;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

public class xSTDFController implements ChartMouseListenerFX {
    @FXML
    private TableView<BinList> tvBinList;
    @FXML
    private TableView<BinList> tvWLBinList;
    @FXML
    private GridPane tbBIN_GP1;
    @FXML
    private GridPane tbBIN_GP2;
    @FXML
    private GridPane gp5x5;
    @FXML
    private GridPane gpStack;
    @FXML
    private CheckBox cbStack;
    @FXML
    private RadioButton rbSBIN;
    @FXML
    private RadioButton rbWLSBIN;
    @FXML
    private ComboBox cbCombo;

    public static ObservableList<BinList> BinDataList = FXCollections.observableArrayList();
    public static ObservableList<BinList> WLBinDataList = FXCollections.observableArrayList();

    public static List<LotInfo> STDFLotInfo = new ArrayList<>();
    public static List<WaferInfo> STDFWaferInfo = new ArrayList<>();
    public static List<PartInfo> STDFPartInfo = new ArrayList<>();
    public static List<BinSumm> STDFBinSumm = new ArrayList<>();


    /**
     * One row of a bin table: its display colour, bin number, name, first-pass count, final count
     * and final percentage.
     */
    public static class BinList {
        public Color BinColor;
        public long BinNum;
        public String BinName;
        public long FirstCNT,FinalCNT;
        public double PCT;

        public BinList(Color BinColor,long BinNum,String BinName,long FirstCNT,long FinalCNT,double PCT){
            this.BinColor=BinColor;
            this.BinNum=BinNum;
            this.BinName=BinName;
            this.FirstCNT=FirstCNT;
            this.FinalCNT=FinalCNT;
            this.PCT=PCT;
        }
        public Color getBinColor() {
            return BinColor;
        }
        public long getBinNum() {
            return BinNum;
        }
        public String getBinName() {
            return BinName;
        }
        public long getFirstCNT() {
            return FirstCNT;
        }
        public long getFinalCNT() {
            return FinalCNT;
        }
        public double getPCT() {
            return PCT;
        }
    }


    /**
     * Appends six columns bound by property name to the getters of BinList. Callers clear the
     * columns first, because each call adds another set.
     */
    private void PublishBinList_Cols(TableView tvBL) {
        tvBL.setEditable(true);

        TableColumn Col1 = new TableColumn("Color");
        Col1.setCellValueFactory(new PropertyValueFactory<BinList, String>("BinColor"));
        TableColumn Col2 = new TableColumn("BinNum");
        Col2.setCellValueFactory(new PropertyValueFactory<BinList, String>("BinNum"));
        TableColumn Col3 = new TableColumn("BinName");
        Col3.setCellValueFactory(new PropertyValueFactory<BinList, String>("BinName"));
        TableColumn Col4 = new TableColumn("First");
        Col4.setCellValueFactory(new PropertyValueFactory<BinList, String>("FirstCNT"));
        TableColumn Col5 = new TableColumn("Final");
        Col5.setCellValueFactory(new PropertyValueFactory<BinList, String>("FinalCNT"));
        TableColumn Col6 = new TableColumn("Final %");
        Col6.setCellValueFactory(new PropertyValueFactory<BinList, String>("PCT"));
        // The percent column's comparator is reversed, so the ascending sort order set in
        // PublishBinList lists the highest percentage first.
        Col6.setComparator(((TableColumn<BinList, Double>)Col6).getComparator().reversed());

        tvBL.getColumns().addAll(Col1,Col2,Col3,Col4,Col5,Col6);

        // Paints the cell background with the bin colour as hex, e.g. rgb(32,224,32) becomes
        // #20E020.
        Col1.setCellFactory(tc -> new TableCell<BinList, Color>() {
            @Override
            protected void updateItem(Color value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setStyle("-fx-background-color:" +
                            String.format("#%02X%02X%02X",
                                    (int) (value.getRed() * 255),
                                    (int) (value.getGreen() * 255),
                                    (int) (value.getBlue() * 255)));
                }
            }
        });
        Col6.setCellFactory(tc -> new TableCell<BinList, Number>() {
            @Override
            protected void updateItem(Number value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    // Shows the percentage with two decimals, e.g. 5.0 becomes "5.00%".
                    setText(String.format("%.2f%%", value.doubleValue()));
                }
            }
        });

        tvBL.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvBL.setEditable(false);
    }

    /**
     * Builds the bin table for the wafer picked in cbCombo. The SBIN radio button selects soft
     * bins, otherwise hard bins are used.
     */
    @FXML
    private void CreateBinDataList() {
        int BinType=0;
        if(rbSBIN.isSelected()){BinType=1;}else{BinType=0;}

        String WID="";
        if(cbCombo.getSelectionModel().getSelectedItem()!=null&&cbCombo.getSelectionModel().getSelectedItem()!=""){
            int WNUM=Integer.valueOf(cbCombo.getSelectionModel().getSelectedItem().toString());
            // get() throws NoSuchElementException when no wafer carries the chosen number, so the
            // combo items must come from STDFWaferInfo.
            WID=STDFWaferInfo.stream().filter(o ->o.getWaferNum()==WNUM).findFirst().get().STDF_WIR_WAFER_ID;
        }

        String wid=WID;
        // Parts are matched when their wafer ID contains the selected ID, not only when it is
        // equal.
        List<PartInfo> PartList=STDFPartInfo.stream().filter(o -> o.Part_Wafer_ID.contains(wid)).collect(Collectors.toList());

        Color color;
        Random generator = new Random();

        BinDataList.clear();
        if(BinType==0) {
            // One row for each distinct bin number in the bin summary. Bins with no parts still
            // appear, with zero counts.
            List<Integer> bins = STDFBinSumm.stream().map(BinSumm::getSTDF_HBR_HBIN_NUM).distinct().collect(Collectors.toList());

            for (Integer b : bins) {
                // Bin 1 always gets the fixed green rgb(32,224,32) and never a random colour.
                if(b==1){
                    // First-pass count covers parts with RtstCnt 0. The final percentage is this
                    // bin's final parts over all final parts, times 100, e.g. 45 of 900 gives 5.0.
                    BinDataList.add(new BinList(Color.rgb(32,224,32),b
                            ,STDFBinSumm.stream().filter(o -> o.STDF_HBR_HBIN_NUM==b).findFirst().get().STDF_HBR_HBIN_NAM
                            ,PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.RtstCnt==0).count()
                            ,PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.Final).count()
                            ,(double)PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.Final).count()/PartList.stream().filter(o -> o.Final).count()*100
                    )) ;
                }else{
                    // A non-pass bin takes the colour already given to the same bin number in the
                    // wafer-level list, so one bin looks the same in both tables and all maps. A
                    // fresh random colour is used only when the wafer-level list lacks that bin.
                    if(WLBinDataList.stream().filter(o -> o.BinNum==b).findFirst().isPresent()){
                        color=WLBinDataList.stream().filter(o -> o.BinNum==b).findFirst().get().BinColor;
                    }else
                    {
                        // Each of the three channels is drawn from 0 to 255.
                        color=Color.rgb(generator.nextInt(256), generator.nextInt(256), generator.nextInt(256));
                    }
                    BinDataList.add(new BinList(color,b
                            ,STDFBinSumm.stream().filter(o -> o.STDF_HBR_HBIN_NUM==b).findFirst().get().STDF_HBR_HBIN_NAM
                            ,PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.RtstCnt==0).count()
                            ,PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.Final).count()
                            ,(double)PartList.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.Final).count()/PartList.stream().filter(o -> o.Final).count()*100
                    )) ;
                }
            }
        }else {
            List<Integer> bins = STDFBinSumm.stream().map(BinSumm::getSTDF_SBR_SBIN_NUM).distinct().collect(Collectors.toList());
            for (Integer b : bins) {
                if(b==1){
                    BinDataList.add(new BinList(Color.rgb(32,224,32),b
                            ,STDFBinSumm.stream().filter(o -> o.STDF_SBR_SBIN_NUM==b).findFirst().get().STDF_SBR_SBIN_NAM
                            ,PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.RtstCnt==0).count()
                            ,PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.Final).count()
                            ,((double)PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.Final).count())/STDFPartInfo.stream().filter(o -> o.Part_Wafer_ID.contains(wid)&&o.Final).count()*100
                    )) ;
                }else{
                    if(WLBinDataList.stream().filter(o -> o.BinNum==b).findFirst().isPresent()){
                        color=WLBinDataList.stream().filter(o -> o.BinNum==b).findFirst().get().BinColor;
                    }else
                    {
                        color=Color.rgb(generator.nextInt(256), generator.nextInt(256), generator.nextInt(256));
                    }
                    BinDataList.add(new BinList(color,b
                            ,STDFBinSumm.stream().filter(o -> o.STDF_SBR_SBIN_NUM==b).findFirst().get().STDF_SBR_SBIN_NAM
                            ,PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.RtstCnt==0).count()
                            ,PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.Final).count()
                            ,((double)PartList.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.Final).count())/PartList.stream().filter(o -> o.Final).count()*100
                    )) ;
                }
            }
        }

        // Descending by final percentage, so the most frequent bins come first.
        BinDataList.sort(Comparator.comparing(BinList::getPCT).reversed());
        PublishBinList();
    }

    /**
     * Builds the bin table over every part in every wafer, then refreshes the per-wafer table so
     * it picks up these colours.
     */
    @FXML
    private void WLCreateBinDataList() {
        int BinType=0;
        if(rbWLSBIN.isSelected()){BinType=1;}else{BinType=0;}

        Random generator = new Random();

        WLBinDataList.clear();
        if(BinType==0) {
            List<Integer> bins = STDFBinSumm.stream().map(BinSumm::getSTDF_HBR_HBIN_NUM).distinct().collect(Collectors.toList());

            for (Integer b : bins) {
                if(b==1){
                    WLBinDataList.add(new BinList(Color.rgb(32,224,32),b
                            ,STDFBinSumm.stream().filter(o -> o.STDF_HBR_HBIN_NUM==b).findFirst().get().STDF_HBR_HBIN_NAM
                            ,STDFPartInfo.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.RtstCnt==0).count()
                            ,STDFPartInfo.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.Final).count()
                            ,(double)STDFPartInfo.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.Final).count()/STDFPartInfo.stream().filter(o -> o.Final).count()*100
                    )) ;
                }else{
                    // Wafer-level colours other than bin 1 are drawn anew on every rebuild, so
                    // they change each time this runs.
                    WLBinDataList.add(new BinList(Color.rgb(generator.nextInt(256), generator.nextInt(256), generator.nextInt(256)),b
                            ,STDFBinSumm.stream().filter(o -> o.STDF_HBR_HBIN_NUM==b).findFirst().get().STDF_HBR_HBIN_NAM
                            ,STDFPartInfo.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.RtstCnt==0).count()
                            ,STDFPartInfo.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.Final).count()
                            ,(double)STDFPartInfo.stream().filter(o -> o.STDF_PRR_HARD_BIN==b&&o.Final).count()/STDFPartInfo.stream().filter(o -> o.Final).count()*100
                    )) ;
                }
            }
        }else {
            List<Integer> bins = STDFBinSumm.stream().map(BinSumm::getSTDF_SBR_SBIN_NUM).distinct().collect(Collectors.toList());
            for (Integer b : bins) {
                if(b==1){
                    WLBinDataList.add(new BinList(Color.rgb(32,224,32),b
                            ,STDFBinSumm.stream().filter(o -> o.STDF_SBR_SBIN_NUM==b).findFirst().get().STDF_SBR_SBIN_NAM
                            ,STDFPartInfo.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.RtstCnt==0).count()
                            ,STDFPartInfo.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.Final).count()
                            ,(double)STDFPartInfo.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.Final).count()/STDFPartInfo.stream().filter(o -> o.Final).count()*100
                    )) ;
                }else{
                    WLBinDataList.add(new BinList(Color.rgb(generator.nextInt(256), generator.nextInt(256), generator.nextInt(256)),b
                            ,STDFBinSumm.stream().filter(o -> o.STDF_SBR_SBIN_NUM==b).findFirst().get().STDF_SBR_SBIN_NAM
                            ,STDFPartInfo.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.RtstCnt==0).count()
                            ,STDFPartInfo.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.Final).count()
                            ,(double)STDFPartInfo.stream().filter(o -> o.STDF_PRR_SOFT_BIN==b&&o.Final).count()/STDFPartInfo.stream().filter(o -> o.Final).count()*100
                    )) ;
                }
            }
        }

        WLBinDataList.sort(Comparator.comparing(BinList::getPCT).reversed());
        WLPublishBinList();
        // The wafer-level list is rebuilt first, so the per-wafer list built next can copy its
        // colours.
        CreateBinDataList();
    }

    private void PublishBinList() {
        tvBinList.setEditable(true);
        tvBinList.getItems().clear();
        tvBinList.getColumns().clear();
        PublishBinList_Cols(tvBinList);
        tvBinList.getItems().addAll(BinDataList);
        // Column index 5 is "Final %", the sixth column added by PublishBinList_Cols. Because its
        // comparator is reversed, this sort puts the largest share at the top.
        tvBinList.getSortOrder().addAll(tvBinList.getColumns().get(5));
        tvBinList.sort();
        tvBinList.setEditable(false);

        tbBIN_GP1.getChildren().clear();

        String WID="";
        // The first lot record decides the layout. Wafer data gets three wafer maps; other data
        // gets a single ticker chart. STDFLotInfo must not be empty here.
        if(STDFLotInfo.get(0).STDFWafer){
            // Grows the grid to three columns by adding the first column's constraint object
            // again.
            if(tbBIN_GP1.getColumnConstraints().size()<3){
                ColumnConstraints cc=tbBIN_GP1.getColumnConstraints().get(0);
                for(int i=tbBIN_GP1.getColumnConstraints().size();i<3;i++){
                    tbBIN_GP1.getColumnConstraints().add(cc);
                }
            }
            if(cbCombo.getSelectionModel().getSelectedItem()!=null&&cbCombo.getSelectionModel().getSelectedItem()!=""){
                int WNUM=Integer.valueOf(cbCombo.getSelectionModel().getSelectedItem().toString());
                WID=STDFWaferInfo.stream().filter(o -> o.getWaferNum()==WNUM).findFirst().get().STDF_WIR_WAFER_ID;
            }
            tbBIN_GP1.add(new ChartViewer(createChart_WaferMap("",WID, "first","First Pass Map",BinDataList)), 0, 0);
            tbBIN_GP1.add(new ChartViewer(createChart_WaferMap("",WID, "retest","Retest Map",BinDataList)), 1, 0);
            tbBIN_GP1.add(new ChartViewer(createChart_WaferMap("",WID, "final","Final Map",BinDataList)), 2, 0);
        }else
        {
            // Trims the grid back to its first column so the ticker chart spans the full width.
            if(tbBIN_GP1.getColumnConstraints().size()>1){
                for(int i=tbBIN_GP1.getColumnConstraints().size()-1;i>0;i--){
                    tbBIN_GP1.getColumnConstraints().remove(i);
                }
            }
            ChartCanvas ChartTickerMap=new ChartCanvas(createChart_TickerMap());
            ChartTickerMap.setRangeZoomable(false);
            // A click rebuilds the ticker chart and puts the canvas back as child 0, the only
            // child of the grid.
            ChartTickerMap.setOnMouseClicked(eh->{
                ChartCanvas CTM=(ChartCanvas) eh.getSource();
                CTM.setChart(createChart_TickerMap());
                tbBIN_GP1.getChildren().set(0,CTM);
            });
            tbBIN_GP1.add(ChartTickerMap, 0, 0);
            // The canvas follows the grid size, since a ChartCanvas does not resize itself.
            ChartTickerMap.widthProperty().bind(tbBIN_GP1.widthProperty());
            ChartTickerMap.heightProperty().bind(tbBIN_GP1.heightProperty());
        }

        tbBIN_GP2.getChildren().clear();
        // Pareto and bin-by-site charts use the same wafer ID as the maps. Outside wafer mode that
        // ID stays empty.
        tbBIN_GP2.add(new ChartViewer(createChart_Pareto(WID)), 0, 0);
        tbBIN_GP2.add(new ChartViewer(createChart_BinBySite(WID)), 1, 0);
    }

    private void WLPublishBinList() {
        tvWLBinList.setEditable(true);
        tvWLBinList.getItems().clear();
        tvWLBinList.getColumns().clear();
        PublishBinList_Cols(tvWLBinList);
        tvWLBinList.getItems().addAll(WLBinDataList);
        tvWLBinList.getSortOrder().addAll(tvWLBinList.getColumns().get(5));
        tvWLBinList.sort();
        tvWLBinList.setEditable(false);

        gp5x5.getChildren().clear();
        List<String> LotIDs=new ArrayList<>();
        // One lot gives a fixed 5x5 layout by wafer number. Several lots give a flowing layout,
        // one block of rows per lot.
        LotIDs=STDFWaferInfo.stream().map(WaferInfo::getSTDF_MIR_LOT_ID).distinct().collect(Collectors.toList());

        if(LotIDs.size()==1){
            // Removes any rows added by an earlier multi-lot layout, keeping five.
            if(gp5x5.getRowConstraints().size()>5){
                for(int i=gp5x5.getRowConstraints().size()-1;i>4;i--){
                    gp5x5.getRowConstraints().remove(i);
                }
            }

            for(int i=0;i<cbCombo.getItems().size();i++) {
                int WNUM=Integer.valueOf(cbCombo.getItems().get(i).toString());
                String WID=STDFWaferInfo.stream().filter(o -> o.getWaferNum()==WNUM).findFirst().get().STDF_WIR_WAFER_ID;
                // The wafer number sets the cell, e.g. wafer 7 goes to column 1, row 1. Wafers 1
                // to 25 fill the 5x5 grid.
                gp5x5.add(new ChartViewer(createChart_WaferMap("",WID, "Final",Integer.toString(WNUM),WLBinDataList)), (WNUM-1)%5, (WNUM-1)/5);
            }
        }else {

            if(gp5x5.getRowConstraints().size()>5){
                for(int i=gp5x5.getRowConstraints().size()-1;i>4;i--){
                    gp5x5.getRowConstraints().remove(i);
                }
            }

            // Extra rows copy the first row's constraint.
            RowConstraints rc=gp5x5.getRowConstraints().get(0);

            int Row=0;
            int Col=0;
            for (String l : LotIDs) {
                // Each lot after the first starts on a new row. Rows past the fifth get a new
                // constraint.
                if(Col!=0){
                    Col=0;
                    Row++;
                    if(Row>4){
                        gp5x5.getRowConstraints().add(rc);
                    }
                }

                List<Integer> WaferNums=new ArrayList<>();
                WaferNums = STDFWaferInfo.stream().filter(o -> o.STDF_MIR_LOT_ID.equals(l)).map(WaferInfo::getWaferNum).distinct().collect(Collectors.toList());
                for (int WNUM : WaferNums) {
                    // Wraps after five wafers per row.
                    if(Col==5){
                        Col=0;
                        Row++;
                        if(Row>4){
                            gp5x5.getRowConstraints().add(rc);
                        }
                    }

                    // The wafer ID is looked up by lot and wafer number together, because wafer
                    // numbers repeat across lots.
                    String WID=STDFWaferInfo.stream().filter(o -> o.STDF_MIR_LOT_ID.equals(l)&&o.getWaferNum()==WNUM).findFirst().get().STDF_WIR_WAFER_ID;
                    gp5x5.add(new ChartViewer(createChart_WaferMap(l,WID, "Final",l+"_"+Integer.toString(WNUM),WLBinDataList)), Col, Row);

                    Col++;
                }
            }
        }

        // The stack map is built only when requested and the stack grid has fewer than two rows.
        if(cbStack.isSelected()&&gpStack.getRowConstraints().size()<2) {
            PopulateStackMap();
        }
    }


}
