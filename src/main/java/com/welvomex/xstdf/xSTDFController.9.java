package com.welvomex.xstdf;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Tab;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

public class xSTDFController implements ChartMouseListenerFX  {
    @FXML private TableView<BinList> tvBinList;
    @FXML private TableView<BinList> tvWLBinList;

    @FXML private GridPane gpStack;
    @FXML private CheckBox cbStack;
    @FXML private Tab tbWL;
    public static ObservableList<BinList> WLBinDataList = FXCollections.observableArrayList();
    
    public static class BinList{
        public BinList(Color BinColor, long BinNum, String BinName, long FirstCNT, long FinalCNT, double PCT){
            this.BinColor = BinColor;
            this.BinNum = BinNum;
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
        public Color BinColor;
        public long BinNum;
        public String BinName;
        public long FirstCNT;
        public long FinalCNT;
        public double PCT;
    }
    
    @FXML private void PopulateStackMap(){
        if(cbStack.isSelected()==true){
            gpStack.getChildren().clear();
            // Row constraint 0 is kept and reused as the template for every added row, so only
            // rows from index 1 up are removed, last first so indices stay valid.
            if(gpStack.getRowConstraints().size()>1){
                for (int i = gpStack.getRowConstraints().size()-1; i > 0; i--){
                    gpStack.getRowConstraints().remove(i);
                }
            }
            // Throws if the grid has no row constraint at all; at least one must be defined before
            // this runs.
            RowConstraints rc = gpStack.getRowConstraints().get(0);
            // Bin 1 always gets row 0, so it is skipped in the loop below to avoid a duplicate
            // chart.
            gpStack.add(new ChartViewer(createChart_StackMap(1)), 0, 0);//add bin1 row
            int row=1;
            for(BinList bd:WLBinDataList){
                if(bd.BinNum!=1){
                    // The same RowConstraints object is shared by every row, so changing it
                    // resizes all of them.
                    gpStack.getRowConstraints().add(rc);
                    gpStack.add(new ChartViewer(createChart_StackMap((int)(bd.BinNum))), 0, row);
                    row++;
                }
            }
        }
        else{
            gpStack.getChildren().clear();
            if(gpStack.getRowConstraints().size()>1){
                for (int i = gpStack.getRowConstraints().size()-1; i > 0; i--){
                    gpStack.getRowConstraints().remove(i);
                }
            }
        }
    }

    ColorPicker cp =new ColorPicker();
    Popup popup = new Popup();
    @FXML private void UpdateBinColor(){
        int SelectedCol;
        final BinList b;
        if(tbWL.isSelected()==true){
            // Throws when no cell is selected; only the column of the first selected cell decides
            // whether to open the picker.
            SelectedCol = tvWLBinList.getSelectionModel().getSelectedCells().get(0).getColumn();
            b = tvWLBinList.getSelectionModel().getSelectedItem();
        }
        else{
            SelectedCol = tvBinList.getSelectionModel().getSelectedCells().get(0).getColumn();
            b = tvBinList.getSelectionModel().getSelectedItem();
        }
        // Only column 0 opens the color picker.
        if(SelectedCol==0){
            // A fresh picker and popup each time, so the handler below captures only this
            // selection's bin.
            cp =new ColorPicker();
            popup = new Popup();
            cp.setValue((Color)(b.BinColor));
            popup.getContent().addAll(cp);
            cp.setOnAction(new EventHandler() {
                @Override
                public void handle(Event t) {
                    b.BinColor=cp.getValue();
                    if(tbWL.isSelected()==true){
                        WLPublishBinList();
                        // On the wafer-level tab the bin data list is rebuilt after republishing
                        // so it picks up the new color.
                        CreateBinDataList();
                    }
                    else{
                        PublishBinList();
                    }
                    popup.hide();
                }
            });
            // Anchors the popup to the first showing window; with none showing, owner is null and
            // the next line throws.
            Window owner = Stage.getWindows().stream().filter(Window::isShowing).findFirst().orElse(null);
            popup.setX(owner.getX() + 200);
            popup.setY(owner.getY() + 200);
            popup.show(owner);
        }
    }
    public static int testItemCnt=0;
    public static int StartPrintTestI=0;
    @FXML private void cbRawTestData_Clicked(){
        StartPrintTestI=0;
        PublishRawData();
        PublishTestLimits();
    }
    @FXML private void bNext_Clicked(){
        // Moves one 5-item step while a full 15-item window fits, else clamps the start to
        // testItemCnt-15 so the last window stays full; e.g. 40 items, start 22 jumps to 25.
        if(StartPrintTestI+15<testItemCnt){
            if(StartPrintTestI+20>testItemCnt){
                StartPrintTestI=testItemCnt-15;
            }
            else StartPrintTestI += 5;
            PublishRawData();
            PublishTestLimits();
        }
    }
    @FXML private void bNextPage_Clicked(){
        // Same rule as bNext with a 15-item page; e.g. 40 items, start 10 moves to 25 because
        // 10+30 exceeds 40, not to 25 by adding 15 past the end.
        if(StartPrintTestI+15<testItemCnt){
            if(StartPrintTestI+30>testItemCnt){
                StartPrintTestI=testItemCnt-15;
            }
            else StartPrintTestI += 15;
            PublishRawData();
            PublishTestLimits();
        }
    }
    @FXML private void bPre_Clicked(){
        if(StartPrintTestI>0){
            // Steps back 5 but never below zero; a start of 3 goes to 0.
            if(StartPrintTestI>4){
                StartPrintTestI -= 5;
            }
            else StartPrintTestI = 0;
            PublishRawData();
            PublishTestLimits();
        }
    }
    @FXML private void bPrePage_Clicked(){
        if(StartPrintTestI>0){
            // Steps back a page of 15, clamped at zero; a start of 12 goes to 0.
            if(StartPrintTestI>14){
                StartPrintTestI -= 15;
            }
            else StartPrintTestI = 0;
            PublishRawData();
            PublishTestLimits();
        }
    }
    public static class Fields {
        public BooleanProperty Checked;
        public String FieldName;
        public String Content;
        
        public Fields(String FieldName,String Content){
            // A field counts as checked only if its content holds more than commas, so a joined
            // list of empty strings like ",," starts unchecked.
            if(((Content.replace(",","")).isEmpty())==true){
                this.Checked = new SimpleBooleanProperty(false);
            }
            else{
                this.Checked = new SimpleBooleanProperty(true);
            }
            
            this.FieldName=FieldName;
            this.Content=Content;
        }
        public BooleanProperty CheckedProperty(){
            return Checked;
        }
        public String getFieldName(){return FieldName;}
        public String getContent(){return Content;}
    }
    public static ObservableList<Fields> fields = FXCollections.observableArrayList();
    
    /**
     * Joins with commas; returns null, not "", for an empty list.
     */
    private String combine_STDF_Strings(List<String> STDFStrings){
        String comb=null;
        for(String s:STDFStrings){
            if(comb==null){
                comb=s;
            }
            else comb += ","+s;
        }
        return comb;
    }
}
