/*
 * Holds one lot's summary as public fields with no methods or checks, so callers set and read them
 * directly; the two dates stay null until assigned.
 */
package com.welvomex.xstdf;

import java.util.Date;

// *** LotSumm ***

class LotSumm {
		   	public long idLot;
	        public String lot_id;                                      				// Lot ID
	        public String sublot_id;                                    			// Sub lot ID

	        public String lot_insertion;                                    		// Insertion
	        public Date lot_start_date;                                      		// Lot start
	        public Date lot_end_date;                                      			// Lot end
	        /**
	         * Like the other long fields, this is 0 until a caller sets it.
	         */
	        public long lot_cycle_sec;
	        public long lot_process_sec;
	        public long lot_input_size;
	        public long lot_output_size;
	        
}
