package com.welvomex.xstdf;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

/**
 * JavaFX controller that loads STDF lots from a MySQL database into the static lists below and
 * fills the views. ChartMouseListenerFX lets it receive chart mouse events.
 */
public class xSTDFController implements ChartMouseListenerFX {

    @FXML
    private TableView<STDFList> tvSTDFList;
    @FXML
    private TabPane tabpane;
    @FXML
    private CheckBox cbRawTestData;
    @FXML
    private Tab tbTestParams;
    @FXML
    private Tab tbWL;
    @FXML
    private Label lbFileLoaded;
    @FXML
    private CheckBox sqlLoadParam;
    @FXML
    private ComboBox cbCombo,cbBY;

    /**
     * Wafer numbers of every wafer row that was loaded. They are sorted and offered in cbCombo
     * when more than one wafer is present.
     */
    public static List<Integer> choices = new ArrayList<>();
    /**
     * STDFLotInfo and STDFWaferInfo get one entry each per database row, in the same order. The
     * wafer entry stays empty for non-wafer files, so index i of one list always matches index i
     * of the other.
     */
    public static List<LotInfo> STDFLotInfo = new ArrayList<LotInfo>();
    public static List<WaferInfo> STDFWaferInfo = new ArrayList<WaferInfo>();

    /**
     * Parts in query order. Each part's result lists are indexed by a position in STDFTestSumm,
     * not by the database test id.
     */
    public static List<PartInfo> STDFPartInfo = new ArrayList<PartInfo>();

    public static List<TestSumm> STDFTestSumm = new ArrayList<TestSumm>();
    public static List<BinSumm> STDFBinSumm = new ArrayList<BinSumm>();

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

    public static boolean LoadParams = true;
    public static boolean WaferLot = false;

    public static List<XY> PossibleXYs = new ArrayList<XY>();
    
    public static SQL sql = new SQL();

    /**
     * Reads the lots picked by the filter fields in sql, or by the rows selected in tvSTDFList,
     * then their bins, test summaries, parts and results. Lists are rebuilt by initializeSTDFs
     * first, so each call replaces the earlier data.
     */
    private void loadSQL(){
        List<Integer> idSTDFs = new ArrayList<Integer>();
        // All connection settings are needed, otherwise nothing is loaded and nothing is reset.
        if (sql.host.isEmpty() || sql.port.isEmpty() || sql.db.isEmpty() || sql.user.isEmpty() || sql.pass.isEmpty()) return;
        ObservableList<xSTDFController.STDFList> STDFList1 = tvSTDFList.getSelectionModel().getSelectedItems();
        // Loading needs either a filter or at least one selected file. This guard also keeps the
        // IN list below from being built for zero files.
        if ((sql.filename.isEmpty() && sql.lotname.isEmpty() && sql.sblotname.isEmpty() && sql.testcode.isEmpty()) & STDFList1.size() < 1) {
            return;
        }
        initializeSTDFs();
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
            Connection conn = DriverManager.getConnection(myUrl, sql.user, sql.pass);
            Statement Stmt = conn.createStatement();
            ResultSet rs;
            String query;
            // With no filter set, the query lists the selected filenames, one "?" each. For
            // example, three selected files give "IN (?,?,?)".
            if (sql.filename.isEmpty() && sql.lotname.isEmpty() && sql.sblotname.isEmpty() && sql.testcode.isEmpty()) {
                query = "SELECT *  FROM STDF_Lot_Info l LEFT JOIN STDF_Wafer_Info w ON l.idSTDF = w.idSTDF WHERE STDF_Filename IN (?";
                for (int i = 1; i < STDFList1.size(); i++) {
                    query += ",?";
                }
                // Ordering by start time, then setup time, fixes the lot order. Every later query
                // keeps this order through FIELD(idSTDF, ...).
                query += ")  ORDER BY STDF_MIR_START_T ASC, STDF_MIR_SETUP_T ASC";
                PreparedStatement fileStmt = conn.prepareStatement(query);
                for (int i = 0; i < STDFList1.size(); i++) {
                    fileStmt.setString(i + 1, STDFList1.get(i).FileName);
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
                            .filter(o3 -> o3.STDF_TSR_TEST_NUM == TestNum && o3.STDF_TSR_TEST_NAM.equals(TestNam))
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
                WaferInfo wi = STDFWaferInfo.stream().filter(o3-> o3.idSTDF == idstdf).findFirst().orElse(new WaferInfo());
                String Wir_Wafer_ID = wi.STDF_WIR_WAFER_ID;
                // -32768 on both coordinates marks a part that has no die position.
                if(x_coord == -32768 && y_coord == -32768 && isNumeric(rs.getString("STDF_PRR_PART_ID"))){ //no coordinates, numeric part ID: retest count taken from the lot retest code
                    // The retest state comes from the lot's MIR retest code and not from earlier
                    // part records.
                    char RtstCode = STDFLotInfo.stream().filter(o3-> o3.idSTDF == idstdf).findFirst().get().STDF_MIR_RTST_COD;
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
                    if(x_coord == -32768 && y_coord == -32768){  //package part test
                        SearchTest = STDFPartInfo.stream()
                                    .filter(o3 -> o3.STDF_PRR_PART_ID.equals(Part_ID))
                                    .collect(Collectors.toList());
                    }else{  //wafer part test
                        SearchTest = STDFPartInfo.stream()
                                    .filter(o3 -> o3.Part_Wafer_ID.equals(Wir_Wafer_ID) && o3.STDF_PRR_X_COORD == x_coord && o3.STDF_PRR_Y_COORD == y_coord)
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
                STDFPartInfo.get(STDFPartInfo.size()-1).Part_Lot_ID = STDFLotInfo.stream().filter(o3-> o3.idSTDF == idstdf).findFirst().get().STDF_MIR_LOT_ID;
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
                                TestSumm summ = STDFTestSumm.get(testInfo.get(t).iTEST);
                                summ.STDF_TSR_TST_SQRS+=Math.pow(TestResult, 2);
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
        }
    }
}
