/*
 * Opens a score window for a list of answered questions, laid out on a GridPane. Each question
 * gets one grid row holding its text, the user's answer, the expected answer, and a correct or
 * incorrect image in column 0. An answer counts as correct when it matches the expected one
 * ignoring case. The number of matches divided by the question count gives the percentage shown
 * beside the heading.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class rgQuestionsReport {

    /**
     * All the work happens here, so constructing the object builds and shows the window.
     */
    public rgQuestionsReport(final List<rgQuestion> Questions, final TextArea problemView){

        StackPane root = new StackPane();
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setVgap(5);
        grid.setHgap(5);

        Label label = new Label("Score Sheet of your Answers, your score is: ");
        label.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        // The heading spans columns 0 and 1 of row 0, leaving column 2 of that row for the score
        // label added later.
        grid.add(label,0,0,2,1);

        Label questionLabel = new Label("Question");
        questionLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        // Header labels sit in row 2 under columns 1 to 3, because column 0 holds the correctness
        // images.
        grid.add(questionLabel,1,2);

        Label answerLabel= new Label("Your Answer");
        answerLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        grid.add(answerLabel,2,2);

        Label correctLabel= new Label("Correct Answer");
        correctLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        grid.add(correctLabel,3,2);

        Text tempText;
        Label tempLabel1, tempLabel2,scoreString;
        // The match count is a double so the percentage division keeps its fraction.
        double sum=0;
        double score=0;

        if(!Questions.isEmpty() && Questions != null){
            System.out.println("Questions size: "+Questions.size());

            for(int i=0; i<Questions.size(); i++){

                rgQuestion tempRgQuestion = Questions.get(i);
                tempText = new Text(tempRgQuestion.getQuestionString());
                tempText.setFont(Font.font("Arial", FontWeight.BOLD, 12));
                // Question i goes in row i+3, below the headers; for example, the first question
                // lands in row 3.
                grid.add(tempText,1,i+3);

                tempLabel1 = new Label(tempRgQuestion.getUserAnswer());
                tempLabel1.setFont(Font.font("Arial", FontWeight.LIGHT, 12));
                grid.add(tempLabel1,2,i+3);

                tempLabel2= new Label(tempRgQuestion.getAnswer());
                tempLabel2.setFont(Font.font("Arial", FontWeight.LIGHT, 12));
                grid.add(tempLabel2,3,i+3);

                // The comparison ignores case, so "True" and "true" count as a match and add one
                // to sum.
                if(tempRgQuestion.getUserAnswer().equalsIgnoreCase(tempRgQuestion.getAnswer())){
                    ImageView iv = new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("correct.png")));
                    // Scaling changes how the image is drawn but not its layout bounds, so the
                    // grid cell is sized by the unscaled image.
                    iv.setScaleX(0.2);
                    iv.setScaleY(0.2);
                    grid.add(iv,0,i+3);
                    sum+=1;

                }else{
                    ImageView iv = new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("incorrect.png")));
                    iv.setScaleX(0.2);
                    iv.setScaleY(0.2);
                    grid.add(iv,0,i+3);
                }

            }

        }

        // Only Control and Pane children are stretched and painted cornsilk; Text and ImageView
        // nodes are neither, so they keep their natural size. The cornsilk cells over the
        // whitesmoke grid with 2-pixel gaps give a bordered look.
        for(Node n : grid.getChildren()){
            if(n instanceof Control){
                ((Control) n).setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
                ((Control) n).setStyle("-fx-background-color: cornsilk; -fx-alignment: center;");
            }
            if(n instanceof Pane){
                ((Pane) n).setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
                ((Pane) n).setStyle("-fx-background-color: cornsilk; -fx-alignment: center;");
            }
        }

        // For example, 3 matches out of 4 questions gives 75.0, which the format turns into
        // "75.00%".
        score = (sum/Questions.size())*100;
        String tempScore = String.format("%.2f%%",score);
        scoreString = new Label(tempScore);
        scoreString.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        // The score label is added after the styling loop, so it keeps the default background.
        grid.add(scoreString,2,0);

        label.setStyle("-fx-background-color: whitesmoke; -fx-alignment: center;");
        grid.setStyle("-fx-background-color: whitesmoke; -fx-padding: 2; -fx-hgap: 2; -fx-vgap: 2;");
        grid.setSnapToPixel(false);

        root.getChildren().add(grid);
        Scene scene = new Scene(root,500,200);
        Stage stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Report");
        stage.initModality(Modality.WINDOW_MODAL);

        stage.show();


    }
}
