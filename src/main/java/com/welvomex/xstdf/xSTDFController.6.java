package com.welvomex.xstdf;
import java.io.File;
import java.io.IOException;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import org.jfree.chart.fx.interaction.ChartMouseListenerFX;

/**
 * Controller for the multi-STDF import pop-up: nine slots (three first-pass, three first-retest,
 * three second-retest), each with a text field plus path and name strings kept in step.
 */
public class xSTDFController implements ChartMouseListenerFX {

    /**
     * Shared by every Open button, so the chooser's state carries over between slots and across
     * pop-up openings.
     */
    static final FileChooser fileChooser = new FileChooser();

    // Multiple STDFs import
    String fp_0_filepath = "";
    String fp_0_filename = "";
    String fp_1_filepath = "";
    String fp_1_filename = "";
    String fp_2_filepath = "";
    String fp_2_filename = "";

    String rt1_0_filepath = "";
    String rt1_0_filename = "";
    String rt1_1_filepath = "";
    String rt1_1_filename = "";
    String rt1_2_filepath = "";
    String rt1_2_filename = "";

    String rt2_0_filepath = "";
    String rt2_0_filename = "";
    String rt2_1_filepath = "";
    String rt2_1_filename = "";
    String rt2_2_filepath = "";
    String rt2_2_filename = "";

    /**
     * Fields live on the controller, not in openFiles, so chosen paths survive hiding the pop-up
     * and reopening it; each call re-adds the same nodes to new containers.
     */
    TextField fp_0 = new TextField();
    TextField fp_1 = new TextField();
    TextField fp_2 = new TextField();
    TextField rt1_0 = new TextField();
    TextField rt1_1 = new TextField();
    TextField rt1_2 = new TextField();
    TextField rt2_0 = new TextField();
    TextField rt2_1 = new TextField();
    TextField rt2_2 = new TextField();

    Scene PopUpScene;
    /**
     * One stage reused for every openFiles call; each call replaces its scene instead of opening a
     * second window.
     */
    Stage PopUpStage = new Stage();

    /**
     * Builds the pop-up scene each time and shows it; Load requires the first first-pass slot,
     * Cancel clears every slot.
     */
    @FXML
    private void openFiles() throws IOException {

        VBox      vb = new VBox();
        Label lbFirst = new Label();
        lbFirst.setText("  First Pass STDFs:");

        FlowPane fp_fp_0 = new FlowPane();
        Label fp_fp_0_lb = new Label();
        fp_fp_0_lb.setText("    1st STDF:");
        fp_fp_0_lb.setPrefWidth(75);
        Button fp_fp_0_bn = new Button();
        fp_fp_0_bn.setText("Open");
        fp_fp_0_bn.setOnAction(e -> {
            // A null file means the dialog was dismissed; the slot then keeps whatever it held
            // before.
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                // Text field shows the full path while the two strings hold path and bare name;
                // all three are only set together here and cleared together in Cancel.
                fp_0.setText(file.getPath());
                fp_0_filepath = file.getPath();
                fp_0_filename = file.getName();
            }
        });
        fp_0.setPrefWidth(300);
        fp_fp_0.setHgap(10);
        fp_fp_0.getChildren().addAll(fp_fp_0_lb,fp_fp_0_bn,fp_0);

        FlowPane fp_fp_1 = new FlowPane();
        Label fp_fp_1_lb = new Label();
        fp_fp_1_lb.setText("    2nd STDF:");
        fp_fp_1_lb.setPrefWidth(75);
        Button fp_fp_1_bn = new Button();
        fp_fp_1_bn.setText("Open");
        fp_fp_1_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                fp_1.setText(file.getPath());
                fp_1_filepath = file.getPath();
                fp_1_filename = file.getName();
            }
        });
        fp_1.setPrefWidth(300);
        fp_fp_1.setHgap(10);
        fp_fp_1.getChildren().addAll(fp_fp_1_lb,fp_fp_1_bn,fp_1);

        FlowPane fp_fp_2 = new FlowPane();
        Label fp_fp_2_lb = new Label();
        fp_fp_2_lb.setText("    3rd STDF:");
        fp_fp_2_lb.setPrefWidth(75);
        Button fp_fp_2_bn = new Button();
        fp_fp_2_bn.setText("Open");
        fp_fp_2_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                fp_2.setText(file.getPath());
                fp_2_filepath = file.getPath();
                fp_2_filename = file.getName();
            }
        });
        fp_2.setPrefWidth(300);
        fp_fp_2.setHgap(10);
        fp_fp_2.getChildren().addAll(fp_fp_2_lb,fp_fp_2_bn,fp_2);

        Label lbRtst = new Label();
        lbRtst.setText("  First Retest STDFs:");

        FlowPane fp_rt1_0 = new FlowPane();
        Label fp_rt1_0_lb = new Label();
        fp_rt1_0_lb.setText("    1st STDF:");
        fp_rt1_0_lb.setPrefWidth(75);
        Button fp_rt1_0_bn = new Button();
        fp_rt1_0_bn.setText("Open");
        fp_rt1_0_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt1_0.setText(file.getPath());
                rt1_0_filepath = file.getPath();
                rt1_0_filename = file.getName();
            }
        });
        rt1_0.setPrefWidth(300);
        fp_rt1_0.setHgap(10);
        fp_rt1_0.getChildren().addAll(fp_rt1_0_lb,fp_rt1_0_bn,rt1_0);

        FlowPane fp_rt1_1 = new FlowPane();
        Label fp_rt1_1_lb = new Label();
        fp_rt1_1_lb.setText("    2nd STDF:");
        fp_rt1_1_lb.setPrefWidth(75);
        Button fp_rt1_1_bn = new Button();
        fp_rt1_1_bn.setText("Open");
        fp_rt1_1_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt1_1.setText(file.getPath());
                rt1_1_filepath = file.getPath();
                rt1_1_filename = file.getName();
            }
        });
        rt1_1.setPrefWidth(300);
        fp_rt1_1.setHgap(10);
        fp_rt1_1.getChildren().addAll(fp_rt1_1_lb,fp_rt1_1_bn,rt1_1);

        FlowPane fp_rt1_2 = new FlowPane();
        Label fp_rt1_2_lb = new Label();
        fp_rt1_2_lb.setText("    3rd STDF:");
        fp_rt1_2_lb.setPrefWidth(75);
        Button fp_rt1_2_bn = new Button();
        fp_rt1_2_bn.setText("Open");
        fp_rt1_2_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt1_2.setText(file.getPath());
                rt1_2_filepath = file.getPath();
                rt1_2_filename = file.getName();
            }
        });
        rt1_2.setPrefWidth(300);
        fp_rt1_2.setHgap(10);
        fp_rt1_2.getChildren().addAll(fp_rt1_2_lb,fp_rt1_2_bn,rt1_2);

        Label lb2ndRtst = new Label();
        lb2ndRtst.setText("  Second Retest STDFs:");

        FlowPane fp_rt2_0 = new FlowPane();
        Label fp_rt2_0_lb = new Label();
        fp_rt2_0_lb.setText("    1st STDF:");
        fp_rt2_0_lb.setPrefWidth(75);
        Button fp_rt2_0_bn = new Button();
        fp_rt2_0_bn.setText("Open");
        fp_rt2_0_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt2_0.setText(file.getPath());
                rt2_0_filepath = file.getPath();
                rt2_0_filename = file.getName();
            }
        });
        rt2_0.setPrefWidth(300);
        fp_rt2_0.setHgap(10);
        fp_rt2_0.getChildren().addAll(fp_rt2_0_lb,fp_rt2_0_bn,rt2_0);

        FlowPane fp_rt2_1 = new FlowPane();
        Label fp_rt2_1_lb = new Label();
        fp_rt2_1_lb.setText("    2nd STDF:");
        fp_rt2_1_lb.setPrefWidth(75);
        Button fp_rt2_1_bn = new Button();
        fp_rt2_1_bn.setText("Open");
        fp_rt2_1_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt2_1.setText(file.getPath());
                rt2_1_filepath = file.getPath();
                rt2_1_filename = file.getName();
            }
        });
        rt2_1.setPrefWidth(300);
        fp_rt2_1.setHgap(10);
        fp_rt2_1.getChildren().addAll(fp_rt2_1_lb,fp_rt2_1_bn,rt2_1);

        FlowPane fp_rt2_2 = new FlowPane();
        Label fp_rt2_2_lb = new Label();
        fp_rt2_2_lb.setText("    3rd STDF:");
        fp_rt2_2_lb.setPrefWidth(75);
        Button fp_rt2_2_bn = new Button();
        fp_rt2_2_bn.setText("Open");
        fp_rt2_2_bn.setOnAction(e -> {
            File file = fileChooser.showOpenDialog(new Stage());
            if (file != null) {
                rt2_2.setText(file.getPath());
                rt2_2_filepath = file.getPath();
                rt2_2_filename = file.getName();
            }
        });
        rt2_2.setPrefWidth(300);
        fp_rt2_2.setHgap(10);
        fp_rt2_2.getChildren().addAll(fp_rt2_2_lb,fp_rt2_2_bn,rt2_2);

        FlowPane fp_ld_cl = new FlowPane();
        Button   bMultiLoad = new Button();
        bMultiLoad.setText("Load");
        bMultiLoad.setOnAction(e -> {
            // Only the text field of the first first-pass slot is checked; every other slot may
            // stay empty.
            if (fp_0.getText().isEmpty()) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle("Missing File");
                alert.setHeaderText("");
                alert.setContentText("First Pass STDF should not be empty");
                alert.showAndWait();
            } else {
                // The stage is hidden before loadFiles runs, so the pop-up is gone while loading
                // proceeds; the chosen paths stay in the fields.
                PopUpStage.hide();
                loadFiles();
            }
        });
        Button bMultiCancel = new Button();
        bMultiCancel.setText("Cancel");
        bMultiCancel.setOnAction(e -> {
            // Cancel resets both the path strings and the visible text fields, so a later Load
            // cannot pick up stale selections from an earlier session.
            fp_0_filepath = "";
            fp_0_filename = "";
            fp_1_filepath = "";
            fp_1_filename = "";
            fp_2_filepath = "";
            fp_2_filename = "";

            rt1_0_filepath = "";
            rt1_0_filename = "";
            rt1_1_filepath = "";
            rt1_1_filename = "";
            rt1_2_filepath = "";
            rt1_2_filename = "";

            rt2_0_filepath = "";
            rt2_0_filename = "";
            rt2_1_filepath = "";
            rt2_1_filename = "";
            rt2_2_filepath = "";
            rt2_2_filename = "";

            fp_0.setText("");
            fp_1.setText("");
            fp_2.setText("");

            rt1_0.setText("");
            rt1_1.setText("");
            rt1_2.setText("");

            rt2_0.setText("");
            rt2_1.setText("");
            rt2_2.setText("");

            PopUpStage.hide();
        });
        fp_ld_cl.setHgap(10);
        fp_ld_cl.setPadding(new Insets(0,0,0,10));
        fp_ld_cl.getChildren().addAll(bMultiLoad,bMultiCancel);

        vb.setSpacing(5);
        vb.getChildren().addAll(lbFirst,fp_fp_0,fp_fp_1,fp_fp_2,lbRtst,fp_rt1_0,fp_rt1_1,fp_rt1_2,lb2ndRtst,fp_rt2_0,fp_rt2_1,fp_rt2_2,fp_ld_cl);

        // A 500 by 400 scene built around the fresh VBox; the previous scene, if any, is simply
        // replaced.
        PopUpScene = new Scene  (vb,500, 400);
        PopUpStage.setScene(PopUpScene);
        PopUpStage.setTitle("Import Multiple STDFs");
        PopUpStage.show();
    }

    /**
     * True only when the whole string parses as a base-10 int; null and "" give false, and so do
     * values outside the int range, decimals and surrounding spaces. A leading sign is accepted,
     * so "-12" is true and "12.0" is false.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        try {
            Integer.parseInt(str);
        }
        catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    /**
     * Character overload: true for a single decimal digit, since a one-character string parses
     * only when it is a digit; '-' and '+' alone give false. The empty-string test can never hold
     * for a non-null Character.
     */
    public static boolean isNumeric(Character str) {
        if (str == null || str.toString().equals("")) {
            return false;
        }
        try {
            Integer.parseInt((str.toString()));
        }
        catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
