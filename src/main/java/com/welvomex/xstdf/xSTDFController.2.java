package com.welvomex.xstdf;

import java.awt.Font;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Controller for the lot and file search view. It fills the two tables from the database and draws
 * the lot chart, and it is registered as the mouse listener on that chart.
 */
public class xSTDFController implements ChartMouseListenerFX{

	
	    @FXML
	    private TableView<LotList> tvLotList;
	    @FXML
	    private TableView<STDFList> tvSTDFList;
	    @FXML
	    private TextField sqlCust; 
	    @FXML
	    private TextField sqlFacil;
	    @FXML
	    private TextField sqlDev;
	    @FXML
	    private TextField sqlInsertion;
	    @FXML
	    private TextField sqlLot;
	    @FXML
	    private TextField sqlSubLot;
	    @FXML
	    private DatePicker sqlStartT;
	    @FXML
	    private DatePicker sqlFinishT;
	    @FXML
	    private GridPane sqlChart;
	    @FXML
	    private Label sqlSearchResult;
	    
		private ObservableList<LotList> lotList = FXCollections.observableArrayList();
		private ObservableList<STDFList> stdfList = FXCollections.observableArrayList();		
		public static SQL sql = new SQL();
		
		
		@FXML
		private void searchSQL(){
 	       // All connection settings are required; if any is empty the search does nothing.
 	       if(sql.host.isEmpty() || sql.port.isEmpty() || sql.db.isEmpty() || sql.user.isEmpty() || sql.pass.isEmpty())
	        return;
		    Connection conn = null;
		    try{
	            String myUrl = "jdbc:mysql://"+sql.host+":"+sql.port+"/"+sql.db+"?rewriteBatchedStatements=true";            
	            conn = (Connection) DriverManager.getConnection(myUrl, sql.user, sql.pass);		    	  

              //Execute a query; empty filter fields match everything
             String query = "SELECT * "
            		 + " FROM Lot_Summ "
            		 + " WHERE lot_id LIKE ? AND sublot_id LIKE ? AND lot_insertion LIKE ? "
            		 + " AND customer LIKE ? AND facility LIKE ? AND device LIKE ? ";
             // The optional clauses are appended start first, then finish. The binding order
             // further down relies on this order.
             if(sqlStartT.getValue()!=null && sqlStartT.getEditor().getText()!= "")
             	query += " AND lot_start_date >= ? ";
             if(sqlFinishT.getValue()!=null && sqlFinishT.getEditor().getText()!= "")
             	query += " AND lot_end_date <= ? "; 
            query += "ORDER BY lot_id, lot_start_date";
            PreparedStatement preparedStmt = conn.prepareStatement(query);
                 // An empty field binds "%" so the LIKE matches any value. Non-empty text is
                 // passed through unchanged, so typed % or _ act as wildcards.
                 if(sqlLot.getText().isEmpty())
                      preparedStmt.setString(1,"%");
                 else
                     preparedStmt.setString(1,sqlLot.getText());
                 if(sqlSubLot.getText().isEmpty())
                     preparedStmt.setString(2,"%");
                 else
                     preparedStmt.setString(2,sqlSubLot.getText());
                 if(sqlInsertion.getText().isEmpty())
                     preparedStmt.setString(3,"%");
                 else
                     preparedStmt.setString(3,sqlInsertion.getText());
   
                 if(sqlCust.getText().isEmpty())
                     preparedStmt.setString(4,"%");
                 else
                     preparedStmt.setString(4,sqlCust.getText());
                 if(sqlFacil.getText().isEmpty())
                     preparedStmt.setString(5,"%");
                 else
                     preparedStmt.setString(5,sqlFacil.getText());
                 if(sqlDev.getText().isEmpty())
                     preparedStmt.setString(6,"%");
                 else
                     preparedStmt.setString(6,sqlDev.getText());   
   
                 // Date parameters are positional after the six filters. With both dates set they
                 // bind 7 and 8; with only the finish date it takes 7. These conditions must stay
                 // identical to the ones that appended the clauses.
                 if(sqlStartT.getValue()!= null && sqlStartT.getEditor().getText()!=""){
	                 preparedStmt.setString(7,sqlStartT.getValue().toString());
	                 if(sqlFinishT.getValue()!=null && sqlFinishT.getEditor().getText()!= "")
	                	 preparedStmt.setString(8, sqlFinishT.getValue().toString());
                 }	 
                 else if(sqlFinishT.getValue()!=null && sqlFinishT.getEditor().getText()!= "")
	                 preparedStmt.setString(7, sqlFinishT.getValue().toString());
                 
              ResultSet rs = preparedStmt.executeQuery();
              // A fresh list replaces the previous results instead of appending to them. The chart
              // reads this field, so it has to be filled before the chart is built.
              lotList = FXCollections.observableArrayList();
              while (rs.next()) {	              
	                  	// Yields are percentages of the input size. For example, 950 output from
	                  	// 1000 input gives 95.0.
	                  	lotList.add(new LotList(
		                  			rs.getString("customer"),
		                  			rs.getString("facility"),
		                  			rs.getString("device"),
		                  			rs.getString("lot_id"),
		                  			rs.getString("sublot_id"),
		                  			rs.getString("lot_insertion"),
		                  			new Date(rs.getTimestamp("lot_start_date").getTime()),
		                  			new Date(rs.getTimestamp("lot_end_date").getTime()),	
		                  			rs.getDouble("lot_cycle_sec"),
		                  			rs.getLong("lot_input_size"),
		                  			rs.getLong("lot_output_size"),
		                  			rs.getDouble("lot_firstpass_size")/rs.getLong("lot_input_size")*100,
		                  			rs.getDouble("lot_output_size")/rs.getLong("lot_input_size")*100));
              }
	          
              tvLotList.setItems(lotList);
              sqlSearchResult.setText(lotList.size()+" lots found"); 
              // The chart is built from the lot list just loaded. This object receives the chart's
              // mouse events.
              final ChartViewer ccbylot = new ChartViewer(createChart_ByLot());
              ccbylot.addChartMouseListener(this);
              // Every search adds a new viewer into the same grid cell.
              sqlChart.add(ccbylot, 0, 0);
              
		    } catch(Exception e){
	          System.err.println("Got an exception!"); 
	          System.err.println(e.getMessage());    
		    }
		}
		
		@FXML
		private void listSQLSTDFs(){
           // The selection may hold several lots. This local list shadows the field of the same
           // name.
           ObservableList<LotList> lotList = tvLotList.getSelectionModel().getSelectedItems();
           if(lotList.size() < 1)
        	   return;
		    Connection conn = null;
		    PreparedStatement stmt = null;
		    try{
                String myUrl = "jdbc:mysql://"+sql.host+":"+sql.port+"/"+sql.db+"?rewriteBatchedStatements=true";            
                conn = (Connection) DriverManager.getConnection(myUrl, sql.user, sql.pass);		    	  

              //Execute a query for every selected lot and insertion
              String query = "SELECT * "
              		+ " FROM STDF_Lot_Info s LEFT JOIN STDF_Wafer_Info w ON s.idSTDF = w.idSTDF"
              		+ " WHERE (STDF_MIR_LOT_ID = ?"
              		+ " AND STDF_MIR_TEST_COD = ?)";
              // Starts at 1 because the base query already holds the first group. n selected lots
              // give n groups and 2n parameters, which the binding loop below must match.
              for(int i = 1; i < lotList.size(); i++){
              	query += " OR ("
              			+ "STDF_MIR_LOT_ID = ?"
                 		+ " AND STDF_MIR_TEST_COD = ?)";
              		
              }
              stmt = conn.prepareStatement(query);
              for(int i = 0; i < lotList.size(); i++){
              	// The parameters are numbered in pairs so they line up with the OR groups: lot 0
              	// binds 1 and 2, lot 1 binds 3 and 4, lot i binds 2*i+1 and 2*i+2.
              	stmt.setString(2*i+1, lotList.get(i).getLotID());
              	stmt.setString(2*i+2, lotList.get(i).getInsertion());
              }
              ResultSet rs = stmt.executeQuery();
              
              stdfList = FXCollections.observableArrayList();
              while (rs.next()) {	              
	                  	// Throughput is passes per hour of test time: the millisecond span divided
	                  	// by 3600000. For example, 7200 passes over 2 hours gives 3600. Stored
	                  	// yields are fractions and are scaled by 100 to percent.
	                  	stdfList.add(new STDFList(
	                  			rs.getString("STDF_Filename"),
	                  			new Date(rs.getTimestamp("STDF_ATR_MOD_TIM").getTime()),
	                  			new Date(rs.getTimestamp("STDF_MIR_START_T").getTime()),
	                  			new Date(rs.getTimestamp("STDF_MRR_FINISH_T").getTime()),	
	                  			rs.getString("STDF_MIR_LOT_ID"),
	                  			rs.getString("STDF_MIR_SBLOT_ID"),
	                  			rs.getString("STDF_WIR_WAFER_ID"),
	                  			rs.getString("STDF_MIR_TEST_COD"),
	                  			rs.getString("STDF_MIR_RTST_COD"),
	                  			rs.getString("STDF_MIR_PART_TYP"),
	                  			rs.getString("STDF_MIR_NODE_NAM"),
	                  			rs.getString("STDF_SDR_HAND_ID"),
	                  			rs.getString("STDF_SDR_LOAD_ID"),
	                  			rs.getString("STDF_SDR_CARD_ID"),
	                  			rs.getLong("STDF_TotalQty"),
	                  			rs.getLong("STDF_TotalPass"),
	                  			rs.getDouble("STDF_TotalPass")/((rs.getTimestamp("STDF_MRR_FINISH_T").getTime()-rs.getTimestamp("STDF_MIR_START_T").getTime())/3600000.0),
	                  			(double)rs.getDouble("STDF_FirstYld")*100,
	                  			(double)rs.getDouble("STDF_FinalYld")*100
	                  			));
	              }
              tvSTDFList.setItems(stdfList);
              // All files found start out selected.
              tvSTDFList.getSelectionModel().selectAll();
              
              
		    } catch(Exception e){
	          System.err.println("Got an exception!"); 
	          System.err.println(e.getMessage());    
		    }
			
		}
		
		private JFreeChart createChart_ByLot() {
			// create the first dataset
			DefaultCategoryDataset dataset1 = new DefaultCategoryDataset();
			// Rows are keyed by insertion and columns by lot id, so a lot tested at several
			// insertions gets one bar per insertion. A repeated lot and insertion pair overwrites
			// the earlier value.
			for(int i = 0; i < lotList.size(); i++)
				dataset1.addValue(lotList.get(i).Pass,lotList.get(i).Insertion,lotList.get(i).LotID);
			JFreeChart chart = ChartFactory.createBarChart(
		            "Lot & Yield",
		            "Lot", 
		            "Qty", 
		            dataset1, 
		            PlotOrientation.VERTICAL, 
		            true,          // include legend
		            true,          // tooltips
		            false          // urls
		        );
			
			// get a reference to the plot for further customisation...
			final CategoryPlot plot = (CategoryPlot) chart.getPlot();
			// place the domain and range axes...
			plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
			plot.setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);
			
		    // create a second dataset...
			DefaultCategoryDataset dataset2 = new DefaultCategoryDataset();
			for(int i = 0; i < lotList.size(); i++)
				dataset2.addValue(lotList.get(i).FinalYld,lotList.get(i).Insertion,lotList.get(i).LotID);
		    // create a secondary range axis...
		    ValueAxis axis2 = new NumberAxis("Yield");
		    // Yield gets its own axis at index 1. Its dataset is mapped to that axis so
		    // percentages are not drawn on the quantity scale.
		    plot.setRangeAxis(1, axis2);
		    plot.setDataset(1, dataset2);
		    plot.mapDatasetToRangeAxis(1, 1);

		    // customise the renderer for the secondary dataset...
		    final CategoryItemRenderer renderer2 = new LineAndShapeRenderer();
		    plot.setRenderer(1, renderer2);

		    // add a tool tip generator...
		    renderer2.setDefaultToolTipGenerator(
		            new StandardCategoryToolTipGenerator());

		    // control the rendering order (otherwise, the secondary dataset 
		    // would be plotted "behind" the primary dataset)...
		    plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		    
		    plot.getDomainAxis().setCategoryLabelPositions(
		            CategoryLabelPositions.UP_45
		        );
		    
		    // The theme sets fonts of its own, so the font settings below must come after it to
		    // take effect.
		    ChartUtils.applyCurrentTheme(chart);
		    chart.getLegend().setPosition(RectangleEdge.RIGHT);
		    
		    plot.getDomainAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
		    plot.getDomainAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
		    plot.getRangeAxis().setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
		    plot.getRangeAxis().setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		    plot.getRangeAxis(1).setLabelFont(new Font("SansSerif", Font.PLAIN, 16));
		    plot.getRangeAxis(1).setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		    chart.getTitle().setFont(new Font("SansSerif", Font.PLAIN, 20));
		    chart.getTitle().setHorizontalAlignment(HorizontalAlignment.CENTER);
		    
		    return chart;
		}

	
}
