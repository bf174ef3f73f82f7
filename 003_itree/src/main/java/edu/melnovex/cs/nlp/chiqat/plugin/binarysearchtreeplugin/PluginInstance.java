package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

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
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.controller.BinarySearchTreeController;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;
import edu.melnovex.cs.nlp.ui.graph.ImageCache;

import itree.model.BinarySearchTreeModel;
import itree.problem.ProblemSet;

import java.io.Serializable;
import java.util.List;

/*
 *
 * This class manages the initialization of the plugin and all of its important
 * resources:
 * It can be broken up into initialization, destruction and Input and Output
 */
public class PluginInstance extends BasePluginInstance implements Serializable
{
   // ============================================================
   // === Initialization, destruction and Input and Output   ===
   // ============================================================

   // Problem Model
   protected BinarySearchTreeModel m_Model = null;

   // Controller
   protected BinarySearchTreeController m_Controller = null;

   // ProblemSet object singleton reference
   protected ProblemSet m_ProblemSet = null;

   // Shared image cache, used by the graph panels
   protected static ImageCache s_ImageCache = null;

   /**
    * Init()
    * Init() is the construction for the plugin instance.
    * It sets up the model, controller, receiver, server communication and problem set.
    */
   //===========================================================
   public boolean Init(PluginConnector connector,List<KeyValuePair> args,BluePrintNode node,AppDataStore appDataStore)
   {
      // The cache is static and is replaced on every Init, so panels created earlier keep their
      // own reference to the old cache.
      s_ImageCache = new ImageCache();
      // The receiver is created and handed to the base class here but is only started at the end
      // of Init, after the controller and views are registered.
      super.Init(connector,args,node,appDataStore,new DelayedMessageReceiver((LocalPluginConnector)connector,this));

//Create model and controller
      m_Model = new BinarySearchTreeModel();
      m_Controller = new BinarySearchTreeController(this,"BinarySearchTreeController");
      RegisterController(m_Controller);
      // A shared ProblemSet instance, not one owned by this plugin.
      m_ProblemSet = ProblemSet.getInstance();

      m_ServerCom = new ChiQatServerCom();
      m_ServerCom.Init();

      PluginViewDefinition view = new PluginViewDefinition(this);
      // The view is created later by the framework from this definition; OnCreatingView connects
      // it to the controller.
      view.m_ViewType = BinarySearchTreeView.class;
      view.m_ViewTypeId = "BinarySearchTreeView";
      m_ViewDefs.add(view);

//Start receiving messages
      m_Receiver.start();

      return true;
   } // end public boolean Init

   @Override
   public boolean Destroy()
   {
      // The base class is torn down before the receiver and controller; each of these is checked
      // for null in case Init never ran.
      super.Destroy();

      if(m_Receiver != null)
         m_Receiver.Shutdown();
      if(m_Controller != null)
         m_Controller.Destroy();

      return true;
   }
   //===========UX=============================================
   @Override
   public void OnMessage(Message msg)
   {  super.OnMessage(msg); 
   } // end public void OnMessage
 
   // =============================================================
   // === Our main View connected to lesson via Model, Controller
   // =====================
   // =============================================================

   protected void OnCreatingView(PluginViewFx view,PluginViewDefinition def)
   {
      // Only BinarySearchTreeView gets the controller and problem set; other view types are left
      // as they are.
      if(view instanceof BinarySearchTreeView)
      {
         BinarySearchTreeView v = (BinarySearchTreeView)view;
         v.SetController(m_Controller);
         v.SetProblemSet(m_ProblemSet);
         m_Controller.RegisterView(v);
      }
   } // end protected void OnCreatingView
  // ===========================================================
} // end public class PluginInstance
