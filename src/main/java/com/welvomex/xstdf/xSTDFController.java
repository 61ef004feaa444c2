package com.welvomex.xstdf;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

public class xSTDFController implements ChartMouseListenerFX{
    
    @FXML
    private TableView<TestData> tvTestSumm;
    @FXML
    private TableView<TestList> tvTestList;
    @FXML
    private TableView<BinList> tvBinList;
    @FXML
    private TableView<BinList> tvWLBinList;
    @FXML
    private TableView<Fields> tvFields;
    @FXML
    private TableView<TestLimits> tvTestLimits;
    @FXML
    private TableView<RawData> tvRawData;;
    @FXML
    private TableView<LotList> tvLotList;
    @FXML
    private TableView<STDFList> tvSTDFList;
    @FXML
    private GridPane tbTEST_GP1;
    @FXML
    private GridPane tbTEST_GP2;
    @FXML
    private GridPane tbBIN_GP1;
    @FXML
    private GridPane tbBIN_GP2;
    @FXML
    private GridPane gp5x5;
    @FXML
    private GridPane gpStack;
    @FXML
    private TabPane tabpane;
    @FXML
    private CheckBox cbFuncList;
    @FXML
    private CheckBox cbRawTestData;
    @FXML
    private CheckBox cbStack;
    @FXML
    private RadioButton rbHBIN;
    @FXML
    private RadioButton rbSBIN;
    @FXML
    private RadioButton rbWLHBIN;
    @FXML
    private RadioButton rbWLSBIN;
    @FXML
    private Tab tbTestParams;
    @FXML
    private Tab tbWL;
    @FXML
    private Tab tbBS;
    @FXML
    private VBox vbHeatMap;
    @FXML
    private ColorPicker cpMax;
    @FXML
    private ColorPicker cpMean;
    @FXML
    private ColorPicker cpMin;
    @FXML
    private TextField tfMax;
    @FXML
    private TextField tfMean;
    @FXML
    private TextField tfMin;
    @FXML
    private TextField tfFilterTestNum;
    @FXML
    private TextField tfFilterTestNam;
    @FXML
    private Label lbFileLoaded;
    
    //Custom Code===============================================================
    //SQL==================================================================
    @FXML
    private TextField sqlCust;
    @FXML
    private TextField sqlFacil;
    @FXML
    private TextField sqlDev;
    @FXML
    private TextField sqlInsertion;
    @FXML
    private TextField sqlLot;
    @FXML
    private TextField sqlSubLot;
    @FXML
    private TextField sqlTester;
    @FXML
    private CheckBox sqlLoadParam;
    @FXML
    private DatePicker sqlStartT;
    @FXML
    private DatePicker sqlFinishT;
    
    @FXML
    private TableColumn<LotList, String> tvLotList_Cust;
    @FXML
    private TableColumn<LotList, String> tvLotList_Facil;
    @FXML
    private TableColumn<LotList, String> tvLotList_Device;
    @FXML
    private TableColumn<LotList, String> tvLotList_LotID;
    @FXML
    private TableColumn<LotList, String> tvLotList_SubLotID;
    @FXML
    private TableColumn<LotList, String> tvLotList_Insertion;
    @FXML
    private TableColumn<LotList, Date> tvLotList_StartT;
    @FXML
    private TableColumn<LotList, Date> tvLotList_FinishT;
    @FXML
    private TableColumn<LotList, Double> tvLotList_CycleT;
    @FXML
    private TableColumn<LotList, Long> tvLotList_Qty;
    @FXML
    private TableColumn<LotList, Long> tvLotList_Pass;
    @FXML
    private TableColumn<LotList, Double> tvLotList_FirstYld;
    @FXML
    private TableColumn<LotList, Double> tvLotList_FinalYld;
    
    @FXML
    private TableColumn<STDFList, String> tvSTDFList_FileName;
    @FXML
    private TableColumn<STDFList, Date> tvSTDFList_ModT;
    @FXML
    private TableColumn tvSTDFList_StartT;
    @FXML
    private TableColumn tvSTDFList_FinishT;
    @FXML
    private TableColumn tvSTDFList_LotID;
    @FXML
    private TableColumn tvSTDFList_SubLotID;
    @FXML
    private TableColumn tvSTDFList_WaferID;
    @FXML
    private TableColumn tvSTDFList_TestCode;
    @FXML
    private TableColumn tvSTDFList_RtstCode;
    @FXML
    private TableColumn tvSTDFList_Device;
    @FXML
    private TableColumn tvSTDFList_Tester;
    @FXML
    private TableColumn tvSTDFList_Handler;
    @FXML
    private TableColumn tvSTDFList_Board;
    @FXML
    private TableColumn tvSTDFList_Card;
    @FXML
    private TableColumn tvSTDFList_Qty;
    @FXML
    private TableColumn tvSTDFList_Pass;
    @FXML
    private TableColumn tvSTDFList_UPH;
    @FXML
    private TableColumn tvSTDFList_FirstYld;
    @FXML
    private TableColumn tvSTDFList_FinalYld;
    @FXML
    
    private GridPane sqlChart;
    @FXML
    private Label sqlSearchResult;
    
    private ObservableList<LotList> lotList = FXCollections.observableArrayList();
    private ObservableList<STDFList> stdfList = FXCollections.observableArrayList();
    
    //UX===================================================================
    @FXML
    private ComboBox cbCombo;
    @FXML
    private ComboBox cbBY;
    /**
     * Static fields are shared by every instance of the controller and are kept between file loads
     * unless code clears them.
     */
    public static List<Integer> choices = new ArrayList<>();
    
    //STDF Variables=======================================================
    public static class BinList {
        public Color BinColor;
        public long BinNum;
        public String BinName;
        public long FirstCNT;
        public long FinalCNT;
        public double PCT;
        public BinList(Color BinColor, long BinNum, String BinName, long FirstCNT, long FinalCNT, double PCT){
            this.BinColor = BinColor;
            this.BinNum = BinNum;
            this.BinName = BinName;
            this.FirstCNT = FirstCNT;
            this.FinalCNT = FinalCNT;
            this.PCT = PCT;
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
    
    public static class Fields {
        public BooleanProperty Checked;
        public String FieldName;
        public String Content;
        /**
         * Content is a comma-joined list, so a value made only of commas, such as ",,,", has no
         * entries and starts unchecked. A null Content throws here.
         */
        public Fields(String FieldName, String Content){
            //Checked only when the content holds more than separators
            if(Content.replace(",", "").isEmpty()){
                Checked = new SimpleBooleanProperty(false);
            }else{
                Checked = new SimpleBooleanProperty(true);
            }
            this.FieldName = FieldName;
            this.Content = Content;
        }

        public BooleanProperty CheckedProperty() {
            return Checked;
        }
        public String getFieldName() {
            return FieldName;
        }
        public String getContent() {
            return Content;
        }
    }
    public static ObservableList<BinList> BinDataList =  FXCollections.observableArrayList();
    public static ObservableList<BinList> WLBinDataList =  FXCollections.observableArrayList();
    
    public static ObservableList<TestList> TestListData =  FXCollections.observableArrayList();
    /**
     * Every Read* method indexes into this shared buffer at an absolute offset, so the record
     * bytes must be loaded here before any of them is called.
     */
    public static byte[] ByteBuffer; //Buffer to hold read bytes
    
    //List of all required STDF records
    public static List<LotSumm> STDFLotSumm = new ArrayList<LotSumm>();
    public static List<LotInfo> STDFLotInfo = new ArrayList<LotInfo>();
    public static List<WaferInfo> STDFWaferInfo = new ArrayList<WaferInfo>();
    public static List<PartInfo> STDFPartInfo = new ArrayList<PartInfo>();
    public static List<TestSumm> STDFTestSumm = new ArrayList<TestSumm>();
    public static List<BinSumm> STDFBinSumm = new ArrayList<BinSumm>();
    public static List<PMR> PMRList = new ArrayList<PMR>();
    
    public static long TotalQty = 0;
    public static long FirstQty = 0;
    public static long TotalPass = 0;
    public static long FirstPass = 0;
    
    public static int testInserts = 0; //Count how many insertions
    /**
     * When true, all parameters are loaded.
     */
    public static boolean LoadParams = true; //If True, Load all parameters
    
    public static boolean WaferLot = false;
    
    public static int testItemCnt = 0;
    
    public static List<XY> PossibleXYs = new ArrayList<XY>();
    public static int MinSite = 1;
    
    /**
     * Sets how many entries are used for the unique check.
     */
    public static int Unique = 3; //# of Entry for unique check
    
    public static SQL sql = new SQL();
    
    
    //Event================================================================
    public void initialize() throws IOException {
        //SQL===========================================================================
        //Note: TableColumn Binding = Column.bind(TableColumn)
        //Config Init
        String sqlConfigPath = "config.xml"; //Config path
        Properties sqlProps = new Properties();
        // When the config file is missing or cannot be read, the error is only printed and the sql
        // connection fields keep whatever values they already had.
        try{
            FileInputStream reader = new FileInputStream(sqlConfigPath);
            sqlProps.loadFromXML(reader);
            sql.host = sqlProps.getProperty("host");
            sql.port = sqlProps.getProperty("port");
            sql.db = sqlProps.getProperty("db");
            sql.user = sqlProps.getProperty("user");
            sql.pass = sqlProps.getProperty("pass");
        }catch(Exception e){
            System.err.println("Got an exception!");
            System.err.println(e.getMessage());
        }
        
        // Each filter field's width follows the width of its lot-list column, so the filter row
        // stays lined up with the table while columns are resized.
        sqlCust.prefWidthProperty().bind(tvLotList_Cust.widthProperty());
        sqlCust.minWidthProperty().bind(tvLotList_Cust.widthProperty());
        sqlCust.minWidthProperty().bind(tvLotList_Cust.widthProperty());
        sqlFacil.prefWidthProperty().bind(tvLotList_Facil.widthProperty());
        sqlFacil.minWidthProperty().bind(tvLotList_Facil.widthProperty());
        sqlFacil.minWidthProperty().bind(tvLotList_Facil.widthProperty());
        sqlDev.prefWidthProperty().bind(tvLotList_Device.widthProperty());
        sqlDev.minWidthProperty().bind(tvLotList_Device.widthProperty());
        sqlDev.minWidthProperty().bind(tvLotList_Device.widthProperty());
        sqlLot.prefWidthProperty().bind(tvLotList_LotID.widthProperty());
        sqlLot.minWidthProperty().bind(tvLotList_LotID.widthProperty());
        sqlLot.minWidthProperty().bind(tvLotList_LotID.widthProperty());
        sqlSubLot.prefWidthProperty().bind(tvLotList_SubLotID.widthProperty());
        sqlSubLot.minWidthProperty().bind(tvLotList_SubLotID.widthProperty());
        sqlSubLot.minWidthProperty().bind(tvLotList_SubLotID.widthProperty());
        sqlInsertion.prefWidthProperty().bind(tvLotList_Insertion.widthProperty());
        sqlInsertion.minWidthProperty().bind(tvLotList_Insertion.widthProperty());
        sqlInsertion.minWidthProperty().bind(tvLotList_Insertion.widthProperty());
        sqlStartT.prefWidthProperty().bind(tvLotList_StartT.widthProperty());
        sqlStartT.minWidthProperty().bind(tvLotList_StartT.widthProperty());
        sqlStartT.minWidthProperty().bind(tvLotList_StartT.widthProperty());
        sqlFinishT.prefWidthProperty().bind(tvLotList_FinishT.widthProperty());
        sqlFinishT.minWidthProperty().bind(tvLotList_FinishT.widthProperty());
        sqlFinishT.minWidthProperty().bind(tvLotList_FinishT.widthProperty());
        
        tvLotList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE); //Set Multiple

        // Lot List - STDF
        tvLotList_Cust.setCellValueFactory(new PropertyValueFactory<LotList, String>("Cust"));
        tvLotList_Facil.setCellValueFactory(new PropertyValueFactory<LotList, String>("Facil"));
        tvLotList_Device.setCellValueFactory(new PropertyValueFactory<LotList, String>("Device"));
        tvLotList_LotID.setCellValueFactory(new PropertyValueFactory<LotList, String>("LotID"));
        tvLotList_SubLotID.setCellValueFactory(new PropertyValueFactory<LotList, String>("SubLotID"));
        tvLotList_Insertion.setCellValueFactory(new PropertyValueFactory<LotList, String>("Insertion"));
        tvLotList_StartT.setCellValueFactory(new PropertyValueFactory<LotList, Date>("StartT"));
        tvLotList_FinishT.setCellValueFactory(new PropertyValueFactory<LotList, Date>("FinishT"));

        tvLotList_CycleT.setCellValueFactory(new PropertyValueFactory<LotList, Double>("CycleT"));
        
        tvLotList_Qty.setCellValueFactory(new PropertyValueFactory<LotList, Long>("Qty"));
        tvLotList_Pass.setCellValueFactory(new PropertyValueFactory<LotList, Long>("Pass"));
        tvLotList_FirstYld.setCellValueFactory(new PropertyValueFactory<LotList, Double>("FirstYld"));
        // The yield value is shown with two decimals and a percent sign, for example 97.5 shows as
        // "97.50%". The value is printed as it comes, with no multiplication by 100.
        tvLotList_FirstYld.setCellFactory(tc -> new TableCell<LotList, Double>(){
            @Override
            protected void updateItem(Double value, boolean emtpy) {
                super.updateItem(value, emtpy);
                // An empty cell has to clear its text, because cells are reused and would
                // otherwise keep showing an earlier row's value.
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%.2f%%", value.doubleValue()));
                }
            }
        });

        tvLotList_FinalYld.setCellValueFactory(new PropertyValueFactory<LotList, Double>("FinalYld"));
        tvLotList_FinalYld.setCellFactory(tc -> new TableCell<LotList, Double>(){
            @Override
            protected void updateItem(Double value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%.2f%%", value.doubleValue()));
                }
            }
        });
        
        //STDF List - SQL
        tvSTDFList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE); //Set Multiple
        tvSTDFList_FileName.setCellValueFactory(new PropertyValueFactory<STDFList, String>("FileName"));
        tvSTDFList_ModT.setCellValueFactory(new PropertyValueFactory<STDFList, Date>("ModT"));
        tvSTDFList_StartT.setCellValueFactory(new PropertyValueFactory<LotList, Date>("StartT"));
        tvSTDFList_FinishT.setCellValueFactory(new PropertyValueFactory<LotList, Date>("FinishT"));

        tvSTDFList_LotID.setCellValueFactory(new PropertyValueFactory<LotList, String>("LotID"));
        tvSTDFList_SubLotID.setCellValueFactory(new PropertyValueFactory<LotList, String>("SubLotID"));
        tvSTDFList_WaferID.setCellValueFactory(new PropertyValueFactory<LotList, String>("WaferID"));
        tvSTDFList_TestCode.setCellValueFactory(new PropertyValueFactory<LotList, String>("TestCode"));
        tvSTDFList_RtstCode.setCellValueFactory(new PropertyValueFactory<LotList, String>("RtstCode"));
        
        tvSTDFList_Device.setCellValueFactory(new PropertyValueFactory<LotList, String>("Device"));
        tvSTDFList_Tester.setCellValueFactory(new PropertyValueFactory<LotList, String>("Tester"));
        tvSTDFList_Handler.setCellValueFactory(new PropertyValueFactory<LotList, String>("Handler"));
        tvSTDFList_Board.setCellValueFactory(new PropertyValueFactory<LotList, String>("Board"));
        tvSTDFList_Card.setCellValueFactory(new PropertyValueFactory<LotList, String>("Card"));
        
        tvSTDFList_Qty.setCellValueFactory(new PropertyValueFactory<LotList, Long>("Qty"));
        tvSTDFList_Pass.setCellValueFactory(new PropertyValueFactory<LotList, Long>("Pass"));
        tvSTDFList_UPH.setCellValueFactory(new PropertyValueFactory<LotList, Long>("UPH"));
        // UPH is shown with three decimals and no percent sign, for example 12.5 shows as
        // "12.500".
        tvSTDFList_UPH.setCellFactory(tc -> new TableCell<LotList, Double>(){
            @Override
            protected void updateItem(Double value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%.3f", value.doubleValue()));
                }
            }
        });
        
        tvSTDFList_FirstYld.setCellValueFactory(new PropertyValueFactory<LotList, Double>("FirstYld"));
        tvSTDFList_FirstYld.setCellFactory(tc -> new TableCell<LotList, Double>(){
            @Override
            protected void updateItem(Double value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%.2f%%", value.doubleValue()));
                }
            }
        });

        tvSTDFList_FinalYld.setCellValueFactory(new PropertyValueFactory<LotList, Double>("FinalYld"));
        tvSTDFList_FinalYld.setCellFactory(tc -> new TableCell<LotList, Double>(){
            @Override
            protected void updateItem(Double value, boolean emtpy) {
                super.updateItem(value, emtpy);
                if (emtpy) {
                    setText(null);
                } else {
                    setText(String.format("%.2f%%", value.doubleValue()));
                }
            }
        });
    }
    
    //STDF Parameter Reading================================================
    //STDF Read Values
    public static String ReadCN(int ByteLoc) throws UnsupportedEncodingException {
        // The first byte is the string length, read as a signed byte, so a length of 128 or more
        // comes out negative and copyOfRange then throws; the text starts right after that byte.
        // Example: bytes 03 'A' 'B' 'C' give "ABC".
        int LENGTH = ByteBuffer[ByteLoc];
        String STR = new String(Arrays.copyOfRange(ByteBuffer, ByteLoc+1, ByteLoc+1+LENGTH),"UTF-8");
        return(STR);
    }
    public static Date ReadDT(int ByteLoc){
        long epoch = 0;
        for(int i=0; i<4; i++){
            // Little-endian: byte i is shifted left by 8*i bits. The shift is done in int, so a
            // top byte of 0x80 or more makes the term negative before it is added to the long
            // epoch.
            epoch += (ByteBuffer[ByteLoc+i] & 0xff) << 0x8*i; // 0xFF used as a mask to keep only the last 8 bits.
        }
        // The value counts seconds since 1970-01-01 UTC and Date wants milliseconds, hence the
        // factor of 1000.
        Date DT = new Date(epoch*1000);
        return(DT);
    }
    public static String ReadC(int ByteLoc, int LENGTH) throws UnsupportedEncodingException {
        // Reads exactly LENGTH bytes with no length prefix. copyOfRange pads with zero bytes if
        // the range runs past the buffer end, and it throws if ByteLoc lies beyond the end.
        String STR = new String(Arrays.copyOfRange(ByteBuffer, ByteLoc, ByteLoc+LENGTH),"UTF-8");
        return(STR);
    }
    public static int ReadUInt8(int ByteLoc){
        // The mask turns Java's signed byte into 0..255, so byte 0xFF reads as 255, not -1.
        return(ByteBuffer[ByteLoc] & 0xFF);
    }
    public static int ReadUInt16(int ByteLoc){
        // Little-endian unsigned 16-bit: the second byte is the high byte. Example: bytes 34 12
        // give 0x1234 = 4660. The result is always 0..65535.
        return( ((ByteBuffer[ByteLoc+1] & 0xFF) << 8) + (ByteBuffer[ByteLoc] & 0xFF) );
    }
    public static short ReadInt16(int ByteLoc){
        // Same byte order as ReadUInt16, but the cast to short makes values from 0x8000 upward
        // negative. Example: bytes FF FF give -1.
        return( (short)((ByteBuffer[ByteLoc] & 0xFF) | ((ByteBuffer[ByteLoc+1] & 0xFF) << 8)) );
    }
    public static long ReadUInt32(int ByteLoc){
        // Each byte is widened to long before shifting, so a top byte of 0x80 or more stays
        // positive and the range is 0..4294967295.
        return( ((long)(ByteBuffer[ByteLoc+3] & 0xFF) << 24) + ((long)(ByteBuffer[ByteLoc+2] & 0xFF) << 16) + ((long)(ByteBuffer[ByteLoc+1] & 0xFF) << 8) + (ByteBuffer[ByteLoc] & 0xFF) );
    }
    public static float ReadSingle(int ByteLoc){
        // The four little-endian bytes are packed into an int and read as IEEE 754
        // single-precision bits. Example: bytes 00 00 80 3F give 1.0f.
        int asInt = (ByteBuffer[ByteLoc] & 0xFF) | ((ByteBuffer[ByteLoc+1] & 0xFF) << 8) | ((ByteBuffer[ByteLoc+2] & 0xFF) << 16) | ((ByteBuffer[ByteLoc+3] & 0xFF) << 24);
        float asFloat = Float.intBitsToFloat(asInt);
        return(asFloat);
    }
    
    //Distinct
    private static <T> Predicate<T> distinctByKeys(final Function<? super T, ?>... keyExtractors)
    {
        // Each call returns a new predicate with its own seen-map, so a predicate keeps its memory
        // between uses, and reusing one on a second stream drops every key it has already seen.
        final Map<List<?>, Boolean> seen = new ConcurrentHashMap<>();

        return t ->
        {
            final List<?> keys = Arrays.stream(keyExtractors)
                    .map(ke -> ke.apply(t))
                    .collect(Collectors.toList());

            // putIfAbsent returns null only the first time a key list is stored, so duplicates
            // return false. The concurrent map keeps this atomic when the stream runs in parallel.
            return seen.putIfAbsent(keys, Boolean.TRUE) == null;
        };
    }
    
    //FileChoose============================================================
    static final FileChooser fileChooser = new FileChooser();
    
    Scene PopUpScene;
    /**
     * One stage is reused for every pop-up, and each call to openSQL gives it a new scene.
     */
    Stage PopUpStage = new Stage();
    
    //SQL Query=====================================================================================
    @FXML
    private void resetSQL(){
        sqlCust.setText("");
        sqlFacil.setText("");
        sqlDev.setText("");
        sqlLot.setText("");
        sqlSubLot.setText("");
        sqlInsertion.setText("");
        sqlStartT.setValue(null);
        sqlFinishT.setValue(null);
    }
    
    

    @FXML 
    private void openSQL() throws IOException {
        // A new SQL object replaces the one set up in initialize, so the host, port, db, user and
        // pass values read from config.xml are not carried over to it.
        sql = new SQL();
        
        FXMLLoader fxmlLoader = new FXMLLoader(App.class.getResource("xSQL.fxml"));
        // The pop-up opens at a fixed size of 300 by 400.
        PopUpScene = new Scene((Parent) fxmlLoader.load(), 300, 400);
        PopUpStage.setTitle("Load through SQL");    
        PopUpStage.setScene(PopUpScene);   
        // The lot query runs when the pop-up is hidden, whether it was closed or dismissed.
        PopUpStage.setOnHiding( eh -> loadSQL() ); 
        PopUpStage.show();
    }


    
    
    
}
