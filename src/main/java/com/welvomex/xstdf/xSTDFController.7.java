package com.welvomex.xstdf;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

/**
 * Holds the parsed test data in static lists that are shared by the whole program. LoadSTDF only
 * appends to these lists and never clears them, so loading several files adds up lots, parts,
 * tests and bins.
 */
public class xSTDFController implements ChartMouseListenerFX {
     public static byte[] ByteBuffer;
    public static List<LotInfo> STDFLotInfo=new ArrayList<>();
    public static List<WaferInfo> STDFWaferInfo=new ArrayList<>();
    public static List<PartInfo> STDFPartInfo=new ArrayList<>();
    public static List<TestSumm> STDFTestSumm=new ArrayList<>();
    public static List<BinSumm> STDFBinSumm=new ArrayList<>();
    public static List<PMR> PMRList=new ArrayList<>();
    /**
     * Running part and pass counts across all loaded files. The First* counts only include parts
     * not seen before, that is, first-time tested parts.
     */
    public static long TotalQty=0,FirstQty=0,TotalPass=0,FirstPass=0;
    public static int testInserts = 0;
    public static boolean LoadParams=true;
    public static int testItemCnt = 0;
    /**
     * Lowest site number seen in any SDR. Per-site summary rows are indexed relative to it, so it
     * must be set before any test rows are created.
     */
    public static int MinSite=1;
    /**
     * Decides how a test is identified: 1 matches by test number, 2 matches by name, and any other
     * value needs both number and name to match.
     */
    public static int Unique=3;

    /**
     * Parses one STDF file, gzip-compressed if the name contains ".gz", and appends its records to
     * the static lists. Rtst is the retest count stored on parts without coordinates. Lst marks
     * such parts as final even when they did not pass. The last LotInfo and WaferInfo entries must
     * already exist when their records arrive.
     */
    static public void LoadSTDF(String LoadSTDFFileName,int Rtst,boolean Lst){
        // StartPart is -1 between part groups and otherwise holds the index of the first part that
        // is still open. Part lookup by site only searches from this index onward.
        int BufferSize=1024*1024,ReadSize,StartPos,streamread,actualread=0,Byte_Loc=0,StartPart=-1;
        ByteBuffer = new byte[BufferSize];
        long TEST_NUM=0;
        short HEAD_NUM=0,SITE_NUM=0;
        byte TEST_FLG=0,PARM_FLG=0,RES_SCAL=0,LLM_SCAL=0,HLM_SCAL=0,OPT_FLAG=0;
        int RTN_ICNT=0,RSLT_CNT=0,OPT_SHIFT=0;
        String TEST_TXT="",ALARM_ID="",UNITS="",UNITS_IN="",C_RESFMT="",C_LLMFMT="",C_HLMFMT="",FAIL_PIN="",VECT_NAM="",TIME_SET="",OP_CODE="",PROG_TXT="",RSLT_TXT="";
        float LO_LIMIT=0,HI_LIMIT=0,LO_SPEC=0,HI_SPEC=0,START_IN=0,INCR_IN=0;
        long CYCL_CNT=0,REL_VADR=0,REPT_CNT=0,NUM_FAIL=0,XFAIL_AD=0,YFAIL_AD=0,VECT_OFF=0;
        int PGM_ICNT=0;
        int PMR_INDX=0;
        int CHAN_TYP=0;
        int CLEN,PartI=0,TestI=0,TestSeq=0,BinI=0;
        int HARD_BIN=0,SOFT_BIN=0;
        String PART_ID="",WIR_WAFER_ID="",LOT_ID="";
        char TEST_TYP=' ';
        int HBIN_NUM=0,SBIN_NUM=0;
        long EXEC_CNT=0,FAIL_CNT=0,ALRM_CNT=0,HBIN_CNT=0,SBIN_CNT=0,PartCnt,GoodCnt;
        char HBIN_PF=' ',SBIN_PF=' ';
        String SEQ_NAME="",TEST_LBL="",HBIN_NAM="",SBIN_NAM="";
        float TEST_TIM=0,TEST_MIN=0,TEST_MAX=0,TST_SUMS=0,TST_SQRS=0,TestResult=0;
        short X_COORD=0,Y_COORD=0,SITE_GRP=0;
        List<PartInfo> SearchParts;
        // Holds the parts of the current wafer, or of the current part group, that
        // coordinate-based retest matching searches in.
        List<PartInfo> PartialParts=new ArrayList<>();
        try{
            InputStream STDFStream;
            if(LoadSTDFFileName.contains(".gz")){
                STDFStream=new GZIPInputStream(new FileInputStream(LoadSTDFFileName),BufferSize);
            }
            else{
                STDFStream=new FileInputStream(LoadSTDFFileName);
            }
//LoadSTDF
            ReadSize=BufferSize;
            StartPos=0;
            streamread=0;
            // A single read may return fewer bytes than requested, so one extra read is tried.
            // actualread then holds the total of both reads and limits how far records are parsed.
            while ( (streamread=STDFStream.read(ByteBuffer,StartPos,ReadSize) ) > 0 ){
                // actualread counts bytes from the current read position, not from the start of
                // the buffer, and feeds the nextBuffer limit below.
                actualread=streamread;
                if (streamread<ReadSize){
                    streamread=STDFStream.read(ByteBuffer,StartPos+streamread,ReadSize-streamread);
                }
                actualread=actualread+streamread;

                while (true){
                    // Each record starts with a 4-byte header: a little-endian 16-bit length, then
                    // the type byte, then the subtype byte. REC_LEN counts only the body that
                    // follows. For example, bytes 0x0A 0x01 give 1*256+10 = 266 body bytes.
                    int REC_LEN=(ByteBuffer[Byte_Loc+1]& 0xFF)*256+(ByteBuffer[Byte_Loc]& 0xFF);
                    int REC_TYP=(ByteBuffer[Byte_Loc+2]& 0xFF);
                    int REC_SUB=(ByteBuffer[Byte_Loc+3]& 0xFF);
                    // The 64-byte margin below the buffer end lets the header read at Byte_Loc+3
                    // and the short reads inside a record stay inside the array. Without it, a
                    // record ending near the end of the buffer could index past it.
                    int nextBuffer=Integer.min(actualread,BufferSize-64);
                    // If the whole record (header plus body) is not yet in the buffer, the unread
                    // tail is moved to the front and the outer loop refills the rest. Records are
                    // therefore parsed only when complete.
                    if (Byte_Loc+4+REC_LEN>nextBuffer){
                        //Move and Read More
                        System.arraycopy(ByteBuffer,Byte_Loc,ByteBuffer,0,BufferSize-Byte_Loc);
                        // The next read starts right after the kept tail and fills exactly the
                        // bytes freed at the front. For example, if Byte_Loc is 1000000, the tail
                        // is 48576 bytes and 1000000 bytes are requested.
                        StartPos=BufferSize-Byte_Loc;
                        ReadSize=Byte_Loc;
                        // Parsing resumes at the start of the moved tail, which is the header of
                        // the incomplete record.
                        Byte_Loc=0;
                        break;
                    }
                    // From here on, Byte_Loc points at the record body, and every field offset
                    // below is relative to it.
                    Byte_Loc=Byte_Loc+4;//Skip Header Len
                    // Leaving this labeled chain skips the rest of the current record only
                    parseRecord:
                    if(REC_TYP==0&&REC_SUB==20){//Lot ATR
                        // ATR and MIR write into the last LotInfo entry, so the caller must add
                        // that entry before loading.
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_ATR_MOD_TIM=ReadDT(Byte_Loc);
                        CLEN=(int)(ByteBuffer[Byte_Loc+4]& 0xFF);
                        String CMD_LINE=ReadC(Byte_Loc+5,CLEN);
                    }
                    else if(REC_TYP==0&&REC_SUB==10) {
//Do nothing... Spec
                    }
                    else if(REC_TYP==1&&REC_SUB==10){//MIR
                        int Cur_Loc= Byte_Loc;
                        // MIR fields are fixed-size up to the first string. After that, each field
                        // is a one-byte length followed by that many characters, so Cur_Loc moves
                        // by CLEN each time.
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SETUP_T=ReadDT(Cur_Loc);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_START_T=ReadDT(Cur_Loc+=4);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_STAT_NUM=(short)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_MODE_COD=(char)ByteBuffer[++Cur_Loc];
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_RTST_COD=(char)ByteBuffer[++Cur_Loc];
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PROT_COD=(char)ByteBuffer[++Cur_Loc];
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_BURN_TIM=ReadUInt16(++Cur_Loc);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_CMOD_COD=(char)ByteBuffer[Cur_Loc+=2];
                        CLEN=(int)(ByteBuffer[++Cur_Loc]& 0xFF);
                        LOT_ID=ReadC(++Cur_Loc,CLEN);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_LOT_ID=LOT_ID;
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PART_TYP=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_NODE_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_TSTR_TYP=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_JOB_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_JOB_REV=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SBLOT_ID=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_OPER_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_EXEC_TYP=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_EXEC_VER=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_TEST_COD=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_TST_TEMP=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_USER_TXT=ReadC(++Cur_Loc,CLEN);
                        // From here on, the MIR fields may be missing at the end of the record.
                        // Each check stops parsing once the next length byte plus its string would
                        // go past REC_LEN. Fields not read keep their earlier values.
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_AUX_FILE=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PKG_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FAMLY_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_DATE_COD=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FACIL_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FLOOR_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_PROC_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_OPER_FRQ=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SPEC_NAM=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SPEC_VER=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_FLOW_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SETUP_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_DSGN_REV=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_ENG_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_ROM_COD=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SERL_NUM=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size()-1).STDF_MIR_SUPR_NAM=ReadC(++Cur_Loc,CLEN);
                    }
                    else if(REC_TYP==1&&REC_SUB==80){//SDR
                        int Cur_Loc=Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_GRP=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        // With a site count of 0 and nothing after it, the record ends here and
                        // the site list and strings are skipped.
                        if((Cur_Loc-Byte_Loc+1)>REC_LEN){
                            break parseRecord;
                        }
                        // Site numbers are stored as a comma-joined list. For example, SITE_CNT 4
                        // with sites 1,2,3,4 gives "1,2,3,4".
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM = String.valueOf(ByteBuffer[++Cur_Loc] & 0xFF);
                        // Only the first site listed in the SDR is compared against MinSite, so
                        // site lists are expected in ascending order.
                        if (Integer.valueOf(STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM)<MinSite){
                            MinSite=Integer.valueOf(STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM);
                        }
                        // The loop starts at 1 because the first site was already read above.
                        for(int i=1;i<STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT; i++){
                            STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM = STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_NUM +","+String.valueOf(ByteBuffer[++Cur_Loc] & 0xFF);
                        }

                        CLEN=(int)(ByteBuffer[++Cur_Loc] & 0xFF)  ;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_HAND_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_HAND_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CARD_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CARD_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LOAD_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LOAD_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_DIB_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_DIB_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CABL_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CABL_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CONT_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_CONT_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LASR_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_LASR_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_EXTR_TYP=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_EXTR_ID=ReadC(++Cur_Loc,CLEN);
                    }
                    else if(REC_TYP==1&&REC_SUB==60){//PMR
                        int Cur_Loc=Byte_Loc;
                        // PMR entries map a PMR index to a channel name. MPR results are later
                        // named "TEST_TXT/CHAN_NAM" through this list, so PMRs must come before
                        // the MPRs that use them.
                        PMR_INDX=ReadInt16(Cur_Loc);
                        CHAN_TYP=ReadInt16(Cur_Loc+=2);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=2]& 0xFF);
                        String CHAN_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        String PHY_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        String LOG_NAM=ReadC(++Cur_Loc,CLEN);
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc+=CLEN] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        PMRList.add(new PMR(PMR_INDX,CHAN_TYP,CHAN_NAM,PHY_NAM,LOG_NAM,HEAD_NUM,SITE_NUM));
                    }
                    else if(REC_TYP==2&&REC_SUB==10){//WIR
                        // WIR fills the last WaferInfo entry, so that entry must already exist.
                        // The current lot ID and wafer ID are then used for every following PIR.
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_MIR_LOT_ID = LOT_ID;
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WIR_START_T=ReadDT(Byte_Loc+2);
                        WIR_WAFER_ID = ReadCN(Byte_Loc+6);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WIR_WAFER_ID = WIR_WAFER_ID;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDFWafer=true;
                        String wir_wafer_id=WIR_WAFER_ID;
                        String lot_id = LOT_ID;
                        // Collects the parts already loaded for this lot and wafer. Retest
                        // matching by X/Y coordinate in PRR searches this list, so a wafer tested
                        // again in a later file marks its earlier dies as not final.
                        SearchParts=STDFPartInfo.parallelStream().filter(o->o.Part_Lot_ID.equals(lot_id) && o.Part_Wafer_ID.equals(wir_wafer_id)).collect(Collectors.toList());
                        PartialParts=SearchParts;
                    }
                    else if(REC_TYP==2&&REC_SUB==30){//WCR
                        int Cur_Loc=Byte_Loc;
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_WAFR_SIZ = ReadSingle(Cur_Loc);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_DIE_HT = ReadSingle(Cur_Loc+=4);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_DIE_WID = ReadSingle(Cur_Loc+=4);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_WF_UNITS = (short)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_WF_FLAT = (char)ByteBuffer[++Cur_Loc];
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_CENTER_X = ReadInt16(++Cur_Loc);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_CENTER_Y = ReadInt16(Cur_Loc+=2);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_POS_X = (char)ByteBuffer[Cur_Loc+=2];
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WCR_POS_Y = (char)ByteBuffer[++Cur_Loc];
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDFWafer=true;
                    }
                    else if(REC_TYP==5&&REC_SUB==10){//PIR
                        // The first PIR after a closed group starts a new group and counts one
                        // more test insertion. Further PIRs before the matching PRRs join the same
                        // open group.
                        if (StartPart==-1){
                            StartPart=STDFPartInfo.size();
                            testInserts=testInserts + 1;
                        }
                        STDFPartInfo.add(new PartInfo());
                        STDFPartInfo.get(STDFPartInfo.size() - 1).Part_Lot_ID = LOT_ID;
                        STDFPartInfo.get(STDFPartInfo.size() - 1).Part_Wafer_ID = WIR_WAFER_ID;
                        // Links the part to the lot entry that is currently last.
                        STDFPartInfo.get(STDFPartInfo.size() - 1).IDSTDF = STDFLotInfo.size() - 1;
                        STDFPartInfo.get(STDFPartInfo.size() - 1).TestInserts = testInserts;
                        // The site byte follows the head byte. Later result records find their
                        // part by this site number.
                        STDFPartInfo.get(STDFPartInfo.size() - 1).STDF_PRR_SITE_NUM = (short)(ByteBuffer[Byte_Loc+1] & 0xFF);
                        // Resets the test search cursor so each part starts its nearby search from
                        // the top of the test list.
                        TestI=0;
                    }
                    else if(REC_TYP==1&&REC_SUB==20){//MRR
                        int Cur_Loc=Byte_Loc;
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_FINISH_T=ReadDT(Cur_Loc);
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_DISP_COD=(char)ByteBuffer[Cur_Loc+=4];
                        CLEN=(int)(ByteBuffer[++Cur_Loc]& 0xFF);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_USR_DESC=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_MRR_EXC_DESC=ReadC(++Cur_Loc,CLEN);
                    }
                    else if(REC_TYP==15&&REC_SUB==10&&LoadParams){//PTR
                        int Cur_Loc=Byte_Loc;
                        TEST_NUM=ReadUInt32(Cur_Loc);
                        CLEN=(int)(ByteBuffer[Cur_Loc+12]& 0xFF);
                        // Only the text before the first space is used as the test name, so names
                        // that differ only after a space count as the same test.
                        TEST_TXT=ReadC(Cur_Loc+13,CLEN);TEST_TXT=TEST_TXT.split(" ")[0];
                        boolean TestIFound=false;
                        // Tests usually repeat in the same order for each part, so the search
                        // first looks at the next 3*SITE_CNT rows after the last match. Each test
                        // takes 1+SITE_CNT rows, so this covers about the next two tests.
                        for(int i=0;i<3*STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT;i++){
                            if(TestI+i<=STDFTestSumm.size()-1) {
                                // With Unique 1 or 2 the first two cases decide the match. The
                                // third case also matches on number plus name for any Unique
                                // value.
                                if ((Unique==1&&STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NUM == TEST_NUM)||
                                        (Unique==2&&STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NAM.equals(TEST_TXT))||
                                        (STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NUM == TEST_NUM && STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NAM.equals(TEST_TXT))) {
                                    TestI = TestI + i;TestSeq = (int) STDFTestSumm.get(TestI).idTest;
                                    TestIFound = true; break;
                                }
                            }
                            else{
                                break;
                            }
                        }
                        // A full scan is done when the nearby search fails. peek counts from -1,
                        // so after findFirst testi[0] holds the index of the match. For example,
                        // if the third row matches, peek has run three times and testi[0] is 2.
                        // This relies on a sequential stream.
                        if(STDFTestSumm.isEmpty() || TestIFound == false) {
                            Optional<TestSumm> SearchTest;
                            long Test_Num = TEST_NUM;
                            String Test_Txt = TEST_TXT;
                            int []testi={-1};
                            switch (Unique){
                                case 1: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num).findFirst(); break;
                                case 2: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                                default: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num && o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                            }
                            if(SearchTest.isPresent()==true){
                                TestSeq = (int) SearchTest.get().idTest;
                                TestI=testi[0];
                            }
                            else{
                                // A new test adds one summary row with site 255 followed by one
                                // row per site, from MinSite to MinSite+SITE_CNT-1. For example,
                                // with MinSite 1 and SITE_CNT 4 the rows are 255,1,2,3,4. idTest
                                // is the column index in each part's result lists.
                                TestI = STDFTestSumm.size();TestSeq = testItemCnt;
                                STDFTestSumm.add(new TestSumm());
                                STDFTestSumm.get(TestI).idTest = TestSeq;
                                STDFTestSumm.get(TestI).STDF_TSR_SITE_NUM = (short) 255;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_NUM = TEST_NUM;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_NAM = TEST_TXT;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_TYP = 'P';
                                for(int s=MinSite;s<STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT+MinSite; s++){
                                    STDFTestSumm.add(new TestSumm());
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).idTest = TestSeq;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_SITE_NUM = (short)s;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NUM = TEST_NUM;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NAM = TEST_TXT;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_TYP = 'P';
                                }
                                testItemCnt++;
                            }
                        }
                        // The PTR body starts with TEST_NUM(4), HEAD(1), SITE(1), TEST_FLG(1),
                        // PARM_FLG(1), RESULT(4), and then TEST_TXT at offset 12.
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc+=4] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        // Picks the first open part on this site. If none matches, PartI ends at
                        // STDFPartInfo.size() and the get below throws, which ends the whole load
                        // through the catch.
                        for (PartI=StartPart;PartI<STDFPartInfo.size();PartI++){
                            if (STDFPartInfo.get(PartI).STDF_PRR_SITE_NUM == SITE_NUM ){
                                break;
                            }
                        }
                        // Pads the three per-part lists with nulls up to TestSeq, so tests a part
                        // never ran stay null and the indexes line up across parts.
                        if ((STDFPartInfo.get(PartI).STDF_RESULT.size()<TestSeq+1)) {
                            for (int i=STDFPartInfo.get(PartI).STDF_RESULT.size();i < TestSeq + 1;i++){
                                    STDFPartInfo.get(PartI).STDF_RESULT.add(null);
                                    STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.add(null);
                                    STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.add(null);
                            }
                        }
                        STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.set(TestSeq, (byte)(ByteBuffer[++Cur_Loc] & 0xFF));
                        STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT +=1;
                        // The per-site row sits at TestI+1+(SITE_NUM-MinSite). For example, with
                        // TestI 10, MinSite 1 and site 3, this is row 13. A site outside the SDR
                        // range lands on another test's row or past the end.
                        STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_EXEC_CNT +=1;
                        TEST_FLG = (byte)(ByteBuffer[Cur_Loc] & 0xFF);
                        // TEST_FLG bit 7 counts a failure and bit 0 counts an alarm, both for the
                        // overall row and the site row.
                        if(((TEST_FLG & 0x80) != 0) ){
                            STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_FAIL_CNT +=1;
                        }
                        if(((TEST_FLG & 0x01) != 0) ){
                            STDFTestSumm.get(TestI).STDF_TSR_ALRM_CNT +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_ALRM_CNT +=1;
                        }
                        STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.set(TestSeq, (byte)(ByteBuffer[++Cur_Loc] & 0xFF));
                        TestResult=ReadSingle(++Cur_Loc);
                        STDFPartInfo.get(PartI).STDF_RESULT.set(TestSeq, TestResult);
                        STDFTestSumm.get(TestI).STDF_TSR_TST_SUMS +=TestResult;
                        // Sums and sums of squares are kept so that mean and spread can be
                        // computed later. The float result is squared in double and stored back
                        // into the field's own type.
                        STDFTestSumm.get(TestI).STDF_TSR_TST_SQRS +=Math.pow(TestResult,2);
                        if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX<TestResult){
                            STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX=TestResult;
                        }
                        if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN>TestResult){
                            STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN=TestResult;
                        }
                        STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SUMS +=TestResult;
                        STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SQRS +=Math.pow(TestResult,2);
                        if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX<TestResult){
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX=TestResult;
                        }
                        if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN>TestResult){
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN=TestResult;
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        TEST_TXT=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        // The rest of the PTR is optional. Parsing stops when the alarm length
                        // byte or the 3 scale bytes would fall outside REC_LEN, so limits from an
                        // earlier PTR of the same test are kept.
                        if((Cur_Loc-Byte_Loc+1)>REC_LEN){
                            break parseRecord;
                        }
                        ALARM_ID=ReadC(++Cur_Loc,CLEN);
                        if((Cur_Loc-Byte_Loc+3)>REC_LEN){
                            break parseRecord;
                        }
                        OPT_FLAG=ByteBuffer[Cur_Loc+=CLEN];
                        STDFTestSumm.get(TestI).STDF_PTR_RES_SCAL=ByteBuffer[++Cur_Loc];
                        STDFTestSumm.get(TestI).STDF_PTR_LLM_SCAL=ByteBuffer[++Cur_Loc];
                        STDFTestSumm.get(TestI).STDF_PTR_HLM_SCAL=ByteBuffer[++Cur_Loc];
                        STDFTestSumm.get(TestI).STDF_PTR_LO_LIMIT=ReadSingle(++Cur_Loc);
                        STDFTestSumm.get(TestI).STDF_PTR_HI_LIMIT=ReadSingle(Cur_Loc+=4);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        STDFTestSumm.get(TestI).STDF_PTR_UNITS=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFTestSumm.get(TestI).STDF_PTR_C_RESFMT=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFTestSumm.get(TestI).STDF_PTR_C_LLMFMT=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        STDFTestSumm.get(TestI).STDF_PTR_C_HLMFMT=ReadC(++Cur_Loc,CLEN);
                        STDFTestSumm.get(TestI).STDF_PTR_LO_SPEC=ReadSingle(Cur_Loc+=CLEN);
                        STDFTestSumm.get(TestI).STDF_PTR_HI_SPEC=ReadSingle(Cur_Loc+=4);


                        // Limits, units and formats from the overall row are copied to every site
                        // row of this test.
                        for(int s=MinSite;s<STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT+MinSite; s++){
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_RES_SCAL=STDFTestSumm.get(TestI).STDF_PTR_RES_SCAL;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LLM_SCAL=STDFTestSumm.get(TestI).STDF_PTR_LLM_SCAL;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HLM_SCAL=STDFTestSumm.get(TestI).STDF_PTR_HLM_SCAL;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LO_LIMIT=STDFTestSumm.get(TestI).STDF_PTR_LO_LIMIT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HI_LIMIT=STDFTestSumm.get(TestI).STDF_PTR_HI_LIMIT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_UNITS=STDFTestSumm.get(TestI).STDF_PTR_UNITS;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_RESFMT=STDFTestSumm.get(TestI).STDF_PTR_C_RESFMT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_LLMFMT=STDFTestSumm.get(TestI).STDF_PTR_C_LLMFMT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_HLMFMT=STDFTestSumm.get(TestI).STDF_PTR_C_HLMFMT;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LO_SPEC=STDFTestSumm.get(TestI).STDF_PTR_LO_SPEC;
                            STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HI_SPEC=STDFTestSumm.get(TestI).STDF_PTR_HI_SPEC;
                        }
                    }
                    else if(REC_TYP==15&&REC_SUB==15&&LoadParams){ //MPR
                        int Cur_Loc=Byte_Loc;
                        boolean additionalInfo=true;
                        // Unlike PTR, the MPR flags come straight after head and site, followed by
                        // two 16-bit counts.
                        TEST_NUM=ReadUInt32(Cur_Loc);
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc+=4] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        TEST_FLG=ByteBuffer[++Cur_Loc];
                        PARM_FLG=ByteBuffer[++Cur_Loc];
                        RTN_ICNT=ReadUInt16(Cur_Loc+=1);
                        RSLT_CNT=ReadUInt16(Cur_Loc+=2);
                        byte[] RTN_STAT=new byte[RTN_ICNT];
                        float[] RTN_RSLT=new float[RSLT_CNT];
                            Cur_Loc=Cur_Loc+1;
                            // Return states are 4-bit values packed two per byte, low nibble
                            // first. For example, RTN_ICNT 3 uses 2 bytes: byte 1 gives states 0
                            // and 1, byte 2 gives state 2.
                            for(int i=0;i< RTN_ICNT;i+=2) {
                                if (i == RTN_ICNT - 1) {
                                    RTN_STAT[i] = (byte) (ByteBuffer[++Cur_Loc] & 0x0F);
                                } else {
                                    RTN_STAT[i] = (byte) (ByteBuffer[++Cur_Loc] & 0x0F);
                                    RTN_STAT[i + 1] = (byte) (((ByteBuffer[Cur_Loc] & 0xF0) >> 4));
                                }
                            }
                        // Steps back so that the +=4 before each read lands on the first result,
                        // which comes right after the state bytes.
                        Cur_Loc=Cur_Loc-3;
                        for(int i=0;i<RSLT_CNT;i++) {
                            RTN_RSLT[i]=ReadSingle(Cur_Loc+=4);
                        }
                        CLEN=(int)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        TEST_TXT=ReadC(++Cur_Loc,CLEN);
                        TEST_TXT=TEST_TXT.split(" ")[0];
                        // If the record ends after the test text, limits, units and PMR names are
                        // not read. PMRINDXSTR then stays null and tests are named
                        // "TEST_TXT/null".
                        if((Cur_Loc-Byte_Loc+1)>REC_LEN){
                            additionalInfo=false;
                        }
                        else {
                            CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                            ALARM_ID=ReadC(++Cur_Loc,CLEN);
                        }
                        int []RTN_INDX=new int[RTN_ICNT];
                        String PMRINDXSTR[]=new String[RTN_ICNT];
                        if((Cur_Loc-Byte_Loc+3)>REC_LEN){
                            additionalInfo=false;
                        }
                        else {
                            OPT_FLAG=ByteBuffer[Cur_Loc+=CLEN];
                            RES_SCAL=ByteBuffer[++Cur_Loc];
                            LLM_SCAL=ByteBuffer[++Cur_Loc];
                            HLM_SCAL=ByteBuffer[++Cur_Loc];
                            // After START_IN and INCR_IN, the array of RTN_ICNT 16-bit PMR indexes
                            // follows. Each index is looked up in PMRList to get its channel name.
                            // An index with no PMR leaves the name null.
                            LO_LIMIT=ReadSingle(Cur_Loc+=1);
                            HI_LIMIT=ReadSingle(Cur_Loc+=4);
                            START_IN=ReadSingle(Cur_Loc+=4);
                            INCR_IN=ReadSingle(Cur_Loc+=4);
                            Cur_Loc=Cur_Loc+2;
                            for(int i=0;i<RTN_ICNT;i++) {
                                Cur_Loc+=2;RTN_INDX[i]=ReadUInt16(Cur_Loc);
                                for(PMR p:PMRList)
                                {
                                    if(p.PMR_INDX==RTN_INDX[i]) {
                                        PMRINDXSTR[i] = p.CHAN_NAM;
                                        break;
                                    }
                                }
                            }
                            CLEN=(int)(ByteBuffer[Cur_Loc+=2]& 0xFF);
                            UNITS=ReadC(++Cur_Loc,CLEN);
                            CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                            UNITS_IN=ReadC(++Cur_Loc,CLEN);
                            CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                            C_RESFMT=ReadC(++Cur_Loc,CLEN);
                            CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                            C_LLMFMT=ReadC(++Cur_Loc,CLEN);
                            CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                            C_HLMFMT=ReadC(++Cur_Loc,CLEN);
                            LO_SPEC=ReadSingle(Cur_Loc+=CLEN);
                            HI_SPEC=ReadSingle(Cur_Loc+=4);
                        }

                        for (PartI=StartPart;PartI<STDFPartInfo.size();PartI++){
                            if (STDFPartInfo.get(PartI).STDF_PRR_SITE_NUM == SITE_NUM ){
                                break;
                            }
                        }
                        // Each channel becomes its own test, named "TEST_TXT/CHAN_NAM". Only pairs
                        // present in both counts are stored, so extra states or results are
                        // ignored.
                        for(int i=0;i<Math.min(RTN_ICNT,RSLT_CNT);i++) {

                        // The name is built once and used both for matching and for creating the
                        // test, so Unique 2 matches per channel.
                        String Test_Txt=TEST_TXT + "/" + PMRINDXSTR[i];
                        boolean TestIFound=false;
                        for(int j=0;j<3*STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT;j++){
                            if (TestI+j<=STDFTestSumm.size()-1){
                                if((Unique==1&&STDFTestSumm.get(TestI+j).STDF_TSR_TEST_NUM==TEST_NUM)||
                                        (Unique==2&&STDFTestSumm.get(TestI+j).STDF_TSR_TEST_NAM.equals(Test_Txt))||
                                        (STDFTestSumm.get(TestI+j).STDF_TSR_TEST_NUM==TEST_NUM&& STDFTestSumm.get(TestI + j).STDF_TSR_TEST_NAM.equals(Test_Txt))){
                                    TestI=TestI+j;
                                    TestSeq = (int) STDFTestSumm.get(TestI).idTest;
                                    TestIFound=true;break;
                                }
                            }
                            else{break;}
                        }
                        if(STDFTestSumm.isEmpty() || TestIFound == false) {
                            Optional<TestSumm> SearchTest;
                            long Test_Num=TEST_NUM;
                            int []testi={-1};
                            switch (Unique){
                                case 1: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num).findFirst(); break;
                                case 2: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                                default: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num && o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                            }
                            if(SearchTest.isPresent()==true) {
                                TestSeq = (int)SearchTest.get().idTest;TestI=testi[0];
                            }
                            else {
                                if (testItemCnt == 47){
                                    testItemCnt=47;
                                }
                                TestI = STDFTestSumm.size();TestSeq = testItemCnt;
                                STDFTestSumm.add(new TestSumm());
                                STDFTestSumm.get(STDFTestSumm.size() - 1).idTest = TestSeq;
                                STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_SITE_NUM = (short) 255;
                                STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NUM = TEST_NUM;
                                STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NAM = TEST_TXT + "/" + PMRINDXSTR[i];
                                STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_TYP = 'M';
                                for(int s=MinSite;s<STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT+MinSite; s++){
                                    STDFTestSumm.add(new TestSumm());
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).idTest = TestSeq;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_SITE_NUM = (short)s;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NUM = TEST_NUM;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NAM = TEST_TXT + "/" + PMRINDXSTR[i];
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_TYP = 'M';
                                }
                                testItemCnt++;
                            }
                        }
                        if ((STDFPartInfo.get(PartI).STDF_RESULT.size()<TestSeq+1)) {
                            for (int j=STDFPartInfo.get(PartI).STDF_RESULT.size();j < TestSeq + 1;j++) {
                                STDFPartInfo.get(PartI).STDF_RESULT.add(null);
                                STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.add(null);
                                STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.add(null);
                                }
                            }
                            STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.set(TestSeq, TEST_FLG);
                            STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT+=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_EXEC_CNT+=1;
                            // The MPR fail count comes from comparing each result with the
                            // record's limits, not from TEST_FLG. Without limits in this record,
                            // the values from an earlier MPR or the initial zeros are used.
                            if(RTN_RSLT[i]<LO_LIMIT || RTN_RSLT[i]>HI_LIMIT){
                                STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT +=1;
                                STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_FAIL_CNT +=1;
                            }
                            if(((TEST_FLG & 0x01) != 0) ){
                                STDFTestSumm.get(TestI).STDF_TSR_ALRM_CNT +=1;
                                STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_ALRM_CNT +=1;
                            }
                            STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.set(TestSeq, PARM_FLG);
                            STDFPartInfo.get(PartI).STDF_RESULT.set(TestSeq, RTN_RSLT[i]);
                            STDFTestSumm.get(TestI).STDF_TSR_TST_SUMS +=RTN_RSLT[i];
                            STDFTestSumm.get(TestI).STDF_TSR_TST_SQRS +=Math.pow(RTN_RSLT[i],2);
                            if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX<RTN_RSLT[i]){
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX=RTN_RSLT[i];
                            }
                            if(STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN>RTN_RSLT[i]){
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN=RTN_RSLT[i];
                            }
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SUMS +=RTN_RSLT[i];
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SQRS +=Math.pow(RTN_RSLT[i],2);
                            if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX<RTN_RSLT[i]){
                                STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MAX=RTN_RSLT[i];
                            }
                            if(STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN>RTN_RSLT[i]){
                                STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TEST_MIN=RTN_RSLT[i];
                            }
                            // Limits are only written when this record carried them, so a short
                            // MPR keeps the limits stored before.
                            if(additionalInfo){//All INFO Copy to all Sites
                            STDFTestSumm.get(TestI).STDF_PTR_RES_SCAL=RES_SCAL;
                            STDFTestSumm.get(TestI).STDF_PTR_LLM_SCAL=LLM_SCAL;
                            STDFTestSumm.get(TestI).STDF_PTR_HLM_SCAL=HLM_SCAL;
                            STDFTestSumm.get(TestI).STDF_PTR_LO_LIMIT=LO_LIMIT;
                            STDFTestSumm.get(TestI).STDF_PTR_HI_LIMIT=HI_LIMIT;
                            STDFTestSumm.get(TestI).STDF_PTR_UNITS=UNITS;
                            STDFTestSumm.get(TestI).STDF_PTR_C_RESFMT=C_RESFMT;
                            STDFTestSumm.get(TestI).STDF_PTR_C_LLMFMT=C_LLMFMT;
                            STDFTestSumm.get(TestI).STDF_PTR_C_HLMFMT=C_HLMFMT;
                            STDFTestSumm.get(TestI).STDF_PTR_LO_SPEC=LO_SPEC;
                            STDFTestSumm.get(TestI).STDF_PTR_HI_SPEC=HI_SPEC;
                            for(int s=MinSite;s<STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT+MinSite; s++){
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_RES_SCAL=RES_SCAL;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LLM_SCAL=LLM_SCAL;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HLM_SCAL=HLM_SCAL;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LO_LIMIT=LO_LIMIT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HI_LIMIT=HI_LIMIT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_UNITS=UNITS;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_RESFMT=C_RESFMT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_LLMFMT=C_LLMFMT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_C_HLMFMT=C_HLMFMT;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_LO_SPEC=LO_SPEC;
                                STDFTestSumm.get(TestI+1+s-MinSite).STDF_PTR_HI_SPEC=HI_SPEC;
                                }
                            }
                        }
                    }
                    else if(REC_TYP==15&&REC_SUB==20&&LoadParams){//FTR
                        int Cur_Loc=Byte_Loc;
                        TEST_NUM=ReadUInt32(Cur_Loc);
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc+=4] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        TEST_FLG=ByteBuffer[++Cur_Loc];
                        OPT_FLAG=ByteBuffer[++Cur_Loc];
                        CYCL_CNT=ReadUInt32(Cur_Loc+=1);
                        REL_VADR=ReadUInt32(Cur_Loc+=4);
                        REPT_CNT=ReadUInt32(Cur_Loc+=4);
                        NUM_FAIL=ReadUInt32(Cur_Loc+=4);
                        XFAIL_AD=ReadUInt32(Cur_Loc+=4);
                        YFAIL_AD=ReadUInt32(Cur_Loc+=4);
                        VECT_OFF=ReadUInt32(Cur_Loc+=4);
                        RTN_ICNT=ReadUInt16(Cur_Loc+=2);
                        PGM_ICNT=ReadUInt16(Cur_Loc+=2);
                        // Skips the RTN_INDX and RTN_STAT arrays (2 bytes plus one nibble each)
                        // and the PGM_INDX and PGM_STAT arrays of the same layout. Each group is
                        // rounded up. For example, RTN_ICNT 3 gives (int)(7.5+0.5) = 8 bytes.
                        OPT_SHIFT = (int)(RTN_ICNT * 2.5 + 0.5) + (int)(PGM_ICNT * 2.5 + 0.5);
                        Cur_Loc=Cur_Loc+OPT_SHIFT; //Skip Data
                        // Together with the +2 for PGM_ICNT, this moves onto the bit-count field
                        // of the fail-pin map.
                        Cur_Loc=Cur_Loc+2;
                        CLEN=ReadUInt16(Cur_Loc);
                        // The fail-pin field is a bit count followed by ceil(bits/8) bytes. For
                        // example, 10 bits take 2 bytes.
                        FAIL_PIN=ReadC(Cur_Loc+=2,(int)Math.ceil(CLEN/8.0));
                        CLEN=(int)(ByteBuffer[Cur_Loc+=(int)Math.ceil(CLEN/8.0)]& 0xFF);
                        VECT_NAM=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        TIME_SET=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        OP_CODE=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        TEST_TXT=ReadC(++Cur_Loc,CLEN);
                        TEST_TXT=TEST_TXT.split(" ")[0];
                        boolean TestIFound=false;
                        for(int i=0;i<3*STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT;i++){
                            if(TestI+i<=STDFTestSumm.size()-1) {
                                if((Unique==1&&STDFTestSumm.get(TestI+i).STDF_TSR_TEST_NUM==TEST_NUM)||
                                        (Unique==2&&STDFTestSumm.get(TestI+i).STDF_TSR_TEST_NAM.equals(TEST_TXT))||
                                        (STDFTestSumm.get(TestI+i).STDF_TSR_TEST_NUM==TEST_NUM&& STDFTestSumm.get(TestI + i).STDF_TSR_TEST_NAM.equals(TEST_TXT))){
                                    TestI=TestI+i;TestSeq = (int) STDFTestSumm.get(TestI).idTest;
                                    TestIFound=true;
                                    break;
                                }
                            }
                            else{
                                break;
                            }
                        }
                        if(STDFTestSumm.isEmpty() || TestIFound == false) {
                            Optional<TestSumm> SearchTest;
                            long Test_Num=TEST_NUM;
                            String Test_Txt=TEST_TXT;
                            int []testi={-1};
                            switch (Unique){
                                case 1: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num).findFirst(); break;
                                case 2: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                                default: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_TEST_NUM == Test_Num && o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                            }
                            if(SearchTest.isPresent()==true) {
                                TestSeq = (int)SearchTest.get().idTest;
                                TestI=testi[0];
                            }
                            else {
                                TestI = STDFTestSumm.size();
                                TestSeq = testItemCnt;
                                STDFTestSumm.add(new TestSumm());
                                STDFTestSumm.get(TestI).idTest = TestSeq;
                                STDFTestSumm.get(TestI).STDF_TSR_SITE_NUM = (short) 255;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_NUM = TEST_NUM;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_NAM = TEST_TXT;
                                STDFTestSumm.get(TestI).STDF_TSR_TEST_TYP = 'F';
                                for(int s=MinSite;s<STDFLotInfo.get(STDFLotInfo.size() - 1).STDF_SDR_SITE_CNT+MinSite; s++){
                                    STDFTestSumm.add(new TestSumm());
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).idTest = TestSeq;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_SITE_NUM = (short)s;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NUM = TEST_NUM;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_NAM = TEST_TXT;
                                    STDFTestSumm.get(STDFTestSumm.size() - 1).STDF_TSR_TEST_TYP = 'F';
                                }
                                testItemCnt++;
                            }
                        }
//Store Results
//Identify Part
                        for (PartI=StartPart;PartI<STDFPartInfo.size();PartI++){
                            if (STDFPartInfo.get(PartI).STDF_PRR_SITE_NUM == SITE_NUM ){
                                break;
                            }
                        }
                        if ((STDFPartInfo.get(PartI).STDF_RESULT.size()<TestSeq+1)) {
                            for (int i=STDFPartInfo.get(PartI).STDF_RESULT.size();i < TestSeq + 1;i++){
                                STDFPartInfo.get(PartI).STDF_RESULT.add(null);
                                STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.add(null);
                                STDFPartInfo.get(PartI).STDF_PTR_PARM_FLG.add(null);
                            }
                        }
                        STDFPartInfo.get(PartI).STDF_PTR_TEST_FLG.set(TestSeq, (byte)TEST_FLG);
                        // A functional test is stored as 1 when it had no failing vectors and 0
                        // otherwise. A pass adds 1 to both sum and sum of squares, so the mean is
                        // the pass rate.
                        if(NUM_FAIL>0){
                            STDFPartInfo.get(PartI).STDF_RESULT.set(TestSeq, (float)0);
                        }
                        else{
                            STDFTestSumm.get(TestI).STDF_TSR_TST_SUMS +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SUMS +=1;
                            STDFTestSumm.get(TestI).STDF_TSR_TST_SQRS +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_TST_SQRS +=1;
                            STDFPartInfo.get(PartI).STDF_RESULT.set(TestSeq, (float)1);
                        }
                        STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT +=1;
                        STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_EXEC_CNT +=1;
                        if(((TEST_FLG & 0x80) != 0) ){
                            STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_FAIL_CNT +=1;
                        }
                        if(((TEST_FLG & 0x01) != 0) ){
                            STDFTestSumm.get(TestI).STDF_TSR_ALRM_CNT +=1;
                            STDFTestSumm.get(TestI+1+SITE_NUM-MinSite).STDF_TSR_ALRM_CNT +=1;
                        }
                        //Next only if meaningfull data available
                        if((Cur_Loc-Byte_Loc+CLEN)<REC_LEN){
                            CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                            ALARM_ID=ReadC(++Cur_Loc,CLEN);
                            CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                            PROG_TXT=ReadC(++Cur_Loc,CLEN);
                            CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                            RSLT_TXT=ReadC(++Cur_Loc,CLEN);
                        }
                    }
                    else if(REC_TYP==5&&REC_SUB==20){//PRR
                        int Cur_Loc=Byte_Loc;
                        // PRR is matched to its open part by site, in the same way as the result
                        // records.
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        for (PartI=StartPart;PartI<STDFPartInfo.size();PartI++){
                            if (STDFPartInfo.get(PartI).STDF_PRR_SITE_NUM == SITE_NUM ){
                                break;
                            }
                        }
                        HARD_BIN=ReadUInt16(Cur_Loc+=4);
                        SOFT_BIN=ReadUInt16(Cur_Loc+=2);
                        STDFPartInfo.get(PartI).STDF_PRR_HARD_BIN = HARD_BIN;
                        STDFPartInfo.get(PartI).STDF_PRR_SOFT_BIN = SOFT_BIN;
                        X_COORD=ReadInt16(Cur_Loc+=2);
                        Y_COORD=ReadInt16(Cur_Loc+=2);
                        STDFPartInfo.get(PartI).STDF_PRR_TEST_T=ReadUInt16(Cur_Loc+=2);
                        // The +4 skips the 16-bit TEST_T and then 2 more bytes to reach the part
                        // ID length, which follows PART_FIX.
                        CLEN=(int)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        PART_ID=ReadC(++Cur_Loc,CLEN);
                        // Parts with no coordinates (both -32768) and a numeric part ID take their
                        // retest count from the caller. Without Lst, only hard bin 1 counts as
                        // final.
                        if (X_COORD==-32768&&Y_COORD==-32768&&isNumeric(PART_ID)==true){
                            if (Rtst==0){FirstQty=FirstQty+1;if (HARD_BIN==1){FirstPass=FirstPass+1;}}
                            STDFPartInfo.get(PartI).RtstCnt = Rtst;
                            if(Lst||HARD_BIN==1){
                                STDFPartInfo.get(PartI).Final = true;
                            }
                            else{
                                STDFPartInfo.get(PartI).Final = false;
                            }
                        }
                        else{
                            String Part_ID=PART_ID;
                            short X_Coord=X_COORD;
                            short Y_Coord=Y_COORD;
                            String Wir_Wafer_ID=WIR_WAFER_ID;
                            List<PartInfo> SearchTest;
                            // Other parts are matched against earlier parts, by part ID when there
                            // are no coordinates and by X/Y within PartialParts otherwise. Each
                            // earlier match loses Final, and the new part counts the matches as
                            // its retest count.
                            if (X_COORD==-32768&&Y_COORD==-32768) {SearchTest = STDFPartInfo.stream().filter(o -> o.STDF_PRR_PART_ID.equals(Part_ID)).collect(Collectors.toList());}
                            else {
                                SearchTest = PartialParts.parallelStream().filter(o -> o.STDF_PRR_X_COORD == X_Coord && (o.STDF_PRR_Y_COORD == Y_Coord)).collect(Collectors.toList());
                            }
                            int i=0;
                            // A part with no earlier match counts as first-time tested.
                            if(SearchTest.isEmpty()){
                                FirstQty=FirstQty+1;if (HARD_BIN==1){FirstPass=FirstPass+1;}
                            }
                            else{for(PartInfo p : SearchTest){
                                p.Final = false;i++;
                            }
                            }
                            STDFPartInfo.get(PartI).RtstCnt = i;
                            STDFPartInfo.get(PartI).Final = true;
                        }

                            STDFPartInfo.get(PartI).IDPart=PartI;
                            STDFPartInfo.get(PartI).STDF_PRR_PART_ID=PART_ID;
                            STDFPartInfo.get(PartI).STDF_PRR_X_COORD=X_COORD;
                            STDFPartInfo.get(PartI).STDF_PRR_Y_COORD=Y_COORD;
                            TotalQty=TotalQty+1;
                            if (HARD_BIN==1){
                                TotalPass=TotalPass+1;
                            }
                            // Wafer extents grow from the die coordinates. Parts without
                            // coordinates also count here, with -32768, so a WaferInfo entry must
                            // exist even for tests that are not on a wafer.
                            if(STDFPartInfo.get(PartI).STDF_PRR_X_COORD>STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmax){
                                STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmax=STDFPartInfo.get(PartI).STDF_PRR_X_COORD;
                            }
                            if(STDFPartInfo.get(PartI).STDF_PRR_Y_COORD>STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymax){
                                STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymax=STDFPartInfo.get(PartI).STDF_PRR_Y_COORD;
                            }
                            if(STDFPartInfo.get(PartI).STDF_PRR_X_COORD<STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmin){
                                STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Xmin=STDFPartInfo.get(PartI).STDF_PRR_X_COORD;
                            }
                            if(STDFPartInfo.get(PartI).STDF_PRR_Y_COORD<STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymin){
                                STDFWaferInfo.get(STDFWaferInfo.size() - 1).Wafer_Ymin=STDFPartInfo.get(PartI).STDF_PRR_Y_COORD;
                            }
                            // Bin counts keep one row per soft bin for all sites (site 255) and
                            // one row per soft bin and site. The hard bin is taken from the first
                            // part seen in that soft bin.
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if (STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==SOFT_BIN && STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==255){
                                    break;
                                }
                            }
                            if (BinI==STDFBinSumm.size()){
                                STDFBinSumm.add(new BinSumm());
                                STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM = SOFT_BIN;
                                STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM = HARD_BIN;
                            }
                            STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT=STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT+1;
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if (STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==SOFT_BIN && STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==SITE_NUM){
                                    break;
                                }
                            }
                            if (BinI==STDFBinSumm.size()){
                                STDFBinSumm.add(new BinSumm());
                                STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM = SITE_NUM;
                                STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM = SOFT_BIN;
                                STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM = HARD_BIN;
                            }
                            STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT=STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT+1;
                            //Update PartialParts List
                            PartialParts.add(STDFPartInfo.get(PartI));
                            // The group closes only when the last part added has been closed.
                            // Until then, lookups still start at StartPart.
                            if (PartI==STDFPartInfo.size()-1){
                                StartPart=-1;//Reset Part Start
                            }
                    }
                    else if(REC_TYP==10&&REC_SUB==30){
                        int Cur_Loc= Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        TEST_TYP=(char)ByteBuffer[++Cur_Loc];
                        TEST_NUM=ReadUInt32(Cur_Loc+=1);
                        EXEC_CNT=ReadUInt32(Cur_Loc+=4);
                        FAIL_CNT=ReadUInt32(Cur_Loc+=4);
                        ALRM_CNT=ReadUInt32(Cur_Loc+=4);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        TEST_TXT=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        SEQ_NAME=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        TEST_LBL=ReadC(++Cur_Loc,CLEN);
                        OPT_FLAG=ByteBuffer[Cur_Loc+=CLEN];
                        TEST_TIM=ReadSingle(++Cur_Loc);
                        TEST_MIN=ReadSingle(Cur_Loc+=4);
                        TEST_MAX=ReadSingle(Cur_Loc+=4);
                        TST_SUMS=ReadSingle(Cur_Loc+=4);
                        TST_SQRS=ReadSingle(Cur_Loc+=4);
                        // Test summary rows are matched by site and test. Site 255 matches the
                        // overall row and other sites match their own row.
                        TestI=0;
                        long Test_Num=TEST_NUM;
                        Optional<TestSumm> SearchTest;
                        String Test_Txt=TEST_TXT;
                        short Site_Num=SITE_NUM;
                        int []testi={-1};
                        switch (Unique){
                            case 1: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_SITE_NUM==Site_Num && o.STDF_TSR_TEST_NUM == Test_Num).findFirst(); break;
                            case 2: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_SITE_NUM==Site_Num && o.STDF_TSR_TEST_NAM.equals(Test_Txt)).findFirst();break;
                            // Here both names are cut at the first space before comparing,
                            // matching the names stored by PTR, MPR and FTR.
                            default: SearchTest = STDFTestSumm.stream().peek(x -> testi[0]++).filter(o -> o.STDF_TSR_SITE_NUM==Site_Num && o.STDF_TSR_TEST_NUM == Test_Num && o.STDF_TSR_TEST_NAM.split(" ")[0].equals(Test_Txt.split(" ")[0])).findFirst();break;
                        }
                        if(SearchTest.isPresent()==true) {
                            TestI=testi[0];
                            // Counts built from the results win over the TSR values. A difference
                            // is only printed.
                            if(STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT != EXEC_CNT){
                                System.out.println("Test Num:"+TEST_NUM+",Test Name:"+TEST_TXT+" EXEC_CNT Mismatch ,"+EXEC_CNT+" vs "+STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT);
                            }
                            if(STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT != FAIL_CNT){
                                System.out.println("Test Num:"+TEST_NUM+",Test Name:"+TEST_TXT+" FAIL_CNT Mismatch ,"+FAIL_CNT+" vs "+STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT);
                            }
                        }
                        else {
                            System.out.println("Test Num:"+TEST_NUM+",Test Name:"+TEST_TXT+" in TSR Was Not Able to Find!");
                            // A test with no results gets idTest -1. Only such rows take count,
                            // sum and square values from the TSR.
                            TestI = STDFTestSumm.size();
                            STDFTestSumm.add(new TestSumm());
                            STDFTestSumm.get(TestI).idTest = -1;
                            STDFTestSumm.get(TestI).STDF_TSR_TEST_NUM = TEST_NUM;
                            STDFTestSumm.get(TestI).STDF_TSR_TEST_NAM = TEST_TXT;
                        }
                        STDFTestSumm.get(TestI).STDF_TSR_SITE_NUM = SITE_NUM;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_TYP = TEST_TYP;
                        if(STDFTestSumm.get(TestI).idTest==-1) {STDFTestSumm.get(TestI).STDF_TSR_EXEC_CNT = EXEC_CNT;}
                        if(STDFTestSumm.get(TestI).idTest==-1) {STDFTestSumm.get(TestI).STDF_TSR_FAIL_CNT = FAIL_CNT;}
                        STDFTestSumm.get(TestI).STDF_TSR_ALRM_CNT = ALRM_CNT;
                        STDFTestSumm.get(TestI).STDF_TSR_SEQ_NAME = SEQ_NAME;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_LBL = TEST_LBL;
                        STDFTestSumm.get(TestI).STDF_TSR_OPT_FLAG = OPT_FLAG;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_TIM = TEST_TIM;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_MIN = TEST_MIN;
                        STDFTestSumm.get(TestI).STDF_TSR_TEST_MAX = TEST_MAX;
                        if(STDFTestSumm.get(TestI).idTest==-1) {STDFTestSumm.get(TestI).STDF_TSR_TST_SUMS = TST_SUMS;}
                        if(STDFTestSumm.get(TestI).idTest==-1) {STDFTestSumm.get(TestI).STDF_TSR_TST_SQRS = TST_SQRS;}
                    }
                    else if(REC_TYP==2&&REC_SUB==20){//WRR
                        int Cur_Loc= Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        SITE_GRP=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FINISH_T=ReadDT(++Cur_Loc);
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_PART_CNT = ReadUInt32(Cur_Loc+=4);
                        // All-ones (4294967295) means the count is unknown. It is stored as 0.
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_PART_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_PART_CNT=0;}
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_RTST_CNT = ReadUInt32(Cur_Loc+=4);
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_RTST_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_RTST_CNT=0;}
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_ABRT_CNT = ReadUInt32(Cur_Loc+=4);
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_ABRT_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_ABRT_CNT=0;}
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_GOOD_CNT = ReadUInt32(Cur_Loc+=4);
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_GOOD_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_GOOD_CNT=0;}
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FUNC_CNT = ReadUInt32(Cur_Loc+=4);
                        if (STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FUNC_CNT==4294967295L){STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FUNC_CNT=0;}
                        CLEN=(int)(ByteBuffer[Cur_Loc+=4]& 0xFF);
                        // The wafer ID and the following strings may be missing at the end of the
                        // record. Parsing stops at the first one that would go past REC_LEN.
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        String WAFER_ID =ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);//Next are optional
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FABWF_ID=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_FRAME_ID=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_MASK_ID=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_USR_DESC=ReadC(++Cur_Loc,CLEN);
                        CLEN=(int)(ByteBuffer[Cur_Loc+=CLEN]& 0xFF);
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            break parseRecord;
                        }
                        STDFWaferInfo.get(STDFWaferInfo.size() - 1).STDF_WRR_EXC_DESC=ReadC(++Cur_Loc,CLEN);
                    }
                    else if(REC_TYP==1&&REC_SUB==40){//HBR
                        int Cur_Loc=Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        HBIN_NUM=ReadUInt16(++Cur_Loc);
                        HBIN_CNT=ReadUInt32(Cur_Loc+=2);
                        HBIN_PF=(char)ByteBuffer[Cur_Loc+=4];
                        CLEN=(int)(ByteBuffer[++Cur_Loc]& 0xFF);
                        // A record that ends before the name gives an empty bin name.
                        if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                            HBIN_NAM="";
                        }
                        else {
                            HBIN_NAM = ReadC(++Cur_Loc,CLEN);
                        }
                        // Only the all-sites record (head 255) sets pass/fail and name, and it
                        // does so on every bin row with this hard bin, whatever the site.
                        if (HEAD_NUM==255){//Special Total Count
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if(STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM==HBIN_NUM){
                                    STDFBinSumm.get(BinI).STDF_HBR_HBIN_PF=HBIN_PF;
                                    STDFBinSumm.get(BinI).STDF_HBR_HBIN_NAM=HBIN_NAM;
                                }
                            }
                        }
                    }
                    else if(REC_TYP==1&&REC_SUB==50){//SBR
                    int Cur_Loc=Byte_Loc;
                    HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                    SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                    SBIN_NUM=ReadUInt16(++Cur_Loc);
                    SBIN_CNT=ReadUInt32(Cur_Loc+=2);
                    SBIN_PF=(char)ByteBuffer[Cur_Loc+=4];
                    CLEN=(int)(ByteBuffer[++Cur_Loc]& 0xFF);
                    if((Cur_Loc-Byte_Loc+CLEN+1)>REC_LEN){
                        SBIN_NAM="";
                    }
                    else {
                        SBIN_NAM = ReadC(++Cur_Loc,CLEN);
                    }
                    // Head 255 is the all-sites summary and maps to the site-255 bin row.
                    if (HEAD_NUM==255){
                        for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                            if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==SBIN_NUM&&STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==255) {
                                break;
                            }
                        }
                        // A soft bin with no parts still gets a row, so counts from the file are
                        // kept.
                        if(BinI==STDFBinSumm.size()) {System.out.println("SBR SoftBin "+SBIN_NUM+" Not Found!");STDFBinSumm.add(new BinSumm());STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM =SBIN_NUM;}
                        if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT != SBIN_CNT){
                            System.out.println("SBR SoftBin "+SBIN_NUM+" SBIN_CNT Mismatch ,"+SBIN_CNT+" vs "+STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT);
                        }
                        //ReWrite Correct Values
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT =SBIN_CNT;
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_PF = SBIN_PF;
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_NAM=SBIN_NAM;
                    }
                    else {
                        for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                            if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==SBIN_NUM&&STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==SITE_NUM) {
                                break;
                            }
                        }
                        if(BinI==STDFBinSumm.size()) {
                            System.out.println("SBR SoftBin "+SBIN_NUM+" Not Found!");
                            int HBinI;
                            // A per-site row that is new copies hard bin data from the first row
                            // with the same soft bin. If there is none, HBinI equals the size and
                            // points at the row just added.
                            for (HBinI=0;HBinI<STDFBinSumm.size();HBinI++){
                                if(STDFBinSumm.get(HBinI).STDF_SBR_SBIN_NUM==SBIN_NUM) {
                                    break;
                                }
                            }
                            STDFBinSumm.add(new BinSumm());//Not Found for this site.
                            STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM=STDFBinSumm.get(HBinI).STDF_HBR_HBIN_NUM;
                            STDFBinSumm.get(BinI).STDF_HBR_HBIN_PF=STDFBinSumm.get(HBinI).STDF_HBR_HBIN_PF;
                            STDFBinSumm.get(BinI).STDF_HBR_HBIN_NAM=STDFBinSumm.get(HBinI).STDF_HBR_HBIN_NAM;
                            STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM =SITE_NUM;STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM =SBIN_NUM;
                        }
                        if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT != SBIN_CNT){
                            System.out.println("SBR SoftBin "+SBIN_NUM+" Site"+SITE_NUM+" SBIN_CNT Mismatch ,"+SBIN_CNT+" vs "+STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT);
                        }
                        //ReWrite Correct Values
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT =SBIN_CNT;
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_PF = SBIN_PF;
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_NAM=SBIN_NAM;
                    }
                }
                    else if(REC_TYP==1&&REC_SUB==30){//PCR
                        int Cur_Loc= Byte_Loc;
                        HEAD_NUM=(short)(ByteBuffer[Cur_Loc] & 0xFF);
                        SITE_NUM=(short)(ByteBuffer[++Cur_Loc] & 0xFF);
                        // Only part count and good count are used. The retest, abort and
                        // functional counts are read and discarded.
                        PartCnt=ReadUInt32(++Cur_Loc);
                        ReadUInt32(Cur_Loc+=4);
                        ReadUInt32(Cur_Loc+=4);
                        GoodCnt=ReadUInt32(Cur_Loc+=4);
                        ReadUInt32(Cur_Loc+=4);
                        BinI=0;
                        // Totals are only checked on the head 255 record. The bin 1 row for all
                        // sites or for this site is created if missing and then takes the good
                        // count from the file.
                        if (HEAD_NUM==255){
                            if (TotalQty!=PartCnt){
                                System.out.println("PART CNT mismatch: "+TotalQty+"(Cnt) vs "+PartCnt+"(PCR)");

                            }
                            if (TotalPass!=GoodCnt){
                                System.out.println("PASS CNT mismatch: "+TotalPass+"(Cnt) vs "+GoodCnt+"(PCR)");
                            }
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if(STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM==1 && STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==1 && STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==255) {
                                    break;
                                }
                            }
                            if(BinI==STDFBinSumm.size()) {
                                STDFBinSumm.add(new BinSumm());
                                STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM=1;
                                STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM =1;
                            }
                        }
                        else {
                            for (BinI=0;BinI<STDFBinSumm.size();BinI++){
                                if(STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM==1 && STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM==1 && STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM==SITE_NUM) {
                                    break;
                                }
                            }
                            if(BinI==STDFBinSumm.size()) {
                                STDFBinSumm.add(new BinSumm());//Not Found for this site.
                                STDFBinSumm.get(BinI).STDF_SBR_SITE_NUM =SITE_NUM;STDFBinSumm.get(BinI).STDF_HBR_HBIN_NUM=1;STDFBinSumm.get(BinI).STDF_SBR_SBIN_NUM =1;
                            }
                        }
                        if(STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT != GoodCnt){
                            System.out.println("SBR Bin 1 Site"+SITE_NUM+" SBIN_CNT Mismatch ,"+GoodCnt+" vs "+STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT);
                        }
                        //ReWrite Correct Values
                        STDFBinSumm.get(BinI).STDF_SBR_SBIN_CNT =GoodCnt;
                    }
                    // Advancing by REC_LEN, not by what a branch consumed, keeps the record walk
                    // aligned even when a branch stops early or a record type is skipped.
                    Byte_Loc+=REC_LEN;
                }
            }
            STDFStream.close();
        }
        catch(Exception e){
            System.out.println(e);
            e.printStackTrace();
        }
    }

}
