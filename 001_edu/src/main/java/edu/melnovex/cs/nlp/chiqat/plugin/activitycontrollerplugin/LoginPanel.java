/*
 * Builds a login screen over a background image and checks the typed name and password against the
 * static server connection that PluginInstance creates. On success it posts a UserLoggedIn message
 * through the owning plugin, then reports "LoggedIn" to the callback. Init must run before any
 * other method, because it stores the view and callback and creates the fields, message label and
 * hint link that the handlers read. The hint link at the bottom reports "GotoCreateUser" to the
 * same callback. The LogInfo overloads build Log messages and post them through the same owner.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.framework.messages.UserLoginMessage;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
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
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class LoginPanel extends AnchorPane implements EventHandler<ActionEvent> {

    protected TextField m_UserNameTb = null;
    protected PasswordField m_PwdField = null;
    /**
     * Holds the result of the last real login attempt; a failed attempt sets it back to null, and
     * a successful one is copied into the broadcast message.
     */
    protected User m_User = null;
    protected Label m_MessageLabel = null;   
    /**
     * When true, loginUser does not contact the server and succeeds only if m_User already holds a
     * user.
     */
    protected boolean m_bDummyLogin = false;
    protected String m_DataDir = "";
    protected Label m_HintLink = null;
    private static String Hint_CreateAccount = "Click here to Create an Account";
    private static String Url_AccountCreator = "http://www.app.example/signup.php";
    protected PluginViewFx m_View = null;
    protected IPanelCallback m_Callback = null;
    
    public LoginPanel() {
    }    
        
    /**
     * Builds this tree: this AnchorPane, a BorderPane inside it, then a StackPane with the
     * background image under the form grid; the hint link sits in the BorderPane's bottom slot.
     */
    public boolean Init(PluginViewFx view, IPanelCallback callback) {
        
        m_Callback = callback;
        m_View = view;
        StackPane stackPane = new StackPane();
        BorderPane bp = new BorderPane();
        getChildren().add(bp);
        // Zero anchors on all four sides stretch the BorderPane to fill this panel as it resizes.
        setRightAnchor(bp, 0.0);
        setTopAnchor(bp, 0.0);
        setBottomAnchor(bp, 0.0);
        setLeftAnchor(bp, 0.0);
                
        bp.setCenter(stackPane);
        
        m_DataDir = m_View.GetOwner().m_AppDataStore.GetValue("DataDir");
        
        Image bgImage = new Image("file://" + m_DataDir + "/Resources/MainLoginBackground.jpg");
        ImageView imageView = new ImageView();
        imageView.setImage(bgImage);
        imageView.setFitWidth(640);
        imageView.setFitHeight(480);        
        
        stackPane.getChildren().add(imageView);
        
        // Grid layout: row 0 holds the error label across both columns, rows 1 and 2 hold label
        // and field pairs, and row 4 holds the Login button across both columns.
        GridPane gridPane = new GridPane();
        stackPane.getChildren().add(gridPane);
        gridPane.setPrefSize(200, 200);
        gridPane.setAlignment(Pos.CENTER);
               
        m_MessageLabel = new Label();        
        m_MessageLabel.setTextFill(Color.RED);
        gridPane.add(m_MessageLabel, 0, 0);
        GridPane.setColumnSpan(m_MessageLabel, 2);
        m_MessageLabel.setAlignment(Pos.CENTER);
                
                
        Label userNameLabel = new Label();
        userNameLabel.setText("User Name");        
        m_UserNameTb = new TextField();
        gridPane.addRow(1, userNameLabel, m_UserNameTb);
        
        Label passwordLabel = new Label();
        passwordLabel.setText("Password");
        m_PwdField = new PasswordField();
        gridPane.addRow(2, passwordLabel, m_PwdField);

        
        Button okButton = new Button();
        // The panel is its own action handler, so pressing Login runs handle below.
        okButton.setOnAction(this);
        okButton.setText("Login");
        okButton.setMaxWidth(Double.MAX_VALUE);
        gridPane.add(okButton, 0, 4);
        GridPane.setColumnSpan(okButton, 2);
        
        
        m_HintLink = new Label();
        m_HintLink.setText("No hint");
        m_HintLink.setAlignment(Pos.BOTTOM_RIGHT);       
        m_HintLink.setTextFill(Paint.valueOf("blue"));
        m_HintLink.setText(Hint_CreateAccount);
        // A click does something only when it uses the primary button and the label text still
        // exactly equals Hint_CreateAccount (compareTo returns 0).
        m_HintLink.setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent mouseEvent) {
                if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                    if (m_HintLink.getText().compareTo(Hint_CreateAccount) == 0) {
                        ShowAccountCreator();
                    }
                }
            }
        });
        
        // The enter and exit handlers give a hover effect, switching between light blue and blue.
        m_HintLink.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) {
                m_HintLink.setTextFill(Color.LIGHTBLUE);
            }
        });
        m_HintLink.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) {
                m_HintLink.setTextFill(Color.BLUE);
            }
        });
                
        bp.setBottom(m_HintLink);
        
        // Prefill values come from the plugin's blueprint arguments; a missing argument returns
        // null and leaves that field empty.
        String defaultUserName = m_View.GetOwner().m_BluePrint.GetPluginArgument("DefaultUserName");
        String defaultPassword = m_View.GetOwner().m_BluePrint.GetPluginArgument("DefaultPassword");
        
        m_UserNameTb.setText((defaultUserName == null) ? "" : defaultUserName);
        m_PwdField.setText((defaultPassword == null) ? "" : defaultPassword);

        return true;
    }       

    private void ShowAccountCreator() {
        
        // Launch Account Creator Page
        m_Callback.OnComplete(this, "GotoCreateUser", "");   
    }
            
    /**
     * The message is posted before OnComplete, so other plugins learn of the login before the
     * callback changes pages; when login fails nothing more happens here, since loginUser has
     * already set the error text.
     */
    @Override
    public void handle(ActionEvent event) {
        
        String unText = m_UserNameTb.getText();
        String pwdText = m_PwdField.getText();
        
        if (loginUser(unText, pwdText)) {            
             // Notify everybody
            UserLoginMessage msg = new UserLoginMessage();            
            msg.m_User = this.m_User; msg.m_MessageId = "UserLoggedIn";
            // Broadcast to others
            this.m_View.GetOwner().PostMessage(msg);            
            
            m_Callback.OnComplete(this, "LoggedIn", "");
        }            
    }
       
    /**
     * Returns true only when m_User is non-null at the end; a failed server check shows the red
     * error text, which nothing in this class clears afterwards.
     */
    protected boolean loginUser(String userName, String password) {
                
        boolean bSuccess = false;
        
        if (m_bDummyLogin == true) {
            
            
            bSuccess = (m_User != null);
        }
        else {
            // Uses the static connection set in PluginInstance.Init, so that Init must have run
            // first.
            m_User = User.getAuthenticatedUser(PluginInstance.m_ChiQatServer, userName, password);        
            if (m_User != null) {
                bSuccess = true;
            }
            else {
                m_MessageLabel.setText("Login Error - Ensure your user name and password are correct");
                System.out.println("Login Error");
            }
        }
        return bSuccess;
    }        
    
    public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug) {
        LogInfo(level, msgType, bDebug, "", "", "");
    }
    
    public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug, String arg1) {
        LogInfo(level, msgType, bDebug, arg1, "", "");
    }
    
    public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug, String arg1, String arg2) {
        LogInfo(level, msgType, bDebug, arg1, arg2, "");
    }
    
    /**
     * The shorter overloads pass "" for each argument they lack; for example LogInfo(level, "X",
     * false, "a") posts arg1 "a", arg2 "" and arg3 "".
     */
    public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug, String arg1, String arg2, String arg3) {
        
        LogMsg msg = new LogMsg();
        msg.m_MessageId = "Log";
        msg.m_MsgType = msgType;
        msg.m_Level = level;
        msg.m_Arg1 = arg1;
        msg.m_Arg2 = arg2;
        msg.m_Arg3 = arg3;
        msg.m_bDebug = bDebug;
        this.m_View.GetOwner().PostMessage(msg);
    }
    
    /**
     * show() opens the dialog in a new Stage and returns at once instead of waiting for the user.
     */
    public void ShowMessageBox(String msg) {
        final Stage dialogStage = new Stage();
        dialogStage.initModality(Modality.WINDOW_MODAL);
 
        VBox box = new VBox(new Text(msg),
                new Button("Ok."));
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(5));
        Scene dialogScene = new Scene(box);
        dialogStage.setScene(dialogScene);
        dialogStage.show();
    }
}
