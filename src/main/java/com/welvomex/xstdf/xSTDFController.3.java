package com.welvomex.xstdf;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javafx.fxml.FXML;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

public class xSTDFController implements ChartMouseListenerFX {
    /**
     * Wafer numbers gathered from wafer rows only. Its indexes therefore do not line up with the
     * two lists below once any non-wafer row has been read.
     */
    public static List<Integer> choices = new ArrayList<>();
    /**
     * One entry per result row read so far. Being static, it is shared by every controller
     * instance and keeps growing across loads, because nothing shown here clears it.
     */
    public static List<LotInfo> STDFLotInfo = new ArrayList<>();
    /**
     * Kept the same length as STDFLotInfo, so index i in both lists describes the same row.
     * Entries for non-wafer rows stay as freshly constructed objects with default field values.
     */
    public static List<WaferInfo> STDFWaferInfo = new ArrayList<>();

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
}
