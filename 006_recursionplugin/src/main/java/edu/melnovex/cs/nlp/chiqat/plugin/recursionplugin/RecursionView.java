/*
 * Builds the recursion tutoring page: Init hands the controller to the base view, replaces the
 * root pane with the layout rgGraphView creates for that controller, and pins it to every edge of
 * the view.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin;

import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonView;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views.rgGraphView;

import javafx.scene.layout.GridPane;

/**
 * Tutoring view for the Recursion module
 */
public class RecursionView extends LessonView {
   private GridPane m_RootPane = new GridPane();


   public RecursionView() {

   }

   public boolean Init() {
      // m_Controller must be set before Init runs, as every step here uses it.
      super.Init((LessonController) m_Controller, (LessonController) m_Controller);

      m_RootPane = rgGraphView.CreateRootLayout((LessonController) m_Controller);

      getChildren().clear();
      getChildren().add(m_RootPane);

      setRightAnchor(m_RootPane, 0.0);
      setTopAnchor(m_RootPane, 0.0);
      setBottomAnchor(m_RootPane, 0.0);
      setLeftAnchor(m_RootPane, 0.0);

      return true;
   }



}
