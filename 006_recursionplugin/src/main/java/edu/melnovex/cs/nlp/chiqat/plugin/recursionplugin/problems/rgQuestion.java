/*
 * Models one multiple-choice question together with its JavaFX view: setText and addOption append
 * a wrapped text and radio buttons to a VBox, all buttons sharing one ToggleGroup. A listener on
 * that group records the chosen option's string as the user's answer and marks the question
 * answered, while the expected answer is kept separately for comparison.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class rgQuestion {
	private Text tempText;
	private String answer;
	private ToggleGroup group=new ToggleGroup();
	private VBox questionView;
	private boolean answered;
	private String userAnswer;
	
	public String getUserAnswer() {
		return userAnswer;
	}
	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}
	private Text questionText;
	
	public ToggleGroup getGroup() {
		return group;
	}
	/**
	 * Package-private, so only classes in this package, such as rgProblem, can create questions.
	 */
	rgQuestion(){
		
		tempText=new Text();
		questionText=new Text();
		questionView=new VBox(20);
		questionView.setPadding(new Insets(5, 5, 5, 5));
		answer="";
		userAnswer="";
		
		tempText.setFont(Font.font("Arial", FontWeight.BOLD, 12));
		questionView.setSpacing(10);
		
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>(){

            @Override
            public void changed(ObservableValue<? extends Toggle> ov,
                Toggle old_toggle, Toggle new_toggle) {
                    // Ignores a cleared selection or a button without user data; once set,
                    // answered is not reset here.
                    if (group.getSelectedToggle() != null && group.getSelectedToggle().getUserData() != null) {
                    
                    	setAnswered(true);
                    	setUserAnswer(group.getSelectedToggle().getUserData().toString());
                    }
           }
       });		
		
	}
	
	public Text getQuestionText() {
		return questionText;
	}
	public String getQuestionString() {
		return tempText.getText();
	}
	public void setText(String s)
	{
		// Each call appends another text node to the view, and getQuestionString then returns the
		// latest one.
		tempText=new Text(s); 
		tempText.setFont(Font.font("Arial", FontWeight.BOLD, 12));
		tempText.setWrappingWidth(250);
		questionView.getChildren().add(tempText);
				
	}
	
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public void addOption(String string) {
		RadioButton rb = new RadioButton();	
		// The option string serves as user data, which the group listener copies into userAnswer.
		rb.setUserData(string);
		
		Text text=new Text(string);
		text.setWrappingWidth(250);
		
	    rb.setGraphic(text);
        rb.setToggleGroup(group);
        questionView.getChildren().add(rb);
				
	}
	public VBox getQuestionView() {
		return questionView;
	}
	public boolean isAnswered() {
		return answered;
	}
	public void setAnswered(boolean answered) {
		this.answered = answered;
	}
	
}
