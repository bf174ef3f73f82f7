/*
 * Editable JavaFX table of users that converts between the server's UserControlInfo records and
 * UserBrowserItem rows. SetUserInfo turns each record into a row with display labels and remembers
 * the record's full privilege mask. Cell edits are written back into the row through each column's
 * onEditCommit handler. GetUserInfo turns the rows back into new UserControlInfo records, mapping
 * labels to constants and merging the admin flag into the remembered mask.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.adminplugin;

import edu.melnovex.cs.nlp.chiqat.server.api.structs.UserControlInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class UserBrowserTable extends TableView<UserBrowserItem>
{
	/**
	 * Choice lists for the combo-box columns; each label must match one that SetUserInfo produces
	 * and GetUserInfo switches on, or that choice would not round-trip.
	 */
	private final ObservableList<String> m_TrueFalseEntries = FXCollections.observableArrayList(
	        new String("True"),
	        new String("False")
	    );
	private final ObservableList<String> m_AnalogyTypes = FXCollections.observableArrayList(
	        new String("None"),
	        new String("WOE Analogy"),
	        new String("Pop-up Analogy")
	    );
	private final ObservableList<String> m_ProblemFlowTypes = FXCollections.observableArrayList(
	        new String("Choose Any"),
	        new String("Sequential Completion")
	    );
	
    /**
     * Backing list of the table, set with setItems in the constructor; only SetUserInfo fills it.
     */
    private final ObservableList<UserBrowserItem> m_Data =
        FXCollections.observableArrayList();
    // Privileges as loaded, by user id, so saving keeps the bits the table does not show.
    private final Map<Integer, Integer> m_Privileges = new HashMap<Integer, Integer>();
    /**
     * Starts with "None"; the constructor appends "1" through "8", giving nine WOE choices.
     */
    private ObservableList<String> m_WoeSets = 
    		FXCollections.observableArrayList(
            new String("None"));

    public UserBrowserTable() {
    	final int iNumWoeSets = 8;
    	for (int i = 0; i < iNumWoeSets; i++) {
            m_WoeSets.add((i + 1) + "");    		
    	}
    	
        // Editing must be enabled on the table itself for the editable cell factories below to
        // take effect.
        setEditable(true);

        Callback<TableColumn, TableCell> cellFactory =
                new Callback<TableColumn, TableCell>() {
                    public TableCell call(TableColumn p) {
                        return new EditingCell();
                    }
                };
                
        Callback<TableColumn, CheckBoxTableCell> cbcellFactory =
                new Callback<TableColumn, CheckBoxTableCell>() {
                    public CheckBoxTableCell call(TableColumn p) {
                        return new CheckBoxTableCell();
                    }
                };        
        
        // The Email and ID columns keep the default cell factory, so they display values but are
        // not edited in place.
        TableColumn emailCol = new TableColumn("Email");
        emailCol.setCellValueFactory(
                new PropertyValueFactory<UserBrowserItem, String>("email"));

        TableColumn idCol = new TableColumn("ID");
        idCol.setCellValueFactory(
                new PropertyValueFactory<UserBrowserItem, String>("id"));

        TableColumn woeEnabledCol = new TableColumn("WOE Enabled");
        woeEnabledCol.setCellValueFactory(
                new Callback<CellDataFeatures<UserBrowserItem, String>, ObservableValue<String>>() {
                    // Maps the stored level to the combo's labels: 0 shows as "None" so it matches
                    // the first entry, and 4 shows as "4".
                    public ObservableValue<String> call(CellDataFeatures<UserBrowserItem, String> p) {
                        String s = String.valueOf(p.getValue().getWoeEnabled());
                        return new ReadOnlyObjectWrapper<String>("0".equals(s) ? "None" : s);
                    }
                });
        woeEnabledCol.setCellFactory(ComboBoxTableCell.forTableColumn(m_WoeSets));
        woeEnabledCol.setOnEditCommit(
                new EventHandler<CellEditEvent<UserBrowserItem, String>>() {
                    @Override
                    public void handle(CellEditEvent<UserBrowserItem, String> t) {
                    	// A label that does not parse, which here can only be "None", falls
                    	// through the catch and stores 0; "5" stores 5.
                    	int iVal = 0;
                        try {
                        	iVal = Integer.parseInt(t.getNewValue());
                        } catch (Exception e) { }
                        // The row is found by the edited cell's row index in the table's own
                        // items; the other handlers locate it the same way.
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setWoeEnabled(iVal);
                    }
        });
        
        TableColumn adminPrivilegesCol = new TableColumn("Admin Privileges");
        adminPrivilegesCol.setCellValueFactory(
                new Callback<CellDataFeatures<UserBrowserItem, String>, ObservableValue<String>>() {
                    public ObservableValue<String> call(CellDataFeatures<UserBrowserItem, String> p) {
                        // The label comes from the boolean getter, so the combo always shows one
                        // of its two entries.
                        return new ReadOnlyObjectWrapper<String>(p.getValue().getAdminPrivilege() ? "True" : "False");
                    }
                });
        adminPrivilegesCol.setCellFactory(ComboBoxTableCell.forTableColumn(m_TrueFalseEntries));
        adminPrivilegesCol.setOnEditCommit(
                new EventHandler<CellEditEvent<UserBrowserItem, String>>() {
                    @Override
                    public void handle(CellEditEvent<UserBrowserItem, String> t) {
                        // Any value other than exactly "True" clears the admin flag.
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setAdminPrivilege(t.getNewValue().compareTo("True") == 0);
                    }
        });        
        
        TableColumn firstNameCol = new TableColumn("First Name");
        firstNameCol.setCellValueFactory(
                new PropertyValueFactory<UserBrowserItem, String>("firstName"));
        // First and last names use the EditingCell factory and store the committed text unchanged.
        firstNameCol.setCellFactory(cellFactory);
        firstNameCol.setOnEditCommit(
                new EventHandler<CellEditEvent<UserBrowserItem, String>>() {
                    @Override
                    public void handle(CellEditEvent<UserBrowserItem, String> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setFirstName(t.getNewValue());
                    }
                }
                );

        TableColumn lastNameCol = new TableColumn("Last Name");
        lastNameCol.setCellValueFactory(
                new PropertyValueFactory<UserBrowserItem, String>("lastName"));
        lastNameCol.setCellFactory(cellFactory);
        lastNameCol.setOnEditCommit(
                new EventHandler<CellEditEvent<UserBrowserItem, String>>() {
                    @Override
                    public void handle(CellEditEvent<UserBrowserItem, String> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setLastName(t.getNewValue());
                    }
        });

        TableColumn analogyCol = new TableColumn("Analogy");
        analogyCol.setCellValueFactory(
                new PropertyValueFactory<UserBrowserItem, String>("analogyType"));
        analogyCol.setCellFactory(ComboBoxTableCell.forTableColumn(m_AnalogyTypes));
        analogyCol.setOnEditCommit(
                new EventHandler<CellEditEvent<UserBrowserItem, String>>() {
                    @Override
                    public void handle(CellEditEvent<UserBrowserItem, String> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setAnalogyType(t.getNewValue());
                    }
        });
        
        TableColumn problemAccessCol = new TableColumn("Problem Access");
        problemAccessCol.setCellValueFactory(
                new PropertyValueFactory<UserBrowserItem, String>("problemAccessType"));
        problemAccessCol.setCellFactory(ComboBoxTableCell.forTableColumn(m_ProblemFlowTypes));
        problemAccessCol.setOnEditCommit(
                new EventHandler<CellEditEvent<UserBrowserItem, String>>() {
                    @Override
                    public void handle(CellEditEvent<UserBrowserItem, String> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setProblemAccessType(t.getNewValue());
                    }
        });
        
        // Display order is set here, not by the order in which the columns were created above.
        getColumns().addAll(idCol, emailCol, firstNameCol, lastNameCol, woeEnabledCol, adminPrivilegesCol, analogyCol, problemAccessCol);

        setItems(m_Data);
    }
	
    public void SetUserInfo(List<UserControlInfo> users)
    {
    	// Rows are replaced on each call, but m_Privileges is not cleared, so an id seen again is
    	// overwritten.
    	m_Data.clear();
    	for (UserControlInfo user : users) {
    		String analogyStr = "";
    		// Only Analogies_PopupAnalogy gets its own label; any other value shows as "None".
    		switch (user.analogies) {
    		case UserControlInfo.Analogies_PopupAnalogy:
    			analogyStr = "Pop-up Analogy"; break;
    		default:
    			analogyStr = "None"; break;
    		}
    		String probFlowStr = "";
    		// Likewise, only ProblemAccess_CompleteInOrder maps to "Sequential Completion"; any
    		// other value shows as "Choose Any".
    		switch (user.problem_access) {
    		case UserControlInfo.ProblemAccess_CompleteInOrder:
    			probFlowStr = "Sequential Completion"; break;
    		default:
    			probFlowStr = "Choose Any"; break;
    		}
    		
    		// Bit 0 of the privilege mask is the admin flag: a mask of 5 (binary 101) shows as
    		// True, and a mask of 4 shows as False.
    		UserBrowserItem item = new UserBrowserItem(user.id, user.first_name, user.last_name, user.email, user.woe_access, (user.privileges & 1) != 0, analogyStr, probFlowStr);
    		m_Data.add(item);
    		m_Privileges.put(user.id, user.privileges);
    	}
        
    }
    
    /**
     * Each call builds a new list of new records, so callers such as AdminView.CommitToServer can
     * drop entries without affecting the rows.
     */
    public List<UserControlInfo> GetUserInfo()
    {
    	List<UserControlInfo> infos = new ArrayList<UserControlInfo>();
    	for (int i = 0; i < m_Data.size(); i++) {
			UserBrowserItem item = m_Data.get(i);
			UserControlInfo info = new UserControlInfo();
			info.email = item.getEmail();
			info.first_name = item.getFirstName();
			info.last_name = item.getLastName();
			info.id = item.getId();
			info.woe_access = item.getWoeEnabled();
			// Only bit 0 comes from the table; the other bits are kept as loaded.
			info.privileges = (m_Privileges.get(item.getId()) & ~1) | (item.getAdminPrivilege() ? 1 : 0);
			// Only the "Pop-up Analogy" label maps to its own constant; any other label saves as
			// Analogies_None.
			switch (item.getAnalogyType()) {
			case "Pop-up Analogy": info.analogies = UserControlInfo.Analogies_PopupAnalogy; break;
			default:
				info.analogies = UserControlInfo.Analogies_None; break;
			}
			// Any label other than "Sequential Completion" saves as ProblemAccess_FullAccess.
			switch (item.getProblemAccessType()) {
			case "Sequential Completion": info.problem_access = UserControlInfo.ProblemAccess_CompleteInOrder; break;
			default:
				info.problem_access = UserControlInfo.ProblemAccess_FullAccess; break;
			}
			infos.add(info);
    	}
		return infos;
    }
}
