package com.welvomex.xstdf;

// *** PMR ***

class PMR {
		/**
		 * Arguments are stored as given with no checks; names may be null.
		 */
		public PMR(int PMR_INDX, int CHAN_TYP, String CHAN_NAM, String PHY_NAM, String LOG_NAM, short HEAD_NUM, short SITE_NUM) {
			this.PMR_INDX=PMR_INDX;												// Pin index
			this.CHAN_TYP=CHAN_TYP;												// Pin channel type
			this.CHAN_NAM=CHAN_NAM;												// Pin channel name
			this.PHY_NAM=PHY_NAM;												// Physical name of pin
			this.LOG_NAM=LOG_NAM;												// Logical name of pin
			this.HEAD_NUM=HEAD_NUM;												// Head number (handler)
			this.SITE_NUM=SITE_NUM;												// Test site (handler)
		}
		
	    /**
	     * Fields are public and may still change after construction.
	     */
	    public int PMR_INDX;						// Pin index
	    public int CHAN_TYP;						// Pin channel type
	    public String CHAN_NAM;						// Pin channel name
	    public String PHY_NAM;						// Physical name of pin
	    public String LOG_NAM;						// Logical name of pin
	    public short HEAD_NUM;						// Head number (handler)
	    public short SITE_NUM;						// Test site (handler)

}
