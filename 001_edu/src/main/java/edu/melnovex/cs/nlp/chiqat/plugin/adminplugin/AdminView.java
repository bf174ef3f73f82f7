/*
 * Popup admin window that shows each user's control settings in a UserBrowserTable and syncs them
 * with the server through the shared PluginInstance.m_ChiQatServer connection. Init builds the
 * layout and a File menu whose items all route to handle by id, then loads the table.
 * RefreshUserList fills both the table and the m_CurrentUsers snapshot. CommitToServer compares
 * the table against that snapshot so that only changed rows are sent, while CSV import skips the
 * snapshot and sends every parsed row.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.adminplugin;

import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetUserControlInfoRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetUserControlInfoResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.SetUserControlInfoRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.UserControlInfo;
import edu.melnovex.cs.nlp.toolbox.CsvParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;

public class AdminView extends PluginViewFx implements EventHandler<ActionEvent> {
	public static int m_iTestNum = 0;
	protected BorderPane m_RootPane = null;
	protected UserBrowserTable m_UserBrowser = null;;
	protected Button m_OkBtn = null;
	protected MenuBar m_MenuBar = null;
	/**
	 * Server copies from the last successful refresh, keyed by user id; CommitToServer diffs the
	 * table against them, so they must come from the same load as the table rows.
	 */
	protected Map<Integer, UserControlInfo> m_CurrentUsers = new HashMap<Integer, UserControlInfo>();

	@Override
	public boolean Init() {
		m_RootPane = new BorderPane();

		m_UserBrowser = new UserBrowserTable();
		m_RootPane.setCenter(m_UserBrowser);

		m_MenuBar = new MenuBar();
		m_RootPane.setTop(m_MenuBar);
		Menu mainMenu = new Menu("File");
		AddMenuItem(mainMenu, "Save", "SaveItem");
		AddMenuItem(mainMenu, "Refresh", "RefreshItem");
		AddMenuItem(mainMenu, "Import From CSV...", "ImportItem");
		AddMenuItem(mainMenu, "Close", "CloseItem");
		m_MenuBar.getMenus().add(mainMenu);

		// Sets the window to take the full size of the container
		setTopAnchor(m_RootPane, 0.0);
		setBottomAnchor(m_RootPane, 0.0);
		setLeftAnchor(m_RootPane, 0.0);
		setRightAnchor(m_RootPane, 0.0);
		getChildren().add(m_RootPane);


		m_RootPane.setPrefSize(400, 600);
		
		RefreshUserList();
		return true;
	}

	private void AddMenuItem(Menu mainMenu, String text, String idStr) {
		MenuItem menuItem = new MenuItem(text);
		mainMenu.getItems().add(menuItem);
		menuItem.setId(idStr);
		// Every menu item shares this view as its handler, which is why handle can cast its target
		// to MenuItem.
		menuItem.onActionProperty().set(this);
	}

	@Override
	public void handle(ActionEvent e) {
		String ctrlId = ((MenuItem) e.getTarget()).getId();
		if (ctrlId.compareTo("CloseItem") == 0) {
			getScene().getWindow().hide();
		} else {
			if (ctrlId.compareTo("SaveItem") == 0) {
				CommitToServer();
			} else if (ctrlId.compareTo("RefreshItem") == 0) {
				RefreshUserList();
			} else if (ctrlId.compareTo("ImportItem") == 0) {
				ImportFromCsv();
			}
		}
	}

	public void ImportFromCsv() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Import CSV File");
		fileChooser
				.getExtensionFilters()
				.addAll(new FileChooser.ExtensionFilter("CSV File",
						new String("*.csv")),
						new FileChooser.ExtensionFilter("All Files", "*.*"));
		String defaultDirStr = "/C:/Temp";
		File defaultDirectory = new File(defaultDirStr);
		// The initial directory is set only when that path exists as a folder; otherwise the
		// chooser uses its own default.
		if (defaultDirectory.isDirectory()) {
			fileChooser.setInitialDirectory(defaultDirectory);
		}
		File selectedFile = fileChooser.showOpenDialog(getScene()
				.getWindow());
		// A null file means the dialog was cancelled, so nothing is imported.
		if (selectedFile != null) {
			String s = selectedFile.getPath();
			CsvParser parser = CsvParser.FromFile(s);
			ImportCsv(parser);
		}
	}

	protected void ImportCsv(CsvParser parser) {
		List<UserControlInfo> updatedUsers = new ArrayList<UserControlInfo>();
		int iNumEntries = parser.GetNumEntries();
		for (int i = 0; i < iNumEntries; i++) {
			UserControlInfo info = new UserControlInfo();
			info.email = parser.Get(i, "email");
			// A missing woe_access column leaves the field at its default; a non-numeric value
			// makes Integer.parseInt throw, which stops the import before any request is sent.
			if (parser.Get(i, "woe_access") != null) {
				info.woe_access = Integer.parseInt(parser.Get(i, "woe_access"));
			}
			updatedUsers.add(info);
		}

		// Every parsed row is sent with no comparison against m_CurrentUsers; an empty file sends
		// nothing.
		if (updatedUsers.size() > 0) {
			SetUserControlInfoRequest req = new SetUserControlInfoRequest();
			req.users = updatedUsers;
			PluginInstance.m_ChiQatServer.SetUserControlInfo(req);
		}
	}

	// Fetches the current settings from the server
	protected void RefreshUserList() {
		GetUserControlInfoRequest req = new GetUserControlInfoRequest();
		GetUserControlInfoResponse res = PluginInstance.m_ChiQatServer.GetUserControlInfo(req);
		// On a null response or a null list, the table and the snapshot keep their previous
		// contents.
		if (res != null && res.users != null) {
			m_UserBrowser.SetUserInfo(res.users);
			m_CurrentUsers.clear();
			for (UserControlInfo user : res.users) {
				m_CurrentUsers.put(user.id, user);
			}
		}
	}

	protected void CommitToServer() {
		// GetUserInfo builds a new list, so removing entries below does not touch the table rows.
		List<UserControlInfo> updatedUsers = m_UserBrowser.GetUserInfo();
		for (int i = 0; i < updatedUsers.size(); i++) {
			boolean bUpdated = false;
			UserControlInfo newInfo = updatedUsers.get(i);
			// Rows whose id is absent from the snapshot stay unflagged and are dropped along with
			// the unchanged ones.
			if (m_CurrentUsers.containsKey(newInfo.id)) {
				UserControlInfo currentInfo = m_CurrentUsers.get(newInfo.id);
				if (!updatedUsers.get(i).Equals(currentInfo)) {
					bUpdated = true;
				}
			}
			if (!bUpdated) {
				// Decrementing i after a removal keeps the next row from being skipped: with [A
				// unchanged, B changed], A is removed at i=0, i becomes -1, the loop raises it to
				// 0, and B is checked.
				updatedUsers.remove(i--);
			}
		}

		if (updatedUsers.size() > 0) {
			SetUserControlInfoRequest req = new SetUserControlInfoRequest();
			req.users = updatedUsers;
			PluginInstance.m_ChiQatServer.SetUserControlInfo(req);
		}
	}
}
