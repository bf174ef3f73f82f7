/*
 * Root view that stacks four full-size panels (activity, create user, login and message) in one
 * anchor pane and shows only one at a time. Each panel receives this view as its callback and
 * reports through OnComplete with a result string, which picks the next panel to show. Init shows
 * the login panel first.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin;

import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

public class ActivityView extends PluginViewFx implements IPanelCallback {
	protected ActivityPanel m_ActivityPanel = null;
	protected LoginPanel m_LoginPanel = null;
	protected CreateUserPanel m_CreateUserPanel = null;
	protected MessagePanel m_MessagePanel = null;
	@Override
	public boolean Init() {
		m_ActivityPanel = new ActivityPanel();
		m_ActivityPanel.Init(this, this);
		// The panels are added in this order, so later ones lie above earlier ones; visibility,
		// not stacking, decides which one is seen.
		getChildren().add(m_ActivityPanel);
		setRightAnchor(m_ActivityPanel, 0d);
		setTopAnchor(m_ActivityPanel, 0d);
		setBottomAnchor(m_ActivityPanel, 0d);
		setLeftAnchor(m_ActivityPanel, 0d);
		
		m_CreateUserPanel = new CreateUserPanel();
		m_CreateUserPanel.Init(this,this);
		getChildren().add(m_CreateUserPanel);
		setRightAnchor(m_CreateUserPanel, 0d);
		setTopAnchor(m_CreateUserPanel, 0d);
		setBottomAnchor(m_CreateUserPanel, 0d);
		setLeftAnchor(m_CreateUserPanel, 0d);

		m_LoginPanel = new LoginPanel();
		m_LoginPanel.Init(this, this);
		getChildren().add(m_LoginPanel);
		setRightAnchor(m_LoginPanel, 0d);
		setTopAnchor(m_LoginPanel, 0d);
		setBottomAnchor(m_LoginPanel, 0d);
		setLeftAnchor(m_LoginPanel, 0d);
		
		m_MessagePanel = new MessagePanel();
		m_MessagePanel.Init(this, this);
		getChildren().add(m_MessagePanel);
		setRightAnchor(m_MessagePanel, 0d);
		setTopAnchor(m_MessagePanel, 0d);
		setBottomAnchor(m_MessagePanel, 0d);
		setLeftAnchor(m_MessagePanel, 0d);
		
		ShowPanel(m_LoginPanel);
		
		return true;
	}

	@Override
	public void OnComplete(AnchorPane panel, String result, String infoStr) {
		// Results are matched with ==, by reference, so a caller must pass the same interned
		// string, such as a literal, not just equal text; any unmatched result leaves the panels
		// as they are.
		if (result == "LoggedIn")
		{
			ShowPanel(m_ActivityPanel);
		}
		else if (result == "LoggedOut")
		{
			ShowPanel(m_LoginPanel);
		}
		else if (result == "GotoCreateUser")
		{
			// The create-user form is cleared each time it is opened.
			m_CreateUserPanel.Clear();
			ShowPanel(m_CreateUserPanel);
		}
		else if (result == "ShowMessage")
		{
			m_MessagePanel.SetMessage(infoStr);
			ShowPanel(m_MessagePanel);
		}
		else if (result == "GotoDeafultPage")
		{
			// The default page depends on whether the owner reports a logged-in user.
			if (m_Owner.GetLoggedInUser() == null) {
				ShowPanel(m_LoginPanel);
			} else {
				ShowPanel(m_ActivityPanel);
			}
		}
	}

	/**
	 * Sets every panel's visibility, so exactly one panel shows when one of the four is passed;
	 * any other node hides them all.
	 */
	public void ShowPanel(Node panel)
	{
		m_LoginPanel.setVisible(panel == m_LoginPanel);
		m_ActivityPanel.setVisible(panel == m_ActivityPanel);
		m_CreateUserPanel.setVisible(panel == m_CreateUserPanel);
		m_MessagePanel.setVisible(panel == m_MessagePanel);
	}
}
