/*
 * Shows a yes/no question as a label with two buttons and holds a three-state answer that starts
 * unanswered. Each button sets its own state, and SetCheckState recolours both buttons so that
 * only the chosen one has the selected colour.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class ExplicitCheckBox extends HBox {

    /**
     * Cs_None means the question has not been answered yet.
     */
    public enum CheckState { Cs_None, Cs_Yes, Cs_No }

    public Label m_InfoLabel = null;
    public Button m_YesBtn = null;
    public Button m_NoBtn = null;

    /**
     * Hex colours without the leading #, which SetCheckState adds when it builds the -fx-base
     * style.
     */
    public String m_SelectedColour = "33cc33";
    public String m_UnselectedColour = "717171";

    private CheckState m_State = CheckState.Cs_None;


    /**
     * Must run before SetCheckState, which styles the buttons created here.
     */
    public void Init( String infoStr, String yesStr, String noStr ) {

        setAlignment(Pos.CENTER);

        m_InfoLabel = new Label(); m_InfoLabel.setText(infoStr);
        getChildren().add(m_InfoLabel);

        m_YesBtn = new Button(); m_YesBtn.setText(yesStr);
        getChildren().add(m_YesBtn);
        m_YesBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent evt) {
                SetCheckState(CheckState.Cs_Yes);
            }
        });

        m_NoBtn = new Button(); m_NoBtn.setText(noStr);
        getChildren().add(m_NoBtn);
        m_NoBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent evt) {
                SetCheckState(CheckState.Cs_No);
            }
        });

        SetCheckState(CheckState.Cs_None);

    }

    public CheckState GetCheckState() {
        return m_State;
    }

    /**
     * The chosen button gets the selected colour and the other gets the unselected one; for
     * Cs_None, both get the unselected colour.
     */
    public void SetCheckState( CheckState state ) {
        boolean bYesSelected = state==CheckState.Cs_Yes;
        boolean bNoSelected = state==CheckState.Cs_No;

        m_YesBtn.setStyle( bYesSelected? "-fx-base: #" + m_SelectedColour +";" : "-fx-base: #"+ m_UnselectedColour +";" );
        m_NoBtn.setStyle( bNoSelected? "-fx-base: #" + m_SelectedColour +";" : "-fx-base: #"+ m_UnselectedColour +";" );

        m_State = state;
    }

}
