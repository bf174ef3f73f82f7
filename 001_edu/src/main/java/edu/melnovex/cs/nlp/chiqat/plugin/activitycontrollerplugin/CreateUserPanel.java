/*
 * Builds a JavaFX registration form over a background image, fills its school list from the
 * server's licenses, and sends a new-user request when the button is pressed. Init must run before
 * Clear or handle, because it creates every control those methods use. The Create button starts
 * disabled and is enabled only by opening the terms for the selected school; changing the school
 * or calling Clear disables it again. handle checks the fields in order, sends the request through
 * the shared server instance, and either reports success to the callback or shows an error in the
 * red label.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.CreateUserRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.CreateUserResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetLicensesResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Acts as its own handler for the Create button, so handle below is the submit action.
 */
public class CreateUserPanel extends AnchorPane implements EventHandler<ActionEvent> {

    protected User m_User = null;
    protected String m_DataDir = "";
    protected PluginViewFx m_View = null;

    protected Label m_MessageLabel = null;
    protected TextField m_FirstNameTb = null;
    protected TextField m_LastNameTb = null;
    protected TextField m_EmailTb = null;
    protected ComboBox<ComboBoxItem> m_YearOfBirthCombo = null;
    protected ComboBox<ComboBoxItem> m_ProfessionCombo = null;
    protected ComboBox<ComboBoxItem> m_SchoolCombo = null;
    protected TextField m_SchoolTb = null;

    protected ExplicitCheckBox m_AgreeToResearch = null;
    protected ExplicitCheckBox m_AgreeToSharing = null;
    protected Label m_ShowTermsLabel = null;
    protected Button m_CreateBtn = null;
    
    /**
     * Receives the success message from handle; it is set by Init.
     */
    protected IPanelCallback m_Callback = null;

    protected String TermsOfUseString = "";



    /**
     * Pairs the text shown in a combo box, returned by toString, with a tag that carries its
     * value: a year, a profession, or a school's license text shown as the terms.
     */
    public class ComboBoxItem {
        public String m_Text = "";
        public String m_Tag = "";

        public ComboBoxItem() {
        }

        public ComboBoxItem(String text) {
            m_Text = text;
        }

        public ComboBoxItem(String text, String tag) {
            m_Text = text;
            m_Tag = tag;
        }

        @Override
        public String toString() {
            return m_Text;
        }

    }

    /**
     * Resets the form for reuse. Index 20 of the year list is 1994, because the list runs down
     * from 2014. Disabling the button means the terms must be opened again before another submit.
     */
    public void Clear() {
        m_FirstNameTb.setText("");
        m_LastNameTb.setText("");
        m_EmailTb.setText("");
        m_YearOfBirthCombo.getSelectionModel().select(20);
        m_ProfessionCombo.getSelectionModel().select(0);

        m_SchoolTb.setText("");
        // The school list stays empty when the license request did not return S_Success, so the
        // selection is set only when there are items.
        if( !m_SchoolCombo.getItems().isEmpty() ) {
            m_SchoolCombo.getSelectionModel().select(0);
        }

        m_AgreeToResearch.SetCheckState(ExplicitCheckBox.CheckState.Cs_None);
        m_AgreeToSharing.SetCheckState(ExplicitCheckBox.CheckState.Cs_None);

        m_CreateBtn.setDisable(true);
    }

    /**
     * Builds the whole form, wires its handlers and loads the school list; this code only ever
     * returns true.
     */
    public boolean Init( PluginViewFx view, IPanelCallback callback ) {
        m_View = view;
        m_Callback = callback;

        StackPane stackPane = new StackPane();

        BorderPane bp = new BorderPane();
        this.getChildren().add(bp);
        // Anchoring all four sides at zero makes the border pane fill this panel as it resizes.
        AnchorPane.setRightAnchor(bp, 0.0);
        AnchorPane.setTopAnchor(bp, 0.0);
        AnchorPane.setBottomAnchor(bp, 0.0);
        AnchorPane.setLeftAnchor(bp, 0.0);

        bp.setCenter(stackPane);

        Label l = null;

        m_DataDir = m_View.GetOwner().m_AppDataStore.GetValue("DataDir");

		Image bgImage = new Image( "file://"+ m_DataDir + "/Resources/MainLoginBackground.jpg" );
		ImageView imageView = new ImageView();
		imageView.setImage(bgImage);
		imageView.setFitWidth(640);
		imageView.setFitHeight(480);

        stackPane.getChildren().add(imageView);


        GridPane gridPane = new GridPane();
        // The grid is added after the image, so the stack pane draws the form on top of the
        // background.
        stackPane.getChildren().add(gridPane);
        gridPane.setPrefSize(200, 200);
        gridPane.setAlignment(Pos.CENTER);

        // Each add uses iRowNum++, so rows follow the order of the code and row 0 stays empty.
        int iRowNum = 1;

        m_MessageLabel = new Label();
        // Errors from handle appear here in red, across both columns.
        m_MessageLabel.setTextFill(Color.RED);
        gridPane.add(m_MessageLabel, 0, iRowNum++);
        GridPane.setColumnSpan(m_MessageLabel, 2);
        

        l = new Label(); l.setText("First Name");
        m_FirstNameTb = new TextField();
        gridPane.addRow(iRowNum++, l, m_FirstNameTb);

        l = new Label(); l.setText("Last Name");
        m_LastNameTb = new TextField();
        gridPane.addRow(iRowNum++, l, m_LastNameTb);

        l = new Label(); l.setText("Email");
        m_EmailTb = new TextField();
        gridPane.addRow(iRowNum++, l, m_EmailTb);

        l = new Label(); l.setText("Yeah of Birth");
        m_YearOfBirthCombo = new ComboBox<ComboBoxItem>();
        m_YearOfBirthCombo.setMaxWidth(Double.MAX_VALUE);
        // Years run from 2014 down to 1911, which is 104 entries. Each year is both the text and
        // the tag, so handle can parse the tag.
        for( int i=2014; i>1910; i-- ) {
            m_YearOfBirthCombo.getItems().add( new ComboBoxItem( "" + i, ""+i ) );
        }
        m_YearOfBirthCombo.getSelectionModel().select( 20 );
        gridPane.addRow(iRowNum++, l, m_YearOfBirthCombo);

        l = new Label(); l.setText("Profession");
        m_ProfessionCombo = new ComboBox<ComboBoxItem>();
        m_ProfessionCombo.getItems().addAll(
                new ComboBoxItem("Student", "Student"),
                new ComboBoxItem("Instructor", "Instructor"),
                new ComboBoxItem("Researcher", "Researcher"),
                new ComboBoxItem("Other", "Other") );
        m_ProfessionCombo.setMaxWidth(Double.MAX_VALUE);
        m_ProfessionCombo.getSelectionModel().select(0);
        gridPane.addRow(iRowNum++, l, m_ProfessionCombo);

        l = new Label(); l.setText("School (if applicable)");
        m_SchoolCombo = new ComboBox<ComboBoxItem>();
        m_SchoolCombo.setMaxWidth(Double.MAX_VALUE);
        // Any change of school disables Create, so the terms for the new school must be opened
        // first. It also clears the other-school text and enables that field only for an item
        // whose text is Other.
        m_SchoolCombo.valueProperty().addListener( new ChangeListener<ComboBoxItem>() {
            @Override public void changed(ObservableValue observable, ComboBoxItem oldItem, ComboBoxItem newItem) {
                m_CreateBtn.setDisable(true);//not selected any more

                m_SchoolTb.setText("");
                m_SchoolTb.setDisable(!newItem.m_Text.equalsIgnoreCase("Other"));
            }
        });
        gridPane.addRow(iRowNum++, l, m_SchoolCombo);

        l = new Label(); l.setText("Other School");
        m_SchoolTb = new TextField();
        gridPane.addRow(iRowNum++, l, m_SchoolTb);

        m_ShowTermsLabel = new Label(); m_ShowTermsLabel.setText("Click for Terms of Use");
        m_ShowTermsLabel.setAlignment(Pos.BOTTOM_RIGHT);
        m_ShowTermsLabel.setTextFill(Color.BLUE);
        gridPane.add(m_ShowTermsLabel, 0, iRowNum++);
        GridPane.setColumnSpan(m_ShowTermsLabel, 2);
        // A primary click shows the selected school's license tag as HTML in a 640 by 480
        // window-modal window, then enables Create. With no school selected, nothing happens.
        m_ShowTermsLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent mouseEvent) {
                if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                    ComboBoxItem selItem = m_SchoolCombo.getSelectionModel().getSelectedItem();
                    if( selItem != null ) {
                        final Stage dialogStage = new Stage();
                        WebView webCtrl = new WebView();
                        webCtrl.getEngine().loadContent( selItem.m_Tag );
                        dialogStage.initModality(Modality.WINDOW_MODAL);
                        VBox box = new VBox( webCtrl );
                        box.setAlignment(Pos.CENTER);
                        box.setPadding(new Insets(5));
                        dialogStage.setScene(new Scene(box));

                        dialogStage.setWidth(640);
                        dialogStage.setHeight(480);
                        dialogStage.show();
                 
                        m_CreateBtn.setDisable(false);
                    }
                }
            }
        });
        // Hover feedback like a link: lighter blue on enter, back to blue on exit.
        m_ShowTermsLabel.setOnMouseEntered( new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent e) {
                m_ShowTermsLabel.setTextFill(Color.LIGHTBLUE);
            }
        });
        m_ShowTermsLabel.setOnMouseExited( new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent e) {
                m_ShowTermsLabel.setTextFill(Color.BLUE);
            }
        });

        // Each question starts unanswered; handle accepts Yes or No but not the unanswered state.
        m_AgreeToResearch = new ExplicitCheckBox();
        m_AgreeToResearch.Init("I agree to participate in this research", "Yes", "No");
        gridPane.add(m_AgreeToResearch, 0, iRowNum++);
        GridPane.setColumnSpan(m_AgreeToResearch, 2);

        m_AgreeToSharing = new ExplicitCheckBox();
        m_AgreeToSharing.Init("I agree to allow my data to be shared", "Yes", "No");
        gridPane.add(m_AgreeToSharing, 0, iRowNum++);
        GridPane.setColumnSpan(m_AgreeToSharing, 2);

        m_CreateBtn = new Button();
        m_CreateBtn.setOnAction(this);
        m_CreateBtn.setText("Create User");
        m_CreateBtn.setMaxWidth(Double.MAX_VALUE);
        gridPane.add( m_CreateBtn, 0, iRowNum++ );
        GridPane.setColumnSpan(m_CreateBtn, 2);

        // Create stays disabled until the terms have been opened.
        m_CreateBtn.setDisable(true);
        m_SchoolTb.setDisable(false);


        // Each license becomes a school item. An empty institution name is shown as Other, and the
        // license text is kept in the tag for the terms window. Any result other than S_Success
        // leaves the list empty.
        GetLicensesResponse res = PluginInstance.m_ChiQatServer.GetLicenses();
        if(res.result.equalsIgnoreCase("S_Success")) {
            for(GetLicensesResponse.Licenses.License license : res.licenses.X_Licenses) {
                ComboBoxItem cbi = new ComboBoxItem();
                cbi.m_Text=license.X_Institution.isEmpty()?"Other":license.X_Institution;
                cbi.m_Tag=license.X_License;
                m_SchoolCombo.getItems().add(cbi);
            }
        }

        ComboBoxItem selSchoolItem = m_SchoolCombo.getSelectionModel().getSelectedItem();
        // Sets the free-text field's state from whatever is selected after loading; later changes
        // go through the listener above.
        m_SchoolTb.setDisable(  selSchoolItem == null || selSchoolItem.m_Text.equalsIgnoreCase("Other"));

        return true;
    }

    @Override
    public void handle( ActionEvent event ) {
        String errMsg = "";

        String firstName = m_FirstNameTb.getText();
        String lastName = m_LastNameTb.getText();
        String profession = (m_ProfessionCombo.getSelectionModel().getSelectedItem()).m_Tag;
        String school = (m_SchoolCombo.getSelectionModel().getSelectedItem()).m_Text;
        // For a school named Other, the typed name is used instead, so the request carries either
        // an institution name or free text.
        if( school == null ||
            school.equalsIgnoreCase("Other") ) {

            school = m_SchoolTb.getText();
        }
        // The tag holds the year string, for example 1994, which is parsed to an int for the
        // request.
        int iYearOfBirth = Integer.parseInt((m_YearOfBirthCombo.getSelectionModel().getSelectedItem()).m_Tag);
        String emailAddr = m_EmailTb.getText();

        if( firstName.length() == 0 ) {
            errMsg = "Please enter a first name";
        } else
        if( lastName.length() == 0 ) {
            errMsg = "Please enter a last name";
        } else
        if( emailAddr.lastIndexOf('.') <= emailAddr.indexOf( '@' ) ||
            emailAddr.indexOf( '@' ) == -1 ) {

            errMsg = "Please enter a valid email address";
        } else
        if( m_AgreeToResearch.GetCheckState() == ExplicitCheckBox.CheckState.Cs_None ||
            m_AgreeToSharing.GetCheckState() == ExplicitCheckBox.CheckState.Cs_None ) {

            errMsg = "Please state your intention of participating";
        } else {
            CreateUserRequest req = new CreateUserRequest();
            req.first_name = firstName;
            req.last_name = lastName;
            req.profession = profession;
            req.school = school;
            req.year_of_birth = iYearOfBirth;
            req.email_addr = emailAddr;
            // Only an explicit Yes sets each agreement flag.
            req.agree_to_research = m_AgreeToResearch.GetCheckState() == ExplicitCheckBox.CheckState.Cs_Yes;
            req.agree_to_data_sharing = m_AgreeToSharing.GetCheckState() == ExplicitCheckBox.CheckState.Cs_Yes;

            // A null response is treated as a connection failure.
            CreateUserResponse res = PluginInstance.m_ChiQatServer.CreateUser(req);
            if (res != null) {
                // A non-null response with any other result code gets a general error message.
                if (res.result.compareToIgnoreCase("S_OK") == 0) {
                    // Success goes to the owner as a ShowMessage action and leaves the label
                    // unchanged.
                    m_Callback.OnComplete( this, "ShowMessage", "Thank you for registering, your username and password will be emailed to you shortly" );
                } else if (res.result.compareToIgnoreCase("E_EmailExists") == 0) {
                    errMsg = "The email address is already in use. Please login on the introduction screen";
                } else {
                    errMsg = "Cannot create user. Please try again later";
                }
            }
            else {
                errMsg = "Cannot create user. Please check your Internet connection and try again later";
            }
        }

        if( errMsg.length() > 0 ) {
            m_MessageLabel.setText(errMsg);
        }
    }
    
    /**
     * This method extracts the iList version from the server. If the server can't provide a version value
     * or the obtained version doesn't match with the needed then the iList will not work properly.
     * 
     * @return true: In case of success.
     *         false: otherwise
     */
    private boolean checkServerVersion() {
        // Stays null when the URL is malformed or the read fails, because both exceptions are only
        // printed.
        String serverVersion = null;
              
        try {
                URL url = new URL( Parameters.getVersionServer() );
                URLConnection connection = url.openConnection();
            
                BufferedReader rd = new BufferedReader(new InputStreamReader( connection.getInputStream()));
                // Only the first line of the response is used as the version.
                serverVersion = rd.readLine();
                rd.close();

         } catch (MalformedURLException e) {
            e.printStackTrace();
         } catch (IOException e) {
        	 e.printStackTrace();
         } 
         
         if (serverVersion==null){
             String error = "I can't establish communication with the iList server.";
             ShowMessageBox (error);
             return false;
         }
         
         // An exact string match against 1.0; any other value, even a higher one, fails.
         if(!serverVersion.equals("1.0")) {
             String error = "You are using iList client version TODO" +
                            ".\nThe server requires version " + serverVersion  + " to work properly.\nPlease download the latest version of iList.";  
             ShowMessageBox (error);
             return false;
         }
         
         return true;
         
     }
    /**
     * Opens a small window-modal window holding the message text and an Ok button.
     */
    public void ShowMessageBox(String msg) {
    	Stage dialogStage = new Stage();
        dialogStage.initModality(Modality.WINDOW_MODAL);
        VBox box = new VBox( new Text(msg), new Button("Ok."));
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(5));
        dialogStage.setScene(new Scene(box));
        dialogStage.show();

    }

}
