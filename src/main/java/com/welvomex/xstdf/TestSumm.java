package com.welvomex.xstdf;

// *** TestSumm ***

class TestSumm {
        	/**
        	 * Identifies the summary row; idSTDF links it to its file.
        	 */
        	public long		idTest;												// TEST Summary ID (Normal Data)
        	public long   	idSTDF;

	        /**
	         * Defaults to 255 so a summary that never sets a site reads as covering all sites.
	         */
	        public short  	STDF_TSR_SITE_NUM = 255;      						// Site (Part)
			public char 	STDF_TSR_TEST_TYP; 									//Type of Test
			public long 	STDF_TSR_TEST_NUM;  								//Test number
			public long 	STDF_TSR_EXEC_CNT;                						// Number of test executions
			public long 	STDF_TSR_FAIL_CNT;                						// Number of test failures
			public long 	STDF_TSR_ALRM_CNT;                						// Number of alarmed tests
			public String 	STDF_TSR_TEST_NAM; 									//TEST NAME
			public String 	STDF_TSR_SEQ_NAME; 									//Sequencer (program segment/flow) name
			public String 	STDF_TSR_TEST_LBL; 									//Test label or text

			public byte 	STDF_TSR_OPT_FLAG; 									//Optional flags
			public float 	STDF_TSR_TEST_TIM; 									//Avg test exec time in seconds
			/**
			 * Starts at Float.MAX_VALUE so the first result compared is always lower and replaces
			 * it.
			 */
			public float 	STDF_TSR_TEST_MIN = Float.MAX_VALUE; 				//Lowest test result value
			/**
			 * Starts at -Float.MAX_VALUE so the first result compared is always higher and
			 * replaces it.
			 */
			public float 	STDF_TSR_TEST_MAX = -Float.MAX_VALUE; 				//Highest test result value
			/**
			 * Sums are floats, so adding many results loses precision.
			 */
			public float 	STDF_TSR_TST_SUMS; 									//Sum of test result values
			public float 	STDF_TSR_TST_SQRS; 									//Sum of squares of test result values
			public float	Test_Variance;										//Calculated Variance
			public float	Test_Q1;											//Quantil 1
			public float	Test_Q3;											//Quantil 3

            /**
             * Scale exponents are kept as read; results and limits are not rescaled here.
             */
            public byte 	STDF_PTR_RES_SCAL; 									//Test results scaling exponent
			public byte 	STDF_PTR_LLM_SCAL;									// Scaling exp. for low limit
			public byte 	STDF_PTR_HLM_SCAL; 									// Scaling exp. for high limit
            public float 	STDF_PTR_LO_LIMIT; 									// Low test limit value
            public float 	STDF_PTR_HI_LIMIT; 									// High test limit value
            public String 	STDF_PTR_UNITS; 	 								// Test units

            public String 	STDF_PTR_C_RESFMT; 
            public String 	STDF_PTR_C_LLMFMT; 
            public String 	STDF_PTR_C_HLMFMT; 

            public float 	STDF_PTR_LO_SPEC; 									// Low specification limit value
            public float 	STDF_PTR_HI_SPEC; 									// High specification limit value

        }
