package com.welvomex.xstdf;

// *** TestInfo ***

class TestInfo {
        /**
         * All fields are set here with no checks.
         */
        public TestInfo(long idSTDF, long idTest, long STDF_TSR_TEST_NUM, String STDF_TSR_TEST_NAM, int iTEST) {
        	this.idSTDF=idSTDF;
        	this.idTest=idTest;
        	this.STDF_TSR_TEST_NUM=STDF_TSR_TEST_NUM;
        	this.STDF_TSR_TEST_NAM=STDF_TSR_TEST_NAM;
        	this.iTEST=iTEST;
        }
			public long     idSTDF;												// STDF Parent                              	
	        public long   	idTest;			  									// TEST Summary ID
			public long 	STDF_TSR_TEST_NUM;  								// Test number
			public String 	STDF_TSR_TEST_NAM;  								// Test name

			/**
			 * Index of this test in the test summary list.
			 */
			public int 		iTEST;												// TEST Summary index
}
