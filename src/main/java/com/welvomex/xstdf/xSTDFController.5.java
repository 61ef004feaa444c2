package com.welvomex.xstdf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

public class xSTDFController implements ChartMouseListenerFX {
	@FXML private GridPane gpStack;
	@FXML private TabPane tabpane;
	@FXML private CheckBox cbRawTestData;
	@FXML private Tab tbTestParams;
	@FXML private Tab tbWL;
	@FXML private VBox vbHeatMap;
	@FXML private Label lbFileLoaded;
	@FXML private ComboBox cbCombo;
	@FXML private ComboBox cbBY;
	
	public static List<Integer> choices = new ArrayList<Integer>(); // used in combobox for WaferList, contains all possible WaferID (Int)
	public static ObservableList<BinList> BinDataList = FXCollections.observableArrayList(); //list for bins, contains all data for bin chart, full lot or 1 wafer
	public static ObservableList<BinList> WLBinDataList = FXCollections.observableArrayList(); // bins for all wafers of a wafer lot
	public static ObservableList<TestList> TestListData = FXCollections.observableArrayList(); // list for tests, contains all test information
	public static List<LotSumm> STDFLotSumm = new ArrayList<LotSumm>();
	public static List<LotInfo> STDFLotInfo = new ArrayList<LotInfo>();
	public static List<WaferInfo> STDFWaferInfo = new ArrayList<WaferInfo>();
	public static List<PartInfo> STDFPartInfo = new ArrayList<PartInfo>();
	public static List<TestSumm> STDFTestSumm = new ArrayList<TestSumm>();
	public static List<BinSumm> STDFBinSumm = new ArrayList<BinSumm>();

	public static int testInserts = 0;
	public static boolean LoadParams = true; // true - load all test data, false - load only bins and diesorts, partinfo

	public static boolean WaferLot = false; // flag for wafer list
	public static int testItemCnt = 0;

	public static List<XY> PossibleXYs = new ArrayList<XY>(); // all distinct X/Y coordinates, used for the heatmap
	public static int MinSite = 1;
	
	static final FileChooser fileChooser = new FileChooser(); //file chooser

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
	 * These are the paths and names for up to three first-pass files (fp) and up to three files
	 * each for two retest rounds (rt1, rt2). An empty path means the slot is unused.
	 */
	String fp_0_filepath = "", fp_0_filename = "", 
			fp_1_filepath = "", fp_1_filename = "", 
			fp_2_filepath = "", fp_2_filename = "", 
			rt1_0_filepath = "", rt1_0_filename = "", 
			rt1_1_filepath = "", rt1_1_filename = "", 
			rt1_2_filepath = "", rt1_2_filename = "", 
			rt2_0_filepath = "", rt2_0_filename = "", 
			rt2_1_filepath = "", rt2_1_filename = "", 
			rt2_2_filepath = "", rt2_2_filename = "";
	TextField fp_0 = new TextField(), fp_1 = new TextField(), fp_2 = new TextField(), rt1_0 = new TextField(), rt1_1 = new TextField(), rt1_2 = new TextField(), rt2_0 = new TextField(), rt2_1 = new TextField(), rt2_2 = new TextField();
	Scene PopUpScene; 
	Stage PopUpStage = new Stage();
	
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
}
