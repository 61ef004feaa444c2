package com.welvomex.xstdf;

import java.util.ArrayList;
import java.util.List;

// *** Part Info ***
 class PartInfo {
        		/**
        		 * Primary key; IDLot and IDSTDF point to the parent lot and file.
        		 */
        		public long 	IDPart;												// ID (Primary Key) 

        		public long 	IDLot;												// ID (Foreing Key for LOT) 
        		public long 	IDSTDF;												// ID (Foreing Key for WAFER) 
        		public int  	TestInserts;										// Test Insertion ID (Multi Test)

        		/**
        		 * Stays -1 until a PRR sets the site, so an unset site never matches a real site
        		 * number.
        		 */
        		public short  	STDF_PRR_SITE_NUM = -1;      						// Site (Part) Default value
	        	public byte 	STDF_PRR_PART_FLG;									// Part flag
	        								
	        	public int 		STDF_PRR_NUM_TEST;             						// Number of tests executed
				public int 		STDF_PRR_HARD_BIN; 									// Hard bin number
				public int 		STDF_PRR_SOFT_BIN; 									// Soft bin number
				public short 	STDF_PRR_X_COORD; 									// (signed*2) Wafer X coordinate
				public short 	STDF_PRR_Y_COORD; 									// (signed*2) Wafer Y coordinate
				public long  	STDF_PRR_TEST_T;       								// Elapsed test time in ms
				
				/**
				 * Returns a new XY on every call, so changing it leaves this part unchanged.
				 */
				public XY		getXY()			{XY xy = new XY(); xy.X = STDF_PRR_X_COORD; xy.Y = STDF_PRR_Y_COORD; return xy;};
				/**
				 * The short coordinate widens to int, keeping its sign.
				 */
				public int      getX()			{return STDF_PRR_X_COORD;}
				public int      getY()			{return STDF_PRR_Y_COORD;}
				
				public String 	STDF_PRR_PART_ID	= "";                      		// Part identification
				public String 	STDF_PRR_PART_TXT; 									// Part description 
				public String 	STDF_PRR_PART_FIX;    								// Part repair information

				public String	Part_Lot_ID;										// LOT Identification (STDF Connection)
				public String	Part_Wafer_ID	= ""; 								// Wafer Identification (STDF Connection)
				public int		RtstCnt;											// Retest Counter
				/**
				 * Set on the last PRR for this lot or wafer.
				 */
				public boolean	Final;												// PRR is the Last for this LOT/WAFER
        
				/**
				 * Result and flag lists are matched by index, one entry per test.
				 */
				public List<Float> STDF_RESULT = new ArrayList<Float>();
				public List<Byte> STDF_PTR_TEST_FLG = new ArrayList<Byte> ();
				public List<Byte> STDF_PTR_PARM_FLG = new ArrayList<Byte> ();
      
				/**
				 * Stores the given list itself, so later changes by the caller show through.
				 */
				public void setSTDF_RESULT(List<Float> result)				{this.STDF_RESULT = result;}

				public void setSTDF_PTR_TEST_FLG(List<Byte> result)			{this.STDF_PTR_TEST_FLG = result;}
				public void setSTDF_PTR_PARM_FLG(List<Byte> result)			{this.STDF_PTR_PARM_FLG = result;}
}
