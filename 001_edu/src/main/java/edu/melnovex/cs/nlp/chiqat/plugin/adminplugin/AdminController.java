/*
 * Controller for the admin plugin that holds its single AdminView and a User.
 * PluginInstance.OnCreatingView passes the view in through RegisterView, after which
 * GetOverviewView returns it. Incoming messages are passed on to the base PluginController's
 * OnMessage.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.adminplugin;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

public class AdminController extends PluginController implements
		EventHandler<ActionEvent> {
	/**
	 * Null until RegisterView runs, so GetOverviewView returns null before the view is created.
	 */
	public AdminView m_View = null;
	protected User m_User = null;

	public AdminController(BasePluginInstance inst, String controllerId) {
		super(inst, controllerId);
	}

	/**
	 * handle dereferences this field, so SetUser must run before any action event arrives.
	 */
	public void SetUser(User user) {
		m_User = user;
	}
	
	// Called from the view classes when it is created
	public void RegisterView(AdminView v) {
		m_View = v;
	}
	
	// User actions are handled by this function
	@Override
	public void handle(ActionEvent e) {
		String com = "";
		if (e.getSource() instanceof Button) {
			com = ((Button) e.getSource()).getId();

		} else if (e.getSource() instanceof MenuItem) {
			MenuItem item = (MenuItem) e.getSource();
			com = item.getId();

		} else if (e.getSource() instanceof TextField) {
			TextField tf = (TextField) e.getSource();
			com = tf.getId();
		}
		System.currentTimeMillis();
		m_User.getSession();
	}

	public AdminView GetOverviewView() {
		return m_View;
	}

	@Override
	public void OnMessage(Message msg) {
		super.OnMessage(msg);
		switch (msg.m_MessageId) {
		}
	}

}
