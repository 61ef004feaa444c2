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
import java.util.regex.Pattern;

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
import java.awt.Font;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.category.DefaultCategoryDataset;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Optional;
import java.io.File;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.Random;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.RowConstraints;
import org.jfree.chart.fx.ChartCanvas;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.TablePosition;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.scene.control.cell.CheckBoxTableCell;
import java.util.Iterator;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.DataUtils;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.KeyedValues;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetUtils;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.LookupPaintScale;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.data.xy.DefaultXYZDataset;
import java.io.PrintWriter;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.fx.interaction.ChartMouseEventFX;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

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
    private TableView<xSTDFController.LotList> tvLotList;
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
     * Wafer numbers gathered from wafer rows only. Its indexes therefore do not line up with the
     * two lists below once any non-wafer row has been read.
     */
    public static List<Integer> choices = new ArrayList<>();
    
    //STDF Variables=======================================================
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
    
    /**
     * One table row. The column factories in PublishFields find CheckedProperty, getFieldName and
     * getContent by name at runtime. Renaming any of them leaves its column blank, and the
     * compiler gives no error.
     */
    public static class Fields {                                   //Class for Fields in TableView
        public BooleanProperty Checked;
        public String FieldName;
        public String Content;
        /**
         * Content must not be null, because replace is called on it. For example, ",," and "" both
         * reduce to "" and start unchecked. "A,,B" reduces to "AB" and starts checked.
         */
        public Fields(String FieldName, String Content) {
            // Fields whose content is only separators start unchecked
            if (Content.replace(",", "").isEmpty()) {
                this.Checked     = new SimpleBooleanProperty(false);
            }
            else {
                this.Checked     = new SimpleBooleanProperty(true);
            }
            this.FieldName = FieldName;
            this.Content   = Content;
        }
        /**
         * The checkbox column binds to this property object directly. Ticking a box changes this
         * value, so the user's choices stay in the Fields objects.
         */
        public BooleanProperty CheckedProperty() {return Checked;}
        public String getFieldName() {
            return FieldName;
        }
        public String getContent() {
            return Content;
        }
    }
	public static ObservableList<BinList> BinDataList = FXCollections.observableArrayList(); //list for bins, contains all data for bin chart, full lot or 1 wafer
	public static ObservableList<BinList> WLBinDataList = FXCollections.observableArrayList(); // bins for all wafers of a wafer lot
    
    /**
     * Static, so every controller instance and any other class reading it share the same rows.
     */
    public static ObservableList<TestList> TestListData = FXCollections.observableArrayList();
    /**
     * Every Read* method indexes into this shared buffer at an absolute offset, so the record
     * bytes must be loaded here before any of them is called.
     */
    public static byte[] ByteBuffer; //Buffer to hold read bytes
    
    //List of all required STDF records
    public static List<LotSumm> STDFLotSumm = new ArrayList<LotSumm>();
    /**
     * STDFLotInfo and STDFWaferInfo get one entry each per database row, in the same order. The
     * wafer entry stays empty for non-wafer files, so index i of one list always matches index i
     * of the other.
     */
    public static List<LotInfo> STDFLotInfo = new ArrayList<LotInfo>();
    /**
     * Kept the same length as STDFLotInfo, so index i in both lists describes the same row.
     * Entries for non-wafer rows stay as freshly constructed objects with default field values.
     */
    public static List<WaferInfo> STDFWaferInfo = new ArrayList<>();
    /**
     * Parts in query order. Each part's result lists are indexed by a position in STDFTestSumm,
     * not by the database test id.
     */
    public static List<PartInfo> STDFPartInfo = new ArrayList<PartInfo>();
    /**
     * Source records for PublishTestList; they must be filled before that method runs, or the
     * table stays empty.
     */
    public static List<TestSumm> STDFTestSumm = new ArrayList<>();
    public static List<BinSumm> STDFBinSumm = new ArrayList<BinSumm>();
    public static List<PMR> PMRList = new ArrayList<PMR>();
    
    /**
     * Running counts kept by loadSQL. Total counts every part record, First counts only first-time
     * tests, and Pass counts hard bin 1.
     */
    public static long TotalQty = 0;
    public static long FirstQty = 0;
    public static long TotalPass = 0;
    public static long FirstPass = 0;
    
    /**
     * Count of test insertions, raised each time a new part record starts a fresh pass over the
     * sites.
     */
    public static int testInserts = 0;
    /**
     * When true, all parameters are loaded.
     */
    public static boolean LoadParams = true; //If True, Load all parameters
    
	public static boolean WaferLot = false; // flag for wafer list
    
    public static int testItemCnt = 0;
    
	public static List<XY> PossibleXYs = new ArrayList<XY>(); // all distinct X/Y coordinates, used for the heatmap
    /**
     * This is the first site number. The per-site loop covers MinSite through MaxSite, the highest
     * site number listed, so MinSite=1 with sites 1,2,4 gives sites 1..4.
     */
    public static int MinSite=1;
    public static int MaxSite=0;
    
    /**
     * Decides how a test is identified: 1 matches by test number, 2 matches by name, and any other
     * value needs both number and name to match.
     */
    public static int Unique=3;
    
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
        try(FileInputStream reader = new FileInputStream(sqlConfigPath)){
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
            protected void updateItem(Double value, boolean empty) {
                super.updateItem(value, empty);
                // An empty cell has to clear its text, because cells are reused and would
                // otherwise keep showing an earlier row's value.
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%.2f%%", value.doubleValue()));
                }
            }
        });

        tvLotList_FinalYld.setCellValueFactory(new PropertyValueFactory<LotList, Double>("FinalYld"));
        tvLotList_FinalYld.setCellFactory(tc -> new TableCell<LotList, Double>(){
            @Override
            protected void updateItem(Double value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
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
            protected void updateItem(Double value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%.3f", value.doubleValue()));
                }
            }
        });
        
        tvSTDFList_FirstYld.setCellValueFactory(new PropertyValueFactory<LotList, Double>("FirstYld"));
        tvSTDFList_FirstYld.setCellFactory(tc -> new TableCell<LotList, Double>(){
            @Override
            protected void updateItem(Double value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%.2f%%", value.doubleValue()));
                }
            }
        });

        tvSTDFList_FinalYld.setCellValueFactory(new PropertyValueFactory<LotList, Double>("FinalYld"));
        tvSTDFList_FinalYld.setCellFactory(tc -> new TableCell<LotList, Double>(){
            @Override
            protected void updateItem(Double value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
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
        // The first byte is the string length, 0 to 255; the text starts right after that byte.
        // Example: bytes 03 'A' 'B' 'C' give "ABC".
        int LENGTH = ByteBuffer[ByteLoc] & 0xFF;
        return new String(Arrays.copyOfRange(ByteBuffer, ByteLoc+1, ByteLoc+1+LENGTH),"UTF-8");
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
        return new Date(epoch*1000);
    }
    public static String ReadC(int ByteLoc, int LENGTH) throws UnsupportedEncodingException {
        // Reads exactly LENGTH bytes with no length prefix. copyOfRange pads with zero bytes if
        // the range runs past the buffer end, and it throws if ByteLoc lies beyond the end.
        return new String(Arrays.copyOfRange(ByteBuffer, ByteLoc, ByteLoc+LENGTH),"UTF-8");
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
        return Float.intBitsToFloat(asInt);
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
    /**
     * Shared by every Open button, so the chooser's state carries over between slots and across
     * pop-up openings.
     */
    static final FileChooser fileChooser = new FileChooser();
    
    Scene PopUpScene;
    /**
     * One stage reused for every openFiles call; each call replaces its scene instead of opening a
     * second window.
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
		
		
		@FXML
		private void searchSQL(){
 	       // All connection settings are required; if any is empty the search does nothing.
 	       if(sql.host.isEmpty() || sql.port.isEmpty() || sql.db.isEmpty() || sql.user.isEmpty() || sql.pass.isEmpty())
	        return;
		    Connection conn = null;
		    try{
	            String myUrl = "jdbc:mysql://"+sql.host+":"+sql.port+"/"+sql.db+"?rewriteBatchedStatements=true";            
	            conn = DriverManager.getConnection(myUrl, sql.user, sql.pass);		    	  

              //Execute a query; empty filter fields match everything
             String query = "SELECT * "
            		 + " FROM Lot_Summ "
            		 + " WHERE lot_id LIKE ? AND sublot_id LIKE ? AND lot_insertion LIKE ? "
            		 + " AND customer LIKE ? AND facility LIKE ? AND device LIKE ? ";
             // The optional clauses are appended start first, then finish. The binding order
             // further down relies on this order.
             if(sqlStartT.getValue()!=null && !sqlStartT.getEditor().getText().isEmpty())
             	query += " AND lot_start_date >= ? ";
             if(sqlFinishT.getValue()!=null && !sqlFinishT.getEditor().getText().isEmpty())
             	query += " AND lot_end_date <= ? "; 
            query += "ORDER BY lot_id, lot_start_date";
            PreparedStatement preparedStmt = conn.prepareStatement(query);
                 // An empty field binds "%" so the LIKE matches any value. Non-empty text is
                 // passed through unchanged, so typed % or _ act as wildcards.
                 if(sqlLot.getText().isEmpty())
                      preparedStmt.setString(1,"%");
                 else
                     preparedStmt.setString(1,sqlLot.getText());
                 if(sqlSubLot.getText().isEmpty())
                     preparedStmt.setString(2,"%");
                 else
                     preparedStmt.setString(2,sqlSubLot.getText());
                 if(sqlInsertion.getText().isEmpty())
                     preparedStmt.setString(3,"%");
                 else
                     preparedStmt.setString(3,sqlInsertion.getText());
   
                 if(sqlCust.getText().isEmpty())
                     preparedStmt.setString(4,"%");
                 else
                     preparedStmt.setString(4,sqlCust.getText());
                 if(sqlFacil.getText().isEmpty())
                     preparedStmt.setString(5,"%");
                 else
                     preparedStmt.setString(5,sqlFacil.getText());
                 if(sqlDev.getText().isEmpty())
                     preparedStmt.setString(6,"%");
                 else
                     preparedStmt.setString(6,sqlDev.getText());   
   
                 // Date parameters are positional after the six filters. With both dates set they
                 // bind 7 and 8; with only the finish date it takes 7. These conditions must stay
                 // identical to the ones that appended the clauses.
                 if(sqlStartT.getValue()!= null && !sqlStartT.getEditor().getText().isEmpty()){
	                 preparedStmt.setString(7,sqlStartT.getValue().toString());
	                 if(sqlFinishT.getValue()!=null && !sqlFinishT.getEditor().getText().isEmpty())
	                	 preparedStmt.setString(8, sqlFinishT.getValue().toString());
                 }	 
                 else if(sqlFinishT.getValue()!=null && !sqlFinishT.getEditor().getText().isEmpty())
	                 preparedStmt.setString(7, sqlFinishT.getValue().toString());
                 
              ResultSet rs = preparedStmt.executeQuery();
              // A fresh list replaces the previous results instead of appending to them. The chart
              // reads this field, so it has to be filled before the chart is built.
              lotList = FXCollections.observableArrayList();
              while (rs.next()) {	              
	                  	// Yields are percentages of the input size. For example, 950 output from
	                  	// 1000 input gives 95.0.
	                  	lotList.add(new LotList(
		                  			rs.getString("customer"),
		                  			rs.getString("facility"),
		                  			rs.getString("device"),
		                  			rs.getString("lot_id"),
		                  			rs.getString("sublot_id"),
		                  			rs.getString("lot_insertion"),
		                  			new Date(rs.getTimestamp("lot_start_date").getTime()),
		                  			new Date(rs.getTimestamp("lot_end_date").getTime()),	
		                  			rs.getDouble("lot_cycle_sec"),
		                  			rs.getLong("lot_input_size"),
		                  			rs.getLong("lot_output_size"),
		                  			rs.getDouble("lot_firstpass_size")/rs.getLong("lot_input_size")*100,
		                  			rs.getDouble("lot_output_size")/rs.getLong("lot_input_size")*100));
              }
	          
              tvLotList.setItems(lotList);
              sqlSearchResult.setText(lotList.size()+" lots found"); 
              // The chart is built from the lot list just loaded. This object receives the chart's
              // mouse events.
              final ChartViewer ccbylot = new ChartViewer(createChart_ByLot());
              ccbylot.addChartMouseListener(this);
              // Each search's viewer replaces the one before in the grid cell.
              sqlChart.getChildren().clear();
              sqlChart.add(ccbylot, 0, 0);
              
		    } catch(Exception e){
	          System.err.println("Got an exception!"); 
	          System.err.println(e.getMessage());    
	          sqlSearchResult.setText("Search failed: " + e.getMessage());
		    } finally {
	          // Closing the connection also closes its statement and result set.
	          try { if (conn != null) conn.close(); } catch (SQLException e) { }
		    }
		}
		
		@FXML
		private void listSQLSTDFs(){
           // The selection may hold several lots. This local list shadows the field of the same
           // name.
           ObservableList<LotList> lotList = tvLotList.getSelectionModel().getSelectedItems();
           if(lotList.size() < 1)
        	   return;
		    Connection conn = null;
		    PreparedStatement stmt = null;
		    try{
                String myUrl = "jdbc:mysql://"+sql.host+":"+sql.port+"/"+sql.db+"?rewriteBatchedStatements=true";            
                conn = DriverManager.getConnection(myUrl, sql.user, sql.pass);		    	  

              //Execute a query for every selected lot and insertion
              String query = "SELECT * "
              		+ " FROM STDF_Lot_Info s LEFT JOIN STDF_Wafer_Info w ON s.idSTDF = w.idSTDF"
              		+ " WHERE (STDF_MIR_LOT_ID = ?"
              		+ " AND STDF_MIR_TEST_COD = ?)";
              // Starts at 1 because the base query already holds the first group. n selected lots
              // give n groups and 2n parameters, which the binding loop below must match.
              for(int i = 1; i < lotList.size(); i++){
              	query += " OR ("
              			+ "STDF_MIR_LOT_ID = ?"
                 		+ " AND STDF_MIR_TEST_COD = ?)";
              		
              }
              stmt = conn.prepareStatement(query);
              for(int i = 0; i < lotList.size(); i++){
              	// The parameters are numbered in pairs so they line up with the OR groups: lot 0
              	// binds 1 and 2, lot 1 binds 3 and 4, lot i binds 2*i+1 and 2*i+2.
              	stmt.setString(2*i+1, lotList.get(i).getLotID());
              	stmt.setString(2*i+2, lotList.get(i).getInsertion());
              }
              ResultSet rs = stmt.executeQuery();
              
              stdfList = FXCollections.observableArrayList();
              while (rs.next()) {	              
	                  	// Throughput is passes per hour of test time: the millisecond span divided
	                  	// by 3600000. For example, 7200 passes over 2 hours gives 3600. Stored
	                  	// yields are fractions and are scaled by 100 to percent.
	                  	stdfList.add(new STDFList(
	                  			rs.getString("STDF_Filename"),
	                  			new Date(rs.getTimestamp("STDF_ATR_MOD_TIM").getTime()),
	                  			new Date(rs.getTimestamp("STDF_MIR_START_T").getTime()),
	                  			new Date(rs.getTimestamp("STDF_MRR_FINISH_T").getTime()),	
	                  			rs.getString("STDF_MIR_LOT_ID"),
	                  			rs.getString("STDF_MIR_SBLOT_ID"),
	                  			rs.getString("STDF_WIR_WAFER_ID"),
	                  			rs.getString("STDF_MIR_TEST_COD"),
	                  			rs.getString("STDF_MIR_RTST_COD"),
	                  			rs.getString("STDF_MIR_PART_TYP"),
	                  			rs.getString("STDF_MIR_NODE_NAM"),
	                  			rs.getString("STDF_SDR_HAND_ID"),
	                  			rs.getString("STDF_SDR_LOAD_ID"),
	                  			rs.getString("STDF_SDR_CARD_ID"),
	                  			rs.getLong("STDF_TotalQty"),
	                  			rs.getLong("STDF_TotalPass"),
	                  			rs.getDouble("STDF_TotalPass")/((rs.getTimestamp("STDF_MRR_FINISH_T").getTime()-rs.getTimestamp("STDF_MIR_START_T").getTime())/3600000.0),
	                  			rs.getDouble("STDF_FirstYld")*100,
	                  			rs.getDouble("STDF_FinalYld")*100
	                  			));
	              }
              tvSTDFList.setItems(stdfList);
              // All files found start out selected.
              tvSTDFList.getSelectionModel().selectAll();
              
              
		    } catch(Exception e){
	          System.err.println("Got an exception!"); 
	          System.err.println(e.getMessage());    
		    } finally {
	          try { if (conn != null) conn.close(); } catch (SQLException e) { }
		    }
			
		}
		
		private JFreeChart createChart_ByLot() {
			// create the first dataset
			DefaultCategoryDataset dataset1 = new DefaultCategoryDataset();
			// Rows are keyed by insertion and columns by lot id, so a lot tested at several
			// insertions gets one bar per insertion. A repeated lot and insertion pair overwrites
			// the earlier value.
			for(int i = 0; i < lotList.size(); i++)
				dataset1.addValue(lotList.get(i).Pass,lotList.get(i).Insertion,lotList.get(i).LotID);
			JFreeChart chart = ChartFactory.createBarChart(
		            "Lot & Yield",
		            "Lot", 
		            "Qty", 
		            dataset1, 
		            PlotOrientation.VERTICAL, 
		            true,          // include legend
		            true,          // tooltips
		            false          // urls
		        );
			
			// get a reference to the plot for further customisation...
			final CategoryPlot plot = (CategoryPlot) chart.getPlot();
			// place the domain and range axes...
			plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
			plot.setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);
			
		    // create a second dataset...
			DefaultCategoryDataset dataset2 = new DefaultCategoryDataset();
			for(int i = 0; i < lotList.size(); i++)
				dataset2.addValue(lotList.get(i).FinalYld,lotList.get(i).Insertion,lotList.get(i).LotID);
		    // create a secondary range axis...
		    ValueAxis axis2 = new NumberAxis("Yield");
		    // Yield gets its own axis at index 1. Its dataset is mapped to that axis so
		    // percentages are not drawn on the quantity scale.
		    plot.setRangeAxis(1, axis2);
		    plot.setDataset(1, dataset2);
		    plot.mapDatasetToRangeAxis(1, 1);

		    // customise the renderer for the secondary dataset...
		    final CategoryItemRenderer renderer2 = new LineAndShapeRenderer();
		    plot.setRenderer(1, renderer2);

		    // add a tool tip generator...
		    renderer2.setDefaultToolTipGenerator(
		            new StandardCategoryToolTipGenerator());

		    // control the rendering order (otherwise, the secondary dataset 
		    // would be plotted "behind" the primary dataset)...
		    plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		    
		    plot.getDomainAxis().setCategoryLabelPositions(
		            CategoryLabelPositions.UP_45
		        );
		    
		    // The theme sets fonts of its own, so the font settings below must come after it to
		    // take effect.
		    ChartUtils.applyCurrentTheme(chart);
		    chart.getLegend().setPosition(RectangleEdge.RIGHT);
		    
		    plot.getDomainAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
		    plot.getDomainAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
		    plot.getRangeAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
		    plot.getRangeAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		    plot.getRangeAxis(1).setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
		    plot.getRangeAxis(1).setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		    chart.getTitle().setFont(new Font("SansSerif", Font.PLAIN, 20));
		    chart.getTitle().setHorizontalAlignment(HorizontalAlignment.CENTER);
		    
		    return chart;
		}

    // Appends one lot entry and one wafer entry per row; the wafer fields are filled only for wafer rows.
    private void sqlLotInfo(ResultSet rsLotInfo) throws SQLException {
        // An empty result set adds nothing to any of the three lists.
        while (rsLotInfo.next()){
            // Both lists grow together on every row, even when the row carries no wafer data. This
            // keeps the lot and wafer indexes paired; appending to only one list would shift every
            // later pairing.
            STDFLotInfo.add(new LotInfo());
            STDFWaferInfo.add(new WaferInfo());
            STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = rsLotInfo.getInt("idSTDF");
            STDFLotInfo.get(STDFLotInfo.size()-1).idLot = rsLotInfo.getInt("idSTDF");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer = rsLotInfo.getBoolean("STDFWafer");

            // The wafer fields, including the entry added to choices, are read only when the row's
            // STDFWafer flag is true.
            if(STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer)
            {
                STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = rsLotInfo.getInt("idSTDF");
                // The SQL timestamp is rebuilt as a plain java.util.Date from its epoch
                // milliseconds. Only millisecond precision is kept, so any nanosecond part of the
                // Timestamp is dropped.
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WIR_START_T = new Date(rsLotInfo.getTimestamp("STDF_WIR_START_T").getTime());
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_MIR_LOT_ID = rsLotInfo.getString("STDF_MIR_LOT_ID");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WIR_WAFER_ID = rsLotInfo.getString("STDF_WIR_WAFER_ID");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_FINISH_T = new Date(rsLotInfo.getTimestamp("STDF_WRR_FINISH_T").getTime());
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_PART_CNT = rsLotInfo.getLong("STDF_WRR_PART_CNT");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_RTST_CNT = rsLotInfo.getLong("STDF_WRR_RTST_CNT");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_ABRT_CNT = rsLotInfo.getLong("STDF_WRR_ABRT_CNT");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_GOOD_CNT = rsLotInfo.getLong("STDF_WRR_GOOD_CNT");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_FUNC_CNT = rsLotInfo.getLong("STDF_WRR_FUNC_CNT");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_PART_CNT = rsLotInfo.getLong("STDF_WRR_PART_CNT");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WIR_WAFER_ID = rsLotInfo.getString("STDF_WIR_WAFER_ID");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_FABWF_ID = rsLotInfo.getString("STDF_WRR_FABWF_ID");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_FRAME_ID = rsLotInfo.getString("STDF_WRR_FRAME_ID");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_MASK_ID = rsLotInfo.getString("STDF_WRR_MASK_ID");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_USR_DESC = rsLotInfo.getString("STDF_WRR_USR_DESC");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WRR_EXC_DESC = rsLotInfo.getString("STDF_WRR_EXC_DESC");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WCR_WAFR_SIZ = rsLotInfo.getFloat("STDF_WCR_WAFR_SIZ");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WCR_DIE_HT = rsLotInfo.getFloat("STDF_WCR_DIE_HT");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WCR_DIE_WID = rsLotInfo.getFloat("STDF_WCR_DIE_WID");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WCR_WF_UNITS = rsLotInfo.getShort("STDF_WCR_WF_UNITS");
                // Single-character fields take the first character of the stored string. When the
                // string is empty, the field keeps its default value instead of failing on
                // charAt(0).
                if(!rsLotInfo.getString("STDF_WCR_WF_FLAT").isEmpty()) {
                    STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WCR_WF_FLAT = rsLotInfo.getString("STDF_WCR_WF_FLAT").charAt(0);
                }
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WCR_CENTER_X = rsLotInfo.getShort("STDF_WCR_CENTER_X");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WCR_CENTER_Y = rsLotInfo.getShort("STDF_WCR_CENTER_Y");
                if(!rsLotInfo.getString("STDF_WCR_POS_X").isEmpty()) {
                    STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WCR_POS_X = rsLotInfo.getString("STDF_WCR_POS_X").charAt(0);
                }
                if(!rsLotInfo.getString("STDF_WCR_POS_Y").isEmpty()) {
                    STDFWaferInfo.get(STDFWaferInfo.size()-1).STDF_WCR_POS_Y = rsLotInfo.getString("STDF_WCR_POS_Y").charAt(0);
                }
                // Numeric getters return 0 for SQL NULL under JDBC. A missing bound therefore
                // reads as 0 rather than as absent.
                STDFWaferInfo.get(STDFWaferInfo.size()-1).Wafer_Xmin = rsLotInfo.getInt("Wafer_Xmin");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).Wafer_Xmax = rsLotInfo.getInt("Wafer_Xmax");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).Wafer_Ymin = rsLotInfo.getInt("Wafer_Ymin");
                STDFWaferInfo.get(STDFWaferInfo.size()-1).Wafer_Ymax = rsLotInfo.getInt("Wafer_Ymax");
                // Added after all the wafer fields have been filled, in case getWaferNum reads any
                // of them. With no wafer rows at all, choices gets nothing from this load.
                choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());

            }

            // The fields from here on are filled for every row, whether or not it is a wafer row.
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = rsLotInfo.getString("STDF_FileName");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_ImportTime = new Date(rsLotInfo.getTimestamp("STDF_ImportTime").getTime());
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_ATR_MOD_TIM = new Date(rsLotInfo.getTimestamp("STDF_ATR_MOD_TIM").getTime());
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SETUP_T = new Date(rsLotInfo.getTimestamp("STDF_MIR_SETUP_T").getTime());
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_START_T = new Date(rsLotInfo.getTimestamp("STDF_MIR_START_T").getTime());
            // For SQL NULL this reads as 0, as with the other numeric columns.
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_STAT_NUM = rsLotInfo.getShort("STDF_MIR_STAT_NUM");

            // The mode, retest, protection and command-mode codes follow the same first-character
            // rule. An empty string leaves the earlier value in place.
            if(!rsLotInfo.getString("STDF_MIR_MODE_COD").isEmpty())
            {
                STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_MODE_COD = rsLotInfo.getString("STDF_MIR_MODE_COD").charAt(0);
            }
            if(!rsLotInfo.getString("STDF_MIR_RTST_COD").isEmpty())
            {
                STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_RTST_COD = rsLotInfo.getString("STDF_MIR_RTST_COD").charAt(0);
            }
            if(!rsLotInfo.getString("STDF_MIR_PROT_COD").isEmpty())
            {
                STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PROT_COD = rsLotInfo.getString("STDF_MIR_PROT_COD").charAt(0);
            }
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_BURN_TIM = rsLotInfo.getInt("STDF_MIR_BURN_TIM");
            if(!rsLotInfo.getString("STDF_MIR_CMOD_COD").isEmpty())
            {
                STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_CMOD_COD = rsLotInfo.getString("STDF_MIR_CMOD_COD").charAt(0);
            }
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_LOT_ID = rsLotInfo.getString("STDF_MIR_LOT_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PART_TYP = rsLotInfo.getString("STDF_MIR_PART_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_NODE_NAM = rsLotInfo.getString("STDF_MIR_NODE_NAM");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_TSTR_TYP = rsLotInfo.getString("STDF_MIR_TSTR_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_JOB_NAM = rsLotInfo.getString("STDF_MIR_JOB_NAM");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_JOB_REV = rsLotInfo.getString("STDF_MIR_JOB_REV");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SBLOT_ID = rsLotInfo.getString("STDF_MIR_SBLOT_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_OPER_NAM = rsLotInfo.getString("STDF_MIR_OPER_NAM");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_EXEC_TYP = rsLotInfo.getString("STDF_MIR_EXEC_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_EXEC_VER = rsLotInfo.getString("STDF_MIR_EXEC_VER");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_TEST_COD = rsLotInfo.getString("STDF_MIR_TEST_COD");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_TST_TEMP = rsLotInfo.getString("STDF_MIR_TST_TEMP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_USER_TXT = rsLotInfo.getString("STDF_MIR_USER_TXT");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_AUX_FILE = rsLotInfo.getString("STDF_MIR_AUX_FILE");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PKG_TYP = rsLotInfo.getString("STDF_MIR_PKG_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FAMLY_ID = rsLotInfo.getString("STDF_MIR_FAMLY_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_DATE_COD = rsLotInfo.getString("STDF_MIR_DATE_COD");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FACIL_ID = rsLotInfo.getString("STDF_MIR_FACIL_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FLOOR_ID = rsLotInfo.getString("STDF_MIR_FLOOR_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PROC_ID = rsLotInfo.getString("STDF_MIR_PROC_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_OPER_FRQ = rsLotInfo.getString("STDF_MIR_OPER_FRQ");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SPEC_NAM = rsLotInfo.getString("STDF_MIR_SPEC_NAM");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SPEC_VER = rsLotInfo.getString("STDF_MIR_SPEC_VER");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FLOW_ID = rsLotInfo.getString("STDF_MIR_FLOW_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SETUP_ID = rsLotInfo.getString("STDF_MIR_SETUP_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_DSGN_REV = rsLotInfo.getString("STDF_MIR_DSGN_REV");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_ENG_ID = rsLotInfo.getString("STDF_MIR_ENG_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_ROM_COD = rsLotInfo.getString("STDF_MIR_ROM_COD");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SERL_NUM = rsLotInfo.getString("STDF_MIR_SERL_NUM");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SUPR_NAM = rsLotInfo.getString("STDF_MIR_SUPR_NAM");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MRR_FINISH_T = new Date(rsLotInfo.getTimestamp("STDF_MRR_FINISH_T").getTime());

            // The disposition code uses the same first-character rule as the other one-character
            // codes.
            if(!rsLotInfo.getString("STDF_MRR_DISP_COD").isEmpty())
            {
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_DISP_COD = rsLotInfo.getString("STDF_MRR_DISP_COD").charAt(0);
            }

            // The two MRR descriptions are copied only when non-null, so a NULL column leaves the
            // LotInfo default untouched.
            if(rsLotInfo.getString("STDF_MRR_USR_DESC")!=null)
            {
                STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MRR_USR_DESC = rsLotInfo.getString("STDF_MRR_USR_DESC");
            }
            if(rsLotInfo.getString("STDF_MRR_EXC_DESC")!=null)
            {
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_EXC_DESC = rsLotInfo.getString("STDF_MRR_EXC_DESC");
            }
            // Site group and count are read as shorts. Site numbers are kept as the column's
            // string form.
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_SITE_GRP = rsLotInfo.getShort("STDF_SDR_SITE_GRP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_SITE_CNT = rsLotInfo.getShort("STDF_SDR_SITE_CNT");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_SITE_NUM = rsLotInfo.getString("STDF_SDR_SITE_NUM");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_HAND_TYP = rsLotInfo.getString("STDF_SDR_HAND_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_HAND_ID = rsLotInfo.getString("STDF_SDR_HAND_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_CARD_TYP = rsLotInfo.getString("STDF_SDR_CARD_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_CARD_ID = rsLotInfo.getString("STDF_SDR_CARD_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_LOAD_TYP = rsLotInfo.getString("STDF_SDR_LOAD_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_LOAD_ID = rsLotInfo.getString("STDF_SDR_LOAD_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_DIB_TYP = rsLotInfo.getString("STDF_SDR_DIB_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_DIB_ID = rsLotInfo.getString("STDF_SDR_DIB_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_CABL_TYP = rsLotInfo.getString("STDF_SDR_CABL_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_CABL_ID = rsLotInfo.getString("STDF_SDR_CABL_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_CONT_TYP = rsLotInfo.getString("STDF_SDR_CONT_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_CONT_ID = rsLotInfo.getString("STDF_SDR_CONT_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_LASR_TYP = rsLotInfo.getString("STDF_SDR_LASR_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_LASR_ID = rsLotInfo.getString("STDF_SDR_LASR_ID");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_EXTR_TYP = rsLotInfo.getString("STDF_SDR_EXTR_TYP");
            STDFLotInfo.get(STDFLotInfo.size()-1).STDF_SDR_EXTR_ID = rsLotInfo.getString("STDF_SDR_EXTR_ID");
        }
    }

    /**
     * This method is bound from the FXML view, so renaming it breaks that binding. It only
     * forwards to loadSQL.
     */
    @FXML
    private void loadSQLSelected() {

        loadSQL();
    }

    /**
     * Reads the lots picked by the filter fields in sql, or by the rows selected in tvSTDFList,
     * then their bins, test summaries, parts and results. Lists are rebuilt by initializeSTDFs
     * first, so each call replaces the earlier data.
     */
    private void loadSQL(){
        List<Integer> idSTDFs = new ArrayList<Integer>();
        // All connection settings are needed, otherwise nothing is loaded and nothing is reset.
        if (sql.host.isEmpty() || sql.port.isEmpty() || sql.db.isEmpty() || sql.user.isEmpty() || sql.pass.isEmpty()) return;
        ObservableList<xSTDFController.STDFList> SelectedSTDFs = tvSTDFList.getSelectionModel().getSelectedItems();
        // Loading needs either a filter or at least one selected file. This guard also keeps the
        // IN list below from being built for zero files.
        if ((sql.filename.isEmpty() && sql.lotname.isEmpty() && sql.sblotname.isEmpty() && sql.testcode.isEmpty()) & SelectedSTDFs.size() < 1) {
            return;
        }
        initializeSTDFs();
        Connection conn = null;
        // Parameter loading can be asked for either through sql.params or through the checkbox.
        // Without it, the parameter tab and the raw-data option are turned off.
        if (sql.params | sqlLoadParam.isSelected()) {
            LoadParams = true;
            tbTestParams.setDisable(false);
            cbRawTestData.setDisable(false);
        } else {
            LoadParams = false;
            tbTestParams.setDisable(true);
            cbRawTestData.setSelected(false);
            cbRawTestData.setDisable(true);
        }
        try{
            // rewriteBatchedStatements is a MySQL driver option that lets batched statements be
            // sent together.
            String myUrl = "jdbc:mysql://" + sql.host + ":" + sql.port + "/" + sql.db + "?rewriteBatchedStatements=true";
            conn = DriverManager.getConnection(myUrl, sql.user, sql.pass);
            Statement Stmt = conn.createStatement();
            ResultSet rs;
            String query;
            // With no filter set, the query lists the selected filenames, one "?" each. For
            // example, three selected files give "IN (?,?,?)".
            if (sql.filename.isEmpty() && sql.lotname.isEmpty() && sql.sblotname.isEmpty() && sql.testcode.isEmpty()) {
                query = "SELECT *  FROM STDF_Lot_Info l LEFT JOIN STDF_Wafer_Info w ON l.idSTDF = w.idSTDF WHERE STDF_Filename IN (?";
                for (int i = 1; i < SelectedSTDFs.size(); i++) {
                    query += ",?";
                }
                // Ordering by start time, then setup time, fixes the lot order. Every later query
                // keeps this order through FIELD(idSTDF, ...).
                query += ")  ORDER BY STDF_MIR_START_T ASC, STDF_MIR_SETUP_T ASC";
                PreparedStatement fileStmt = conn.prepareStatement(query);
                for (int i = 0; i < SelectedSTDFs.size(); i++) {
                    fileStmt.setString(i + 1, SelectedSTDFs.get(i).FileName);
                }
                rs = fileStmt.executeQuery();
            } else {
                // Each filter that is left empty is bound to "%" so that its LIKE matches every
                // row. A user-supplied filter may contain its own wildcards.
                String query1 = "SELECT *  FROM STDF_Lot_Info l LEFT JOIN STDF_Wafer_Info w ON l.idSTDF = w.idSTDF WHERE STDF_Filename LIKE ? AND STDF_MIR_LOT_ID LIKE ? AND STDF_MIR_SBLOT_ID LIKE ? AND STDF_MIR_TEST_COD LIKE ? ORDER BY STDF_MIR_START_T ASC, STDF_MIR_SETUP_T ASC";
                PreparedStatement preparedStmt = conn.prepareStatement(query1);
                if (sql.filename.isEmpty()) {
                    preparedStmt.setString(1, "%");
                } else {
                    preparedStmt.setString(1, sql.filename);
                }
                if (sql.lotname.isEmpty()) {
                    preparedStmt.setString(2, "%");
                } else {
                    preparedStmt.setString(2, sql.lotname);
                }
                if (sql.sblotname.isEmpty()) {
                    preparedStmt.setString(3, "%");
                } else {
                    preparedStmt.setString(3, sql.sblotname);
                }
                if (sql.testcode.isEmpty()) {
                    preparedStmt.setString(4, "%");
                } else {
                    preparedStmt.setString(4, sql.testcode);
                }
                rs = preparedStmt.executeQuery();
            }
            // Builds one lot entry and one wafer entry per row. The wafer fields are filled only
            // when the lot is flagged as a wafer lot.
            while(rs.next()){
                idSTDFs.add(rs.getInt("idSTDF"));
                STDFLotInfo.add(new LotInfo());
                STDFWaferInfo.add(new WaferInfo());
                STDFLotInfo.get(STDFLotInfo.size() - 1).idSTDF = rs.getInt("idSTDF");
                STDFLotInfo.get(STDFLotInfo.size() - 1).idLot = rs.getInt("idSTDF");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDFWafer = rs.getBoolean("STDFWafer");
                if (STDFLotInfo.get(STDFLotInfo.size() - 1).STDFWafer){
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).idSTDF = rs.getInt("idSTDF");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WIR_START_T = new Date(rs.getTimestamp("STDF_WIR_START_T").getTime());
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_MIR_LOT_ID = rs.getString("STDF_MIR_LOT_ID");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WIR_WAFER_ID = rs.getString("STDF_WIR_WAFER_ID");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FINISH_T = new Date(rs.getTimestamp("STDF_WRR_FINISH_T").getTime());
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_PART_CNT = rs.getLong("STDF_WRR_PART_CNT");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_RTST_CNT = rs.getLong("STDF_WRR_RTST_CNT");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_ABRT_CNT = rs.getLong("STDF_WRR_ABRT_CNT");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_GOOD_CNT = rs.getLong("STDF_WRR_GOOD_CNT");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FUNC_CNT = rs.getLong("STDF_WRR_FUNC_CNT");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_PART_CNT = rs.getLong("STDF_WRR_PART_CNT");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WIR_WAFER_ID = rs.getString("STDF_WIR_WAFER_ID");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FABWF_ID = rs.getString("STDF_WRR_FABWF_ID");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FRAME_ID = rs.getString("STDF_WRR_FRAME_ID");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_MASK_ID = rs.getString("STDF_WRR_MASK_ID");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_USR_DESC = rs.getString("STDF_WRR_USR_DESC");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_EXC_DESC = rs.getString("STDF_WRR_EXC_DESC");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_WAFR_SIZ = rs.getFloat("STDF_WCR_WAFR_SIZ");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_DIE_HT = rs.getFloat("STDF_WCR_DIE_HT");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_DIE_WID = rs.getFloat("STDF_WCR_DIE_WID");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_WF_UNITS = rs.getShort("STDF_WCR_WF_UNITS");
                    // Single-character codes are stored as strings. An empty string leaves the
                    // char field at its default instead of failing in charAt.
                    if(!rs.getString("STDF_WCR_WF_FLAT").isEmpty())STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_WF_FLAT = rs.getString("STDF_WCR_WF_FLAT").charAt(0);
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_CENTER_X = rs.getShort("STDF_WCR_CENTER_X");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_CENTER_Y = rs.getShort("STDF_WCR_CENTER_Y");
                    if(!rs.getString("STDF_WCR_POS_X").isEmpty())STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_POS_X = rs.getString("STDF_WCR_POS_X").charAt(0);
                    if(!rs.getString("STDF_WCR_POS_Y").isEmpty())STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_POS_Y = rs.getString("STDF_WCR_POS_Y").charAt(0);
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmin = rs.getInt("Wafer_Xmin");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmax = rs.getInt("Wafer_Xmax");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymin = rs.getInt("Wafer_Ymin");
                    STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymax = rs.getInt("Wafer_Ymax");
                    // Wafer numbers are collected for the wafer selector used below.
                    choices.add(STDFWaferInfo.get(STDFWaferInfo.size() - 1).getWaferNum());
                }

                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_Filename = rs.getString("STDF_FileName");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_ImportTime = new Date(rs.getTimestamp("STDF_ImportTime").getTime());
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_ATR_MOD_TIM = new Date(rs.getTimestamp("STDF_ATR_MOD_TIM").getTime());
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_SETUP_T = new Date(rs.getTimestamp("STDF_MIR_SETUP_T").getTime());
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_START_T = new Date(rs.getTimestamp("STDF_MIR_START_T").getTime());
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_STAT_NUM = rs.getShort("STDF_MIR_STAT_NUM");
                if(!rs.getString("STDF_MIR_MODE_COD").isEmpty())STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_MODE_COD = rs.getString("STDF_MIR_MODE_COD").charAt(0);
                if(!rs.getString("STDF_MIR_RTST_COD").isEmpty())STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_RTST_COD = rs.getString("STDF_MIR_RTST_COD").charAt(0);
                if(!rs.getString("STDF_MIR_PROT_COD").isEmpty())STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_PROT_COD = rs.getString("STDF_MIR_PROT_COD").charAt(0);
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_BURN_TIM = rs.getInt("STDF_MIR_BURN_TIM");
                if(!rs.getString("STDF_MIR_CMOD_COD").isEmpty())STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_CMOD_COD = rs.getString("STDF_MIR_CMOD_COD").charAt(0);
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_LOT_ID = rs.getString("STDF_MIR_LOT_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_PART_TYP = rs.getString("STDF_MIR_PART_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_NODE_NAM = rs.getString("STDF_MIR_NODE_NAM");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_TSTR_TYP = rs.getString("STDF_MIR_TSTR_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_JOB_NAM = rs.getString("STDF_MIR_JOB_NAM");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_JOB_REV = rs.getString("STDF_MIR_JOB_REV");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_SBLOT_ID = rs.getString("STDF_MIR_SBLOT_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_OPER_NAM = rs.getString("STDF_MIR_OPER_NAM");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_EXEC_TYP = rs.getString("STDF_MIR_EXEC_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_EXEC_VER = rs.getString("STDF_MIR_EXEC_VER");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_TEST_COD = rs.getString("STDF_MIR_TEST_COD");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_TST_TEMP = rs.getString("STDF_MIR_TST_TEMP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_USER_TXT = rs.getString("STDF_MIR_USER_TXT");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_AUX_FILE = rs.getString("STDF_MIR_AUX_FILE");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_PKG_TYP = rs.getString("STDF_MIR_PKG_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_FAMLY_ID = rs.getString("STDF_MIR_FAMLY_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_DATE_COD = rs.getString("STDF_MIR_DATE_COD");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_FACIL_ID = rs.getString("STDF_MIR_FACIL_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_FLOOR_ID = rs.getString("STDF_MIR_FLOOR_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_PROC_ID = rs.getString("STDF_MIR_PROC_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_OPER_FRQ = rs.getString("STDF_MIR_OPER_FRQ");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_SPEC_NAM = rs.getString("STDF_MIR_SPEC_NAM");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_SPEC_VER = rs.getString("STDF_MIR_SPEC_VER");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_FLOW_ID = rs.getString("STDF_MIR_FLOW_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_SETUP_ID = rs.getString("STDF_MIR_SETUP_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_DSGN_REV = rs.getString("STDF_MIR_DSGN_REV");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_ENG_ID = rs.getString("STDF_MIR_ENG_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_ROM_COD = rs.getString("STDF_MIR_ROM_COD");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_SERL_NUM = rs.getString("STDF_MIR_SERL_NUM");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MIR_SUPR_NAM = rs.getString("STDF_MIR_SUPR_NAM");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_FINISH_T = new Date(rs.getTimestamp("STDF_MRR_FINISH_T").getTime());
                if(!rs.getString("STDF_MRR_DISP_COD").isEmpty())STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_DISP_COD = rs.getString("STDF_MRR_DISP_COD").charAt(0);
                // Only these two description columns are checked for null. The other string
                // columns are copied as they are.
                if(rs.getString("STDF_MRR_USR_DESC") != null)STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_USR_DESC = rs.getString("STDF_MRR_USR_DESC");
                if(rs.getString("STDF_MRR_EXC_DESC") != null)STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_EXC_DESC = rs.getString("STDF_MRR_EXC_DESC");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_GRP = rs.getShort("STDF_SDR_SITE_GRP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT = rs.getShort("STDF_SDR_SITE_CNT");
                MaxSite = Integer.max(MaxSite, MinSite + STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT - 1);
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM = rs.getString("STDF_SDR_SITE_NUM");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_HAND_TYP = rs.getString("STDF_SDR_HAND_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_HAND_ID = rs.getString("STDF_SDR_HAND_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CARD_TYP = rs.getString("STDF_SDR_CARD_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CARD_ID = rs.getString("STDF_SDR_CARD_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LOAD_TYP = rs.getString("STDF_SDR_LOAD_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LOAD_ID = rs.getString("STDF_SDR_LOAD_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_DIB_TYP = rs.getString("STDF_SDR_DIB_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_DIB_ID = rs.getString("STDF_SDR_DIB_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CABL_TYP = rs.getString("STDF_SDR_CABL_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CABL_ID = rs.getString("STDF_SDR_CABL_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CONT_TYP = rs.getString("STDF_SDR_CONT_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CONT_ID = rs.getString("STDF_SDR_CONT_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LASR_TYP = rs.getString("STDF_SDR_LASR_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LASR_ID = rs.getString("STDF_SDR_LASR_ID");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_EXTR_TYP = rs.getString("STDF_SDR_EXTR_TYP");
                STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_EXTR_ID = rs.getString("STDF_SDR_EXTR_ID");
            }
            // Nothing matched, so the later queries are skipped. They build their WHERE clause
            // from element 0.
            if(STDFLotInfo.size() == 0) return;
            // The data counts as a wafer lot when more than one distinct wafer id is found.
            // Non-wafer rows add the id of an empty WaferInfo to this count.
            if(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WIR_WAFER_ID).distinct().count() > 1){
                WaferLot = true;
            }

            //STDF BINs
            query = "SELECT MAX(STDF_SBR_SITE_NUM) as STDF_SBR_SITE_NUM, MAX(STDF_HBR_HBIN_NUM) as STDF_HBR_HBIN_NUM, MAX(STDF_HBR_HBIN_PF) as STDF_HBR_HBIN_PF, MAX(STDF_HBR_HBIN_NAM) as STDF_HBR_HBIN_NAM, "
                    + "MAX(STDF_SBR_SBIN_NUM) as STDF_SBR_SBIN_NUM, MAX(STDF_SBR_SBIN_CNT) as STDF_SBR_SBIN_CNT, MAX(STDF_SBR_SBIN_PF) as STDF_SBR_SBIN_PF, "
                    + "MAX(STDF_SBR_SBIN_NAM) as STDF_SBR_SBIN_NAM "
                    + " FROM STDF_Bin_Summ "
                    + " WHERE idSTDF = "+STDFLotInfo.get(0).idSTDF;
            // One OR term per loaded lot. The ids are integers read back from the database, and
            // they are concatenated into the SQL text.
            for (int i = 1; i < STDFLotInfo.size(); i++) {
                query += " OR idSTDF = "+STDFLotInfo.get(i).idSTDF;
            }
            // Gives one row per soft bin number across all files. Every other column is reduced
            // with MAX, so a bin's name and pass/fail come from a single maximal value.
            query += " GROUP BY STDF_SBR_SBIN_NUM ";
            rs = Stmt.executeQuery(query);
            while(rs.next()){
                STDFBinSumm.add(new BinSumm());
                STDFBinSumm.get(STDFBinSumm.size() - 1).STDF_SBR_SITE_NUM = rs.getShort("STDF_SBR_SITE_NUM");
                STDFBinSumm.get(STDFBinSumm.size() - 1).STDF_HBR_HBIN_NAM = rs.getString("STDF_HBR_HBIN_NAM");
                STDFBinSumm.get(STDFBinSumm.size() - 1).STDF_HBR_HBIN_NUM = rs.getInt("STDF_HBR_HBIN_NUM");
                if(!rs.getString("STDF_HBR_HBIN_PF").isEmpty())STDFBinSumm.get(STDFBinSumm.size() - 1).STDF_HBR_HBIN_PF = rs.getString("STDF_HBR_HBIN_PF").charAt(0);
                STDFBinSumm.get(STDFBinSumm.size() - 1).STDF_SBR_SBIN_NAM = rs.getString("STDF_SBR_SBIN_NAM");
                STDFBinSumm.get(STDFBinSumm.size() - 1).STDF_SBR_SBIN_NUM = rs.getInt("STDF_SBR_SBIN_NUM");
                if(!rs.getString("STDF_SBR_SBIN_PF").isEmpty())STDFBinSumm.get(STDFBinSumm.size() - 1).STDF_SBR_SBIN_PF = rs.getString("STDF_SBR_SBIN_PF").charAt(0);
            }

            //STDF Test summary
            List<TestInfo> testInfo = new ArrayList<TestInfo>();
            // Only summary rows with site number 255 are read, so each test is defined once per
            // file rather than once per site.
            query = "SELECT idSTDF, idTest, STDF_TSR_SITE_NUM, STDF_TSR_TEST_TYP, STDF_TSR_TEST_NUM, STDF_TSR_TEST_NAM, STDF_TSR_SEQ_NAME, STDF_TSR_TEST_LBL, "
                    + "STDF_TSR_OPT_FLAG, STDF_TSR_TEST_TIM, STDF_PTR_RES_SCAL, STDF_PTR_LLM_SCAL, "
                    + "STDF_PTR_HLM_SCAL, STDF_PTR_LO_LIMIT, STDF_PTR_HI_LIMIT, STDF_PTR_UNITS, "
                    + "STDF_PTR_C_RESFMT, STDF_PTR_C_LLMFMT, STDF_PTR_C_HLMFMT, STDF_PTR_LO_SPEC, "
                    + "STDF_PTR_HI_SPEC "
                    + " FROM STDF_Test_Summ "
                    + " WHERE (STDF_TSR_SITE_NUM = 255) AND (idSTDF = "+STDFLotInfo.get(0).idSTDF;
            for(int i=1; i < STDFLotInfo.size(); i++){
                query += " OR idSTDF = "+STDFLotInfo.get(i).idSTDF;
            }
            query += ") ";      
            query += " ORDER BY FIELD(idSTDF,"+STDFLotInfo.get(0).idSTDF;
            for(int i=1; i<STDFLotInfo.size(); i++){
                query += "," +STDFLotInfo.get(i).idSTDF; 
            }
            // Rows come in lot order and then by idTest. The first file that defines a test
            // decides its limits and units.
            query += "), idTest ";
            rs = Stmt.executeQuery(query);
            while(rs.next()){
                long TestNum = rs.getLong("STDF_TSR_TEST_NUM");
                String TestNam = rs.getString("STDF_TSR_TEST_NAM");
                // index of the matching test, counted while the stream is walked
                int[] testi = new int[]{-1};
                // Tests from different files are merged when both the number and the name match.
                // peek counts elements until findFirst stops, so testi[0] ends at the index of the
                // match. It starts at -1, so the first element gives 0.
                Optional<TestSumm> SearchTS = STDFTestSumm.stream()
                            .peek(x -> testi[0]++)
                            .filter(o -> o.STDF_TSR_TEST_NUM == TestNum && o.STDF_TSR_TEST_NAM.equals(TestNam))
                            .findFirst();
                // A known test only records how this file's idTest maps to the existing summary
                // index.
                if(SearchTS.isPresent()){
                    testInfo.add(new TestInfo(rs.getLong("idSTDF"),rs.getLong("idTest"), TestNum, TestNam, testi[0]));
                    continue;
                }
                STDFTestSumm.add(new TestSumm());
                // idTest is set to the list position, not to the database id.
                STDFTestSumm.get(STDFTestSumm.size()-1).idTest = STDFTestSumm.size()-1;
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_TSR_SITE_NUM = rs.getShort("STDF_TSR_SITE_NUM");
                if(!rs.getString("STDF_TSR_TEST_TYP").isEmpty())STDFTestSumm.get(STDFTestSumm.size()-1).STDF_TSR_TEST_TYP = rs.getString("STDF_TSR_TEST_TYP").charAt(0);
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_TSR_TEST_NUM = rs.getLong("STDF_TSR_TEST_NUM");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_TSR_TEST_NAM = rs.getString("STDF_TSR_TEST_NAM");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_TSR_SEQ_NAME = rs.getString("STDF_TSR_SEQ_NAME");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_TSR_TEST_LBL = rs.getString("STDF_TSR_TEST_LBL");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_TSR_OPT_FLAG = rs.getByte("STDF_TSR_OPT_FLAG");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_TSR_TEST_TIM = rs.getFloat("STDF_TSR_TEST_TIM");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_RES_SCAL = rs.getByte("STDF_PTR_RES_SCAL");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_LLM_SCAL = rs.getByte("STDF_PTR_LLM_SCAL");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_HLM_SCAL = rs.getByte("STDF_PTR_HLM_SCAL");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_LO_LIMIT = rs.getFloat("STDF_PTR_LO_LIMIT");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_HI_LIMIT = rs.getFloat("STDF_PTR_HI_LIMIT");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_UNITS = rs.getString("STDF_PTR_UNITS");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_C_RESFMT = rs.getString("STDF_PTR_C_RESFMT");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_C_LLMFMT = rs.getString("STDF_PTR_C_LLMFMT");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_C_HLMFMT = rs.getString("STDF_PTR_C_HLMFMT");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_LO_SPEC = rs.getFloat("STDF_PTR_LO_SPEC");
                STDFTestSumm.get(STDFTestSumm.size()-1).STDF_PTR_HI_SPEC = rs.getFloat("STDF_PTR_HI_SPEC");
                // TestInfo connects (idSTDF, database idTest) to a column in the parts' result
                // lists. It is listed in the same order as the test results query below.
                testInfo.add(new TestInfo(rs.getLong("idSTDF"),rs.getLong("idTest"), TestNum, TestNam, STDFTestSumm.size()-1));
            }

            //Part Info
            query = "SELECT * FROM STDF_Part_Info  WHERE idSTDF = "+STDFLotInfo.get(0).idSTDF;
            for(int i=1; i<STDFLotInfo.size(); i++){
                query += " OR idSTDF = " +STDFLotInfo.get(i).idSTDF; 
            }
            query += " ORDER BY FIELD(idSTDF," +STDFLotInfo.get(0).idSTDF;
            for(int i=1; i<STDFLotInfo.size(); i++){
                query += "," +STDFLotInfo.get(i).idSTDF; 
            }
            query += "), idPart ";
            rs = Stmt.executeQuery(query);
            while(rs.next()){
                STDFPartInfo.add(new PartInfo());
                STDFPartInfo.get(STDFPartInfo.size()-1).IDSTDF = rs.getInt("idSTDF");
                int idstdf = rs.getInt("idSTDF");
                int hardbin = rs.getInt("STDF_PRR_HARD_BIN");
                short x_coord = rs.getShort("STDF_PRR_X_COORD");
                short y_coord = rs.getShort("STDF_PRR_Y_COORD");
                String Part_ID = rs.getString("STDF_PRR_PART_ID");
                // A lot with no wafer row gets an empty WaferInfo, so the Wafer_ID it sets is that
                // object's default value.
                WaferInfo wi = STDFWaferInfo.stream().filter(o-> o.idSTDF == idstdf).findFirst().orElse(new WaferInfo());
                String Wir_Wafer_ID = wi.STDF_WIR_WAFER_ID;
                // -32768 on both coordinates marks a part that has no die position.
                if(x_coord == Short.MIN_VALUE && y_coord == Short.MIN_VALUE && isNumeric(rs.getString("STDF_PRR_PART_ID"))){ //no coordinates, numeric part ID: retest count taken from the lot retest code
                    // The retest state comes from the lot's MIR retest code and not from earlier
                    // part records. As in a single-file load, the part is final.
                    STDFPartInfo.get(STDFPartInfo.size()-1).Final = true;
                    char RtstCode = STDFLotInfo.stream().filter(o-> o.idSTDF == idstdf).findFirst().get().STDF_MIR_RTST_COD;
                    if(isNumeric(RtstCode)){
                        // A digit character is turned into its value: '2' (code 50) minus 48 gives
                        // 2.
                        STDFPartInfo.get(STDFPartInfo.size()-1).RtstCnt = RtstCode - 48; //0 means first test
                        if(RtstCode - 48 == 0){
                            FirstQty++;
                            if(hardbin == 1)FirstPass++;
                        }
                    }else{
                        // 'Y' counts as one retest. Any other non-digit code, including an unset
                        // one, counts as a first test.
                        if(RtstCode == 'Y') STDFPartInfo.get(STDFPartInfo.size()-1).RtstCnt = 1;
                        else{
                                STDFPartInfo.get(STDFPartInfo.size()-1).RtstCnt = 0;
                                FirstQty++;
                                if(hardbin == 1)FirstPass++;
                        }
                    }
                }else{ //Regular test
                    // Earlier records of the same part are found by part id for packaged parts, or
                    // by wafer id plus X/Y for die.
                    List<PartInfo> SearchTest;
                    if(x_coord == Short.MIN_VALUE && y_coord == Short.MIN_VALUE){  //package part test
                        SearchTest = STDFPartInfo.stream()
                                    .filter(o -> o.STDF_PRR_PART_ID.equals(Part_ID))
                                    .collect(Collectors.toList());
                    }else{  //wafer part test
                        SearchTest = STDFPartInfo.stream()
                                    .filter(o -> o.Part_Wafer_ID.equals(Wir_Wafer_ID) && o.STDF_PRR_X_COORD == x_coord && o.STDF_PRR_Y_COORD == y_coord)
                                    .collect(Collectors.toList());
                    }
                    int i=0;
                    // The first time a part or die is seen, it counts toward the first-pass yield.
                    if(SearchTest.isEmpty()){
                        FirstQty++;
                        if(hardbin == 1) FirstPass++;
                    }else{
                        // Every earlier record of the part loses Final, so only the newest one
                        // stays final. RtstCnt becomes the number of earlier records. For example,
                        // a die's third test gives RtstCnt 2.
                        for(PartInfo p : SearchTest){
                            p.Final = false;
                            i++;
                        }
                    }
                    STDFPartInfo.get(STDFPartInfo.size()-1).RtstCnt = i;
                    STDFPartInfo.get(STDFPartInfo.size()-1).Final = true;
                }
                // Every record counts toward the totals, including retests.
                TotalQty++;
                if(hardbin == 1) TotalPass++;
                STDFPartInfo.get(STDFPartInfo.size()-1).IDPart = rs.getInt("idPart");
                // The lot is sure to exist, because idSTDF came from a query limited to the loaded
                // lots.
                STDFPartInfo.get(STDFPartInfo.size()-1).Part_Lot_ID = STDFLotInfo.stream().filter(o-> o.idSTDF == idstdf).findFirst().get().STDF_MIR_LOT_ID;
                STDFPartInfo.get(STDFPartInfo.size()-1).Part_Wafer_ID = Wir_Wafer_ID;
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_HARD_BIN = rs.getInt("STDF_PRR_HARD_BIN");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_NUM_TEST = rs.getInt("STDF_PRR_NUM_TEST");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_PART_FIX = rs.getString("STDF_PRR_PART_FIX");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_PART_FLG = rs.getByte("STDF_PRR_PART_FLG");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_PART_ID  = rs.getString("STDF_PRR_PART_ID");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_PART_TXT = rs.getString("STDF_PRR_PART_TXT");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_SITE_NUM = rs.getShort("STDF_PRR_SITE_NUM");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_SOFT_BIN = rs.getInt("STDF_PRR_SOFT_BIN");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_TEST_T   = rs.getLong("STDF_PRR_TEST_T");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_X_COORD  = rs.getShort("STDF_PRR_X_COORD");
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_Y_COORD  = rs.getShort("STDF_PRR_Y_COORD");
                // A new insertion is counted when the test time changes and the site number does
                // not go up. For example, site 3 followed by site 0 with a different test time
                // adds one.
                if(STDFPartInfo.size() > 1){
                    if(STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_TEST_T != STDFPartInfo.get(STDFPartInfo.size()-2).STDF_PRR_TEST_T && 
                       STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PRR_SITE_NUM <= STDFPartInfo.get(STDFPartInfo.size()-2).STDF_PRR_SITE_NUM){
                        testInserts++;
                    }
                }
                STDFPartInfo.get(STDFPartInfo.size()-1).TestInserts = testInserts;
                //Initialize lists
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_RESULT = Arrays.asList(new Float[STDFTestSumm.size()]);
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PTR_TEST_FLG = Arrays.asList(new Byte[STDFTestSumm.size()]);
                STDFPartInfo.get(STDFPartInfo.size()-1).STDF_PTR_PARM_FLG = Arrays.asList(new Byte[STDFTestSumm.size()]);
            }

            //Test Results
            query = "SELECT * FROM STDF_Test_Result  WHERE idSTDF = "+STDFLotInfo.get(0).idSTDF;
            for(int i=1; i<STDFLotInfo.size(); i++){
                query += " OR idSTDF = " +STDFLotInfo.get(i).idSTDF; 
            }
            query += " ORDER BY FIELD(idSTDF," +STDFLotInfo.get(0).idSTDF;
            for(int i=1; i<STDFLotInfo.size(); i++){
                query += "," +STDFLotInfo.get(i).idSTDF; 
            }
            // Results are ordered by lot, part and test, which matches the order of STDFPartInfo
            // and testInfo. This lets the search cursors below find the next match right away.
            query += "), idPart, idTest ";
            rs = Stmt.executeQuery(query);
            // p and t are cursors that stay in place from one row to the next, so a row in step
            // with the lists needs one comparison instead of a full scan.
            int p = 0, t = 0;
            while(rs.next()){
                long idstdf = rs.getLong("idSTDF");
                long idpart = rs.getLong("idPart");
                long idtest = rs.getLong("idTest");
                // Moves p forward at most one full lap and wraps to 0 at the end. A row with no
                // matching part is skipped without notice.
                for(int i=0; i<STDFPartInfo.size(); i++){
                    if(STDFPartInfo.get(p).IDSTDF == idstdf && STDFPartInfo.get(p).IDPart == idpart){
                        // The same kind of wrapping search for the test. If no match is found
                        // after one lap, the row is dropped.
                        for(int j=0; j<testInfo.size(); j++){
                            if(testInfo.get(t).idSTDF == idstdf && testInfo.get(t).idTest == idtest){
                                //All good - writing data
                                Float TestResult = rs.getFloat("STDF_RESULT");
                                Byte TestFlg = rs.getByte("STDF_PTR_TEST_FLG");
                                STDFPartInfo.get(p).STDF_RESULT.set(testInfo.get(t).iTEST, TestResult);
                                STDFPartInfo.get(p).STDF_PTR_TEST_FLG.set(testInfo.get(t).iTEST, TestFlg);
                                STDFPartInfo.get(p).STDF_PTR_PARM_FLG.set(testInfo.get(t).iTEST, rs.getByte("STDF_PTR_PARM_FLG"));
                                // Sums and sums of squares are kept so that mean and deviation can
                                // be computed later. For example, results 1 and 3 give sum 4 and
                                // squares 10.
                                STDFTestSumm.get(testInfo.get(t).iTEST).STDF_TSR_TST_SUMS += TestResult;
                                STDFTestSumm.get(testInfo.get(t).iTEST).STDF_TSR_TST_SQRS+=Math.pow(TestResult, 2);
                                // Max and min start from whatever values TestSumm sets at
                                // creation, and they only move outward.
                                if(STDFTestSumm.get(testInfo.get(t).iTEST).STDF_TSR_TEST_MAX < TestResult)STDFTestSumm.get(testInfo.get(t).iTEST).STDF_TSR_TEST_MAX = TestResult;
                                if(STDFTestSumm.get(testInfo.get(t).iTEST).STDF_TSR_TEST_MIN > TestResult)STDFTestSumm.get(testInfo.get(t).iTEST).STDF_TSR_TEST_MIN = TestResult;
                                STDFTestSumm.get(testInfo.get(t).iTEST).STDF_TSR_EXEC_CNT++;
                                //Handle flags
                                if((TestFlg & 0x80) != 0){
                                    STDFTestSumm.get(testInfo.get(t).iTEST).STDF_TSR_FAIL_CNT++;
                                }
                                if((TestFlg & 0x01) != 0){
                                    STDFTestSumm.get(testInfo.get(t).iTEST).STDF_TSR_ALRM_CNT++;
                                }
                                break;
                            }
                            t++;
                            if(t > testInfo.size()-1) t=0;
                        }
                        break;
                    }
                    p++;
                    if(p > STDFPartInfo.size()-1) p=0;
                }
            }
            // When the last lot is a wafer lot, its wafer number is offered in cbCombo. Changing
            // the selection rebuilds the bin data.
            if(STDFLotInfo.get(STDFLotInfo.size() - 1).STDFWafer){
                cbCombo.getItems().add(Integer.toString(STDFWaferInfo.get(STDFWaferInfo.size() - 1).getWaferNum()));
                cbCombo.getSelectionModel().selectFirst();
                cbCombo.setOnAction((eh)-> {
                    CreateBinDataList();
                });
            }
            //Possible XY points
            PossibleXYs = STDFPartInfo.stream()
                    .filter(distinctByKeys(PartInfo::getX, PartInfo::getY))
                    .map(PartInfo::getXY)
                    .distinct()
                    .collect(Collectors.toList());    
            // For a wafer lot, all wafer numbers are offered in sorted order without duplicates.
            // The wafer-lot tab is opened, and the earlier handler is replaced with the same
            // action.
            if(WaferLot){ //if it is wafer lot
                choices.sort(Comparator.naturalOrder());
                for (Integer i : choices) {
                    String s = Integer.toString(i);
                    if(!cbCombo.getItems().contains(s)) cbCombo.getItems().add(s);
                }
                tbWL.setDisable(false);
                tabpane.getSelectionModel().select(1);
                cbCombo.getSelectionModel().selectFirst();
                cbCombo.setOnAction((eh)-> {
                    CreateBinDataList();
                });
                WLCreateBinDataList();
            }else{
                CreateBinDataList();
            }
            PublishFields();
            PublishRawData();
            // The label shows only the first file, even when several are loaded.
            lbFileLoaded.setText("File loaded, filename: "+STDFLotInfo.get(0).STDF_Filename);
            // The group-by choices and parameter views exist only when parameters were loaded.
            // WAFER_ID is offered only for a wafer lot.
            if(LoadParams){
                cbBY.getItems().add("FILENAME");
                cbBY.getItems().add("LOT_ID");
                cbBY.getItems().add("SUBLOT_ID");
                if(WaferLot) cbBY.getItems().add("WAFER_ID");
                cbBY.getItems().add("JOB_NAM");
                cbBY.getItems().add("JOB_REV");
                cbBY.getItems().add("FACIL_ID");
                cbBY.getItems().add("NODE_NAM");
                cbBY.getItems().add("HAND_ID");
                cbBY.getItems().add("CARD_ID");
                cbBY.getItems().add("LOAD_ID");
                cbBY.getItems().add("DIB_ID");
                PublishTestLimits();
                PublishTestList_Cols();
                PublishTestList();
                PublishTestSumm_Cols();
            }
            // Clearing the filters makes the next load use the table selection unless new filters
            // are set. An exception skips this reset.
            sql.filename = "";
            sql.lotname = "";
            sql.sblotname = "";
            sql.testcode = "";
        }catch(Exception e){
            System.err.println("Got an exception!");
            System.err.println(e.getMessage());
        }finally{
            // Also on the early return when no lot matches.
            try { if (conn != null) conn.close(); } catch (SQLException e) { }
        }
    }

	@FXML // a file chooser to load a stdf file
	private void openFile() throws IOException {
		File file = fileChooser.showOpenDialog(new Stage());
		if (file != null) {
			Alert alert = new Alert(Alert.AlertType.INFORMATION,"",ButtonType.YES,ButtonType.NO);
			alert.setHeaderText("Load test parameters?");
			// The answer is applied before anything is loaded. Closing the dialog without choosing
			// leaves LoadParams and the tab state as they were from the previous load.
			alert.showAndWait().ifPresent(rs -> {
			    if (rs == ButtonType.YES) {
			    	LoadParams = true;
			    	tbTestParams.setDisable(false);
			    	cbRawTestData.setDisable(false);
			    } else {
			    	LoadParams = false;
			    	tbTestParams.setDisable(true);
			    	cbRawTestData.setSelected(false);
			    	cbRawTestData.setDisable(true);
			    }
			});
			// This must run before the new LotInfo/WaferInfo are added, because it replaces every
			// static list. Otherwise the new entries would be thrown away or mixed with the
			// previous load.
			initializeSTDFs(); // initialize all lists and clear UI elements
			
			STDFLotInfo.add(new LotInfo()); // get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = file.getName();
			// idSTDF is the list index of this file. After initializeSTDFs the first file always
			// gets 0, and LotInfo and WaferInfo for the same file share that index.
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			// WaferInfo is added in step with LotInfo, so both lists keep the same size and index
			// per loaded file. LoadSTDF relies on the last element of each.
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;

			System.gc(); // request garbage collection
			LoadSTDF(file.getPath(), 0, true); // Load the STDF file
			
			
			// Only the last LotInfo is checked, because openFile loads exactly one file. Its wafer
			// number becomes the single combobox entry, and bins are rebuilt for it on selection.
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) { // if lot contains wafer data - fill the combobox and set its action
				cbCombo.getItems().add(Integer.toString(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum())); 
				cbCombo.getSelectionModel().selectFirst();
				cbCombo.setOnAction((eh) -> {
					CreateBinDataList();
				});	
			}
			file = null;

			// The distinctByKeys filter drops parts whose X/Y pair already appeared, so the
			// heatmap gets each coordinate once. distinct() then collapses equal XY objects.
			PossibleXYs = STDFPartInfo.stream().filter(distinctByKeys(p -> p.getX(), p -> p.getY())).map(PartInfo::getXY).distinct().collect(Collectors.toList()); // detect all possible XYs, that will be used to generate the heatmap

			CreateBinDataList(); // creates BinDataList out of BinSumm STDF records

			PublishFields(); // Summary info
			PublishRawData(); // Raw data

			// Index 0 is always present here, because one LotInfo was added above for the chosen
			// file.
			lbFileLoaded.setText("File loaded, filename: "+STDFLotInfo.get(0).STDF_Filename);
			if (LoadParams){ //populate UI and tables to display
				PublishTestLimits();
				PublishTestList_Cols();
				PublishTestList();
				PublishTestSumm_Cols();
			}
		}
	}
	
	/**
	 * Resets every static list and counter, and puts the UI back to its empty state, so data from
	 * a previous load never carries over. The list fields are replaced rather than cleared, so any
	 * reference held to an old list keeps its old contents.
	 */
	private void initializeSTDFs(){ // initialize all lists and clear the UI elements
		BinDataList = FXCollections.observableArrayList();
		WLBinDataList = FXCollections.observableArrayList();
		TestListData = FXCollections.observableArrayList();
	
		lbFileLoaded.setText("");
		vbHeatMap.setDisable(true);
	
		STDFLotSumm = new ArrayList<LotSumm>();
		STDFLotInfo = new ArrayList<LotInfo>();
		STDFWaferInfo = new ArrayList<WaferInfo>();
		STDFPartInfo = new ArrayList<PartInfo>();
		STDFTestSumm = new ArrayList<TestSumm>();
		STDFBinSumm = new ArrayList<BinSumm>();

		testInserts = 0;
		testItemCnt = 0;

		MinSite = 1;
		MaxSite = 0;
		WaferLot = false;
		choices = new ArrayList<Integer>();
		
		// The action is replaced with a no-op before clearing, so clearing the items does not fire
		// CreateBinDataList on empty data.
		cbCombo.setOnAction((eh) -> {
		});
		cbCombo.getItems().clear();
		
		// Same for cbBY. The no-op guards clear/add/select, then the real PublishTestSumm handler
		// is attached only after "SITE" is selected.
		cbBY.setOnAction((eh) -> {
		});
		cbBY.getItems().clear();
		cbBY.getItems().add("SITE");
		cbBY.getSelectionModel().selectFirst();
		cbBY.setOnAction((eh) -> {
			PublishTestSumm();
		});
		
		tbWL.setDisable(true);
		tabpane.getSelectionModel().select(2);
		
		gpStack.getChildren().clear();
		// All row constraints except the first are removed, from the highest index down, so
		// removing one does not shift the indices still to visit. With one or zero rows nothing is
		// removed.
		if (gpStack.getRowConstraints().size() > 1){
			for (int i=gpStack.getRowConstraints().size()-1; i>0;i--){
				gpStack.getRowConstraints().remove(i);
			}
		}
	}

	@FXML // a file chooser to load multiple stdf files, for wafer lot support
	private void openWaferLot() throws IOException {
		List<File> list = fileChooser.showOpenMultipleDialog(new Stage());
		if (list != null) {
			Alert alert = new Alert(Alert.AlertType.INFORMATION,"",ButtonType.YES,ButtonType.NO);
			alert.setHeaderText("Load test parameters? \n   May take very long time...");
			alert.showAndWait().ifPresent(rs -> {
			    if (rs == ButtonType.YES) {
			    	LoadParams = true;
			    	tbTestParams.setDisable(false);
			    	cbRawTestData.setDisable(false);
			    } else {
			    	LoadParams = false;
			    	tbTestParams.setDisable(true);
			    	cbRawTestData.setSelected(false);
			    	cbRawTestData.setDisable(true);
			    }
			});
			initializeSTDFs(); // initialize all lists and clear the UI elements

			System.gc();
			// Files are loaded in order of file name, so idSTDF follows name order rather than the
			// order the chooser returned them in.
			List<File> sortedlist = list.stream().sorted(Comparator.comparing(File::getName)).collect(Collectors.toList());

			for (File f : sortedlist) {
				STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
				STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = f.getName();
				STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
				
				STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
				STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
				
				LoadSTDF(f.getPath(), 0, true); // Load the STDF file
				// A lot counts as a wafer lot if any single file carries wafer data. choices may
				// then hold duplicate wafer numbers, one per file.
				if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
					WaferLot = true;
					choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
				}
			}
			sortedlist = null;
			list = null;

			PossibleXYs = STDFPartInfo.stream().filter(distinctByKeys(p -> p.getX(), p -> p.getY())).map(PartInfo::getXY).distinct().collect(Collectors.toList()); // detect all possible XYs, that will be used to generate the heatmap

			// The sorted wafer numbers are added once each as strings. The duplicate check keeps
			// repeated wafers from producing several combobox entries.
			if (WaferLot) {
				choices.sort(Comparator.naturalOrder());
				for (Integer i : choices) {
					String s = Integer.toString(i);
					if (!cbCombo.getItems().contains(s)) {
						cbCombo.getItems().add(s);
					}
				}
				tbWL.setDisable(false);
				tabpane.getSelectionModel().select(1);
				// The first wafer is selected before the handler is attached, so selection does
				// not trigger CreateBinDataList. WLCreateBinDataList then builds the bins per
				// wafer for the whole lot.
				cbCombo.getSelectionModel().selectFirst();
				cbCombo.setOnAction((eh) -> {
					CreateBinDataList();
				});
				WLCreateBinDataList();
			} else {
				CreateBinDataList();
			}
			PublishFields(); // Summary info
			PublishRawData(); // Raw data
			
			// With a single file the text still reads "1files loaded". Index 0 exists only if the
			// chooser returned at least one file.
			lbFileLoaded.setText(STDFLotInfo.size() + "files loaded, first file: "+STDFLotInfo.get(0).STDF_Filename);
			
			// Grouping keys beyond SITE are offered only when test data is loaded. WAFER_ID is
			// offered only when some file held wafer data.
			if (LoadParams){
				cbBY.getItems().add("FILENAME");
				cbBY.getItems().add("LOT_ID");
				cbBY.getItems().add("SUBLOT_ID");
				if (WaferLot) {
					cbBY.getItems().add("WAFER_ID");
				}
				cbBY.getItems().add("JOB_NAM");
				cbBY.getItems().add("JOB_REV");
				cbBY.getItems().add("FACIL_ID");
				cbBY.getItems().add("NODE_NAM");
				cbBY.getItems().add("HAND_ID");
				cbBY.getItems().add("CARD_ID");
				cbBY.getItems().add("LOAD_ID");
				cbBY.getItems().add("DIB_ID");

				PublishTestLimits();
				PublishTestList_Cols();
				PublishTestList();
				PublishTestSumm_Cols();
			}
		}
	}
	
	/**
	 * Loads the filled slots in a fixed order: fp_0..2, then rt1_0..2, then rt2_0..2. The second
	 * argument to LoadSTDF is the pass, 0, 1 or 2. The third is true only when no later-pass slot
	 * is filled, so only files of the last pass present get true.
	 */
	private void loadFiles() {
		Alert alert = new Alert(Alert.AlertType.INFORMATION,"",ButtonType.YES,ButtonType.NO);
		alert.setHeaderText("Load test parameters?");
		alert.showAndWait().ifPresent(rs -> {
		    if (rs == ButtonType.YES) {
		    	LoadParams = true;
		    	tbTestParams.setDisable(false);
		    	cbRawTestData.setDisable(false);
		    } else {
		    	LoadParams = false;
		    	tbTestParams.setDisable(true);
		    	cbRawTestData.setSelected(false);
		    	cbRawTestData.setDisable(true);
		    }
		});

		initializeSTDFs(); // initialize all lists and clear the UI elements

		System.gc();

		if (!fp_0_filepath.isEmpty())
		{
			STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = fp_0_filename;
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
			
			// LST is true for first-pass files only when every retest slot is empty.
			boolean LST = (rt1_0_filepath.isEmpty() && rt1_1_filepath.isEmpty() && rt1_2_filepath.isEmpty() && rt2_0_filepath.isEmpty() && rt2_1_filepath.isEmpty() && rt2_2_filepath.isEmpty());

			LoadSTDF(fp_0_filepath, 0, LST); // Load the STDF file
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
				choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
			}
		}
		if (!fp_1_filepath.isEmpty())
		{
			STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = fp_1_filename;
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
			
			boolean LST = (rt1_0_filepath.isEmpty() && rt1_1_filepath.isEmpty() && rt1_2_filepath.isEmpty() && rt2_0_filepath.isEmpty() && rt2_1_filepath.isEmpty() && rt2_2_filepath.isEmpty());
			
			LoadSTDF(fp_1_filepath, 0, LST); // Load the STDF file
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
				choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
			}
		}
		if (!fp_2_filepath.isEmpty())
		{
			STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = fp_2_filename;
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
			
			boolean LST = (rt1_0_filepath.isEmpty() && rt1_1_filepath.isEmpty() && rt1_2_filepath.isEmpty() && rt2_0_filepath.isEmpty() && rt2_1_filepath.isEmpty() && rt2_2_filepath.isEmpty());
			
			LoadSTDF(fp_2_filepath, 0, LST); // Load the STDF file
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
				choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
			}
		}
		if (!rt1_0_filepath.isEmpty())
		{
			STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = rt1_0_filename;
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
			
			// For rt1 files, LST is true only when no rt2 slot is filled.
			boolean LST = (rt2_0_filepath.isEmpty() && rt2_1_filepath.isEmpty() && rt2_2_filepath.isEmpty());
			
			LoadSTDF(rt1_0_filepath, 1, LST); // Load the STDF file
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
				choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
			}
		}
		if (!rt1_1_filepath.isEmpty())
		{
			STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = rt1_1_filename;
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
			
			boolean LST = (rt2_0_filepath.isEmpty() && rt2_1_filepath.isEmpty() && rt2_2_filepath.isEmpty());
			
			LoadSTDF(rt1_1_filepath, 1, LST); // Load the STDF file
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
				choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
			}
		}
		if (!rt1_2_filepath.isEmpty())
		{
			STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = rt1_2_filename;
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
			
			boolean LST = (rt2_0_filepath.isEmpty() && rt2_1_filepath.isEmpty() && rt2_2_filepath.isEmpty());
			
			LoadSTDF(rt1_2_filepath, 1, LST); // Load the STDF file
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
				choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
			}
		}
		if (!rt2_0_filepath.isEmpty())
		{
			STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = rt2_0_filename;
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
			
			// rt2 is the last pass, so its files always get true.
			LoadSTDF(rt2_0_filepath, 2, true); // Load the STDF file
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
				choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
			}
		}
		if (!rt2_1_filepath.isEmpty())
		{
			STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = rt2_1_filename;
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
			
			LoadSTDF(rt2_1_filepath, 2, true); // Load the STDF file
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
				choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
			}
		}
		if (!rt2_2_filepath.isEmpty())
		{
			STDFLotInfo.add(new LotInfo());	// get new LotInfo and set the STDF_Filename, idSTDF
			STDFLotInfo.get(STDFLotInfo.size()-1).STDF_Filename = rt2_2_filename;
			STDFLotInfo.get(STDFLotInfo.size()-1).idSTDF = STDFLotInfo.size()-1;
			
			STDFWaferInfo.add(new WaferInfo()); // set idSTDF for WaferInfo
			STDFWaferInfo.get(STDFWaferInfo.size()-1).idSTDF = STDFWaferInfo.size()-1;
			
			LoadSTDF(rt2_2_filepath, 2, true); // Load the STDF file
			if (STDFLotInfo.get(STDFLotInfo.size()-1).STDFWafer) {
				choices.add(STDFWaferInfo.get(STDFWaferInfo.size()-1).getWaferNum());
			}
		}

		
		// Unlike openWaferLot, WaferLot is never set here and tbWL stays disabled. Wafer numbers
		// still fill the combobox when any file has wafer data.
		if (choices.size() > 0){
			choices.sort(Comparator.naturalOrder());
			for (Integer i : choices) {
				String s = Integer.toString(i);
				if (!cbCombo.getItems().contains(s)) {
					cbCombo.getItems().add(s);
				}
			}
			cbCombo.getSelectionModel().selectFirst();
			cbCombo.setOnAction((eh) -> {
				CreateBinDataList();
			});
		}
		PossibleXYs = STDFPartInfo.stream().filter(distinctByKeys(p -> p.getX(), p -> p.getY())).map(PartInfo::getXY).distinct().collect(Collectors.toList()); // detect all possible XYs, for heat map
		
		// This runs even when choices is empty, so bins are built for non-wafer loads too.
		CreateBinDataList(); // creates BinDataList out of BinSumm STDF records
		
		PublishFields(); // Summary info
		PublishRawData(); // Raw data
		
		// If every slot is empty, STDFLotInfo is empty and get(0) throws
		// IndexOutOfBoundsException.
		if (STDFLotInfo.size()==1) {
			lbFileLoaded.setText("File loaded, filename: "+STDFLotInfo.get(0).STDF_Filename);
		} else {
			lbFileLoaded.setText(STDFLotInfo.size() + "files loaded, first file: "+STDFLotInfo.get(0).STDF_Filename);
		}
		if (LoadParams){ // populate tables with test data
			cbBY.getItems().add("FILENAME");
			cbBY.getItems().add("LOT_ID");
			cbBY.getItems().add("SUBLOT_ID");
			// WaferLot is still false from initializeSTDFs at this point, so WAFER_ID is never
			// offered here.
			if (WaferLot) {
				cbBY.getItems().add("WAFER_ID");
			}
			cbBY.getItems().add("JOB_NAM");
			cbBY.getItems().add("JOB_REV");
			cbBY.getItems().add("FACIL_ID");
			cbBY.getItems().add("NODE_NAM");
			cbBY.getItems().add("HAND_ID");
			cbBY.getItems().add("CARD_ID");
			cbBY.getItems().add("LOAD_ID");
			cbBY.getItems().add("DIB_ID");
		
			PublishTestLimits();
			PublishTestList_Cols();
			PublishTestList();
			PublishTestSumm_Cols();
		}
		
	}

    // Multiple STDFs import
    String fp_0_filepath = "";
    String fp_0_filename = "";
    String fp_1_filepath = "";
    String fp_1_filename = "";
    String fp_2_filepath = "";
    String fp_2_filename = "";

    String rt1_0_filepath = "";
    String rt1_0_filename = "";
    String rt1_1_filepath = "";
    String rt1_1_filename = "";
    String rt1_2_filepath = "";
    String rt1_2_filename = "";

    String rt2_0_filepath = "";
    String rt2_0_filename = "";
    String rt2_1_filepath = "";
    String rt2_1_filename = "";
    String rt2_2_filepath = "";
    String rt2_2_filename = "";

    /**
     * Fields live on the controller, not in openFiles, so chosen paths survive hiding the pop-up
     * and reopening it; each call re-adds the same nodes to new containers.
     */
    TextField fp_0 = new TextField();
    TextField fp_1 = new TextField();
    TextField fp_2 = new TextField();
    TextField rt1_0 = new TextField();
    TextField rt1_1 = new TextField();
    TextField rt1_2 = new TextField();
    TextField rt2_0 = new TextField();
    TextField rt2_1 = new TextField();
    TextField rt2_2 = new TextField();

    /**
     * Builds the pop-up scene each time and shows it; Load requires the first first-pass slot,
     * Cancel clears every slot.
     */
    @FXML
    private void openFiles() throws IOException {

        VBox      vb = new VBox();
        Label lbFirst = new Label();
        lbFirst.setText("  First Pass STDFs:");

        FlowPane fp_fp_0 = new FlowPane();
        Label fp_fp_0_lb = new Label();
        fp_fp_0_lb.setText("    1st STDF:");
        fp_fp_0_lb.setPrefWidth(75);
        Button fp_fp_0_bn = new Button();
        fp_fp_0_bn.setText("Open");
        fp_fp_0_bn.setOnAction(e -> {
            // A null file means the dialog was dismissed; the slot then keeps whatever it held
            // before.
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                // Text field shows the full path while the two strings hold path and bare name;
                // all three are only set together here and cleared together in Cancel.
                fp_0.setText(file.getPath());
                fp_0_filepath = file.getPath();
                fp_0_filename = file.getName();
            }
        });
        fp_0.setPrefWidth(300);
        fp_fp_0.setHgap(10);
        fp_fp_0.getChildren().addAll(fp_fp_0_lb,fp_fp_0_bn,fp_0);

        FlowPane fp_fp_1 = new FlowPane();
        Label fp_fp_1_lb = new Label();
        fp_fp_1_lb.setText("    2nd STDF:");
        fp_fp_1_lb.setPrefWidth(75);
        Button fp_fp_1_bn = new Button();
        fp_fp_1_bn.setText("Open");
        fp_fp_1_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                fp_1.setText(file.getPath());
                fp_1_filepath = file.getPath();
                fp_1_filename = file.getName();
            }
        });
        fp_1.setPrefWidth(300);
        fp_fp_1.setHgap(10);
        fp_fp_1.getChildren().addAll(fp_fp_1_lb,fp_fp_1_bn,fp_1);

        FlowPane fp_fp_2 = new FlowPane();
        Label fp_fp_2_lb = new Label();
        fp_fp_2_lb.setText("    3rd STDF:");
        fp_fp_2_lb.setPrefWidth(75);
        Button fp_fp_2_bn = new Button();
        fp_fp_2_bn.setText("Open");
        fp_fp_2_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                fp_2.setText(file.getPath());
                fp_2_filepath = file.getPath();
                fp_2_filename = file.getName();
            }
        });
        fp_2.setPrefWidth(300);
        fp_fp_2.setHgap(10);
        fp_fp_2.getChildren().addAll(fp_fp_2_lb,fp_fp_2_bn,fp_2);

        Label lbRtst = new Label();
        lbRtst.setText("  First Retest STDFs:");

        FlowPane fp_rt1_0 = new FlowPane();
        Label fp_rt1_0_lb = new Label();
        fp_rt1_0_lb.setText("    1st STDF:");
        fp_rt1_0_lb.setPrefWidth(75);
        Button fp_rt1_0_bn = new Button();
        fp_rt1_0_bn.setText("Open");
        fp_rt1_0_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt1_0.setText(file.getPath());
                rt1_0_filepath = file.getPath();
                rt1_0_filename = file.getName();
            }
        });
        rt1_0.setPrefWidth(300);
        fp_rt1_0.setHgap(10);
        fp_rt1_0.getChildren().addAll(fp_rt1_0_lb,fp_rt1_0_bn,rt1_0);

        FlowPane fp_rt1_1 = new FlowPane();
        Label fp_rt1_1_lb = new Label();
        fp_rt1_1_lb.setText("    2nd STDF:");
        fp_rt1_1_lb.setPrefWidth(75);
        Button fp_rt1_1_bn = new Button();
        fp_rt1_1_bn.setText("Open");
        fp_rt1_1_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt1_1.setText(file.getPath());
                rt1_1_filepath = file.getPath();
                rt1_1_filename = file.getName();
            }
        });
        rt1_1.setPrefWidth(300);
        fp_rt1_1.setHgap(10);
        fp_rt1_1.getChildren().addAll(fp_rt1_1_lb,fp_rt1_1_bn,rt1_1);

        FlowPane fp_rt1_2 = new FlowPane();
        Label fp_rt1_2_lb = new Label();
        fp_rt1_2_lb.setText("    3rd STDF:");
        fp_rt1_2_lb.setPrefWidth(75);
        Button fp_rt1_2_bn = new Button();
        fp_rt1_2_bn.setText("Open");
        fp_rt1_2_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt1_2.setText(file.getPath());
                rt1_2_filepath = file.getPath();
                rt1_2_filename = file.getName();
            }
        });
        rt1_2.setPrefWidth(300);
        fp_rt1_2.setHgap(10);
        fp_rt1_2.getChildren().addAll(fp_rt1_2_lb,fp_rt1_2_bn,rt1_2);

        Label lb2ndRtst = new Label();
        lb2ndRtst.setText("  Second Retest STDFs:");

        FlowPane fp_rt2_0 = new FlowPane();
        Label fp_rt2_0_lb = new Label();
        fp_rt2_0_lb.setText("    1st STDF:");
        fp_rt2_0_lb.setPrefWidth(75);
        Button fp_rt2_0_bn = new Button();
        fp_rt2_0_bn.setText("Open");
        fp_rt2_0_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt2_0.setText(file.getPath());
                rt2_0_filepath = file.getPath();
                rt2_0_filename = file.getName();
            }
        });
        rt2_0.setPrefWidth(300);
        fp_rt2_0.setHgap(10);
        fp_rt2_0.getChildren().addAll(fp_rt2_0_lb,fp_rt2_0_bn,rt2_0);

        FlowPane fp_rt2_1 = new FlowPane();
        Label fp_rt2_1_lb = new Label();
        fp_rt2_1_lb.setText("    2nd STDF:");
        fp_rt2_1_lb.setPrefWidth(75);
        Button fp_rt2_1_bn = new Button();
        fp_rt2_1_bn.setText("Open");
        fp_rt2_1_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt2_1.setText(file.getPath());
                rt2_1_filepath = file.getPath();
                rt2_1_filename = file.getName();
            }
        });
        rt2_1.setPrefWidth(300);
        fp_rt2_1.setHgap(10);
        fp_rt2_1.getChildren().addAll(fp_rt2_1_lb,fp_rt2_1_bn,rt2_1);

        FlowPane fp_rt2_2 = new FlowPane();
        Label fp_rt2_2_lb = new Label();
        fp_rt2_2_lb.setText("    3rd STDF:");
        fp_rt2_2_lb.setPrefWidth(75);
        Button fp_rt2_2_bn = new Button();
        fp_rt2_2_bn.setText("Open");
        fp_rt2_2_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt2_2.setText(file.getPath());
                rt2_2_filepath = file.getPath();
                rt2_2_filename = file.getName();
            }
        });
        rt2_2.setPrefWidth(300);
        fp_rt2_2.setHgap(10);
        fp_rt2_2.getChildren().addAll(fp_rt2_2_lb,fp_rt2_2_bn,rt2_2);

        FlowPane fp_ld_cl = new FlowPane();
        Button   bMultiLoad = new Button();
        bMultiLoad.setText("Load");
        bMultiLoad.setOnAction(e -> {
            // Only the text field of the first first-pass slot is checked; every other slot may
            // stay empty.
            if (fp_0.getText().isEmpty()) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle("Missing File");
                alert.setHeaderText("");
                alert.setContentText("First Pass STDF should not be empty");
                alert.showAndWait();
            } else {
                // The stage is hidden before loadFiles runs, so the pop-up is gone while loading
                // proceeds; the chosen paths stay in the fields.
                PopUpStage.hide();
                loadFiles();
            }
        });
        Button bMultiCancel = new Button();
        bMultiCancel.setText("Cancel");
        bMultiCancel.setOnAction(e -> {
            // Cancel resets both the path strings and the visible text fields, so a later Load
            // cannot pick up stale selections from an earlier session.
            fp_0_filepath = "";
            fp_0_filename = "";
            fp_1_filepath = "";
            fp_1_filename = "";
            fp_2_filepath = "";
            fp_2_filename = "";

            rt1_0_filepath = "";
            rt1_0_filename = "";
            rt1_1_filepath = "";
            rt1_1_filename = "";
            rt1_2_filepath = "";
            rt1_2_filename = "";

            rt2_0_filepath = "";
            rt2_0_filename = "";
            rt2_1_filepath = "";
            rt2_1_filename = "";
            rt2_2_filepath = "";
            rt2_2_filename = "";

            fp_0.setText("");
            fp_1.setText("");
            fp_2.setText("");

            rt1_0.setText("");
            rt1_1.setText("");
            rt1_2.setText("");

            rt2_0.setText("");
            rt2_1.setText("");
            rt2_2.setText("");

            PopUpStage.hide();
        });
        fp_ld_cl.setHgap(10);
        fp_ld_cl.setPadding(new Insets(0,0,0,10));
        fp_ld_cl.getChildren().addAll(bMultiLoad,bMultiCancel);

        vb.setSpacing(5);
        vb.getChildren().addAll(lbFirst,fp_fp_0,fp_fp_1,fp_fp_2,lbRtst,fp_rt1_0,fp_rt1_1,fp_rt1_2,lb2ndRtst,fp_rt2_0,fp_rt2_1,fp_rt2_2,fp_ld_cl);

        // A 500 by 400 scene built around the fresh VBox; the previous scene, if any, is simply
        // replaced.
        PopUpScene = new Scene  (vb,500, 400);
        PopUpStage.setScene(PopUpScene);
        PopUpStage.setTitle("Import Multiple STDFs");
        PopUpStage.show();
    }

    /**
     * True only when the whole string parses as a base-10 int; null and "" give false, and so do
     * values outside the int range, decimals and surrounding spaces. A leading sign is accepted,
     * so "-12" is true and "12.0" is false.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        try {
            Integer.parseInt(str);
        }
        catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    /**
     * Character overload: true for a single decimal digit, since a one-character string parses
     * only when it is a digit; '-' and '+' alone give false. The empty-string test can never hold
     * for a non-null Character.
     */
    public static boolean isNumeric(Character str) {
        if (str == null || str.toString().equals("")) {
            return false;
        }
        try {
            Integer.parseInt(str.toString());
        }
        catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Parses one STDF file, gzip-compressed if the name contains ".gz", and appends its records to
     * the static lists. Rtst is the retest count stored on parts without coordinates. Lst marks
     * such parts as final even when they did not pass. The last LotInfo and WaferInfo entries must
     * already exist when their records arrive.
     */
    static public void LoadSTDF(String LoadSTDFFileName,int Rtst,boolean Lst){
        // StartPart is -1 between part groups and otherwise holds the index of the first part of
        // the open group, whose OpenParts parts have no PRR yet. Part lookup by site only searches
        // from this index onward.
        int BufferSize=1024*1024,ReadSize,StartPos,streamread,actualread=0,Byte_Loc=0,StartPart=-1,OpenParts=0;
        ByteBuffer = new byte[BufferSize];
        long TEST_NUM=0;
        short HEAD_NUM=0,SITE_NUM=0;
        byte TEST_FLG=0,PARM_FLG=0,RES_SCAL=0,LLM_SCAL=0,HLM_SCAL=0,OPT_FLAG=0;
        int RTN_ICNT=0,RSLT_CNT=0,OPT_SHIFT=0;
        String TEST_TXT="",ALARM_ID="",UNITS="",UNITS_IN="",C_RESFMT="",C_LLMFMT="",C_HLMFMT="",FAIL_PIN="",VECT_NAM="",TIME_SET="",OP_CODE="",PROG_TXT="",RSLT_TXT="";
        float LO_LIMIT=0,HI_LIMIT=0,LO_SPEC=0,HI_SPEC=0,START_IN=0,INCR_IN=0;
        long CYCL_CNT=0,REL_VADR=0,REPT_CNT=0,NUM_FAIL=0,XFAIL_AD=0,YFAIL_AD=0,VECT_OFF=0;
        int PGM_ICNT=0;
        int PMR_INDX=0;
        int CHAN_TYP=0;
        int CLEN,PartI=0,TestI=0,TestSeq=0,BinI=0;
        int HARD_BIN=0,SOFT_BIN=0;
        String PART_ID="",WIR_WAFER_ID="",LOT_ID="";
        char TEST_TYP=' ';
        int HBIN_NUM=0,SBIN_NUM=0;
        long EXEC_CNT=0,FAIL_CNT=0,ALRM_CNT=0,HBIN_CNT=0,SBIN_CNT=0,PartCnt,GoodCnt;
        char HBIN_PF=' ',SBIN_PF=' ';
        String SEQ_NAME="",TEST_LBL="",HBIN_NAM="",SBIN_NAM="";
        float TEST_TIM=0,TEST_MIN=0,TEST_MAX=0,TST_SUMS=0,TST_SQRS=0,TestResult=0;
        short X_COORD=0,Y_COORD=0,SITE_GRP=0;
        List<PartInfo> SearchParts;
        // Holds the parts of the current wafer, or of the current part group, that
        // coordinate-based retest matching searches in.
        List<PartInfo> PartialParts=new ArrayList<>();
        try(InputStream STDFStream=LoadSTDFFileName.contains(".gz")
                ? new GZIPInputStream(new FileInputStream(LoadSTDFFileName),BufferSize)
                : new FileInputStream(LoadSTDFFileName)){
//LoadSTDF
            ReadSize=BufferSize;
            StartPos=0;
            streamread=0;
            // A single read may return fewer bytes than requested, so one extra read is tried.
            // actualread then holds the bytes of both reads (the end of the stream, -1, adds none).
            // At the end of the stream the loop runs once more, with actualread 0, while a tail of
            // moved records is kept, so that those records are parsed too.
            while ( (streamread=STDFStream.read(ByteBuffer,StartPos,ReadSize) ) > 0 || StartPos>0 ){
                // actualread counts bytes from the current read position, StartPos, not from the
                // start of the buffer; StartPos+actualread feeds the nextBuffer limit below.
                actualread=Integer.max(streamread,0);
                if (actualread<ReadSize){
                    streamread=STDFStream.read(ByteBuffer,StartPos+actualread,ReadSize-actualread);
                    actualread=actualread+Integer.max(streamread,0);
                }

                while (true){
                    // Each record starts with a 4-byte header: a little-endian 16-bit length, then
                    // the type byte, then the subtype byte. REC_LEN counts only the body that
                    // follows. For example, bytes 0x0A 0x01 give 1*256+10 = 266 body bytes.
                    int REC_LEN=(ByteBuffer[Byte_Loc+1]& 0xFF)*256+(ByteBuffer[Byte_Loc]& 0xFF);
                    int REC_TYP=(ByteBuffer[Byte_Loc+2]& 0xFF);
                    int REC_SUB=(ByteBuffer[Byte_Loc+3]& 0xFF);
                    // The 64-byte margin below the buffer end lets the header read at Byte_Loc+3
                    // and the short reads inside a record stay inside the array. Without it, a
                    // record ending near the end of the buffer could index past it.
                    int nextBuffer=Integer.min(StartPos+actualread,BufferSize-64);
                    // If the whole record (header plus body) is not yet in the buffer, the unread
                    // tail is moved to the front and the outer loop refills the rest. Records are
                    // therefore parsed only when complete.
                    if (Byte_Loc+4+REC_LEN>nextBuffer){
                        //Move and Read More
                        System.arraycopy(ByteBuffer,Byte_Loc,ByteBuffer,0,BufferSize-Byte_Loc);
                        // The tail is the bytes read past Byte_Loc, and the next read fills the
                        // rest of the buffer after it. For example, if the buffer is full and
                        // Byte_Loc is 1000000, the tail is 48576 bytes and 1000000 bytes are
                        // requested. When nothing more was read (the end of the stream), the file
                        // is cut off inside this record: no tail is kept, and the load ends.
                        StartPos=actualread>0?StartPos+actualread-Byte_Loc:0;
                        ReadSize=BufferSize-StartPos;
                        // Parsing resumes at the start of the moved tail, which is the header of
                        // the incomplete record.
                        Byte_Loc=0;
                        break;
                    }
                    // From here on, Byte_Loc points at the record body, and every field offset
                    // below is relative to it.
                    Byte_Loc=Byte_Loc+4;//Skip Header Len
                    // Leaving this labeled chain skips the rest of the current record only
                    parseRecord:
                    if(REC_TYP==0&&REC_SUB==20){//Lot ATR
                        // ATR and MIR write into the last LotInfo entry, so the caller must add
                        // that entry before loading.
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_ATR_MOD_TIM=ReadDT(Byte_Loc);
                        CLEN=ByteBuffer[Byte_Loc+4]& 0xFF;
                        String CMD_LINE=ReadC(Byte_Loc+5,CLEN);
                    }
                    else if(REC_TYP==0&&REC_SUB==10) {
//Do nothing... Spec
                    }
                    else if(REC_TYP==1&&REC_SUB==10){//MIR
                        int Cur_Loc= Byte_Loc;
                        // MIR fields are fixed-size up to the first string. After that, each field
                        // is a one-byte length followed by that many characters, so Cur_Loc moves
                        // by CLEN each time.
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SETUP_T=ReadDT(Cur_Loc);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_START_T=ReadDT(Cur_Loc+=4);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_STAT_NUM=(short)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_MODE_COD=(char)ByteBuffer[++Cur_Loc];
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_RTST_COD=(char)ByteBuffer[++Cur_Loc];
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PROT_COD=(char)ByteBuffer[++Cur_Loc];
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_BURN_TIM=ReadUInt16(++Cur_Loc);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_CMOD_COD=(char)ByteBuffer[Cur_Loc+=2];
                        CLEN=ByteBuffer[++Cur_Loc]& 0xFF;
                        LOT_ID=ReadC(++Cur_Loc,CLEN);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_LOT_ID=LOT_ID;
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PART_TYP=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_NODE_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_TSTR_TYP=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_JOB_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_JOB_REV=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SBLOT_ID=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_OPER_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_EXEC_TYP=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_EXEC_VER=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_TEST_COD=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_TST_TEMP=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_USER_TXT=ReadC(++Cur_Loc,CLEN);
                        // From here on, the MIR fields may be missing at the end of the record.
                        // Each check stops parsing once the next length byte plus its string would
                        // go past REC_LEN. Fields not read keep their earlier values.
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_AUX_FILE=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PKG_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FAMLY_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_DATE_COD=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FACIL_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FLOOR_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PROC_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_OPER_FRQ=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SPEC_NAM=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SPEC_VER=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FLOW_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SETUP_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_DSGN_REV=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_ENG_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_ROM_COD=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SERL_NUM=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SUPR_NAM=ReadC(++Cur_Loc,CLEN);
                    }
                    else if(REC_TYP==1&&REC_SUB==80){//SDR
                        int Cur_Loc=Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_GRP=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        // With a site count of 0 and nothing after it, the record ends here and
                        // the site list and strings are skipped.
                        if((Cur_Loc-Byte_Loc+1)>REC_LEN){
                            break parseRecord;
                        }
                        // Site numbers are stored as a comma-joined list. For example, SITE_CNT 4
                        // with sites 1,2,3,4 gives "1,2,3,4".
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM = String.valueOf(ByteBuffer[++Cur_Loc] & 0xFF);
                        // Only the first site listed in the SDR is compared against MinSite, so
                        // site lists are expected in ascending order.
                        if (Integer.valueOf(STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM)<MinSite){
                            MinSite=Integer.valueOf(STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM);
                        }
                        // The loop starts at 1 because the first site was already read above.
                        for(int i=1;i<STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT; i++){
                            STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM = STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM +","+String.valueOf(ByteBuffer[++Cur_Loc] & 0xFF);
                        }
                        // Per-site rows run up to the highest site listed, so sites with gaps or
                        // above MinSite+SITE_CNT-1 each have their own row.
                        for(String s:STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM.split(",")){MaxSite=Integer.max(MaxSite,Integer.valueOf(s));}

                        CLEN=ByteBuffer[++Cur_Loc] & 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_HAND_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_HAND_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CARD_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CARD_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LOAD_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LOAD_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_DIB_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_DIB_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CABL_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CABL_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CONT_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CONT_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LASR_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LASR_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_EXTR_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_EXTR_ID=ReadC(++Cur_Loc,CLEN);
                    }
                    else if(REC_TYP==1&&REC_SUB==60){//PMR
                        int Cur_Loc=Byte_Loc;
                        // PMR entries map a PMR index to a channel name. MPR results are later
                        // named "TEST_TXT/CHAN_NAM" through this list, so PMRs must come before
                        // the MPRs that use them.
                        PMR_INDX=ReadInt16(Cur_Loc);
                        CHAN_TYP=ReadInt16(Cur_Loc+=2);
                        CLEN=ByteBuffer[Cur_Loc+=2]& 0xFF;
                        String CHAN_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        String PHY_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        String LOG_NAM=ReadC(++Cur_Loc,CLEN);
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc+=CLEN] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        PMRList.add(new PMR(PMR_INDX,CHAN_TYP,CHAN_NAM,PHY_NAM,LOG_NAM,HEAD_NUM,SITE_NUM));
                    }
                    else if(REC_TYP==2&&REC_SUB==10){//WIR
                        // WIR fills the last WaferInfo entry, so that entry must already exist.
                        // The current lot ID and wafer ID are then used for every following PIR.
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_MIR_LOT_ID = LOT_ID;
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WIR_START_T=ReadDT(Byte_Loc+2);
                        WIR_WAFER_ID = ReadCN(Byte_Loc+6);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WIR_WAFER_ID = WIR_WAFER_ID;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDFWafer=true;
                        String wir_wafer_id=WIR_WAFER_ID;
                        String lot_id = LOT_ID;
                        // Collects the parts already loaded for this lot and wafer. Retest
                        // matching by X/Y coordinate in PRR searches this list, so a wafer tested
                        // again in a later file marks its earlier dies as not final.
                        SearchParts=STDFPartInfo.parallelStream().filter(o->o.Part_Lot_ID.equals(lot_id) && o.Part_Wafer_ID.equals(wir_wafer_id)).collect(Collectors.toList());
                        PartialParts=SearchParts;
                    }
                    else if(REC_TYP==2&&REC_SUB==30){//WCR
                        int Cur_Loc=Byte_Loc;
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_WAFR_SIZ = ReadSingle(Cur_Loc);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_DIE_HT = ReadSingle(Cur_Loc+=4);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_DIE_WID = ReadSingle(Cur_Loc+=4);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_WF_UNITS = (short)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_WF_FLAT = (char)ByteBuffer[++Cur_Loc];
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_CENTER_X = ReadInt16(++Cur_Loc);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_CENTER_Y = ReadInt16(Cur_Loc+=2);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_POS_X = (char)ByteBuffer[Cur_Loc+=2];
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_POS_Y = (char)ByteBuffer[++Cur_Loc];
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDFWafer=true;
                    }
                    else if(REC_TYP==5&&REC_SUB==10){//PIR
                        // The first PIR after a closed group starts a new group and counts one
                        // more test insertion. Further PIRs before the matching PRRs join the same
                        // open group.
                        if (StartPart==-1){
                            StartPart=STDFPartInfo.size();
                            testInserts=testInserts + 1;
                        }
                        OpenParts++;
                        STDFPartInfo.add(new PartInfo());
                        STDFPartInfo.get(STDFPartInfo.size() - 1).Part_Lot_ID = LOT_ID;
                        STDFPartInfo.get(STDFPartInfo.size() - 1).Part_Wafer_ID = WIR_WAFER_ID;
                        // Links the part to the lot entry that is currently last.
                        STDFPartInfo.get(STDFPartInfo.size() - 1).IDSTDF = STDFLotInfo.size() - 1;
                        STDFPartInfo.get(STDFPartInfo.size() - 1).TestInserts = testInserts;
                        // The site byte follows the head byte. Later result records find their
                        // part by this site number.
                        STDFPartInfo.get(STDFPartInfo.size() - 1).STDF_PRR_SITE_NUM = (short)(ByteBuffer[Byte_Loc+1] & 0xFF);
                        // Resets the test search cursor so each part starts its nearby search from
                        // the top of the test list.
                        TestI=0;
                    }
                    else if(REC_TYP==1&&REC_SUB==20){//MRR
                        int Cur_Loc=Byte_Loc;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_FINISH_T=ReadDT(Cur_Loc);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_DISP_COD=(char)ByteBuffer[Cur_Loc+=4];
                        CLEN=ByteBuffer[++Cur_Loc]& 0xFF;
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_USR_DESC=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_EXC_DESC=ReadC(++Cur_Loc,CLEN);
                    }
                    else if(REC_TYP==15&&REC_SUB==10&&LoadParams){//PTR
                        int Cur_Loc=Byte_Loc;
                        TEST_NUM=ReadUInt32(Cur_Loc);
                        CLEN=ByteBuffer[Cur_Loc+12]& 0xFF;
                        // Only the text before the first space is used as the test name, so names
                        // that differ only after a space count as the same test.
                        TEST_TXT=ReadC(Cur_Loc+13,CLEN);TEST_TXT=TEST_TXT.split(" ")[0];
                        boolean TestIFound=false;
                        // Tests usually repeat in the same order for each part, so the search
                        // first looks at the next 3*SITE_CNT rows after the last match. Each test
                        // takes 1+SITE_CNT rows, so this covers about the next two tests.
                        for(int i=0;i<3*STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT;i++){
                            if(TestI+i<=STDFTestSumm.size()-1) {
                                // With Unique 1 or 2 the first two cases decide the match. The
                                // third case also matches on number plus name for any Unique
                                // value.
                                if ((Unique==1&&STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NUM == TEST_NUM)||
                                        (Unique==2&&STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NAM.equals(TEST_TXT))||
                                        (STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NUM == TEST_NUM && STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NAM.equals(TEST_TXT))) {
                                    TestI = TestI + i;TestSeq = (int) STDFTestSumm.get(TestI).idTest;
                                    TestIFound = true; break;
                                }
                            }
                            else{
                                break;
                            }
                        }
                        // A full scan is done when the nearby search fails. peek counts from -1,
                        // so after findFirst testi[0] holds the index of the match. For example,
                        // if the third row matches, peek has run three times and testi[0] is 2.
                        // This relies on a sequential stream.
                        if(STDFTestSumm.isEmpty() || TestIFound == false) {
                            Optional<TestSumm> SearchTest;
                            long Test_Num = TEST_NUM;
                            String Test_Txt = TEST_TXT;
                            int []testi={-1};
                            switch (Unique){
                                case 1: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num).findFirst(); break;
                                case 2: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                                default: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num && o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                            }
                            if(SearchTest.isPresent()==true){
                                TestSeq = (int) SearchTest.get().idTest;
                                TestI=testi[0];
                            }
                            else{
                                // A new test adds one summary row with site 255 followed by one
                                // row per site, from MinSite to MaxSite. For example, with
                                // MinSite 1 and sites 1,2,4 the rows are 255,1,2,3,4. idTest
                                // is the column index in each part's result lists.
                                TestI = STDFTestSumm.size();TestSeq = testItemCnt;
                                STDFTestSumm.add(new TestSumm());
                                STDFTestSumm.get(TestI).idTest = TestSeq;
                                STDFTestSumm.get(TestI).STDF_TSR_SITE_NUM = 255;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_NUM = TEST_NUM;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_NAM = TEST_TXT;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_TYP = 'P';
                                for(int s=MinSite;s<=MaxSite; s++){
                                    STDFTestSumm.add(new TestSumm());
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).idTest = TestSeq;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_SITE_NUM = (short)s;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NUM = TEST_NUM;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NAM = TEST_TXT;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_TYP = 'P';
                                }
                                testItemCnt++;
                            }
                        }
                        // The PTR body starts with TEST_NUM(4), HEAD(1), SITE(1), TEST_FLG(1),
                        // PARM_FLG(1), RESULT(4), and then TEST_TXT at offset 12.
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc+=4] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        // Picks the part opened last on this site, since the site's earlier parts
                        // are closed. The search ends at StartPart, the first part of the group.
                        for (PartI=STDFPartInfo.size()-1;PartI>=StartPart;PartI--){
                            if (STDFPartInfo.get(PartI).STDF_PRR_SITE_NUM == SITE_NUM ){
                                break;
                            }
                        }
                        // Pads the three per-part lists with nulls up to TestSeq, so tests a part
                        // never ran stay null and the indexes line up across parts.
                        if ((STDFPartInfo.get(PartI).STDF_RESULT.size()<TestSeq+1)) {
                            for (int i=STDFPartInfo.get(PartI).STDF_RESULT.size();i < TestSeq + 1;i++){
                                    STDFPartInfo.get(PartI).STDF_RESULT.add(null);
                                    STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.add(null);
                                    STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.add(null);
                            }
                        }
                        STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.set(TestSeq, (byte)(ByteBuffer[++Cur_Loc] & 0xFF));
                        STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT +=1;
                        // The per-site row sits at TestI+1+(SITE_NUM-MinSite). For example, with
                        // TestI 10, MinSite 1 and site 3, this is row 13. A site outside the SDR
                        // list lands on another test's row or past the end.
                        STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_EXEC_CNT +=1;
                        TEST_FLG = (byte)(ByteBuffer[Cur_Loc] & 0xFF);
                        // TEST_FLG bit 7 counts a failure and bit 0 counts an alarm, both for the
                        // overall row and the site row.
                        if(((TEST_FLG & 0x80) != 0) ){
                            STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_FAIL_CNT +=1;
                        }
                        if(((TEST_FLG & 0x01) != 0) ){
                            STDFTestSumm.get(TestI).STDF_TSR_ALRM_CNT +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_ALRM_CNT +=1;
                        }
                        STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.set(TestSeq, (byte)(ByteBuffer[++Cur_Loc] & 0xFF));
                        TestResult=ReadSingle(++Cur_Loc);
                        STDFPartInfo.get(PartI).STDF_RESULT.set(TestSeq, TestResult);
                        STDFTestSumm.get(TestI).STDF_TSR_TST_SUMS +=TestResult;
                        // Sums and sums of squares are kept so that mean and spread can be
                        // computed later. The float result is squared in double and stored back
                        // into the field's own type.
                        STDFTestSumm.get(TestI).STDF_TSR_TST_SQRS +=Math.pow(TestResult,2);
                        if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX<TestResult){
                            STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX=TestResult;
                        }
                        if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN>TestResult){
                            STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN=TestResult;
                        }
                        STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SUMS +=TestResult;
                        STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SQRS +=Math.pow(TestResult,2);
                        if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX<TestResult){
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX=TestResult;
                        }
                        if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN>TestResult){
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN=TestResult;
                        }
                        CLEN=ByteBuffer[Cur_Loc+=4]& 0xFF;
                        TEST_TXT=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        // The rest of the PTR is optional. Parsing stops when the alarm length
                        // byte or the 3 scale bytes would fall outside REC_LEN, so limits from an
                        // earlier PTR of the same test are kept.
                        if((Cur_Loc-Byte_Loc+1)>REC_LEN){
                            break parseRecord;
                        }
                        ALARM_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+3)>REC_LEN){
                            break parseRecord;
                        }
                        OPT_FLAG=ByteBuffer[Cur_Loc+=CLEN];
                        STDFTestSumm.get(TestI).STDF_PTR_RES_SCAL=ByteBuffer[++Cur_Loc];
                        STDFTestSumm.get(TestI).STDF_PTR_LLM_SCAL=ByteBuffer[++Cur_Loc];
                        STDFTestSumm.get(TestI).STDF_PTR_HLM_SCAL=ByteBuffer[++Cur_Loc];
                        // OPT_FLAG bit 4 or 5 marks the low or high limit of this record invalid, so
                        // the limit stored before is kept.
                        if((OPT_FLAG & 0x10)==0){STDFTestSumm.get(TestI).STDF_PTR_LO_LIMIT=ReadSingle(Cur_Loc+1);}
                        if((OPT_FLAG & 0x20)==0){STDFTestSumm.get(TestI).STDF_PTR_HI_LIMIT=ReadSingle(Cur_Loc+5);}
                        Cur_Loc+=5;
                        CLEN=ByteBuffer[Cur_Loc+=4]& 0xFF;
                        STDFTestSumm.get(TestI).STDF_PTR_UNITS=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFTestSumm.get(TestI).STDF_PTR_C_RESFMT=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFTestSumm.get(TestI).STDF_PTR_C_LLMFMT=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        STDFTestSumm.get(TestI).STDF_PTR_C_HLMFMT=ReadC(++Cur_Loc,CLEN);
                        STDFTestSumm.get(TestI).STDF_PTR_LO_SPEC=ReadSingle(Cur_Loc+=CLEN);
                        STDFTestSumm.get(TestI).STDF_PTR_HI_SPEC=ReadSingle(Cur_Loc+=4);


                        // Limits, units and formats from the overall row are copied to every site
                        // row of this test.
                        for(int s=MinSite;s<=MaxSite; s++){
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_RES_SCAL=STDFTestSumm.get(TestI).STDF_PTR_RES_SCAL;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LLM_SCAL=STDFTestSumm.get(TestI).STDF_PTR_LLM_SCAL;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HLM_SCAL=STDFTestSumm.get(TestI).STDF_PTR_HLM_SCAL;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LO_LIMIT=STDFTestSumm.get(TestI).STDF_PTR_LO_LIMIT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HI_LIMIT=STDFTestSumm.get(TestI).STDF_PTR_HI_LIMIT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_UNITS=STDFTestSumm.get(TestI).STDF_PTR_UNITS;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_RESFMT=STDFTestSumm.get(TestI).STDF_PTR_C_RESFMT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_LLMFMT=STDFTestSumm.get(TestI).STDF_PTR_C_LLMFMT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_HLMFMT=STDFTestSumm.get(TestI).STDF_PTR_C_HLMFMT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LO_SPEC=STDFTestSumm.get(TestI).STDF_PTR_LO_SPEC;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HI_SPEC=STDFTestSumm.get(TestI).STDF_PTR_HI_SPEC;
                        }
                    }
                    else if(REC_TYP==15&&REC_SUB==15&&LoadParams){ //MPR
                        int Cur_Loc=Byte_Loc;
                        boolean additionalInfo=true;
                        // Unlike PTR, the MPR flags come straight after head and site, followed by
                        // two 16-bit counts.
                        TEST_NUM=ReadUInt32(Cur_Loc);
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc+=4] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        TEST_FLG=ByteBuffer[++Cur_Loc];
                        PARM_FLG=ByteBuffer[++Cur_Loc];
                        RTN_ICNT=ReadUInt16(Cur_Loc+=1);
                        RSLT_CNT=ReadUInt16(Cur_Loc+=2);
                        byte[] RTN_STAT=new byte[RTN_ICNT];
                        float[] RTN_RSLT=new float[RSLT_CNT];
                            Cur_Loc=Cur_Loc+1;
                            // Return states are 4-bit values packed two per byte, low nibble
                            // first. For example, RTN_ICNT 3 uses 2 bytes: byte 1 gives states 0
                            // and 1, byte 2 gives state 2.
                            for(int i=0;i< RTN_ICNT;i+=2) {
                                if (i == RTN_ICNT - 1) {
                                    RTN_STAT[i] = (byte) (ByteBuffer[++Cur_Loc] & 0x0F);
                                } else {
                                    RTN_STAT[i] = (byte) (ByteBuffer[++Cur_Loc] & 0x0F);
                                    RTN_STAT[i + 1] = (byte) (((ByteBuffer[Cur_Loc] & 0xF0) >> 4));
                                }
                            }
                        // Steps back so that the +=4 before each read lands on the first result,
                        // which comes right after the state bytes.
                        Cur_Loc=Cur_Loc-3;
                        for(int i=0;i<RSLT_CNT;i++) {
                            RTN_RSLT[i]=ReadSingle(Cur_Loc+=4);
                        }
                        CLEN=ByteBuffer[Cur_Loc+=4]& 0xFF;
                        TEST_TXT=ReadC(++Cur_Loc,CLEN);
                        TEST_TXT=TEST_TXT.split(" ")[0];
                        // If the record ends after the test text, limits, units and PMR names are
                        // not read. PMRINDXSTR then stays null and tests are named
                        // "TEST_TXT/null".
                        if((Cur_Loc-Byte_Loc+1)>REC_LEN){
                            additionalInfo=false;
                        }
                        else {
                            CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                            ALARM_ID=ReadC(++Cur_Loc,CLEN);
                        }
                        int []RTN_INDX=new int[RTN_ICNT];
                        String PMRINDXSTR[]=new String[RTN_ICNT];
                        if((Cur_Loc-Byte_Loc+3)>REC_LEN){
                            additionalInfo=false;
                        }
                        else {
                            OPT_FLAG=ByteBuffer[Cur_Loc+=CLEN];
                            RES_SCAL=ByteBuffer[++Cur_Loc];
                            LLM_SCAL=ByteBuffer[++Cur_Loc];
                            HLM_SCAL=ByteBuffer[++Cur_Loc];
                            // After START_IN and INCR_IN, the array of RTN_ICNT 16-bit PMR indexes
                            // follows. Each index is looked up in PMRList to get its channel name.
                            // An index with no PMR leaves the name null.
                            LO_LIMIT=ReadSingle(Cur_Loc+=1);
                            HI_LIMIT=ReadSingle(Cur_Loc+=4);
                            START_IN=ReadSingle(Cur_Loc+=4);
                            INCR_IN=ReadSingle(Cur_Loc+=4);
                            Cur_Loc=Cur_Loc+2;
                            for(int i=0;i<RTN_ICNT;i++) {
                                Cur_Loc+=2;RTN_INDX[i]=ReadUInt16(Cur_Loc);
                                for(PMR p:PMRList)
                                {
                                    if(p.PMR_INDX==RTN_INDX[i]) {
                                        PMRINDXSTR[i] = p.CHAN_NAM;
                                        break;
                                    }
                                }
                            }
                            CLEN=ByteBuffer[Cur_Loc+=2]& 0xFF;
                            UNITS=ReadC(++Cur_Loc,CLEN);
                            CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                            UNITS_IN=ReadC(++Cur_Loc,CLEN);
                            CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                            C_RESFMT=ReadC(++Cur_Loc,CLEN);
                            CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                            C_LLMFMT=ReadC(++Cur_Loc,CLEN);
                            CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                            C_HLMFMT=ReadC(++Cur_Loc,CLEN);
                            LO_SPEC=ReadSingle(Cur_Loc+=CLEN);
                            HI_SPEC=ReadSingle(Cur_Loc+=4);
                        }

                        for (PartI=STDFPartInfo.size()-1;PartI>=StartPart;PartI--){
                            if (STDFPartInfo.get(PartI).STDF_PRR_SITE_NUM == SITE_NUM ){
                                break;
                            }
                        }
                        // Each channel becomes its own test, named "TEST_TXT/CHAN_NAM". Only pairs
                        // present in both counts are stored, so extra states or results are
                        // ignored.
                        for(int i=0;i<Math.min(RTN_ICNT,RSLT_CNT);i++) {

                        // The name is built once and used both for matching and for creating the
                        // test, so Unique 2 matches per channel.
                        String Test_Txt=TEST_TXT + "/" + PMRINDXSTR[i];
                        boolean TestIFound=false;
                        for(int j=0;j<3*STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT;j++){
                            if (TestI+j<=STDFTestSumm.size()-1){
                                if((Unique==1&&STDFTestSumm.get(TestI+j).STDF_TSR_TEST_NUM==TEST_NUM)||
                                        (Unique==2&&STDFTestSumm.get(TestI+j).STDF_TSR_TEST_NAM.equals(Test_Txt))||
                                        (STDFTestSumm.get(TestI+j).STDF_TSR_TEST_NUM==TEST_NUM&& STDFTestSumm.get(TestI + j).STDF_TSR_TEST_NAM.equals(Test_Txt))){
                                    TestI=TestI+j;
                                    TestSeq = (int) STDFTestSumm.get(TestI).idTest;
                                    TestIFound=true;break;
                                }
                            }
                            else{break;}
                        }
                        if(STDFTestSumm.isEmpty() || TestIFound == false) {
                            Optional<TestSumm> SearchTest;
                            long Test_Num=TEST_NUM;
                            int []testi={-1};
                            switch (Unique){
                                case 1: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num).findFirst(); break;
                                case 2: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                                default: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num && o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                            }
                            if(SearchTest.isPresent()==true) {
                                TestSeq = (int)SearchTest.get().idTest;TestI=testi[0];
                            }
                            else {
                                TestI = STDFTestSumm.size();TestSeq = testItemCnt;
                                STDFTestSumm.add(new TestSumm());
                                STDFTestSumm.get(STDFTestSumm.size() - 1).idTest = TestSeq;
                                STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_SITE_NUM = 255;
                                STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NUM = TEST_NUM;
                                STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NAM = TEST_TXT + "/" + PMRINDXSTR[i];
                                STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_TYP = 'M';
                                for(int s=MinSite;s<=MaxSite; s++){
                                    STDFTestSumm.add(new TestSumm());
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).idTest = TestSeq;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_SITE_NUM = (short)s;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NUM = TEST_NUM;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NAM = TEST_TXT + "/" + PMRINDXSTR[i];
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_TYP = 'M';
                                }
                                testItemCnt++;
                            }
                        }
                        if ((STDFPartInfo.get(PartI).STDF_RESULT.size()<TestSeq+1)) {
                            for (int j=STDFPartInfo.get(PartI).STDF_RESULT.size();j < TestSeq + 1;j++) {
                                STDFPartInfo.get(PartI).STDF_RESULT.add(null);
                                STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.add(null);
                                STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.add(null);
                                }
                            }
                            STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.set(TestSeq, TEST_FLG);
                            STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT+=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_EXEC_CNT+=1;
                            // The MPR fail count comes from comparing each result with the
                            // record's limits, not from TEST_FLG. Without limits in this record,
                            // the limits stored for this test are used; a test whose records never
                            // carried limits (no units stored) counts no failure.
                            if(additionalInfo ? RTN_RSLT[i]<LO_LIMIT || RTN_RSLT[i]>HI_LIMIT
                                    : STDFTestSumm.get(TestI).STDF_PTR_UNITS!=null && (RTN_RSLT[i]<STDFTestSumm.get(TestI).STDF_PTR_LO_LIMIT || RTN_RSLT[i]>STDFTestSumm.get(TestI).STDF_PTR_HI_LIMIT)){
                                STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT +=1;
                                STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_FAIL_CNT +=1;
                            }
                            if(((TEST_FLG & 0x01) != 0) ){
                                STDFTestSumm.get(TestI).STDF_TSR_ALRM_CNT +=1;
                                STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_ALRM_CNT +=1;
                            }
                            STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.set(TestSeq, PARM_FLG);
                            STDFPartInfo.get(PartI).STDF_RESULT.set(TestSeq, RTN_RSLT[i]);
                            STDFTestSumm.get(TestI).STDF_TSR_TST_SUMS +=RTN_RSLT[i];
                            STDFTestSumm.get(TestI).STDF_TSR_TST_SQRS +=Math.pow(RTN_RSLT[i],2);
                            if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX<RTN_RSLT[i]){
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX=RTN_RSLT[i];
                            }
                            if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN>RTN_RSLT[i]){
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN=RTN_RSLT[i];
                            }
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SUMS +=RTN_RSLT[i];
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SQRS +=Math.pow(RTN_RSLT[i],2);
                            if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX<RTN_RSLT[i]){
                                STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX=RTN_RSLT[i];
                            }
                            if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN>RTN_RSLT[i]){
                                STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN=RTN_RSLT[i];
                            }
                            // Limits are only written when this record carried them, so a short
                            // MPR keeps the limits stored before.
                            if(additionalInfo){//All INFO Copy to all Sites
                            STDFTestSumm.get(TestI).STDF_PTR_RES_SCAL=RES_SCAL;
                            STDFTestSumm.get(TestI).STDF_PTR_LLM_SCAL=LLM_SCAL;
                            STDFTestSumm.get(TestI).STDF_PTR_HLM_SCAL=HLM_SCAL;
                            STDFTestSumm.get(TestI).STDF_PTR_LO_LIMIT=LO_LIMIT;
                            STDFTestSumm.get(TestI).STDF_PTR_HI_LIMIT=HI_LIMIT;
                            STDFTestSumm.get(TestI).STDF_PTR_UNITS=UNITS;
                            STDFTestSumm.get(TestI).STDF_PTR_C_RESFMT=C_RESFMT;
                            STDFTestSumm.get(TestI).STDF_PTR_C_LLMFMT=C_LLMFMT;
                            STDFTestSumm.get(TestI).STDF_PTR_C_HLMFMT=C_HLMFMT;
                            STDFTestSumm.get(TestI).STDF_PTR_LO_SPEC=LO_SPEC;
                            STDFTestSumm.get(TestI).STDF_PTR_HI_SPEC=HI_SPEC;
                            for(int s=MinSite;s<=MaxSite; s++){
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_RES_SCAL=RES_SCAL;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LLM_SCAL=LLM_SCAL;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HLM_SCAL=HLM_SCAL;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LO_LIMIT=LO_LIMIT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HI_LIMIT=HI_LIMIT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_UNITS=UNITS;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_RESFMT=C_RESFMT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_LLMFMT=C_LLMFMT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_HLMFMT=C_HLMFMT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LO_SPEC=LO_SPEC;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HI_SPEC=HI_SPEC;
                                }
                            }
                        }
                    }
                    else if(REC_TYP==15&&REC_SUB==20&&LoadParams){//FTR
                        int Cur_Loc=Byte_Loc;
                        TEST_NUM=ReadUInt32(Cur_Loc);
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc+=4] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        TEST_FLG=ByteBuffer[++Cur_Loc];
                        OPT_FLAG=ByteBuffer[++Cur_Loc];
                        CYCL_CNT=ReadUInt32(Cur_Loc+=1);
                        REL_VADR=ReadUInt32(Cur_Loc+=4);
                        REPT_CNT=ReadUInt32(Cur_Loc+=4);
                        NUM_FAIL=ReadUInt32(Cur_Loc+=4);
                        XFAIL_AD=ReadUInt32(Cur_Loc+=4);
                        YFAIL_AD=ReadUInt32(Cur_Loc+=4);
                        VECT_OFF=ReadUInt32(Cur_Loc+=4);
                        RTN_ICNT=ReadUInt16(Cur_Loc+=2);
                        PGM_ICNT=ReadUInt16(Cur_Loc+=2);
                        // Skips the RTN_INDX and RTN_STAT arrays (2 bytes plus one nibble each)
                        // and the PGM_INDX and PGM_STAT arrays of the same layout. Each group is
                        // rounded up. For example, RTN_ICNT 3 gives (int)(7.5+0.5) = 8 bytes.
                        OPT_SHIFT = (int)(RTN_ICNT * 2.5 + 0.5) + (int)(PGM_ICNT * 2.5 + 0.5);
                        Cur_Loc=Cur_Loc+OPT_SHIFT; //Skip Data
                        // Together with the +2 for PGM_ICNT, this moves onto the bit-count field
                        // of the fail-pin map.
                        Cur_Loc=Cur_Loc+2;
                        CLEN=ReadUInt16(Cur_Loc);
                        // The fail-pin field is a bit count followed by ceil(bits/8) bytes. For
                        // example, 10 bits take 2 bytes.
                        FAIL_PIN=ReadC(Cur_Loc+=2,(int)Math.ceil(CLEN/8.0));
                        CLEN=ByteBuffer[Cur_Loc+=(int)Math.ceil(CLEN/8.0)]& 0xFF;
                        VECT_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        TIME_SET=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        OP_CODE=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        TEST_TXT=ReadC(++Cur_Loc,CLEN);
                        TEST_TXT=TEST_TXT.split(" ")[0];
                        boolean TestIFound=false;
                        for(int i=0;i<3*STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT;i++){
                            if(TestI+i<=STDFTestSumm.size()-1) {
                                if((Unique==1&&STDFTestSumm.get(TestI+i).STDF_TSR_TEST_NUM==TEST_NUM)||
                                        (Unique==2&&STDFTestSumm.get(TestI+i).STDF_TSR_TEST_NAM.equals(TEST_TXT))||
                                        (STDFTestSumm.get(TestI+i).STDF_TSR_TEST_NUM==TEST_NUM&& STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NAM.equals(TEST_TXT))){
                                    TestI=TestI+i;TestSeq = (int) STDFTestSumm.get(TestI).idTest;
                                    TestIFound=true;
                                    break;
                                }
                            }
                            else{
                                break;
                            }
                        }
                        if(STDFTestSumm.isEmpty() || TestIFound == false) {
                            Optional<TestSumm> SearchTest;
                            long Test_Num=TEST_NUM;
                            String Test_Txt=TEST_TXT;
                            int []testi={-1};
                            switch (Unique){
                                case 1: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num).findFirst(); break;
                                case 2: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                                default: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num && o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                            }
                            if(SearchTest.isPresent()==true) {
                                TestSeq = (int)SearchTest.get().idTest;
                                TestI=testi[0];
                            }
                            else {
                                TestI = STDFTestSumm.size();
                                TestSeq = testItemCnt;
                                STDFTestSumm.add(new TestSumm());
                                STDFTestSumm.get(TestI).idTest = TestSeq;
                                STDFTestSumm.get(TestI).STDF_TSR_SITE_NUM = 255;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_NUM = TEST_NUM;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_NAM = TEST_TXT;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_TYP = 'F';
                                for(int s=MinSite;s<=MaxSite; s++){
                                    STDFTestSumm.add(new TestSumm());
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).idTest = TestSeq;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_SITE_NUM = (short)s;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NUM = TEST_NUM;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NAM = TEST_TXT;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_TYP = 'F';
                                }
                                testItemCnt++;
                            }
                        }
//Store Results
//Identify Part
                        for (PartI=STDFPartInfo.size()-1;PartI>=StartPart;PartI--){
                            if (STDFPartInfo.get(PartI).STDF_PRR_SITE_NUM == SITE_NUM ){
                                break;
                            }
                        }
                        if ((STDFPartInfo.get(PartI).STDF_RESULT.size()<TestSeq+1)) {
                            for (int i=STDFPartInfo.get(PartI).STDF_RESULT.size();i < TestSeq + 1;i++){
                                STDFPartInfo.get(PartI).STDF_RESULT.add(null);
                                STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.add(null);
                                STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.add(null);
                            }
                        }
                        STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.set(TestSeq, TEST_FLG);
                        // A functional test is stored as 1 when it had no failing vectors and 0
                        // otherwise. A pass adds 1 to both sum and sum of squares, so the mean is
                        // the pass rate.
                        if(NUM_FAIL>0){
                            STDFPartInfo.get(PartI).STDF_RESULT.set(TestSeq, (float)0);
                        }
                        else{
                            STDFTestSumm.get(TestI).STDF_TSR_TST_SUMS +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SUMS +=1;
                            STDFTestSumm.get(TestI).STDF_TSR_TST_SQRS +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SQRS +=1;
                            STDFPartInfo.get(PartI).STDF_RESULT.set(TestSeq, (float)1);
                        }
                        // The lowest and highest of these results are kept, as for a PTR.
                        TestResult=STDFPartInfo.get(PartI).STDF_RESULT.get(TestSeq);
                        if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX<TestResult)STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX=TestResult;
                        if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN>TestResult)STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN=TestResult;
                        if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX<TestResult)STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX=TestResult;
                        if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN>TestResult)STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN=TestResult;
                        STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT +=1;
                        STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_EXEC_CNT +=1;
                        if(((TEST_FLG & 0x80) != 0) ){
                            STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_FAIL_CNT +=1;
                        }
                        if(((TEST_FLG & 0x01) != 0) ){
                            STDFTestSumm.get(TestI).STDF_TSR_ALRM_CNT +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_ALRM_CNT +=1;
                        }
                        //Next only if meaningfull data available
                        if((Cur_Loc-Byte_Loc+CLEN)<REC_LEN){
                            CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                            ALARM_ID=ReadC(++Cur_Loc,CLEN);
                            CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                            PROG_TXT=ReadC(++Cur_Loc,CLEN);
                            CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                            RSLT_TXT=ReadC(++Cur_Loc,CLEN);
                        }
                    }
                    else if(REC_TYP==5&&REC_SUB==20){//PRR
                        int Cur_Loc=Byte_Loc;
                        // PRR is matched to its open part by site, in the same way as the result
                        // records.
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        for (PartI=STDFPartInfo.size()-1;PartI>=StartPart;PartI--){
                            if (STDFPartInfo.get(PartI).STDF_PRR_SITE_NUM == SITE_NUM ){
                                break;
                            }
                        }
                        HARD_BIN=ReadUInt16(Cur_Loc+=4);
                        SOFT_BIN=ReadUInt16(Cur_Loc+=2);
                        STDFPartInfo.get(PartI).STDF_PRR_HARD_BIN = HARD_BIN;
                        STDFPartInfo.get(PartI).STDF_PRR_SOFT_BIN = SOFT_BIN;
                        X_COORD=ReadInt16(Cur_Loc+=2);
                        Y_COORD=ReadInt16(Cur_Loc+=2);
                        STDFPartInfo.get(PartI).STDF_PRR_TEST_T=ReadUInt32(Cur_Loc+=2);
                        // The +4 skips the 32-bit TEST_T to reach the part ID length.
                        CLEN=ByteBuffer[Cur_Loc+=4]& 0xFF;
                        PART_ID=ReadC(++Cur_Loc,CLEN);
                        // Parts with no coordinates (both -32768) and a numeric part ID take their
                        // retest count from the caller. Without Lst, only hard bin 1 counts as
                        // final.
                        if (X_COORD==Short.MIN_VALUE&&Y_COORD==Short.MIN_VALUE&&isNumeric(PART_ID)==true){
                            if (Rtst==0){FirstQty=FirstQty+1;if (HARD_BIN==1){FirstPass=FirstPass+1;}}
                            STDFPartInfo.get(PartI).RtstCnt = Rtst;
                            if(Lst||HARD_BIN==1){
                                STDFPartInfo.get(PartI).Final = true;
                            }
                            else{
                                STDFPartInfo.get(PartI).Final = false;
                            }
                        }
                        else{
                            String Part_ID=PART_ID;
                            short X_Coord=X_COORD;
                            short Y_Coord=Y_COORD;
                            String Wir_Wafer_ID=WIR_WAFER_ID;
                            List<PartInfo> SearchTest;
                            // Other parts are matched against earlier parts, by part ID when there
                            // are no coordinates and by X/Y within PartialParts otherwise. Each
                            // earlier match loses Final, and the new part counts the matches as
                            // its retest count.
                            if (X_COORD==Short.MIN_VALUE&&Y_COORD==Short.MIN_VALUE) {SearchTest = STDFPartInfo.stream().filter(o -> o.STDF_PRR_PART_ID.equals(Part_ID)).collect(Collectors.toList());}
                            else {
                                SearchTest = PartialParts.parallelStream().filter(o -> o.STDF_PRR_X_COORD == X_Coord && (o.STDF_PRR_Y_COORD == Y_Coord)).collect(Collectors.toList());
                            }
                            int i=0;
                            // A part with no earlier match counts as first-time tested.
                            if(SearchTest.isEmpty()){
                                FirstQty=FirstQty+1;if (HARD_BIN==1){FirstPass=FirstPass+1;}
                            }
                            else{for(PartInfo p : SearchTest){
                                p.Final = false;i++;
                            }
                            }
                            STDFPartInfo.get(PartI).RtstCnt = i;
                            STDFPartInfo.get(PartI).Final = true;
                        }

                            STDFPartInfo.get(PartI).IDPart=PartI;
                            STDFPartInfo.get(PartI).STDF_PRR_PART_ID=PART_ID;
                            STDFPartInfo.get(PartI).STDF_PRR_X_COORD=X_COORD;
                            STDFPartInfo.get(PartI).STDF_PRR_Y_COORD=Y_COORD;
                            TotalQty=TotalQty+1;
                            if (HARD_BIN==1){
                                TotalPass=TotalPass+1;
                            }
                            // Wafer extents grow from the die coordinates. Parts without
                            // coordinates also count here, with -32768, so a WaferInfo entry must
                            // exist even for tests that are not on a wafer.
                            if(STDFPartInfo.get(PartI).STDF_PRR_X_COORD>STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmax){
                                STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmax=STDFPartInfo.get(PartI).STDF_PRR_X_COORD;
                            }
                            if(STDFPartInfo.get(PartI).STDF_PRR_Y_COORD>STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymax){
                                STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymax=STDFPartInfo.get(PartI).STDF_PRR_Y_COORD;
                            }
                            if(STDFPartInfo.get(PartI).STDF_PRR_X_COORD<STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmin){
                                STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmin=STDFPartInfo.get(PartI).STDF_PRR_X_COORD;
                            }
                            if(STDFPartInfo.get(PartI).STDF_PRR_Y_COORD<STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymin){
                                STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymin=STDFPartInfo.get(PartI).STDF_PRR_Y_COORD;
                            }
                            // Bin counts keep one row per soft bin for all sites (site 255) and
                            // one row per soft bin and site. The hard bin is taken from the first
                            // part seen in that soft bin.
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if (STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==SOFT_BIN && STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==255){
                                    break;
                                }
                            }
                            if (BinI==STDFBinSumm.size()){
                                STDFBinSumm.add(new BinSumm());
                                STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM = SOFT_BIN;
                                STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM = HARD_BIN;
                            }
                            STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT=STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT+1;
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if (STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==SOFT_BIN && STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==SITE_NUM){
                                    break;
                                }
                            }
                            if (BinI==STDFBinSumm.size()){
                                STDFBinSumm.add(new BinSumm());
                                STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM = SITE_NUM;
                                STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM = SOFT_BIN;
                                STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM = HARD_BIN;
                            }
                            STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT=STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT+1;
                            //Update PartialParts List
                            PartialParts.add(STDFPartInfo.get(PartI));
                            // The group closes only when all its parts have been closed, in any
                            // order. Until then, lookups still start at StartPart.
                            if (--OpenParts==0){
                                StartPart=-1;//Reset Part Start
                            }
                    }
                    else if(REC_TYP==10&&REC_SUB==30){
                        int Cur_Loc= Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        TEST_TYP=(char)ByteBuffer[++Cur_Loc];
                        TEST_NUM=ReadUInt32(Cur_Loc+=1);
                        EXEC_CNT=ReadUInt32(Cur_Loc+=4);
                        FAIL_CNT=ReadUInt32(Cur_Loc+=4);
                        ALRM_CNT=ReadUInt32(Cur_Loc+=4);
                        CLEN=ByteBuffer[Cur_Loc+=4]& 0xFF;
                        TEST_TXT=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        SEQ_NAME=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        TEST_LBL=ReadC(++Cur_Loc,CLEN);
                        OPT_FLAG=ByteBuffer[Cur_Loc+=CLEN];
                        TEST_TIM=ReadSingle(++Cur_Loc);
                        TEST_MIN=ReadSingle(Cur_Loc+=4);
                        TEST_MAX=ReadSingle(Cur_Loc+=4);
                        TST_SUMS=ReadSingle(Cur_Loc+=4);
                        TST_SQRS=ReadSingle(Cur_Loc+=4);
                        // Test summary rows are matched by site and test. Site 255 matches the
                        // overall row and other sites match their own row.
                        TestI=0;
                        long Test_Num=TEST_NUM;
                        Optional<TestSumm> SearchTest;
                        String Test_Txt=TEST_TXT;
                        short Site_Num=SITE_NUM;
                        int []testi={-1};
                        switch (Unique){
                            case 1: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_SITE_NUM==Site_Num && o.STDF_TSR_TEST_NUM == Test_Num).findFirst(); break;
                            case 2: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_SITE_NUM==Site_Num && o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                            // Here both names are cut at the first space before comparing,
                            // matching the names stored by PTR, MPR and FTR.
                            default: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_SITE_NUM==Site_Num && o.STDF_TSR_TEST_NUM == Test_Num && o.STDF_TSR_TEST_NAM.split(" ")[0].equals(Test_Txt.split(" ")[0])).findFirst();break;
                        }
                        if(SearchTest.isPresent()==true) {
                            TestI=testi[0];
                            // Counts built from the results win over the TSR values. A difference
                            // is only printed.
                            if(STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT != EXEC_CNT){
                                System.out.println("Test Num:"+TEST_NUM+",Test Name:"+TEST_TXT+" EXEC_CNT Mismatch ,"+EXEC_CNT+" vs "+STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT);
                            }
                            if(STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT != FAIL_CNT){
                                System.out.println("Test Num:"+TEST_NUM+",Test Name:"+TEST_TXT+" FAIL_CNT Mismatch ,"+FAIL_CNT+" vs "+STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT);
                            }
                        }
                        else {
                            System.out.println("Test Num:"+TEST_NUM+",Test Name:"+TEST_TXT+" in TSR Was Not Able to Find!");
                            // A test with no results gets idTest -1. Only such rows take count,
                            // sum and square values from the TSR.
                            TestI = STDFTestSumm.size();
                            STDFTestSumm.add(new TestSumm());
                            STDFTestSumm.get(TestI).idTest = -1;
                            STDFTestSumm.get(TestI).STDF_TSR_TEST_NUM = TEST_NUM;
                            STDFTestSumm.get(TestI).STDF_TSR_TEST_NAM = TEST_TXT;
                        }
                        STDFTestSumm.get(TestI).STDF_TSR_SITE_NUM = SITE_NUM;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_TYP = TEST_TYP;
                        if(STDFTestSumm.get(TestI).idTest==-1) {STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT = EXEC_CNT;}
                        if(STDFTestSumm.get(TestI).idTest==-1) {STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT = FAIL_CNT;}
                        STDFTestSumm.get(TestI).STDF_TSR_ALRM_CNT = ALRM_CNT;
                        STDFTestSumm.get(TestI).STDF_TSR_SEQ_NAME = SEQ_NAME;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_LBL = TEST_LBL;
                        STDFTestSumm.get(TestI).STDF_TSR_OPT_FLAG = OPT_FLAG;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_TIM = TEST_TIM;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN = TEST_MIN;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX = TEST_MAX;
                        if(STDFTestSumm.get(TestI).idTest==-1) {STDFTestSumm.get(TestI).STDF_TSR_TST_SUMS = TST_SUMS;}
                        if(STDFTestSumm.get(TestI).idTest==-1) {STDFTestSumm.get(TestI).STDF_TSR_TST_SQRS = TST_SQRS;}
                    }
                    else if(REC_TYP==2&&REC_SUB==20){//WRR
                        int Cur_Loc= Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        SITE_GRP=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FINISH_T=ReadDT(++Cur_Loc);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_PART_CNT = ReadUInt32(Cur_Loc+=4);
                        // All-ones (4294967295) means the count is unknown. It is stored as 0.
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_PART_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_PART_CNT=0;}
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_RTST_CNT = ReadUInt32(Cur_Loc+=4);
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_RTST_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_RTST_CNT=0;}
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_ABRT_CNT = ReadUInt32(Cur_Loc+=4);
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_ABRT_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_ABRT_CNT=0;}
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_GOOD_CNT = ReadUInt32(Cur_Loc+=4);
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_GOOD_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_GOOD_CNT=0;}
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FUNC_CNT = ReadUInt32(Cur_Loc+=4);
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FUNC_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FUNC_CNT=0;}
                        CLEN=ByteBuffer[Cur_Loc+=4]& 0xFF;
                        // The wafer ID and the following strings may be missing at the end of the
                        // record. Parsing stops at the first one that would go past REC_LEN.
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        String WAFER_ID =ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;//Next are optional
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FABWF_ID=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FRAME_ID=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_MASK_ID=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_USR_DESC=ReadC(++Cur_Loc,CLEN);
                        CLEN=ByteBuffer[Cur_Loc+=CLEN]& 0xFF;
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_EXC_DESC=ReadC(++Cur_Loc,CLEN);
                    }
                    else if(REC_TYP==1&&REC_SUB==40){//HBR
                        int Cur_Loc=Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        HBIN_NUM=ReadUInt16(++Cur_Loc);
                        HBIN_CNT=ReadUInt32(Cur_Loc+=2);
                        HBIN_PF=(char)ByteBuffer[Cur_Loc+=4];
                        CLEN=ByteBuffer[++Cur_Loc]& 0xFF;
                        // A record that ends before the name gives an empty bin name.
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            HBIN_NAM="";
                        }
                        else {
                            HBIN_NAM = ReadC(++Cur_Loc,CLEN);
                        }
                        // Only the all-sites record (head 255) sets pass/fail and name, and it
                        // does so on every bin row with this hard bin, whatever the site.
                        if (HEAD_NUM==255){//Special Total Count
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if(STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM==HBIN_NUM){
                                    STDFBinSumm.get(BinI).STDF_HBR_HBIN_PF=HBIN_PF;
                                    STDFBinSumm.get(BinI).STDF_HBR_HBIN_NAM=HBIN_NAM;
                                }
                            }
                        }
                    }
                    else if(REC_TYP==1&&REC_SUB==50){//SBR
                    int Cur_Loc=Byte_Loc;
                    HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                    SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                    SBIN_NUM=ReadUInt16(++Cur_Loc);
                    SBIN_CNT=ReadUInt32(Cur_Loc+=2);
                    SBIN_PF=(char)ByteBuffer[Cur_Loc+=4];
                    CLEN=ByteBuffer[++Cur_Loc]& 0xFF;
                    if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                        SBIN_NAM="";
                    }
                    else {
                        SBIN_NAM = ReadC(++Cur_Loc,CLEN);
                    }
                    // Head 255 is the all-sites summary and maps to the site-255 bin row.
                    if (HEAD_NUM==255){
                        for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                            if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==SBIN_NUM&&STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==255) {
                                break;
                            }
                        }
                        // A soft bin with no parts still gets a row, so counts from the file are
                        // kept.
                        if(BinI==STDFBinSumm.size()) {System.out.println("SBR SoftBin "+SBIN_NUM+" Not Found!");STDFBinSumm.add(new BinSumm());STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM =SBIN_NUM;}
                        if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT != SBIN_CNT){
                            System.out.println("SBR SoftBin "+SBIN_NUM+" SBIN_CNT Mismatch ,"+SBIN_CNT+" vs "+STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT);
                        }
                        //ReWrite Correct Values
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT =SBIN_CNT;
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_PF = SBIN_PF;
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_NAM=SBIN_NAM;
                    }
                    else {
                        for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                            if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==SBIN_NUM&&STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==SITE_NUM) {
                                break;
                            }
                        }
                        if(BinI==STDFBinSumm.size()) {
                            System.out.println("SBR SoftBin "+SBIN_NUM+" Not Found!");
                            int HBinI;
                            // A per-site row that is new copies hard bin data from the first row
                            // with the same soft bin. If there is none, HBinI equals the size and
                            // points at the row just added.
                            for (HBinI=0;HBinI<STDFBinSumm.size();HBinI++){
                                if(STDFBinSumm.get(HBinI).STDF_SBR_SBIN_NUM==SBIN_NUM) {
                                    break;
                                }
                            }
                            STDFBinSumm.add(new BinSumm());//Not Found for this site.
                            STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM=STDFBinSumm.get(HBinI).STDF_HBR_HBIN_NUM;
                            STDFBinSumm.get(BinI).STDF_HBR_HBIN_PF=STDFBinSumm.get(HBinI).STDF_HBR_HBIN_PF;
                            STDFBinSumm.get(BinI).STDF_HBR_HBIN_NAM=STDFBinSumm.get(HBinI).STDF_HBR_HBIN_NAM;
                            STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM =SITE_NUM;STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM =SBIN_NUM;
                        }
                        if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT != SBIN_CNT){
                            System.out.println("SBR SoftBin "+SBIN_NUM+" Site"+SITE_NUM+" SBIN_CNT Mismatch ,"+SBIN_CNT+" vs "+STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT);
                        }
                        //ReWrite Correct Values
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT =SBIN_CNT;
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_PF = SBIN_PF;
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_NAM=SBIN_NAM;
                    }
                }
                    else if(REC_TYP==1&&REC_SUB==30){//PCR
                        int Cur_Loc= Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        // Only part count and good count are used. The retest, abort and
                        // functional counts are read and discarded.
                        PartCnt=ReadUInt32(++Cur_Loc);
                        ReadUInt32(Cur_Loc+=4);
                        ReadUInt32(Cur_Loc+=4);
                        GoodCnt=ReadUInt32(Cur_Loc+=4);
                        ReadUInt32(Cur_Loc+=4);
                        BinI=0;
                        // Totals are only checked on the head 255 record. The bin 1 row for all
                        // sites or for this site is created if missing and then takes the good
                        // count from the file.
                        if (HEAD_NUM==255){
                            if (TotalQty!=PartCnt){
                                System.out.println("PART CNT mismatch: "+TotalQty+"(Cnt) vs "+PartCnt+"(PCR)");

                            }
                            if (TotalPass!=GoodCnt){
                                System.out.println("PASS CNT mismatch: "+TotalPass+"(Cnt) vs "+GoodCnt+"(PCR)");
                            }
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if(STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM==1 && STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==1 && STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==255) {
                                    break;
                                }
                            }
                            if(BinI==STDFBinSumm.size()) {
                                STDFBinSumm.add(new BinSumm());
                                STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM=1;
                                STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM =1;
                            }
                        }
                        else {
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if(STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM==1 && STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==1 && STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==SITE_NUM) {
                                    break;
                                }
                            }
                            if(BinI==STDFBinSumm.size()) {
                                STDFBinSumm.add(new BinSumm());//Not Found for this site.
                                STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM =SITE_NUM;STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM=1;STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM =1;
                            }
                        }
                        if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT != GoodCnt){
                            System.out.println("SBR Bin 1 Site"+SITE_NUM+" SBIN_CNT Mismatch ,"+GoodCnt+" vs "+STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT);
                        }
                        //ReWrite Correct Values
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT =GoodCnt;
                    }
                    // Advancing by REC_LEN, not by what a branch consumed, keeps the record walk
                    // aligned even when a branch stops early or a record type is skipped.
                    Byte_Loc+=REC_LEN;
                }
            }
        }
        catch(Exception e){
            System.out.println(e);
            e.printStackTrace();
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
            protected void updateItem(Color value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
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
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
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
        // The wafer maps, the stack maps and the Bin summary list drawn after this read the Bin
        // summary's buttons, so they are set to the same type.
        (BinType==1?rbSBIN:rbHBIN).setSelected(true);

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
        // One lot gives a fixed 5x5 layout by wafer number. Several lots give a flowing layout,
        // one block of rows per lot.
        List<String> LotIDs=STDFWaferInfo.stream().map(WaferInfo::getSTDF_MIR_LOT_ID).distinct().collect(Collectors.toList());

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

                List<Integer> WaferNums = STDFWaferInfo.stream().filter(o -> o.STDF_MIR_LOT_ID.equals(l)).map(WaferInfo::getWaferNum).distinct().collect(Collectors.toList());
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
        // With no cell selected there is no bin to colour.
        if((tbWL.isSelected()?tvWLBinList:tvBinList).getSelectionModel().getSelectedCells().isEmpty()) return;
        if(tbWL.isSelected()==true){
            // Only the column of the first selected cell decides whether to open the picker.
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
            cp.setValue(b.BinColor);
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
    /**
     * Index of the first of the 15 tests shown. It is shared by the limits table and the raw data
     * table.
     */
    public static int StartPrintTestI = 0;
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
    /**
     * PublishFields replaces this static list with a new one each time it runs. Code that kept a
     * reference to the old list keeps seeing the old rows.
     */
    public static ObservableList<Fields> fields = FXCollections.observableArrayList();                  //List of all fields
    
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
    /**
     * Rebuilds the field list from STDFLotInfo and STDFWaferInfo and reloads the table. The rows
     * appear in the same order as the add calls below.
     */
    private void PublishFields() {
        fields = FXCollections.observableArrayList();
        String tmp = "";

        //STDF
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_Filename     ).collect(Collectors.toList())); fields.add(new Fields("STDF_Filename",     tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_ATR_MOD_TIM).collect(Collectors.toList())); fields.add(new Fields("STDF_ATR_MOD_TIM", tmp));

        //STDF_MIR
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_SETUP_T      ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_SETUP_T",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_START_T      ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_START_T",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_STAT_NUM     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_STAT_NUM",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_MODE_COD     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_MODE_COD",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_RTST_COD     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_RTST_COD",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_PROT_COD     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_PROT_COD",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_BURN_TIM     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_BURN_TIM",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_CMOD_COD     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_CMOD_COD",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_LOT_ID       ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_LOT_ID",        tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_PART_TYP     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_PART_TYP",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_NODE_NAM     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_NODE_NAM",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_TSTR_TYP     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_TSTR_TYP",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_JOB_NAM      ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_JOB_NAM",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_JOB_REV      ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_JOB_REV",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_SBLOT_ID     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_SBLOT_ID",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_OPER_NAM     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_OPER_NAM",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_EXEC_TYP     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_EXEC_TYP",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_EXEC_VER     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_EXEC_VER",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_TEST_COD     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_TEST_COD",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_TST_TEMP     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_TST_TEMP",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_TSTR_TYP     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_TSTR_TYP",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_USER_TXT     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_USER_TXT",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_AUX_FILE     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_AUX_FILE",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_PKG_TYP      ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_PKG_TYP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_FAMLY_ID     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_FAMLY_ID",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_DATE_COD     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_DATE_COD",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_FACIL_ID     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_FACIL_ID",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_FLOOR_ID     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_FLOOR_ID",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_PROC_ID      ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_PROC_ID",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_OPER_FRQ     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_OPER_FRQ",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_SPEC_NAM     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_SPEC_NAM",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_SPEC_VER     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_SPEC_VER",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_FLOW_ID      ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_FLOW_ID",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_SETUP_ID     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_SETUP_ID",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_DSGN_REV     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_DSGN_REV",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_ENG_ID       ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_ENG_ID",        tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_ROM_COD      ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_ROM_COD",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_SERL_NUM     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_SERL_NUM",      tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MIR_SUPR_NAM     ).collect(Collectors.toList())); fields.add(new Fields("STDF_MIR_SUPR_NAM",      tmp));

        //STDF_MRR
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MRR_FINISH_T   ).collect(Collectors.toList())); fields.add(new Fields("STDF_MRR_FINISH_T",    tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MRR_DISP_COD   ).collect(Collectors.toList())); fields.add(new Fields("STDF_MRR_DISP_COD",    tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MRR_USR_DESC   ).collect(Collectors.toList())); fields.add(new Fields("STDF_MRR_USR_DESC",    tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_MRR_EXC_DESC   ).collect(Collectors.toList())); fields.add(new Fields("STDF_MRR_EXC_DESC",    tmp));

        //STDF_SDR
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_SITE_GRP       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_SITE_GRP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_SITE_CNT       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_SITE_CNT",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_SITE_NUM       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_SITE_NUM",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_HAND_TYP       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_HAND_TYP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_HAND_ID       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_HAND_ID",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_CARD_TYP       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_CARD_TYP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_CARD_ID       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_CARD_ID",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_LOAD_TYP       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_LOAD_TYP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_LOAD_ID       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_LOAD_ID",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_DIB_TYP       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_DIB_TYP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_DIB_ID       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_DIB_ID",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_CABL_TYP       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_CABL_TYP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_CABL_ID       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_CABL_ID",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_CONT_TYP       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_CONT_TYP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_CONT_ID       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_CONT_ID",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_LASR_TYP       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_LASR_TYP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_LASR_ID       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_LASR_ID",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_EXTR_TYP       ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_EXTR_TYP",       tmp));
        tmp = combine_STDF_Strings(STDFLotInfo.stream().map(LotInfo::getSTDF_SDR_EXTR_ID      ).collect(Collectors.toList())); fields.add(new Fields("STDF_SDR_EXTR_ID",       tmp));

        // STDFLotInfo must hold at least one lot. On an empty list, get(0) throws
        // IndexOutOfBoundsException before any column is built. Only the first lot's STDFWafer
        // flag decides whether wafer rows are added for all files.
        if (STDFLotInfo.get(0).STDFWafer) {
            // Wafer rows combine every entry in STDFWaferInfo, across all wafers of all files. A
            // row can therefore hold more values than the lot rows do.
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WIR_START_T).collect(Collectors.toList())); fields.add(new Fields("STDF_WIR_START_T", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WIR_WAFER_ID).collect(Collectors.toList())); fields.add(new Fields("STDF_WIR_WAFER_ID", tmp));

            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WRR_FINISH_T).collect(Collectors.toList())); fields.add(new Fields("STDF_WRR_FINISH_T", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WRR_FABWF_ID).collect(Collectors.toList())); fields.add(new Fields("STDF_WRR_FABWF_ID", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WRR_FRAME_ID).collect(Collectors.toList())); fields.add(new Fields("STDF_WRR_FRAME_ID", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WRR_MASK_ID ).collect(Collectors.toList())); fields.add(new Fields("STDF_WRR_MASK_ID",  tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WRR_USR_DESC).collect(Collectors.toList())); fields.add(new Fields("STDF_WRR_USR_DESC", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WRR_EXC_DESC).collect(Collectors.toList())); fields.add(new Fields("STDF_WRR_EXC_DESC", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WCR_WAFR_SIZ).collect(Collectors.toList())); fields.add(new Fields("STDF_WCR_WAFR_SIZ", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WCR_DIE_HT  ).collect(Collectors.toList())); fields.add(new Fields("STDF_WCR_DIE_HT",   tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WCR_DIE_WID ).collect(Collectors.toList())); fields.add(new Fields("STDF_WCR_DIE_WID",  tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WCR_WF_UNITS).collect(Collectors.toList())); fields.add(new Fields("STDF_WCR_WF_UNITS", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WCR_WF_FLAT ).collect(Collectors.toList())); fields.add(new Fields("STDF_WCR_WF_FLAT",  tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WCR_CENTER_X).collect(Collectors.toList())); fields.add(new Fields("STDF_WCR_CENTER_X", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WCR_CENTER_Y).collect(Collectors.toList())); fields.add(new Fields("STDF_WCR_CENTER_Y", tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WCR_POS_X   ).collect(Collectors.toList())); fields.add(new Fields("STDF_WCR_POS_X",    tmp));
            tmp = combine_STDF_Strings(STDFWaferInfo.stream().map(WaferInfo::getSTDF_WCR_POS_Y   ).collect(Collectors.toList())); fields.add(new Fields("STDF_WCR_POS_Y",    tmp));
        }

        // The raw TableColumn type lets the Boolean "Checked" property sit in a column declared
        // with String type parameters. A typed column would not compile with these factory
        // declarations.
        TableColumn Col1 = new TableColumn("V");
        Col1.setCellValueFactory( new PropertyValueFactory<Fields, String>("Checked"));

        // CheckBoxTableCell shows and edits the BooleanProperty from the value factory. It only
        // takes edits while both the table and this column are editable.
        Col1.setCellFactory (c -> new CheckBoxTableCell<Fields, String>());

        TableColumn Col2 = new TableColumn("FieldName");
        Col2.setCellValueFactory( new PropertyValueFactory<Fields, String>("FieldName"));

        TableColumn Col3 = new TableColumn("Content");
        Col3.setCellValueFactory( new PropertyValueFactory<Fields, String>("Content"));

        // Editing is on for the whole table so the checkbox column accepts clicks. Columns 1 and 2
        // are turned back to read-only further down.
        tvFields.setEditable(true);
        // Items and columns are both cleared first, so calling this method again does not leave
        // duplicate columns or old rows.
        tvFields.getItems().clear();
        tvFields.getColumns().clear();
        // The order of this addAll sets the indexes used below: 0 is the checkbox, 1 is FieldName,
        // 2 is Content.
        tvFields.getColumns().addAll(Col1,Col2,Col3);
        // The table gets the Fields objects themselves, not copies. Checkbox changes show up in
        // the static fields list until the next publish replaces it.
        tvFields.getItems().addAll(fields);
        tvFields.setEditable(true);
        ((TableColumn)tvFields.getColumns().get(1)).setEditable(false);
        ((TableColumn)tvFields.getColumns().get(2)).setEditable(false);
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
            // Past the last test, empty summaries fill the 15 slots of each row; only the tests
            // that exist get a column below.
            int Tests = STDFTestSumm_SiteAll.size();
            while (STDFTestSumm_SiteAll.size() < StartPrintTestI + 15) STDFTestSumm_SiteAll.add(new TestSumm());

            // Test sequence numbers run from t to t + 14. For example, with t = 30 the header row
            // reads 30 through 44.
            int t = StartPrintTestI;
            testLimits.add(new TestLimits("test_seq", Integer.toString(t), Integer.toString(t+1), Integer.toString(t+2), Integer.toString(t+3), Integer.toString(t+4),
                    Integer.toString(t+5), Integer.toString(t+6), Integer.toString(t+7), Integer.toString(t+8), Integer.toString(t+9),
                    Integer.toString(t+10), Integer.toString(t+11), Integer.toString(t+12), Integer.toString(t+13), Integer.toString(t+14)));
            // Every row reads positions t through t+14 of the site-255 list.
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
            for (int i=0;i<Integer.min(15,Tests-StartPrintTestI);i++) {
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
                // The loop fills up to 15 columns from offset StartPrintTestI, one for each test
                // the site-255 list has from there on.
                col = new TableColumn[STDFTestSumm_SiteAll.size()];
                for (int i = 0; i < Integer.min(15, STDFTestSumm_SiteAll.size() - StartPrintTestI); i++) {
                    int j = i + StartPrintTestI;
                    col[i] = new TableColumn<RawData, Number>(Long.toString(STDFTestSumm_SiteAll.get(j).STDF_TSR_TEST_NUM));
                    col[i].setCellValueFactory(new PropertyValueFactory<>("RESULT" + i));
                    col[i].setCellFactory(tc -> new TableCell<RawData, Number>() {
                        @Override
                        protected void updateItem(Number value, boolean empty) {
                            super.updateItem(value, empty);
                            if (empty) {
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
                protected void updateItem(Number value, boolean empty) {
                    super.updateItem(value, empty);
                    if (empty) {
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
                protected void updateItem(Number value, boolean empty) {
                    super.updateItem(value, empty);
                    if (empty) {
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
        // In the name filter, each "*" becomes "(.*)" and the whole pattern is wrapped in "(.*)",
        // so an empty field matches every name. Other characters match themselves, so input such
        // as "(" is plain text. The number filter is a plain substring test on the decimal text of
        // TEST_NUM.
        ObservableList<TestList> filteredTestList = TestListData.filtered(p -> (String.valueOf(p.TEST_NUM).contains(tfFilterTestNum.getText())) && p.TEST_NAM.matches("(.*)" + Arrays.stream(tfFilterTestNam.getText().split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining("(.*)")) + "(.*)"));

        // filtered() returns a live view of TestListData, so later changes to TestListData show up
        // without calling this method again.
        tvTestList.setItems(filteredTestList);
    }
    
	/**
	 * Series, Vals and Parts run in parallel: entry s of each belongs to the group labelled
	 * Series.get(s).
	 */
	private List<String> Series = new ArrayList<>();
    
    private List<List<Float>> Vals = new ArrayList<>();

    // Multi-dimensional list for keeping the part# in the Vals list
	/**
	 * Each entry is a running part index shared by all groups, so the trend chart can put every
	 * group on one common x axis.
	 */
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
        // A new list, since after FilterTestList the items are a read-only filtered view.
        tvTestList.setItems(FXCollections.observableArrayList());
        // The shared static list is replaced with a fresh one, so anything holding the old list no
        // longer sees updates.
        TestListData = FXCollections.observableArrayList();
        
        for (TestSumm t : STDFTestSumm) {
            // Only STDF summary records for site 255 (the all-sites summary) are listed;
            // functional tests, type 'F', are kept only when the checkbox is ticked.
            if ((t.STDF_TSR_SITE_NUM == 255) && (IncFunc || (t.STDF_TSR_TEST_TYP != 'F')))
            {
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
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                // Cells are reused while scrolling, so empty ones must clear their text or stale
                // values stay visible.
                if (empty) {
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
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col7.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col8.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col9.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col10.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col11.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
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
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%.2f%%", value.doubleValue()));
                }
            }
        });
        // Limits use the same scientific format as the statistics, so they line up for comparison.
        Col16.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setText(null);
                } else {
                    setText(String.format("%6.3e", value.doubleValue()));
                }
            }
        });
        Col17.setCellFactory(tc -> new TableCell<TestData, Number>() {
            @Override
            protected void updateItem(Number value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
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
	 * Rebuilds the summary table and every chart for the test chosen in tvTestList, grouped by the
	 * cbBY choice. It needs a selected test, a selected grouping and at least one lot loaded. The
	 * chart click handlers call it again, so everything is rebuilt from scratch each time.
	 */
	@FXML
	private void PublishTestSumm()
	{
		long TestSeq = tvTestList.getSelectionModel().getSelectedItem().getSEQ();
		// Only the summary record with site 255 is used for the limits and totals. If the test has
		// no such record, get() throws NoSuchElementException.
		TestSumm ts = STDFTestSumm.stream().filter(o -> o.idTest == TestSeq && o.STDF_TSR_SITE_NUM == 255).findFirst().get();
		Lo_Limit = ts.STDF_PTR_LO_LIMIT;
		Hi_Limit = ts.STDF_PTR_HI_LIMIT;
		// Only the heat map uses Mean, Min and Max. They come from the summary record, not from
		// the per-part values gathered below.
		double Mean = ts.STDF_TSR_TST_SUMS / ts.STDF_TSR_EXEC_CNT;
		double Max = ts.STDF_TSR_TEST_MAX;
		double Min = ts.STDF_TSR_TEST_MIN;

		tvTestSumm.setEditable(true);
		tvTestSumm.getItems().clear();
		ObservableList<TestData> data = FXCollections.observableArrayList();
		// Reset here so no series from the previous selection carries over into the new charts.
		Series = new ArrayList<>();
		Vals = new ArrayList<>();
		Parts = new ArrayList<>();
		// These arrays are reallocated in every branch with Series.size() + 1 slots. Slots 0..n-1
		// hold each group, and slot n holds the running "ALL" total for every included part.
		double[] SUMS = new double[0];
		double[] SQRS = new double[0];
		int[] EXEC_CNT = new int[0];
		int[] FAIL_CNT = new int[0];

		// Counts only the parts that pass the result filter, so it has no gaps even when some
		// parts lack a result for this test.
		long parti = 0;


		// Any value without its own case, including "SITE", falls through to the per-site
		// grouping. A null selection throws NullPointerException.
		switch (cbBY.getSelectionModel().getSelectedItem().toString())
		{
			case "FILENAME":
				// Labels are distinct in first-seen order, so the group index follows the order of
				// the lots in STDFLotInfo.
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_Filename()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				// A part is skipped if its result list is too short to hold this test or the entry
				// is null. Skipped parts count in no total and get no part index.
				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					// The part is mapped to its file through idSTDF, and the label is then looked
					// up by value. This relies on every part having a matching lot. No match
					// throws at get(). A label missing from Series gives -1, and Parts.get(-1)
					// throws.
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_Filename);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					// Every value goes into both the overall slot and its own group slot. That
					// keeps ALL equal to the sum of the groups.
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					// The sum of squares is kept next to the sum so the standard deviation can be
					// taken in one pass. Float results are unboxed and widened to double.
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					// A value exactly on a limit counts as a pass. Only values strictly below
					// Lo_Limit or strictly above Hi_Limit add to the fail count.
					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "LOT_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_LOT_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_LOT_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "SUBLOT_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_SBLOT_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_SBLOT_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "WAFER_ID":
				// This grouping reads STDFWaferInfo instead of STDFLotInfo. The lookup below must
				// therefore find a wafer record for each part's idSTDF.
				Series = STDFWaferInfo.stream().map(l -> l.getSTDF_WIR_WAFER_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFWaferInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_WIR_WAFER_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;

			case "JOB_NAM":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_JOB_NAM()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_JOB_NAM);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;

			case "JOB_REV":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_JOB_REV()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_JOB_REV);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "FACIL_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_FACIL_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_FACIL_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "NODE_NAM":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_NODE_NAM()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_NODE_NAM);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "HAND_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_SDR_HAND_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_SDR_HAND_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "CARD_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_SDR_CARD_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_SDR_CARD_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "LOAD_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_SDR_LOAD_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_SDR_LOAD_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "DIB_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_SDR_DIB_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_SDR_DIB_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;

			case "SITE":
			default:
				// Labels run from "Site MinSite" to "Site MaxSite", e.g. MinSite 1 with sites
				// 1,2,4 gives Site 1 to Site 4.
				for (int s = MinSite; s <= MaxSite; s++)
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
					Series.add("Site " + s);
				}
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					// This maps a site number to its zero-based group, e.g. site 3 with MinSite 1
					// gives index 2. A site number outside the labelled range throws
					// IndexOutOfBoundsException.
					int s = p.STDF_PRR_SITE_NUM - MinSite;
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
		}

		//SET THE TEST SUMMARY TABLES
		if (!cbBY.getSelectionModel().getSelectedItem().toString().equals("SITE"))
		{
			// With zero included parts, 0.0/0 yields NaN, not an exception. NaN then flows into
			// every statistic in the row.
			double Avg = SUMS[Series.size()] / EXEC_CNT[Series.size()];
			// Population standard deviation, sqrt(E[x²] − mean²). For values 1, 2, 3: sums 6,
			// squares 14, n 3, so 14/3 − 4 = 0.667 and the deviation is about 0.816.
			double STDev = Math.sqrt((SQRS[Series.size()] / EXEC_CNT[Series.size()]) - Math.pow(SUMS[Series.size()] / EXEC_CNT[Series.size()], 2.0));
			// One-sided capability against each limit. With mean 5, deviation 1 and limits 2 and
			// 11: CPK_LO = 3/3 = 1.0, CPK_HI = 6/3 = 2.0, and the reported Cpk is the smaller,
			// 1.0.
			double CPK_LO = (Avg - Lo_Limit) / (3.0 * STDev);
			double CPK_HI = (Hi_Limit - Avg) / (3.0 * STDev);
			// The ALL row is always added first and marked with site 255, the same value used
			// above to pick the overall summary record.
			data.add(new TestData(ts.idTest,
					ts.STDF_TSR_TEST_NUM,
					ts.STDF_TSR_TEST_NAM,
					"ALL",
					255,
					Avg,
					STDev,
					(ts.STDF_PTR_HI_LIMIT - ts.STDF_PTR_LO_LIMIT) / (6.0 * STDev),
					CPK_LO,
					CPK_HI,
					Math.min(CPK_LO, CPK_HI),
					EXEC_CNT[Series.size()],
					FAIL_CNT[Series.size()],
					(FAIL_CNT[Series.size()] / (double) EXEC_CNT[Series.size()]) * 100.0,
					"",
					ts.STDF_PTR_LO_LIMIT,
					ts.STDF_PTR_HI_LIMIT));

			// A group with no included parts divides by zero here. Its row shows NaN statistics
			// rather than being left out.
			for (int s = 0; s < Series.size(); s++)
			{
				// Same formulas as the ALL row, applied to each group's own slot.
				Avg = SUMS[s] / EXEC_CNT[s];
				STDev = Math.sqrt((SQRS[s] / EXEC_CNT[s]) - Math.pow(SUMS[s] / EXEC_CNT[s], 2.0));
				CPK_LO = (Avg - Lo_Limit) / (3.0 * STDev);
				CPK_HI = (Hi_Limit - Avg) / (3.0 * STDev);
				// Non-site groups reuse the summary record's site number, which is 255 because of
				// the filter at the top.
				data.add(new TestData(ts.idTest,
						ts.STDF_TSR_TEST_NUM,
						ts.STDF_TSR_TEST_NAM,
						Series.get(s),
						ts.STDF_TSR_SITE_NUM,
						Avg,
						STDev,
						(ts.STDF_PTR_HI_LIMIT - ts.STDF_PTR_LO_LIMIT) / (6.0 * STDev),
						CPK_LO,
						CPK_HI,
						Math.min(CPK_LO, CPK_HI),
						EXEC_CNT[s],
						FAIL_CNT[s],
						(FAIL_CNT[s] / (double) EXEC_CNT[s]) * 100.0,
						"",
						ts.STDF_PTR_LO_LIMIT,
						ts.STDF_PTR_HI_LIMIT));
			}
		} else
		{
			// The SITE path computes the same ALL row. Only the site field of the group rows
			// differs.
			double Avg = SUMS[Series.size()] / EXEC_CNT[Series.size()];
			double STDev = Math.sqrt((SQRS[Series.size()] / EXEC_CNT[Series.size()]) - Math.pow(SUMS[Series.size()] / EXEC_CNT[Series.size()], 2.0));
			double CPK_LO = (Avg - Lo_Limit) / (3.0 * STDev);
			double CPK_HI = (Hi_Limit - Avg) / (3.0 * STDev);
			data.add(new TestData(ts.idTest,
					ts.STDF_TSR_TEST_NUM,
					ts.STDF_TSR_TEST_NAM,
					"ALL",
					255,
					Avg,
					STDev,
					(ts.STDF_PTR_HI_LIMIT - ts.STDF_PTR_LO_LIMIT) / (6.0 * STDev),
					CPK_LO,
					CPK_HI,
					Math.min(CPK_LO, CPK_HI),
					EXEC_CNT[Series.size()],
					FAIL_CNT[Series.size()],
					(FAIL_CNT[Series.size()] / (double) EXEC_CNT[Series.size()]) * 100.0,
					"",
					ts.STDF_PTR_LO_LIMIT,
					ts.STDF_PTR_HI_LIMIT));

			for (int s = 0; s < Series.size(); s++)
			{
				Avg = SUMS[s] / EXEC_CNT[s];
				STDev = Math.sqrt((SQRS[s] / EXEC_CNT[s]) - Math.pow(SUMS[s] / EXEC_CNT[s], 2.0));
				CPK_LO = (Avg - Lo_Limit) / (3.0 * STDev);
				CPK_HI = (Hi_Limit - Avg) / (3.0 * STDev);
				// Here the site field gets the zero-based group index s, not the real site number.
				// With MinSite 1, Site 1 is stored as 0.
				data.add(new TestData(ts.idTest,
						ts.STDF_TSR_TEST_NUM,
						ts.STDF_TSR_TEST_NAM,
						Series.get(s),
						s,
						Avg,
						STDev,
						(ts.STDF_PTR_HI_LIMIT - ts.STDF_PTR_LO_LIMIT) / (6.0 * STDev),
						CPK_LO,
						CPK_HI,
						Math.min(CPK_LO, CPK_HI),
						EXEC_CNT[s],
						FAIL_CNT[s],
						(FAIL_CNT[s] / (double) EXEC_CNT[s]) * 100.0,
						"",
						ts.STDF_PTR_LO_LIMIT,
						ts.STDF_PTR_HI_LIMIT));
			}
		}

		// Rows are added in one batch, after all statistics are known.
		tvTestSumm.getItems().addAll(data);
		tvTestSumm.setEditable(false);

		//SET THE GRAPHS ===== HISTOGRAM
		tbTEST_GP1.getChildren().clear();
		tbTEST_GP2.getChildren().clear();

		// The histogram canvas is the first of three charts laid out side by side in row 0.
		ChartCanvas ChartHisto = new ChartCanvas(createChart_Histo(Series, Vals, Lo_Limit, Hi_Limit));
		ChartHisto.setRangeZoomable(false);

		// A click rebuilds the whole view from the current selections. This also clears any zoom.
		ChartHisto.setOnMouseClicked(eh -> PublishTestSumm());

		tbTEST_GP1.add(ChartHisto, 0, 0);
		// After a scroll zoom, the histogram is rebinned using only values strictly inside the
		// visible domain. Values sitting exactly on an axis bound are left out.
		ChartHisto.setOnScrollFinished(eh -> {
			System.out.println(ChartHisto.getChart().getXYPlot().getDomainAxis().getLowerBound() + "," + ChartHisto.getChart().getXYPlot().getDomainAxis().getUpperBound());
			//keep only the values inside the visible domain range
			List<List<Float>> filteredVals = new ArrayList<>(Series.size());

			// The filtered lists keep the same group order as Vals, so series colours and labels
			// still match Series.
			for (int i = 0; i < Vals.size(); i++)
			{
				filteredVals.add(new ArrayList<>());
				filteredVals.get(i).addAll(Vals.get(i).stream().filter(p -> p.floatValue() > ChartHisto.getChart().getXYPlot().getDomainAxis().getLowerBound() && p.floatValue() < ChartHisto.getChart().getXYPlot().getDomainAxis().getUpperBound()).collect(Collectors.toList()));
			}

			ChartCanvas CH = new ChartCanvas(createChart_Histo(Series, filteredVals, Lo_Limit, Hi_Limit));
			// Only the dataset is swapped into the chart already on screen. The axis range the
			// user zoomed to stays as it is.
			ChartHisto.getChart().getXYPlot().setDataset(CH.getChart().getXYPlot().getDataset());
			CH.setRangeZoomable(false);
			if (!tbTEST_GP1.getChildren().contains(ChartHisto)) tbTEST_GP1.add(ChartHisto, 0, 0);
		});

		// Each canvas in row 0 takes a third of the grid width.
		ChartHisto.widthProperty().bind(tbTEST_GP1.widthProperty().divide(3));
		ChartHisto.heightProperty().bind(tbTEST_GP1.heightProperty());

		//Box and Line Chart combination
		ChartViewer ChartBox = new ChartViewer(createChart_Box(Series, Vals, Lo_Limit, Hi_Limit));

		tbTEST_GP1.add(ChartBox, 1, 0);

		//NORMAL PROBABILITY
		ChartCanvas ChartNP = new ChartCanvas(createChart_NP(Series, Vals, Lo_Limit, Hi_Limit));
		ChartNP.setRangeZoomable(false);
		ChartNP.setOnMouseClicked(eh -> PublishTestSumm());
		tbTEST_GP1.add(ChartNP, 2, 0);

		ChartNP.widthProperty().bind(tbTEST_GP1.widthProperty().divide(3));
		ChartNP.heightProperty().bind(tbTEST_GP1.heightProperty());


		//if the file is STDFWafer
		if (STDFLotInfo.get(0).STDFWafer)
		{
			//Enable Heat Map Boxes
			vbHeatMap.setDisable(false);

			//Add a 2nd column to the 2nd Grid for Heat Map and Trend Charts
			if (tbTEST_GP2.getColumnConstraints().size() < 2)
			{
				ColumnConstraints cc = new ColumnConstraints();
				tbTEST_GP2.getColumnConstraints().add(cc);
				tbTEST_GP2.getColumnConstraints().get(0).setPercentWidth(33);
			}

			//VIEW HERE HEAT MAP

			ChartViewer ChartHeatMap = new ChartViewer(createChart_HeatMap(Mean, Min, Max));
			tbTEST_GP2.add(ChartHeatMap, 0, 0);


			//TREND CHART

			ChartCanvas ChartTrend = new ChartCanvas(createChart_Trend(Series, Parts, Vals, Lo_Limit, Hi_Limit));
			ChartTrend.setRangeZoomable(false);
			ChartTrend.setOnMouseClicked(eh -> PublishTestSumm());
			tbTEST_GP2.add(ChartTrend, 1, 0);

			// In wafer mode the trend chart takes two thirds of the width, beside the heat map
			// column.
			ChartTrend.widthProperty().bind(tbTEST_GP2.widthProperty().divide(3).multiply(2));
			ChartTrend.heightProperty().bind(tbTEST_GP2.heightProperty());
		} else
		{
			vbHeatMap.setDisable(true);

			// This drops back to a single column when leaving wafer mode. A percent width of -1
			// stops the remaining column from using a fixed percentage.
			if (tbTEST_GP2.getColumnConstraints().size() > 1)
			{
				tbTEST_GP2.getColumnConstraints().remove(0);
				tbTEST_GP2.getColumnConstraints().get(0).setPercentWidth(-1);
			}


			//TREND CHART

			ChartCanvas ChartTrend = new ChartCanvas(createChart_Trend(Series, Parts, Vals, Lo_Limit, Hi_Limit));
			ChartTrend.setRangeZoomable(false);
			ChartTrend.setOnMouseClicked(eh -> PublishTestSumm());
			tbTEST_GP2.add(ChartTrend, 0, 0);

			// Without a heat map, the trend chart fills the whole second grid.
			ChartTrend.widthProperty().bind(tbTEST_GP2.widthProperty());
			ChartTrend.heightProperty().bind(tbTEST_GP2.heightProperty());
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
                    for(int s=MinSite; s<=MaxSite;s++){//SiteCnt Loop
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
                    for(int s=MinSite; s<=MaxSite;s++){//SiteCnt Loop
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

        List<PartInfo> PartList;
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

        List<PartInfo> PartList;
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
        // The new viewer replaces the heat map in cell 0,0 of the grid on each update.
        tbTEST_GP2.getChildren().removeIf(n -> n instanceof ChartViewer);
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
        // Results outside Min to Max are drawn in black. The scale needs an upper bound above
        // the lower, so where every result is the same, Max is raised by the least step.
        LookupPaintScale paintScale = new LookupPaintScale(Min, Min == Max ? Math.nextUp(Max) : Max, java.awt.Color.BLACK);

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
        // Min itself takes the min color, so the lowest result is drawn in the scale, not in black.
        paintScale.add(Min, new java.awt.Color((float)cMin.getRed(), (float)cMin.getGreen(), (float)cMin.getBlue()));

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
        MaxSite = 0;
        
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
        ExportCSV(null);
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
                    // The scan stops at a column of a later test, so a result with no column is
                    // left out. Example: with columns idTest 0,2,3 and three results, r=0 fills
                    // column 0, r=1 is left out, and r=2 fills column 2.
                    for (int r = 0; r < p.STDF_RESULT.size(); r++) { 
                        
                        for (; i < STDFTestSumm_SiteAll.size() && STDFTestSumm_SiteAll.get(i).idTest <= r; i++) {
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
                throw e;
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

    /**
     * A plain holder of one test's summary statistics per site. Every field is public and mutable,
     * so the getters are not the only path to the values.
     */
    public static class TestData {
        public long SEQ, TEST_NUM;
        public String TEST_NAM, Factor;
        public int SITE;
        public double MEAN, STDEV, CP, CPK_LO, CPK_HI, CPK, FAIL_PCT, LO_LIMIT, HI_LIMIT;
        public long EXEC_CNT, FAIL_CNT;
        public String UNITS;

        /**
         * The arguments come in a different order from the field declarations. EXEC_CNT and
         * FAIL_CNT come before FAIL_PCT, and UNITS comes before the limits, so callers must follow
         * this signature, not the field list.
         */
        public TestData(long SEQ, long TEST_NUM, String TEST_NAM, String Factor, int SITE, double MEAN,
                 double STDEV, double CP, double CPK_LO, double CPK_HI, double CPK, long EXEC_CNT,
                 long FAIL_CNT, double FAIL_PCT, String UNITS, double LO_LIMIT, double HI_LIMIT)
        {
            this.SEQ = SEQ;
            this.TEST_NUM = TEST_NUM;
            this.TEST_NAM = TEST_NAM;
            this.Factor = Factor;
            this.SITE = SITE;
            this.MEAN = MEAN;
            this.STDEV = STDEV;
            this.CP = CP;
            this.CPK_LO = CPK_LO;
            this.CPK_HI = CPK_HI;
            this.CPK = CPK;
            this.EXEC_CNT = EXEC_CNT;
            this.FAIL_CNT = FAIL_CNT;
            this.FAIL_PCT = FAIL_PCT;
            this.UNITS = UNITS;
            this.LO_LIMIT = LO_LIMIT;
            this.HI_LIMIT = HI_LIMIT;
        }

        public long getSEQ() {
            return SEQ;
        }

        public long getTEST_NUM() {
            return TEST_NUM;
        }

        public String getTEST_NAM() {
            return TEST_NAM;
        }

        public String getFactor() {
            return Factor;
        }

        /**
         * SITE is stored as an int but returned widened to double, so callers receive values like
         * 3.0 rather than 3.
         */
        public double getSITE() {
            return SITE;
        }

        public double getMEAN() {
            return MEAN;
        }

        public double getSTDEV() {
            return STDEV;
        }

        public double getCP() {
            return CP;
        }

        public double getCPK_LO() {
            return CPK_LO;
        }

        public double getCPK_HI() {
            return CPK_HI;
        }

        public double getCPK() {
            return CPK;
        }

        public long getEXEC_CNT() {return EXEC_CNT;}

        public long getFAIL_CNT() {return FAIL_CNT;}

        public double getFAIL_PCT() {return FAIL_PCT;}

        public String getUNITS() {return UNITS;}

        public double getLO_LIMIT() {
            return LO_LIMIT;
        }

        public double getHI_LIMIT() {
            return HI_LIMIT;
        }
    }

    /**
     * A compact row per test holding its number, type, name, CPK and fail percentage. No value is
     * checked or derived here.
     */
    public static class TestList {
        public long SEQ, TEST_NUM;
        public char TEST_TYP;
        public String TEST_NAM;
        public double CPK, FAIL_PCT;

        public TestList(long SEQ, long TEST_NUM, char TEST_TYP, String TEST_NAM, double CPK, double FAIL_PCT)
        {
            this.SEQ = SEQ;
            this.TEST_NUM = TEST_NUM;
            this.TEST_TYP = TEST_TYP;
            this.TEST_NAM = TEST_NAM;
            this.CPK = CPK;
            this.FAIL_PCT = FAIL_PCT;
        }

        public long getSEQ() {
            return SEQ;
        }

        public long getTEST_NUM() {
            return TEST_NUM;
        }

        public char getTEST_TYP() {
            return TEST_TYP;
        }

        public String getTEST_NAM() {
            return TEST_NAM;
        }

        public double getCPK() {
            return CPK;
        }

        public double getFAIL_PCT() {
            return FAIL_PCT;
        }
    }

    /**
     * Holds one labelled row of fifteen string slots, T0 through T14. Adding a slot means adding a
     * field, a constructor parameter, an assignment and a getter together.
     */
    public static class TestLimits {
        public String Item, T0, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14;

        public TestLimits(String Item, String T0, String T1, String T2, String T3, String T4, String T5, String T6, String T7, String T8, String T9,
                   String T10, String T11, String T12, String T13, String T14) {
            this.Item = Item;
            this.T0 = T0;
            this.T1 = T1;
            this.T2 = T2;
            this.T3 = T3;
            this.T4 = T4;
            this.T5 = T5;
            this.T6 = T6;
            this.T7 = T7;
            this.T8 = T8;
            this.T9 = T9;
            this.T10 = T10;
            this.T11 = T11;
            this.T12 = T12;
            this.T13 = T13;
            this.T14 = T14;
        }

        public String getItem() {return Item;}

        public String getT0() {return T0;}

        public String getT1() {return T1;}

        public String getT2() {return T2;}

        public String getT3() {return T3;}

        public String getT4() {return T4;}

        public String getT5() {return T5;}

        public String getT6() {return T6;}

        public String getT7() {return T7;}

        public String getT8() {return T8;}

        public String getT9() {return T9;}

        public String getT10() {return T10;}

        public String getT11() {return T11;}

        public String getT12() {return T12;}

        public String getT13() {return T13;}

        public String getT14() {return T14;}
    }

    /**
     * One part's record with fifteen float results, RESULT0 through RESULT14, matching the fifteen
     * slots in TestLimits. The coordinates and site number are shorts, so values outside the short
     * range cannot be held.
     */
    public static class RawData {
        public long IDSTDF, IDPart;
        public short STDF_PRR_X_COORD, STDF_PRR_Y_COORD, STDF_PRR_SITE_NUM;
        public String STDF_PRR_PART_ID;
        public boolean Final;
        public int STDF_PRR_HARD_BIN, STDF_PRR_SOFT_BIN;
        public float RESULT0, RESULT1, RESULT2, RESULT3, RESULT4, RESULT5, RESULT6, RESULT7, RESULT8, RESULT9, RESULT10, RESULT11, RESULT12, RESULT13, RESULT14;

        /**
         * Final sits between the Y coordinate and the site number in this parameter list, which
         * differs from the field order, so positional callers must follow this order.
         */
        public RawData(long IDSTDF, long IDPart, String STDF_PRR_PART_ID, short STDF_PRR_X_COORD, short STDF_PRR_Y_COORD, boolean Final, short STDF_PRR_SITE_NUM,
                int STDF_PRR_HARD_BIN, int STDF_PRR_SOFT_BIN,
                float RESULT0, float RESULT1, float RESULT2, float RESULT3, float RESULT4, float RESULT5, float RESULT6, float RESULT7, float RESULT8,
                float RESULT9, float RESULT10, float RESULT11, float RESULT12, float RESULT13, float RESULT14) {
            this.IDSTDF = IDSTDF;
            this.IDPart = IDPart;
            this.STDF_PRR_PART_ID = STDF_PRR_PART_ID;
            this.STDF_PRR_X_COORD = STDF_PRR_X_COORD;
            this.STDF_PRR_Y_COORD = STDF_PRR_Y_COORD;
            this.Final = Final;
            this.STDF_PRR_SITE_NUM = STDF_PRR_SITE_NUM;
            this.STDF_PRR_HARD_BIN = STDF_PRR_HARD_BIN;
            this.STDF_PRR_SOFT_BIN = STDF_PRR_SOFT_BIN;
            this.RESULT0 = RESULT0;
            this.RESULT1 = RESULT1;
            this.RESULT2 = RESULT2;
            this.RESULT3 = RESULT3;
            this.RESULT4 = RESULT4;
            this.RESULT5 = RESULT5;
            this.RESULT6 = RESULT6;
            this.RESULT7 = RESULT7;
            this.RESULT8 = RESULT8;
            this.RESULT9 = RESULT9;
            this.RESULT10 = RESULT10;
            this.RESULT11 = RESULT11;
            this.RESULT12 = RESULT12;
            this.RESULT13 = RESULT13;
            this.RESULT14 = RESULT14;
        }

        public long getIDSTDF() {return IDSTDF;}

        public long getIDPart() {return IDPart;}

        public String getSTDF_PRR_PART_ID() {return STDF_PRR_PART_ID;}

        public short getSTDF_PRR_X_COORD() {return STDF_PRR_X_COORD;}

        public short getSTDF_PRR_Y_COORD() {return STDF_PRR_Y_COORD;}

        /**
         * The boolean accessor uses the get prefix rather than is, so anything looking it up by
         * name has to expect getFinal.
         */
        public boolean getFinal() {return Final;}

        public short getSTDF_PRR_SITE_NUM() {return STDF_PRR_SITE_NUM;}

        public int getSTDF_PRR_HARD_BIN() {return STDF_PRR_HARD_BIN;}

        public int getSTDF_PRR_SOFT_BIN() {return STDF_PRR_SOFT_BIN;}

        public float getRESULT0() {return RESULT0;}

        public float getRESULT1() {return RESULT1;}

        public float getRESULT2() {return RESULT2;}

        public float getRESULT3() {return RESULT3;}

        public float getRESULT4() {return RESULT4;}

        public float getRESULT5() {return RESULT5;}

        public float getRESULT6() {return RESULT6;}

        public float getRESULT7() {return RESULT7;}

        public float getRESULT8() {return RESULT8;}

        public float getRESULT9() {return RESULT9;}

        public float getRESULT10() {return RESULT10;}

        public float getRESULT11() {return RESULT11;}

        public float getRESULT12() {return RESULT12;}

        public float getRESULT13() {return RESULT13;}

        public float getRESULT14() {return RESULT14;}
    }

    @FXML
    private void About(){
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("About");
        alert.setHeaderText("");
        alert.setContentText("This tool is developed by Acme Test Tools Inc. \n This is a beta version, please use at your own risk. \nThis version will be expired on 12/31/2021. \n For support, full feature or customerized analysis, \n please contact us at support@acmetools.example " +
                "\n\n\n" + "ver 0.5.0: Added support for MySQL databsae" + "ver 0.6.0: Bug fixes");

        // showAndWait blocks this handler until the dialog is closed.
        alert.showAndWait();
    }
}
