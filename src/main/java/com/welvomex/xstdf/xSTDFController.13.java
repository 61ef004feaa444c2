package com.welvomex.xstdf;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import org.jfree.chart.fx.ChartCanvas;
import org.jfree.chart.fx.ChartViewer;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

/**
 * Controller behind the test-summary view. It builds per-group statistics and charts for one
 * selected test from the static STDF lists, which must already be filled before any handler runs.
 */
public class xSTDFController implements ChartMouseListenerFX
{

	@FXML
	private TableView<TestData> tvTestSumm;

	@FXML
	private TableView<TestList> tvTestList;

	@FXML
	private GridPane tbTEST_GP1;

	@FXML
	private GridPane tbTEST_GP2;

	@FXML
	private VBox vbHeatMap;

	@FXML
	private ComboBox cbBY;

	/**
	 * These lists are static, so every controller instance reads and writes the same loaded data.
	 */
	public static List<LotInfo> STDFLotInfo = new ArrayList<>();
	public static List<WaferInfo> STDFWaferInfo = new ArrayList<>();
	public static List<PartInfo> STDFPartInfo = new ArrayList<>();
	public static List<TestSumm> STDFTestSumm = new ArrayList<>();
	/**
	 * Lowest site number in the data. Site numbers are shifted by this value to get zero-based
	 * group indexes.
	 */
	public static int MinSite = 1;

	/**
	 * Series, Vals and Parts run in parallel: entry s of each belongs to the group labelled
	 * Series.get(s).
	 */
	private List<String> Series = new ArrayList<>();
	private List<List<Float>> Vals = new ArrayList<>();
	/**
	 * Each entry is a running part index shared by all groups, so the trend chart can put every
	 * group on one common x axis.
	 */
	private List<List<Long>> Parts = new ArrayList<>();
	private double Lo_Limit;
	private double Hi_Limit;


	/**
	 * Rebuilds the summary table and every chart for the test chosen in tvTestList, grouped by the
	 * cbBY choice. It needs a selected test, a selected grouping and at least one lot loaded. The
	 * chart click handlers call it again, so everything is rebuilt from scratch each time.
	 */
	@FXML
	private void PublishTestSumm()
	{
		long TestSeq = ((TestList)tvTestList.getSelectionModel().getSelectedItem()).getSEQ();
		// Only the summary record with site 255 is used for the limits and totals. If the test has
		// no such record, get() throws NoSuchElementException.
		TestSumm ts = STDFTestSumm.stream().filter(o -> o.idTest == TestSeq && o.STDF_TSR_SITE_NUM == 255).findFirst().get();
		Lo_Limit = ts.STDF_PTR_LO_LIMIT;
		Hi_Limit = ts.STDF_PTR_HI_LIMIT;
		// Only the heat map uses Mean, Min and Max. They come from the summary record, not from
		// the per-part values gathered below.
		double Mean = ts.STDF_TSR_TST_SUMS / ts.STDF_TSR_EXEC_CNT;
		double Max = ts.STDF_TSR_TEST_MAX;
		double Min = ts.STDF_TSR_TEST_MIN;

		tvTestSumm.setEditable(true);
		tvTestSumm.getItems().clear();
		ObservableList<TestData> data = FXCollections.observableArrayList();
		// Reset here so no series from the previous selection carries over into the new charts.
		Series = new ArrayList<>();
		Vals = new ArrayList<>();
		Parts = new ArrayList<>();
		// These arrays are reallocated in every branch with Series.size() + 1 slots. Slots 0..n-1
		// hold each group, and slot n holds the running "ALL" total for every included part.
		double[] SUMS = new double[0];
		double[] SQRS = new double[0];
		int[] EXEC_CNT = new int[0];
		int[] FAIL_CNT = new int[0];

		// Counts only the parts that pass the result filter, so it has no gaps even when some
		// parts lack a result for this test.
		long parti = 0;


		// Any value without its own case, including "SITE", falls through to the per-site
		// grouping. A null selection throws NullPointerException.
		switch (cbBY.getSelectionModel().getSelectedItem().toString())
		{
			case "FILENAME":
				// Labels are distinct in first-seen order, so the group index follows the order of
				// the lots in STDFLotInfo.
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_Filename()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				// A part is skipped if its result list is too short to hold this test or the entry
				// is null. Skipped parts count in no total and get no part index.
				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					// The part is mapped to its file through idSTDF, and the label is then looked
					// up by value. This relies on every part having a matching lot. No match
					// throws at get(). A label missing from Series gives -1, and Parts.get(-1)
					// throws.
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_Filename);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					// Every value goes into both the overall slot and its own group slot. That
					// keeps ALL equal to the sum of the groups.
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					// The sum of squares is kept next to the sum so the standard deviation can be
					// taken in one pass. Float results are unboxed and widened to double.
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					// A value exactly on a limit counts as a pass. Only values strictly below
					// Lo_Limit or strictly above Hi_Limit add to the fail count.
					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "LOT_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_LOT_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_LOT_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "SUBLOT_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_SBLOT_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_SBLOT_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "WAFER_ID":
				// This grouping reads STDFWaferInfo instead of STDFLotInfo. The lookup below must
				// therefore find a wafer record for each part's idSTDF.
				Series = STDFWaferInfo.stream().map(l -> l.getSTDF_WIR_WAFER_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFWaferInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_WIR_WAFER_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;

			case "JOB_NAM":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_JOB_NAM()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_JOB_NAM);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;

			case "JOB_REV":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_JOB_REV()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_JOB_REV);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "FACIL_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_FACIL_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_FACIL_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "NODE_NAM":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_MIR_NODE_NAM()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_MIR_NODE_NAM);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "HAND_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_SDR_HAND_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_SDR_HAND_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "CARD_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_SDR_CARD_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_SDR_CARD_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "LOAD_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_SDR_LOAD_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_SDR_LOAD_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
			case "DIB_ID":
				Series = STDFLotInfo.stream().map(l -> l.getSTDF_SDR_DIB_ID()).distinct().collect(Collectors.toList());
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				Vals = new ArrayList<>(Series.size());
				Parts = new ArrayList<>(Series.size());
				for (int s = 0; s < Series.size(); s++)//Initialize Variables
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
				}

				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					int s = Series.indexOf(STDFLotInfo.stream().filter(sl -> sl.idSTDF == p.IDSTDF).findFirst().get().STDF_SDR_DIB_ID);
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;

			case "SITE":
			default:
				// The site count comes from the first lot only. Labels run from "Site MinSite" to
				// "Site MinSite+count-1", e.g. MinSite 1 with 4 sites gives Site 1 to Site 4.
				for (int s = MinSite; s < STDFLotInfo.get(0).STDF_SDR_SITE_CNT + MinSite; s++)
				{
					Vals.add(new ArrayList<>());
					Parts.add(new ArrayList<>());
					Series.add("Site " + s);
				}
				SUMS = new double[Series.size() + 1];
				SQRS = new double[Series.size() + 1];
				EXEC_CNT = new int[Series.size() + 1];
				FAIL_CNT = new int[Series.size() + 1];
				for (PartInfo p : STDFPartInfo.stream().filter(o -> o.STDF_RESULT.size() > TestSeq && o.STDF_RESULT.get((int) TestSeq) != null).collect(Collectors.toList()))
				{
					// This maps a site number to its zero-based group, e.g. site 3 with MinSite 1
					// gives index 2. A site number outside the labelled range throws
					// IndexOutOfBoundsException.
					int s = p.STDF_PRR_SITE_NUM - MinSite;
					Parts.get(s).add(parti);
					Vals.get(s).add(p.STDF_RESULT.get((int) TestSeq));
					SUMS[Series.size()] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[Series.size()] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[Series.size()]++;
					SUMS[s] += p.STDF_RESULT.get((int) TestSeq);
					SQRS[s] += Math.pow(p.STDF_RESULT.get((int) TestSeq), 2.0);
					EXEC_CNT[s]++;

					if (p.STDF_RESULT.get((int) TestSeq) < Lo_Limit || p.STDF_RESULT.get((int) TestSeq) > Hi_Limit)
					{
						FAIL_CNT[Series.size()]++;
						FAIL_CNT[s]++;
					}
					parti++;
				}
				break;
		}

		//SET THE TEST SUMMARY TABLES
		if (!cbBY.getSelectionModel().getSelectedItem().toString().equals("SITE"))
		{
			// With zero included parts, 0.0/0 yields NaN, not an exception. NaN then flows into
			// every statistic in the row.
			double Avg = SUMS[Series.size()] / EXEC_CNT[Series.size()];
			// Population standard deviation, sqrt(E[x²] − mean²). For values 1, 2, 3: sums 6,
			// squares 14, n 3, so 14/3 − 4 = 0.667 and the deviation is about 0.816.
			double STDev = Math.sqrt((SQRS[Series.size()] / EXEC_CNT[Series.size()]) - Math.pow(SUMS[Series.size()] / EXEC_CNT[Series.size()], 2.0));
			// One-sided capability against each limit. With mean 5, deviation 1 and limits 2 and
			// 11: CPK_LO = 3/3 = 1.0, CPK_HI = 6/3 = 2.0, and the reported Cpk is the smaller,
			// 1.0.
			double CPK_LO = (Avg - Lo_Limit) / (3.0 * STDev);
			double CPK_HI = (Hi_Limit - Avg) / (3.0 * STDev);
			// The ALL row is always added first and marked with site 255, the same value used
			// above to pick the overall summary record.
			data.add(new TestData(ts.idTest,
					ts.STDF_TSR_TEST_NUM,
					ts.STDF_TSR_TEST_NAM,
					"ALL",
					255,
					Avg,
					STDev,
					(ts.STDF_PTR_HI_LIMIT - ts.STDF_PTR_LO_LIMIT) / (6.0 * STDev),
					CPK_LO,
					CPK_HI,
					Math.min(CPK_LO, CPK_HI),
					EXEC_CNT[Series.size()],
					FAIL_CNT[Series.size()],
					(FAIL_CNT[Series.size()] / (double) EXEC_CNT[Series.size()]) * 100.0,
					"",
					ts.STDF_PTR_LO_LIMIT,
					ts.STDF_PTR_HI_LIMIT));

			// A group with no included parts divides by zero here. Its row shows NaN statistics
			// rather than being left out.
			for (int s = 0; s < Series.size(); s++)
			{
				// Same formulas as the ALL row, applied to each group's own slot.
				Avg = SUMS[s] / EXEC_CNT[s];
				STDev = Math.sqrt((SQRS[s] / EXEC_CNT[s]) - Math.pow(SUMS[s] / EXEC_CNT[s], 2.0));
				CPK_LO = (Avg - Lo_Limit) / (3.0 * STDev);
				CPK_HI = (Hi_Limit - Avg) / (3.0 * STDev);
				// Non-site groups reuse the summary record's site number, which is 255 because of
				// the filter at the top.
				data.add(new TestData(ts.idTest,
						ts.STDF_TSR_TEST_NUM,
						ts.STDF_TSR_TEST_NAM,
						Series.get(s),
						ts.STDF_TSR_SITE_NUM,
						Avg,
						STDev,
						(ts.STDF_PTR_HI_LIMIT - ts.STDF_PTR_LO_LIMIT) / (6.0 * STDev),
						CPK_LO,
						CPK_HI,
						Math.min(CPK_LO, CPK_HI),
						EXEC_CNT[s],
						FAIL_CNT[s],
						(FAIL_CNT[s] / (double) EXEC_CNT[s]) * 100.0,
						"",
						ts.STDF_PTR_LO_LIMIT,
						ts.STDF_PTR_HI_LIMIT));
			}
		} else
		{
			// The SITE path computes the same ALL row. Only the site field of the group rows
			// differs.
			double Avg = SUMS[Series.size()] / EXEC_CNT[Series.size()];
			double STDev = Math.sqrt((SQRS[Series.size()] / EXEC_CNT[Series.size()]) - Math.pow(SUMS[Series.size()] / EXEC_CNT[Series.size()], 2.0));
			double CPK_LO = (Avg - Lo_Limit) / (3.0 * STDev);
			double CPK_HI = (Hi_Limit - Avg) / (3.0 * STDev);
			data.add(new TestData(ts.idTest,
					ts.STDF_TSR_TEST_NUM,
					ts.STDF_TSR_TEST_NAM,
					"ALL",
					255,
					Avg,
					STDev,
					(ts.STDF_PTR_HI_LIMIT - ts.STDF_PTR_LO_LIMIT) / (6.0 * STDev),
					CPK_LO,
					CPK_HI,
					Math.min(CPK_LO, CPK_HI),
					EXEC_CNT[Series.size()],
					FAIL_CNT[Series.size()],
					(FAIL_CNT[Series.size()] / (double) EXEC_CNT[Series.size()]) * 100.0,
					"",
					ts.STDF_PTR_LO_LIMIT,
					ts.STDF_PTR_HI_LIMIT));

			for (int s = 0; s < Series.size(); s++)
			{
				Avg = SUMS[s] / EXEC_CNT[s];
				STDev = Math.sqrt((SQRS[s] / EXEC_CNT[s]) - Math.pow(SUMS[s] / EXEC_CNT[s], 2.0));
				CPK_LO = (Avg - Lo_Limit) / (3.0 * STDev);
				CPK_HI = (Hi_Limit - Avg) / (3.0 * STDev);
				// Here the site field gets the zero-based group index s, not the real site number.
				// With MinSite 1, Site 1 is stored as 0.
				data.add(new TestData(ts.idTest,
						ts.STDF_TSR_TEST_NUM,
						ts.STDF_TSR_TEST_NAM,
						Series.get(s),
						s,
						Avg,
						STDev,
						(ts.STDF_PTR_HI_LIMIT - ts.STDF_PTR_LO_LIMIT) / (6.0 * STDev),
						CPK_LO,
						CPK_HI,
						Math.min(CPK_LO, CPK_HI),
						EXEC_CNT[s],
						FAIL_CNT[s],
						(FAIL_CNT[s] / (double) EXEC_CNT[s]) * 100.0,
						"",
						ts.STDF_PTR_LO_LIMIT,
						ts.STDF_PTR_HI_LIMIT));
			}
		}

		// Rows are added in one batch, after all statistics are known.
		tvTestSumm.getItems().addAll(data);
		tvTestSumm.setEditable(false);

		//SET THE GRAPHS ===== HISTOGRAM
		tbTEST_GP1.getChildren().clear();

		// The histogram canvas is the first of three charts laid out side by side in row 0.
		ChartCanvas ChartHisto = new ChartCanvas(createChart_Histo(Series, Vals, Lo_Limit, Hi_Limit));
		ChartHisto.setRangeZoomable(false);

		// A click rebuilds the whole view from the current selections. This also clears any zoom.
		ChartHisto.setOnMouseClicked(eh -> PublishTestSumm());

		tbTEST_GP1.add(ChartHisto, 0, 0);
		// After a scroll zoom, the histogram is rebinned using only values strictly inside the
		// visible domain. Values sitting exactly on an axis bound are left out.
		ChartHisto.setOnScrollFinished(eh -> {
			System.out.println(ChartHisto.getChart().getXYPlot().getDomainAxis().getLowerBound() + "," + ChartHisto.getChart().getXYPlot().getDomainAxis().getUpperBound());
			//keep only the values inside the visible domain range
			List<List<Float>> filteredVals = new ArrayList<>(Series.size());

			// The filtered lists keep the same group order as Vals, so series colours and labels
			// still match Series.
			for (int i = 0; i < Vals.size(); i++)
			{
				filteredVals.add(new ArrayList<>());
				filteredVals.get(i).addAll(Vals.get(i).stream().filter(p -> p.floatValue() > ChartHisto.getChart().getXYPlot().getDomainAxis().getLowerBound() && p.floatValue() < ChartHisto.getChart().getXYPlot().getDomainAxis().getUpperBound()).collect(Collectors.toList()));
			}

			ChartCanvas CH = new ChartCanvas(createChart_Histo(Series, filteredVals, Lo_Limit, Hi_Limit));
			// Only the dataset is swapped into the chart already on screen. The axis range the
			// user zoomed to stays as it is.
			ChartHisto.getChart().getXYPlot().setDataset(CH.getChart().getXYPlot().getDataset());
			ChartHisto.getChart().getXYPlot().setDataset(CH.getChart().getXYPlot().getDataset());
			CH.setRangeZoomable(false);
			tbTEST_GP1.add(ChartHisto, 0, 0);
		});

		// Each canvas in row 0 takes a third of the grid width.
		ChartHisto.widthProperty().bind(tbTEST_GP1.widthProperty().divide(3));
		ChartHisto.heightProperty().bind(tbTEST_GP1.heightProperty());

		//Box and Line Chart combination
		ChartViewer ChartBox = new ChartViewer(createChart_Box(Series, Vals, Lo_Limit, Hi_Limit));

		tbTEST_GP1.add(ChartBox, 1, 0);

		//NORMAL PROBABILITY
		ChartCanvas ChartNP = new ChartCanvas(createChart_NP(Series, Vals, Lo_Limit, Hi_Limit));
		ChartNP.setRangeZoomable(false);
		ChartNP.setOnMouseClicked(eh -> PublishTestSumm());
		tbTEST_GP1.add(ChartNP, 2, 0);

		ChartNP.widthProperty().bind(tbTEST_GP1.widthProperty().divide(3));
		ChartNP.heightProperty().bind(tbTEST_GP1.heightProperty());


		//if the file is STDFWafer
		if (STDFLotInfo.get(0).STDFWafer)
		{
			//Enable Heat Map Boxes
			vbHeatMap.setDisable(false);

			//Add a 2nd column to the 2nd Grid for Heat Map and Trend Charts
			if (tbTEST_GP2.getColumnConstraints().size() < 2)
			{
				ColumnConstraints cc = tbTEST_GP2.getColumnConstraints().get(0);
				tbTEST_GP2.getColumnConstraints().add(cc);
				tbTEST_GP2.getColumnConstraints().get(0).setPercentWidth(33);
			}

			//VIEW HERE HEAT MAP

			ChartViewer ChartHeatMap = new ChartViewer(createChart_HeatMap(Mean, Min, Max));
			tbTEST_GP2.add(ChartHeatMap, 0, 0);


			//TREND CHART

			ChartCanvas ChartTrend = new ChartCanvas(createChart_Trend(Series, Parts, Vals, Lo_Limit, Hi_Limit));
			ChartTrend.setRangeZoomable(false);
			ChartTrend.setOnMouseClicked(eh -> PublishTestSumm());
			tbTEST_GP2.add(ChartTrend, 1, 0);

			// In wafer mode the trend chart takes two thirds of the width, beside the heat map
			// column.
			ChartTrend.widthProperty().bind(tbTEST_GP2.widthProperty().divide(3).multiply(2));
			ChartTrend.heightProperty().bind(tbTEST_GP2.heightProperty());
		} else
		{
			vbHeatMap.setDisable(true);

			// This drops back to a single column when leaving wafer mode. A percent width of -1
			// stops the remaining column from using a fixed percentage.
			if (tbTEST_GP2.getColumnConstraints().size() > 1)
			{
				tbTEST_GP2.getColumnConstraints().remove(0);
				tbTEST_GP2.getColumnConstraints().get(0).setPercentWidth(-1);
			}


			//TREND CHART

			ChartCanvas ChartTrend = new ChartCanvas(createChart_Trend(Series, Parts, Vals, Lo_Limit, Hi_Limit));
			ChartTrend.setRangeZoomable(false);
			ChartTrend.setOnMouseClicked(eh -> PublishTestSumm());
			tbTEST_GP2.add(ChartTrend, 0, 0);

			// Without a heat map, the trend chart fills the whole second grid.
			ChartTrend.widthProperty().bind(tbTEST_GP2.widthProperty());
			ChartTrend.heightProperty().bind(tbTEST_GP2.heightProperty());
		}
	}

}
