package com.welvomex.xstdf;

import java.io.File;
import java.io.IOException;

public class xSTDF {

    //args[0] = file, args[1] = output path
    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            File STDFFile = new File(args[0]);
            File CSVFile = null;
            if (args.length > 1) {
                CSVFile = new File(args[1]);
            } else {
                // The checks run in this order because ".std" also matches ".stdf" names and
                // ".stdf" matches ".stdf.gz". For example, a.stdf.gz becomes a.csv.gz.
                if (args[0].contains(".stdf.gz")) {     
                    CSVFile = new File(args[0].replace(".stdf", ".csv"));                    
                } else if (args[0].contains(".std.gz")) {
                    // For example, a.std.gz becomes a.csv.
                    CSVFile = new File(args[0].replace(".std.gz", ".csv"));                    
                } else if (args[0].contains(".stdf")) {
                    CSVFile = new File(args[0].replace(".stdf", ".csv"));                
                } else if (args[0].contains(".std")) {
                    CSVFile = new File(args[0].replace(".std", ".csv"));                
                } else {
                    // input without an extension: append .csv instead of stripping
                    int dot = args[0].lastIndexOf(".") > args[0].lastIndexOf(File.separator) ? args[0].lastIndexOf(".") : -1;
                    // A name with a dot has its last extension replaced, so data.txt becomes
                    // data.csv. A name with no dot gets ".csv" appended, also in a folder such as
                    // my.dir, whose dot is not the name's.
                    CSVFile = new File((dot >= 0 ? args[0].substring(0, dot) : args[0]) + ".csv");                    
                }
            }
            xSTDFController.LoadExport(STDFFile, CSVFile);
        } else {
            App.main(args);
        }
    }
}
