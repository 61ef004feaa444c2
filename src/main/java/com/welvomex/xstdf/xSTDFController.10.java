package com.welvomex.xstdf;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

/**
 * Controller for the field table. It reads lot and wafer data from the static lists and shows one
 * row per STDF field, each row with a checkbox.
 */
public class xSTDFController implements ChartMouseListenerFX {
    @FXML
    private TableView<Fields> tvFields;


    /**
     * These lists are static, so every controller instance reads and writes the same lot and wafer
     * data. PublishFields reads them and never changes them.
     */
    public static List<LotInfo> STDFLotInfo      = new ArrayList();     //Flat Map of all lot content in all STDF files
    public static List<WaferInfo> STDFWaferInfo = new ArrayList();     //Flat Maps of all wafer content in all STDF files

    /**
     * PublishFields replaces this static list with a new one each time it runs. Code that kept a
     * reference to the old list keeps seeing the old rows.
     */
    public static ObservableList<Fields> fields = FXCollections.observableArrayList();                  //List of all fields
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
    /**
     * Rebuilds the field list from STDFLotInfo and STDFWaferInfo and reloads the table. The rows
     * appear in the same order as the add calls below.
     */
    private void PublishFields() {
        fields = FXCollections.observableArrayList();
        String tmp = "";

        // This list is never read in this method.
        List<String> l1 = new ArrayList();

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

}
