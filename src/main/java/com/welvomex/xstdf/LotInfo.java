package com.welvomex.xstdf;

import java.util.Date;

// *** LotInfo ***

class LotInfo {
			/**
			 * Identifier of the lot row this record describes; idSTDF ties it to its source file.
			 */
			public long    	idLot;	  												// Lot ID
	        public long 	idSTDF;													// STDF ID

	        public long   	getIDSTDF() {return idSTDF;}
	        
	        /**
	         * Strings in this class start as "" so getters and callers never see null for text
	         * fields.
	         */
	        public String 	STDF_Filename   = "";									// STDF file name
	        public String   getSTDF_Filename()  	{return STDF_Filename;}
	        
	        public Date		STDF_ImportTime;
	        /**
	         * Returns "" when the import time is unset; otherwise Date.toString() in the default
	         * time zone.
	         */
	        public String   getSTDF_ImportTime()  	{if (STDF_ImportTime==null) return "" ; else return STDF_ImportTime.toString(); }

	        /**
	         * Stays null until set; the getter then returns "" rather than throwing.
	         */
	        public Date		STDF_ATR_MOD_TIM;
	        public String   getSTDF_ATR_MOD_TIM()  	{if (STDF_ATR_MOD_TIM==null) return "" ; else return STDF_ATR_MOD_TIM.toString(); }
	        
			public Date 	STDF_MIR_SETUP_T; 										// Time Of Job Setup
			/**
			 * Null means the setup time was never set; the getter returns "" in that case.
			 */
			public String   getSTDF_MIR_SETUP_T()  	{if (STDF_MIR_SETUP_T==null) return "" ; else return STDF_MIR_SETUP_T.toString(); }
			public Date 	STDF_MIR_START_T; 										// Time Of Job Start
	        /**
	         * Null means the start time was never set; the getter returns "" in that case.
	         */
	        public String   getSTDF_MIR_START_T() 	{if (STDF_MIR_START_T==null) return "" ; else return STDF_MIR_START_T.toString(); }
			
			public short	STDF_MIR_STAT_NUM; 										// Tester station number
			/**
			 * Printed as a signed decimal, so a value above 32767 stored in the short shows as
			 * negative.
			 */
			public String   getSTDF_MIR_STAT_NUM()  {return Short.toString(STDF_MIR_STAT_NUM);}
			public char		STDF_MIR_MODE_COD; 										// Job Mode
			public String   getSTDF_MIR_MODE_COD()  {return Character.toString(STDF_MIR_MODE_COD);}
			public char 	STDF_MIR_RTST_COD; 										// Retest Code
			public String   getSTDF_MIR_RTST_COD()  {return Character.toString(STDF_MIR_RTST_COD);}
			public char 	STDF_MIR_PROT_COD; 										// Protect Code
			public String   getSTDF_MIR_PROT_COD()  {return Character.toString(STDF_MIR_PROT_COD);}
			
			/**
			 * Kept as the raw number of minutes; no unit conversion happens here.
			 */
			public int 		STDF_MIR_BURN_TIM; 										// Burn-in Time [minutes]
			public String   getSTDF_MIR_BURN_TIM()  {return Integer.toString(STDF_MIR_BURN_TIM);}
			public char 	STDF_MIR_CMOD_COD; 										// Command Mode
			public String   getSTDF_MIR_CMOD_COD()  {return Character.toString(STDF_MIR_CMOD_COD);}

			/**
			 * Nothing here enforces the 40 character limit; longer strings are kept as given.
			 */
			public String 	STDF_MIR_LOT_ID 	= ""; 									// Lot ID (40 Chars Max.)
			public String   getSTDF_MIR_LOT_ID()  	{return STDF_MIR_LOT_ID;}
			public String 	STDF_MIR_PART_TYP 	= ""; 									// Part Type / Product ID
			public String   getSTDF_MIR_PART_TYP() 	{return STDF_MIR_PART_TYP;}
			public String 	STDF_MIR_NODE_NAM 	= ""; 									// Node Name
			public String   getSTDF_MIR_NODE_NAM()  {return STDF_MIR_NODE_NAM;}
    		public String 	STDF_MIR_TSTR_TYP 	= ""; 									// Tester Type
    		public String   getSTDF_MIR_TSTR_TYP() 	{return STDF_MIR_TSTR_TYP;}
    		public String 	STDF_MIR_JOB_NAM 	= ""; 									// Job Name (Test Program)
    		public String   getSTDF_MIR_JOB_NAM() 	{return STDF_MIR_JOB_NAM;}
    		public String 	STDF_MIR_JOB_REV 	= "";  									// Job Rev (Test Program Revision)
    		public String   getSTDF_MIR_JOB_REV()  	{return STDF_MIR_JOB_REV;}
    		/**
    		 * Nothing here enforces the 40 character limit; longer strings are kept as given.
    		 */
    		public String 	STDF_MIR_SBLOT_ID 	= ""; 									// Sub lot ID (40 Chars Max.)
    		public String   getSTDF_MIR_SBLOT_ID() 	{return STDF_MIR_SBLOT_ID;}
    		public String 	STDF_MIR_OPER_NAM 	= ""; 									// Operator (Operator ID = login)
    		public String   getSTDF_MIR_OPER_NAM() 	{return STDF_MIR_OPER_NAM;}
    		public String 	STDF_MIR_EXEC_TYP 	= ""; 									// Tester Exec Type
    		public String   getSTDF_MIR_EXEC_TYP() 	{return STDF_MIR_EXEC_TYP;}
    		public String 	STDF_MIR_EXEC_VER 	= ""; 									// Tester Exec Version
    		public String   getSTDF_MIR_EXEC_VER() 	{return STDF_MIR_EXEC_VER;}
    		public String 	STDF_MIR_TEST_COD 	= ""; 									// Test phase or step code
    		public String   getSTDF_MIR_TEST_COD() 	{return STDF_MIR_TEST_COD;}
    		public String 	STDF_MIR_TST_TEMP 	= ""; 									// TestTtemperature (Low, High, Room)
    		public String   getSTDF_MIR_TST_TEMP() 	{return STDF_MIR_TST_TEMP;}
    		public String 	STDF_MIR_USER_TXT 	= ""; 									// User Comment
    		public String   getSTDF_MIR_USER_TXT() 	{return STDF_MIR_USER_TXT;}
    		public String 	STDF_MIR_AUX_FILE 	= ""; 									// Auxiliary File name (Test Program File)
    		public String   getSTDF_MIR_AUX_FILE() 	{return STDF_MIR_AUX_FILE;}
			public String 	STDF_MIR_PKG_TYP 	= ""; 									// Package type
    		public String   getSTDF_MIR_PKG_TYP() 	{return STDF_MIR_PKG_TYP;}
    		public String 	STDF_MIR_FAMLY_ID 	= ""; 									// Product Family ID
    		public String   getSTDF_MIR_FAMLY_ID() 	{return STDF_MIR_FAMLY_ID;}
    		public String 	STDF_MIR_DATE_COD 	= "";									// Date code
    		public String   getSTDF_MIR_DATE_COD() 	{return STDF_MIR_DATE_COD;}
    		public String 	STDF_MIR_FACIL_ID 	= ""; 									// Test Facility ID
    		public String   getSTDF_MIR_FACIL_ID() 	{return STDF_MIR_FACIL_ID;}
    		public String 	STDF_MIR_FLOOR_ID 	= "";  									// Test Floor ID
    		public String   getSTDF_MIR_FLOOR_ID() 	{return STDF_MIR_FLOOR_ID;}
    		public String 	STDF_MIR_PROC_ID 	= ""; 									// Fab Process ID
    		public String   getSTDF_MIR_PROC_ID() 	{return STDF_MIR_PROC_ID;}
    		public String 	STDF_MIR_OPER_FRQ 	= ""; 									// Operation frequency or step
    		public String   getSTDF_MIR_OPER_FRQ() 	{return STDF_MIR_OPER_FRQ;}
			public String 	STDF_MIR_SPEC_NAM 	= ""; 									// test specification name
    		public String   getSTDF_MIR_SPEC_NAM() 	{return STDF_MIR_SPEC_NAM;}
    		public String 	STDF_MIR_SPEC_VER 	= ""; 									// test spec version
    		public String   getSTDF_MIR_SPEC_VER() 	{return STDF_MIR_SPEC_VER;}
    		public String 	STDF_MIR_FLOW_ID 	= ""; 									// Test Flow ID
    		public String   getSTDF_MIR_FLOW_ID() 	{return STDF_MIR_FLOW_ID;}
    		public String 	STDF_MIR_SETUP_ID 	= ""; 									// Test setup ID
    		public String   getSTDF_MIR_SETUP_ID() 	{return STDF_MIR_SETUP_ID;}
    		public String 	STDF_MIR_DSGN_REV 	= ""; 									// device design revision
    		public String   getSTDF_MIR_DSGN_REV() 	{return STDF_MIR_DSGN_REV;}
			public String 	STDF_MIR_ENG_ID 	= ""; 									// Engineering Lot ID
    		public String   getSTDF_MIR_ENG_ID() 	{return STDF_MIR_ENG_ID;}
    		public String 	STDF_MIR_ROM_COD 	= ""; 									// ROM Code ID
    		public String   getSTDF_MIR_ROM_COD() 	{return STDF_MIR_ROM_COD;}
    		public String 	STDF_MIR_SERL_NUM 	= ""; 									// Tester Serial Number
    		public String   getSTDF_MIR_SERL_NUM() 	{return STDF_MIR_SERL_NUM;}
    		public String 	STDF_MIR_SUPR_NAM 	= ""; 									// supervisor name or ID
    		public String   getSTDF_MIR_SUPR_NAM() 	{return STDF_MIR_SUPR_NAM;}
    		
            /**
             * Null until the lot finishes; the getter returns "" in that case.
             */
            public Date 	STDF_MRR_FINISH_T; 
	        public String   getSTDF_MRR_FINISH_T() 	{if (STDF_MRR_FINISH_T==null) return "" ; else return STDF_MRR_FINISH_T.toString(); }
			public char 	STDF_MRR_DISP_COD; 										// Lot disposition code
	        public String   getSTDF_MRR_DISP_COD() 	{return Character.toString(STDF_MRR_DISP_COD);}

    		public String 	STDF_MRR_USR_DESC 	= ""; 									// Lot description supplied by user
            public String   getSTDF_MRR_USR_DESC()  {return STDF_MRR_USR_DESC;}
			public String 	STDF_MRR_EXC_DESC 	= ""; 									// Lot description supplied by exec
            public String   getSTDF_MRR_EXC_DESC()  {return STDF_MRR_EXC_DESC;}
            
    		/**
    		 * Printed as a signed decimal through Short.toString.
    		 */
    		public short	STDF_SDR_SITE_GRP;  									// Group ID	     (Informations)
	        public String 	getSTDF_SDR_SITE_GRP()	{return Short.toString(STDF_SDR_SITE_GRP);}
	        
	        public short 	STDF_SDR_SITE_CNT; 										// Number of tester sites
			public String 	getSTDF_SDR_SITE_CNT()	{return Short.toString(STDF_SDR_SITE_CNT);}
			
			/**
			 * Holds the site list as one string, not as an array.
			 */
			public String 	STDF_SDR_SITE_NUM 	= ""; 									// Site Number Array
	        public String   getSTDF_SDR_SITE_NUM()  {return STDF_SDR_SITE_NUM;}
	        public String 	STDF_SDR_HAND_TYP  	= ""; 									// Handle type
	        public String 	getSTDF_SDR_HAND_TYP()  {return STDF_SDR_HAND_TYP;}
	        public String 	STDF_SDR_HAND_ID 	= ""; 									// Handle ID
			public String 	getSTDF_SDR_HAND_ID()  	{return STDF_SDR_HAND_ID;}
			public String 	STDF_SDR_CARD_TYP 	= ""; 									// Probe card type
	        public String 	getSTDF_SDR_CARD_TYP()  {return STDF_SDR_CARD_TYP;}
	        public String 	STDF_SDR_CARD_ID 	= ""; 									// Probe card ID
			public String 	getSTDF_SDR_CARD_ID()  	{return STDF_SDR_CARD_ID;}
			public String 	STDF_SDR_LOAD_TYP 	= ""; 									// Loadboard type
	        public String 	getSTDF_SDR_LOAD_TYP()  {return STDF_SDR_LOAD_TYP;}
	        public String 	STDF_SDR_LOAD_ID 	= ""; 									// Loadboard ID
			public String 	getSTDF_SDR_LOAD_ID()  	{return STDF_SDR_LOAD_ID;}
			public String 	STDF_SDR_DIB_TYP	= ""; 									// Device Interface board type
	        public String 	getSTDF_SDR_DIB_TYP()  	{return STDF_SDR_DIB_TYP;}
	        public String 	STDF_SDR_DIB_ID 	= ""; 									// Device Interface board ID
			public String 	getSTDF_SDR_DIB_ID()  	{return STDF_SDR_DIB_ID;}
			public String 	STDF_SDR_CABL_TYP 	= ""; 									// Interface cable type
	        public String 	getSTDF_SDR_CABL_TYP()  {return STDF_SDR_CABL_TYP;}
	        public String 	STDF_SDR_CABL_ID 	= ""; 									// Interface cable ID
			public String 	getSTDF_SDR_CABL_ID()  	{return STDF_SDR_CABL_ID;}
			public String 	STDF_SDR_CONT_TYP 	= ""; 									// Handler contactor type
	        public String 	getSTDF_SDR_CONT_TYP()  {return STDF_SDR_CONT_TYP;}
	        public String 	STDF_SDR_CONT_ID 	= ""; 									// Handler contactor ID
			public String 	getSTDF_SDR_CONT_ID()  	{return STDF_SDR_CONT_ID;}
			public String 	STDF_SDR_LASR_TYP 	= ""; 									// Laser type
	        public String 	getSTDF_SDR_LASR_TYP()  {return STDF_SDR_LASR_TYP;}
	        public String 	STDF_SDR_LASR_ID 	= ""; 									// Laser ID
			public String 	getSTDF_SDR_LASR_ID()  	{return STDF_SDR_LASR_ID;}
			public String 	STDF_SDR_EXTR_TYP 	= ""; 									// Extra equipment type field
	        public String 	getSTDF_SDR_EXTR_TYP()  {return STDF_SDR_EXTR_TYP;}
	        public String 	STDF_SDR_EXTR_ID 	= ""; 									// Extra equipment ID
			public String 	getSTDF_SDR_EXTR_ID() 	{return STDF_SDR_EXTR_ID;}
			
        	/**
        	 * True when the data holds wafer records.
        	 */
        	public boolean STDFWafer;
}
