/*
 * Wires the recursion lesson into the plugin framework: Init builds a delayed message receiver,
 * creates and registers a RecursionController, and declares one view definition of type
 * RecursionView, so that OnCreatingView can later link each created view and the controller in
 * both directions. Incoming messages are handled on top of the base class, where ExitLesson closes
 * the lesson through the controller, and Destroy shuts the receiver down before tearing down the
 * controller.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin;

import edu.melnovex.cs.nlp.chiqat.framework.AppDataStore;
import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.DelayedMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.LocalPluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginConnector;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.ui.graph.ImageCache;

import java.io.Serializable;
import java.util.List;

public class PluginInstance extends BasePluginInstance implements Serializable {

   private static final long serialVersionUID = 1L;
   /**
    * Static, so every instance shares one cache, and each Init call replaces it with a new one.
    */
   protected static ImageCache s_ImageCache = null;
   private RecursionController m_Controller = null;

   public boolean Init(PluginConnector connector, List<KeyValuePair> args, BluePrintNode node, AppDataStore appDataStore) {
      s_ImageCache = new ImageCache();
      super.Init(connector, args, node, appDataStore, new DelayedMessageReceiver((LocalPluginConnector) connector, this));

      m_Controller = new RecursionController(this, "RecursionController");
      this.RegisterController(m_Controller);

      PluginViewDefinition viewDef = new PluginViewDefinition(this);
      viewDef = new PluginViewDefinition(this);
      viewDef.m_ViewType = RecursionView.class;
      viewDef.m_ViewTypeId = "RecursionPage";

      m_ViewDefs.add(viewDef);

      // Started last, after the controller and view definition exist, so messages it delivers find
      // them in place.
      m_Receiver.start();
      return true;
   }

   @Override
   public boolean Destroy() {
      super.Destroy();
      if (m_Receiver != null)
         m_Receiver.Shutdown();

      if (m_Controller != null) {
         m_Controller.Destroy();
      }
      return true;
   }

   @Override
   public void OnMessage(Message msg) {
      super.OnMessage(msg);

      switch (msg.m_MessageId) {

         case "ExitLesson":
            // Relies on Init having run, since m_Controller is null before that.
            m_Controller.CloseLesson();
            System.out.println("Lesson closed ...... ");
            break;
         default:
            break;
      }
   }

   protected void OnCreatingView(PluginViewFx view, PluginViewDefinition def) {

      if (view instanceof RecursionView) {
         RecursionView v = (RecursionView) view;

         // The view gets the controller before it is registered, and RegisterView also attaches
         // the lesson stylesheet to it.
         v.SetController(m_Controller);

         m_Controller.RegisterView(v);
      }
   }

   @Override
   protected void OnViewCreated(PluginViewFx view) {
      super.OnViewCreated(view);
   }

}
