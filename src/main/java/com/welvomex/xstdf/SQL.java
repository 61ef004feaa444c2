package com.welvomex.xstdf;

/**
 * Connection settings and load filters for the database, shared as xSTDFController.sql.
 */
public class SQL {
    /**
     * Every text setting starts as "", never null, and params starts false.
     */
    public String host = "";
    public String port = "";
    public String db = "";
    public String user = "";
    public String pass = "";
    public String filename = "";
    public String lotname = "";
    public String sblotname = "";
    public String testcode = "";
    public boolean params;
}
