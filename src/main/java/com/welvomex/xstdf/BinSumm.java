package com.welvomex.xstdf;

// *** BinSumm ***

class BinSumm {
	       	public long				idSTDF;										// STDF ID
	
	        /**
	         * Defaults to 255 so a summary that never sets a site reads as covering all sites.
	         */
	        public short  			STDF_SBR_SITE_NUM = 255;      				// Site (all)
			public int  			STDF_HBR_HBIN_NUM; 							// HBIN Number
			public char 			STDF_HBR_HBIN_PF;							// HBIN Pass Fail Flag
			public String			STDF_HBR_HBIN_NAM; 							// HBIN Name string
			
			public int  			STDF_SBR_SBIN_NUM; 							// SBIN Number
			public long 			STDF_SBR_SBIN_CNT; 							// SBIN Total Part
			public char 			STDF_SBR_SBIN_PF;							// SBIN Pass Fail Flag
        	public String			STDF_SBR_SBIN_NAM; 							// SBIN Name string
        	
        	/**
        	 * Exposes the hard bin number for callers that sort or group bins.
        	 */
        	public int getSTDF_HBR_HBIN_NUM() {
        		return STDF_HBR_HBIN_NUM;
        	}
        	
        	/**
        	 * Exposes the soft bin number for callers that sort or group bins.
        	 */
        	public int getSTDF_SBR_SBIN_NUM() {
        		return STDF_SBR_SBIN_NUM;
        	}
}
