package com.welvomex.xstdf;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.paint.Color;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

public class xSTDFController implements ChartMouseListenerFX {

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
     * BinColor is a JavaFX paint Color stored per bin alongside its first-pass and final counts.
     * PCT is taken as given and not computed from the counts.
     */
    public static class BinList {
        public Color BinColor;
        public long BinNum, FirstCNT, FinalCNT;
        public String BinName;
        public double PCT;

        public BinList(Color BinColor, long BinNum, String BinName, long FirstCNT, long FinalCNT, double PCT )
        {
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
        /**
         * Each row owns its own BooleanProperty, so toggling one row's flag never affects another
         * row.
         */
        public BooleanProperty Checked;
        public String FieldName, Content;

        public Fields(String FieldName, String Content) {
            // A Content of only commas, such as ",,", counts as empty and starts unchecked, while
            // "a,b" starts checked. A null Content throws a NullPointerException here.
            if (Content.replace(",", "").isEmpty()) {
                Checked = new SimpleBooleanProperty(false);
            } else {
                Checked = new SimpleBooleanProperty(true);
            }

            this.FieldName = FieldName;
            this.Content = Content;
        }

        /**
         * The accessor is named CheckedProperty with a capital C to match the field name Checked,
         * unlike the lower-case getters elsewhere.
         */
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
