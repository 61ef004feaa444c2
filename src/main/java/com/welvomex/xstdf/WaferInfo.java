package com.welvomex.xstdf;

import java.util.Date;

//*** WaferInfo ***

class WaferInfo {

        public long   	idSTDF;
        		
        /**
         * Nothing here enforces the 40 character limit; longer strings are kept as given.
         */
        public String	STDF_MIR_LOT_ID	= "";               				// Lot ID (40 Chars Max.)
        public String   getSTDF_MIR_LOT_ID()	{return STDF_MIR_LOT_ID;}
        		
        public Date  	STDF_WIR_START_T;                                  	// Time of first part tested
        /**
         * Returns "" while the start time is null.
         */
        public String   getSTDF_WIR_START_T()	{if (STDF_WIR_START_T==null) return "" ; else return STDF_WIR_START_T.toString(); }

        /**
         * Defaults to "" so getWaferNum can call length() without a null check.
         */
        public String   STDF_WIR_WAFER_ID = "";           			  		// Wafer ID (20 Chars Max.)
        public String   getSTDF_WIR_WAFER_ID()	{return STDF_WIR_WAFER_ID;}
        		
        public Date  	STDF_WRR_FINISH_T;                                  // Time of last part tested
        /**
         * Returns "" while the finish time is null.
         */
        public String  	getSTDF_WRR_FINISH_T()	{if (STDF_WRR_FINISH_T==null) return "" ; else return STDF_WRR_FINISH_T.toString(); }

        /**
         * Counts are stored as read, with no check that they add up.
         */
        public long    	STDF_WRR_PART_CNT;									// Part count
        public long    	STDF_WRR_RTST_CNT;           						// Retested Part Count
        public long    	STDF_WRR_ABRT_CNT;									// Aborted Part Count          					
        public long    	STDF_WRR_GOOD_CNT;             	
        public long    	STDF_WRR_FUNC_CNT;             	
            
        public String 	STDF_WRR_FABWF_ID	= ""; 							// Fab wafer ID
        public String   getSTDF_WRR_FABWF_ID()  	{return STDF_WRR_FABWF_ID;}
        public String 	STDF_WRR_FRAME_ID 	= ""; 							// Frame ID
        public String   getSTDF_WRR_FRAME_ID()  	{return STDF_WRR_FRAME_ID;}
        public String 	STDF_WRR_MASK_ID 	= ""; 							// Mask ID
        public String   getSTDF_WRR_MASK_ID()  	{return STDF_WRR_MASK_ID;}
        public String 	STDF_WRR_USR_DESC 	= ""; 							// User wafer description 
        public String   getSTDF_WRR_USR_DESC()  	{return STDF_WRR_USR_DESC;}
        public String 	STDF_WRR_EXC_DESC 	= ""; 							// Exec dependent wfr description 
            
        public char 	STDF_WCR_WF_FLAT;  									// Orientation of wafer flat
        public float 	STDF_WCR_WAFR_SIZ; 									// Diameter of the wafer
        public float 	STDF_WCR_DIE_HT ; 									// Height of die
        public float 	STDF_WCR_DIE_WID; 									// Width of the die
        public short 	STDF_WCR_WF_UNITS; 									// (2) Units
        public short 	STDF_WCR_CENTER_X; 									// Center X
        public short 	STDF_WCR_CENTER_Y; 									// Center Y
        public char 	STDF_WCR_POS_X;										// Orientation which X increases in the matrix
        public char 	STDF_WCR_POS_Y;    									// Orientation which Y increases in the matrix
        // Wafer number from the last two characters of the wafer ID, else the two before them, else 0
        public int      getWaferNum()   	{int WID=0; 
    										// IDs shorter than 3 characters are parsed whole after
    										// trimming; "7" gives 7 and "" gives 0.
    										if (STDF_WIR_WAFER_ID.length()<3)
    										{
    											try {WID = Integer.valueOf(STDF_WIR_WAFER_ID.trim());}
    											catch (NumberFormatException e) {WID=0;}
    										}
    										else
    										{
    											try	{
    												// Parses the last two characters; "LOT12" gives 12
    												// and "AB 5" gives 5.
    												WID = Integer.parseInt(STDF_WIR_WAFER_ID.substring(STDF_WIR_WAFER_ID.length()-2).trim());
    											} catch (NumberFormatException e) {
    												// If the tail is not a number, uses the two
    												// characters before it, so "AB07XY" gives 7; a
    												// three-character ID has no two before it and
    												// gives 0.
    												try {WID = Integer.parseInt(STDF_WIR_WAFER_ID.substring(STDF_WIR_WAFER_ID.length()-4,STDF_WIR_WAFER_ID.length()-2).trim());}
    												catch (NumberFormatException | IndexOutOfBoundsException ne) {WID=0;}
    											}
    										}
    										// Any unparsable ID gives 0, so 0 also means "no wafer
    										// number".
    										return WID;
        										}
            
		public String  getSTDF_WRR_EXC_DESC()   {return STDF_WRR_EXC_DESC;}
        public String  getSTDF_WCR_WAFR_SIZ()   {return Float.toString(STDF_WCR_WAFR_SIZ);}
        public String  getSTDF_WCR_DIE_HT()     {return Float.toString(STDF_WCR_DIE_HT);}
        public String  getSTDF_WCR_DIE_WID()   	{return Float.toString(STDF_WCR_DIE_WID);}
        public String  getSTDF_WCR_WF_UNITS()   {return Short.toString(STDF_WCR_WF_UNITS);}
        public String  getSTDF_WCR_WF_FLAT()   	{return Character.toString(STDF_WCR_WF_FLAT);}
        public String  getSTDF_WCR_CENTER_X()   {return Short.toString(STDF_WCR_CENTER_X);}
        public String  getSTDF_WCR_CENTER_Y()   {return Short.toString(STDF_WCR_CENTER_Y);}
        public String  getSTDF_WCR_POS_X()   	{return Character.toString(STDF_WCR_POS_X);}
        public String  getSTDF_WCR_POS_Y()   	{return Character.toString(STDF_WCR_POS_Y);}
        
        /**
         * Start at the opposite extremes so the first coordinate seen sets both min and max.
         */
        public int		Wafer_Xmin		= Integer.MAX_VALUE;
        public int		Wafer_Xmax		= Integer.MIN_VALUE;
        public int		Wafer_Ymin		= Integer.MAX_VALUE;
        public int		Wafer_Ymax		= Integer.MIN_VALUE;

}
