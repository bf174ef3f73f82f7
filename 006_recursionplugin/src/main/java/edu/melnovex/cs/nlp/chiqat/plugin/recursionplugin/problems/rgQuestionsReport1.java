/*
 * Opens a score report in a TableView owned by the problem view's window. The constructor walks
 * the questions, counting case-insensitive matches, and wraps each question in a Row with its
 * correctness flag and a 1-based number. It then defines five columns. The number column reads
 * Row's getId; the other four fetch a Row property through the inner factory callbacks and render
 * it with ImageCell, which draws a Boolean as an icon and a String as wrapped text. Because the
 * stage is given the problem view's window as owner, problemView must already be in a scene.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems;

import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

public class rgQuestionsReport1 {

    /**
     * The table shows the rows in data, which the constructor fills before calling setItems.
     */
    private TableView<Row> table = new TableView<>();

    private final ObservableList<Row> data = FXCollections.observableArrayList();


    public rgQuestionsReport1(final List<rgQuestion> Questions, final TextArea problemView){

        final Label label = new Label("Score Report");
        label.setFont(new Font("Arial", 20));

        table.setEditable(true);

        int countCorrect=0;
        // The flag is set in both branches, so each Row gets its own question's result and not a
        // stale one.
        boolean flag=false;

        if(!Questions.isEmpty() && Questions != null){
            System.out.println("Questions size: "+Questions.size());

            for(int i=0; i<Questions.size(); i++){

                rgQuestion tempRgQuestion = Questions.get(i);

                if(tempRgQuestion.getUserAnswer().equalsIgnoreCase(tempRgQuestion.getAnswer())) {
                    flag=true;
                    countCorrect++;
                }else {
                    flag=false;
                }
                // The displayed number is i+1, so numbering starts at 1.
                Row tempRow = new Row(flag, i+1, tempRgQuestion.getQuestionString(), tempRgQuestion.getUserAnswer(), tempRgQuestion.getAnswer());
                data.add(tempRow);

            }

        }

        // For example, 3 matches among 5 questions reads "You have answered 3 out of 5 correctly
        // !!".
        Label countLabel= new Label("You have answered "+countCorrect+" out of "+Questions.size()+" correctly !!");
        countLabel.setFont(new Font("Arial", 12));

        TableColumn<Row, String> IdCol = new TableColumn<>("No");
        // PropertyValueFactory resolves "Id" through Row's public getId getter and wraps the int
        // it returns.
        IdCol.setCellValueFactory(new PropertyValueFactory<Row, String>("Id"));
        IdCol.setSortable(false);
        IdCol.setMinWidth(50);
        IdCol.setMaxWidth(50);

        TableColumn questionCol = new TableColumn("Question");
        questionCol.setMinWidth(100);
        questionCol.setSortable(false);
        // The cell value is the question String, which ImageCell draws as text wrapped at 250
        // pixels.
        questionCol.setCellValueFactory(new QuestionFactory());
        questionCol.setCellFactory(new Callback<TableColumn<Row, Object>, TableCell<Row, Object>>()
        {
            public TableCell<Row, Object> call(TableColumn<Row, Object> param)
            {
                // Simply returns a new ImageCell that is defined below.
                return new ImageCell();
            }
        });


        TableColumn userAnswerCol = new TableColumn("User Answer");
        userAnswerCol.setMinWidth(100);
        userAnswerCol.setSortable(false);
        // Same pattern as the question column, reading the userAnswer property.
        userAnswerCol.setCellValueFactory(new UserAnswerFactory());
        userAnswerCol.setCellFactory(new Callback<TableColumn<Row, Object>, TableCell<Row, Object>>()
        {
            public TableCell<Row, Object> call(TableColumn<Row, Object> param)
            {
                // Simply returns a new ImageCell that is defined below.
                return new ImageCell();
            }
        });

         TableColumn CorrectAnswerCol = new TableColumn("Correct Answer");
        CorrectAnswerCol.setMinWidth(100);
        CorrectAnswerCol.setSortable(false);
        // Same pattern, reading the CorrectAnswer property.
        CorrectAnswerCol.setCellValueFactory(new CorrectAnswerFactory());
        CorrectAnswerCol.setCellFactory(new Callback<TableColumn<Row, Object>, TableCell<Row, Object>>()
        {
            public TableCell<Row, Object> call(TableColumn<Row, Object> param)
            {
                // Simply returns a new ImageCell that is defined below.
                return new ImageCell();
            }
        });
        TableColumn imgCol = new TableColumn("");
        imgCol.setMinWidth(50);
        imgCol.setMaxWidth(50);
        imgCol.setSortable(false);
        // This column's value is Row's Boolean correctness flag, which ImageCell turns into a
        // check or cross icon; its header is left blank.
        imgCol.setCellValueFactory(new ImageFactory());
        imgCol.setCellFactory(new Callback<TableColumn<Row, Object>, TableCell<Row, Object>>()
        {
            public TableCell<Row, Object> call(TableColumn<Row, Object> param)
            {
                // Simply returns a new ImageCell that is defined below.
                return new ImageCell();
            }
        });

        table.setItems(data);
        // The icon column comes first, followed by the number, question, user answer and correct
        // answer.
        table.getColumns().addAll(imgCol, IdCol, questionCol, userAnswerCol, CorrectAnswerCol);
        // Constrained resizing spreads the table width across the columns, while the icon and
        // number columns stay fixed at 50 by their equal min and max widths.
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        table.setStyle("-fx-background-insets: 0 0 -1 0, 0, 1.5; " +
        "-fx-background-radius: 6, 5, 4; " +
        "-fx-padding: 6 10 4 10; " +
        "-fx-effect: innershadow( gaussian, rgba(0, 0, 0, 0.8), 5, 0, 0, 2 );");

        VBox vbox = new VBox();
        vbox.getChildren().addAll(label, countLabel,table);
        vbox.setPadding(new Insets(10));
        vbox.setSpacing(20);

        vbox.setStyle("-fx-background-color: rgba(255, 255, 255, 0.3), linear-gradient(rgba(0, 0, 0, 0.5), rgba(0, 0, 0, 0.8) 50%), rgb(218, 226, 224)");


        Scene scene = new Scene(vbox);
        // Binding to the scene size makes the table track the window as it is resized.
        table.prefWidthProperty().bind(scene.widthProperty());
        table.prefHeightProperty().bind(scene.heightProperty());

        Stage stage = new Stage();
         stage.setTitle("Score Report");
        stage.setWidth(800);
        stage.setHeight(300);
         stage.setMaxHeight(500);
        stage.setMaxWidth(1024);
        stage.initModality(Modality.WINDOW_MODAL);
         // The report window is owned by the window holding problemView; if problemView has no
         // scene, getScene() returns null and this line throws.
         stage.initOwner( (Stage) problemView.getScene().getWindow());
          stage.setScene(scene);
        stage.show();


        
    }

    /**
     * Returns the row's correctness flag as a cell value. A value that is already observable is
     * passed through; anything else is wrapped read-only. The sibling factories below follow the
     * same pattern for the other fields, and they can read Row's private fields because all of
     * them are nested in the same outer class.
     */
    class ImageFactory implements Callback<TableColumn.CellDataFeatures<Row, Object>, ObservableValue<Object>> {

        public ObservableValue<Object> call(TableColumn.CellDataFeatures<Row, Object> data) {

            Object value = data.getValue().right.getValue();
            return value instanceof ObservableValue ? (ObservableValue) value : new ReadOnlyObjectWrapper<>(value);
        }
    }

    class QuestionFactory implements Callback<TableColumn.CellDataFeatures<Row, Object>, ObservableValue<Object>> {

        public ObservableValue<Object> call(TableColumn.CellDataFeatures<Row, Object> data) {

            Object value = data.getValue().question.getValue();
            return value instanceof ObservableValue ? (ObservableValue) value : new ReadOnlyObjectWrapper<>(value);
        }
    }

    class CorrectAnswerFactory implements Callback<TableColumn.CellDataFeatures<Row, Object>, ObservableValue<Object>> {

        public ObservableValue<Object> call(TableColumn.CellDataFeatures<Row, Object> data) {

            Object value = data.getValue().CorrectAnswer.getValue();
            return value instanceof ObservableValue ? (ObservableValue) value : new ReadOnlyObjectWrapper<>(value);
        }
    }


    class UserAnswerFactory implements Callback<TableColumn.CellDataFeatures<Row, Object>, ObservableValue<Object>> {

        public ObservableValue<Object> call(TableColumn.CellDataFeatures<Row, Object> data) {

            Object value = data.getValue().userAnswer.getValue();
            return value instanceof ObservableValue ? (ObservableValue) value : new ReadOnlyObjectWrapper<>(value);
        }
    }



    /**
     * Holds one report line as JavaFX properties. Its constructor is private, so only code inside
     * rgQuestionsReport1 creates rows.
     */
    public static class Row {

        private final SimpleBooleanProperty right;
        private final SimpleIntegerProperty Id;
        private final SimpleStringProperty question;
        private final SimpleStringProperty userAnswer;
        private final SimpleStringProperty CorrectAnswer;

        private Row(boolean right, int Id, String question, String userAnswer, String CorrectAnswer){

            this.right = new SimpleBooleanProperty(right);
            this.Id = new SimpleIntegerProperty(Id);
            this.question = new SimpleStringProperty(question);
            this.userAnswer = new SimpleStringProperty(userAnswer);
            this.CorrectAnswer = new SimpleStringProperty(CorrectAnswer);
        }



        public int getId(){
            return Id.get();
        }
        public String getQuestion(){
            return question.get();
        }

        public String getUserAnswer() {
            return userAnswer.get();
        }
        public String getCorrectAnswer() {
            return CorrectAnswer.get();
        }
        /**
         * Unlike the other getters, this returns the property itself rather than its boolean
         * value.
         */
        public SimpleBooleanProperty getRight(){return right;}
        
    }

    /**
     * Renders every non-number column. Each cell loads both icons once when it is created and
     * swaps between them as its item changes.
     */
    private class ImageCell extends TableCell<Row,Object> {
        final ImageView iv = new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("correct.png")));
        final ImageView incorrectIv = new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("incorrect.png")));

        @Override protected void updateItem(Object item, boolean empty) {
            // The super call comes first so the cell's item and empty state are updated before the
            // graphic is chosen.
            super.updateItem(item, empty);
            if (item!=null && item instanceof Boolean) {
                if((boolean) item) {
                    // Both icons are scaled to 20 by 20 to fit the 50-pixel column.
                    iv.setFitHeight(20);
                    iv.setFitWidth(20);
                    setGraphic(iv);
                }else {
                    incorrectIv.setFitHeight(20);
                    incorrectIv.setFitWidth(20);
                    setGraphic(incorrectIv);
                }

            } else if (item!=null && item instanceof String) {
                Text text = new Text((String) item);
                text.setTextAlignment(TextAlignment.LEFT);
                text.prefWidth(250);
                // Lines wrap at 250 pixels, so long questions grow the row's height instead of its
                // width.
                text.setWrappingWidth(250);
                setGraphic(text);
            }
            // Alignment is set on every update, whatever kind of item arrives.
            setAlignment(Pos.CENTER_LEFT);
        }
    }
}
