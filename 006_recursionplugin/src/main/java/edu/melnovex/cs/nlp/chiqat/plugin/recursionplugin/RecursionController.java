/*
 * Acts as the lesson controller for the recursion module: it keeps the registered RecursionView
 * and the current user, reacts to framework messages and JavaFX action events, and forwards input
 * enabling and closing to the view. On a CreateLesson message it reads the Language option and
 * stores it in the static rgGraphView.codeStylelanguage, which rgProblem later reads to choose its
 * problem file, so that message has to arrive before problems are loaded. Script-style commands
 * prefixed with two colons are parsed into key-value maps and dispatched by their cmd entry.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.CreateLessonMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.IInputInterface;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views.rgGraphView;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

///Implementation of the Lesson interface => responds to actions from lesson

public class RecursionController extends LessonController implements EventHandler<ActionEvent>, IInputInterface {

   public RecursionController(BasePluginInstance inst, String controllerId) {
      super(inst, controllerId);
   }

   public void SetUser(User user) {
      m_User = user;
   }

   public User getUser() {
      return m_User;
   }

   public void RegisterView(RecursionView v) {

      m_View = v;

      // The rgMain.css resource must be on the classpath, since getResource returns null for a
      // missing resource and toExternalForm is called on the result.
      String css = this.getClass().getClassLoader().getResource("rgMain.css").toExternalForm();

      m_View.getStylesheets().add(css);
   }

   // Event handler for buttons, menu items and text fields
   public void handle(ActionEvent e) {
      // Stays empty when the event comes from anything other than a button, menu item or text
      // field; otherwise it is that control's id.
      String com = "";
      if (e.getSource() instanceof Button) {
         com = ((Button) e.getSource()).getId();
      }
      else if (e.getSource() instanceof MenuItem) {
         MenuItem item = (MenuItem) e.getSource();
         com = item.getId();

      } else if (e.getSource() instanceof TextField) {
         TextField tf = (TextField) e.getSource();

         com = tf.getId();
      }

      @SuppressWarnings("unused")
      long stamp = System.currentTimeMillis();
      @SuppressWarnings("unused")
      String sessionid = m_User.getSession();

   }

   @Override
   public void OnSetProblem(String newPid) {
      super.OnSetProblem(newPid);

   }

   public void OnExample() {

   }

   public void OnSubmit() {

   }

   public void OnRestart() {

   }

   private boolean ExecuteSpecialCommand(String commandText) {
      boolean bSuccess = false;
      // If msg is driven by scripts ==> it will be in form of a string

      // ::{commandstr}

      // Split up into its component.
      if (commandText.startsWith("::")) {
         // A bare "::" with nothing after it is skipped.
         if (commandText.length() > 2) {
            // strip out the prefix
            String strippedCmd = commandText.substring(2, commandText.length());

            // Keys and values come from the text after the prefix; an empty map means nothing is
            // dispatched.
            Map<String, String> args = MiscFuncs.ParseQueryString(strippedCmd);

            if (args.size() > 0) {

               ExecuteSpecialCommand(args);
               bSuccess = true;

            }

         }

      }
      bSuccess = false;

      return false;
   }

   private void ExecuteSpecialCommand(Map<String, String> args) {
      if (args.containsKey("cmd")) {
         final String cmd = args.get("cmd");

         // Stays -1 when no statespace entry is given.
         int iStateSpaceId = -1;
         if (args.containsKey("statespace")) {
            iStateSpaceId = MiscFuncs.IntTryParse(args.get("statespace"));
         }

         switch (cmd) {
            case "Print":

               if (args.containsKey("msg")) {
                  String msg = args.get("msg");

                  System.out.println("Special Comand: " + msg);
               }

               break;

            case "SetBackgroundImage":
               if (args.containsKey("path")) {
                  String s = args.get("path");



               }
               break;

            case "Operation":

               if (args.containsKey("data")) {
                  String dataStr = args.get("data");
                  boolean bRecord = true;
                  // Recording defaults to on and is switched off only when a record entry equals
                  // false, ignoring case.
                  if ((args.containsKey("record") ? true : false) && (args.get("record").compareToIgnoreCase("false") == 0)) {
                     bRecord = false;
                  }
               }
               break;
            case "MoveNode":

               if (args.containsKey("x") && args.containsKey("y")) {

                  int iX = MiscFuncs.IntTryParse(args.get("x"));
                  int iY = MiscFuncs.IntTryParse(args.get("y"));

                  // Acts only when both coordinates parse to positive values and a val entry is
                  // present.
                  if (iX > 0 && iY > 0 && args.containsKey("val")) {
                     String s = args.get("val");



                  }


               }
               break;

            case "BlockOperation":
               String dataStr = args.get("data");

               // Same rule as in Operation, written as one expression: true unless record is
               // present and equals false, ignoring case.
               boolean bRecord = !args.containsKey("record") || (args.get("record").compareToIgnoreCase("false") != 0);

               // Expects a data entry; each semicolon gains a following line break, so "a;b"
               // becomes "a;" and "b" on two lines.
               dataStr = dataStr.replace(";", ";\n");
               break;

            default:
               break;
         }
      }
   }

   public RecursionView GetRecursionView() {
      return (RecursionView) m_View;
   }

   public void OnTutorMessage() {

   }

   public void EnableInput(boolean bEnable) {
      // Enables or disables at once, with a zero delay.
      EnableInput(bEnable, 0);
   }

   public void EnableInput(boolean bEnable, int iDelayMs) {
      ((RecursionView) m_View).EnableProblemInput(bEnable, iDelayMs);
   }

   public void CloseLesson() {

      // Closing is skipped when no view has been registered.
      if (m_View != null) {
         m_View.Close();
      }

   }

   @Override
   public void OnMessage(Message msg) {
      super.OnMessage(msg);


      switch (msg.m_MessageId) {
         case "CreateLesson":

            String language = "";

            CreateLessonMsg lessonMsg = (CreateLessonMsg) msg;

            // expand and get the language id
            Map<String, String> options = MiscFuncs.ParseQueryString(lessonMsg.m_LessonOptionsStr);

            if (options.containsKey("Language")) {

               // Matched without regard to case; Java is stored as java and Python as Python, and
               // any other value leaves the static setting unchanged.
               if (options.get("Language").compareToIgnoreCase("Java") == 0) {

                  rgGraphView.codeStylelanguage = "java";

               } else {
                  if (options.get("Language").compareToIgnoreCase("Python") == 0) {

                     rgGraphView.codeStylelanguage = "Python";

                  }
               }
            }


            break;

         default:
            break;
      }

   }

   public int GetLessonId() {

      // A fixed identifier for this lesson.
      return 50;
   }
}
