/*
 * Backs a JavaFX dialog for database connection and query settings. On startup it fills the
 * connection fields from an XML properties file in the working directory. Testing builds a MySQL
 * JDBC URL from the fields and tries it. On success it copies every field and the checkbox into
 * xSTDFController's static sql object and writes the five connection values back to the same file.
 * Loading copies the same values without testing or saving and then closes the window, while close
 * only closes it.
 */
package com.welvomex.xstdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class xSQLController implements Initializable {
    @FXML
    private Label lbSQLTestResult;
    @FXML
    private TextField tfSQLServer;
    @FXML
    private TextField tfSQLPort;
    @FXML
    private TextField tfSQLDB;
    @FXML
    private TextField tfSQLID;
    @FXML
    private TextField tfSQLPW;
    @FXML
    private TextField tfSQLFileName;
    @FXML
    private TextField tfSQLLotName;
    @FXML
    private TextField tfSQLSBLotName;
    @FXML
    private TextField tfSQLTestCode;
    @FXML
    private CheckBox cbSQLParams;
    /**
     * Initializes the controller class with the SQL host settings saved in config.xml.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // A relative path is resolved against the process working directory, so this is the same
        // file that testSQL writes.
        String sqlConfigPath = "config.xml";
        Properties sqlProps = new Properties();
        try (FileInputStream reader = new FileInputStream(sqlConfigPath)) {
            // The file must be in the Java properties XML format, and getProperty returns null for
            // any key it lacks.
            sqlProps.loadFromXML(reader);
            tfSQLServer.setText(sqlProps.getProperty("host"));
            tfSQLPort.setText(sqlProps.getProperty("port"));
            tfSQLDB.setText(sqlProps.getProperty("db"));
            tfSQLID.setText(sqlProps.getProperty("user"));
            tfSQLPW.setText(sqlProps.getProperty("pass"));
        } catch (FileNotFoundException ex) {
            // A missing or unreadable file is only logged, so the dialog still opens with the
            // fields as the FXML left them.
            Logger.getLogger(xSQLController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(xSQLController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    @FXML
    private void testSQL() {
        try {
            String myUrl = "jdbc:mysql://" + tfSQLServer.getText() + ":" + tfSQLPort.getText() + "/"+tfSQLDB.getText()+"?rewriteBatchedStatements=true";
            // Runs a trivial query so that a bad login or database name fails here, before any
            // settings are copied. The connection and its statement close after it.
            try (Connection conn = DriverManager.getConnection(myUrl, tfSQLID.getText(), tfSQLPW.getText());
                    Statement stmt = conn.createStatement()) {
                stmt.execute("SHOW DATABASES;");
                stmt.getResultSet();
            }
            lbSQLTestResult.setText("Connection succeed");
            

            // These static fields are shared with xSTDFController, and this path writes them only
            // after the test query succeeded.
            xSTDFController.sql.host = tfSQLServer.getText();
            xSTDFController.sql.port = tfSQLPort.getText();
            xSTDFController.sql.db = tfSQLDB.getText();
            xSTDFController.sql.user = tfSQLID.getText();
            xSTDFController.sql.pass = tfSQLPW.getText();

            xSTDFController.sql.filename = tfSQLFileName.getText();
            xSTDFController.sql.lotname = tfSQLLotName.getText();
            xSTDFController.sql.sblotname = tfSQLSBLotName.getText();
            xSTDFController.sql.testcode = tfSQLTestCode.getText();
            xSTDFController.sql.params = cbSQLParams.isSelected();
            
            Properties props = new Properties();
            props.setProperty("host", tfSQLServer.getText());
            props.setProperty("port", tfSQLPort.getText());
            props.setProperty("db", tfSQLDB.getText());
            props.setProperty("user", tfSQLID.getText());
            props.setProperty("pass", tfSQLPW.getText());
            // The file is overwritten on each successful test and holds only the five connection
            // keys. The file name, lot, sublot, test code and params values are not saved.
            File sqlConfigPath = new File("config.xml");
            try (FileOutputStream out = new FileOutputStream(sqlConfigPath)) {
                props.storeToXML(out, "sql host settings");
            }

        } catch (Exception e) {
            lbSQLTestResult.setText("Connection failed...");
        }
    }
    @FXML
    private void loadSQL(){
            
            // Unlike testSQL, nothing is checked against the server and nothing is written to
            // disk.
            xSTDFController.sql.host = tfSQLServer.getText();
            xSTDFController.sql.port = tfSQLPort.getText();
            xSTDFController.sql.db = tfSQLDB.getText();
            xSTDFController.sql.user = tfSQLID.getText();
            xSTDFController.sql.pass = tfSQLPW.getText();

            xSTDFController.sql.filename = tfSQLFileName.getText();
            xSTDFController.sql.lotname = tfSQLLotName.getText();
            xSTDFController.sql.sblotname = tfSQLSBLotName.getText();
            xSTDFController.sql.testcode = tfSQLTestCode.getText();
            xSTDFController.sql.params = cbSQLParams.isSelected();
            
            // The window is reached through the label's scene, and the cast requires that the
            // dialog is shown in a Stage.
            Stage stage = (Stage)lbSQLTestResult.getScene().getWindow();
            stage.close();
            
        
    }
    @FXML
    private void close(){
        // Edits made in the dialog are dropped here, because nothing is copied before the window
        // closes.
        Stage stage = (Stage)lbSQLTestResult.getScene().getWindow();
            stage.close();
    }
}
