/*
 * Row model for one user in UserBrowserTable, with each field held in a JavaFX property that the
 * table's value factories and edit handlers read and write. The WOE and admin fields are stored as
 * display strings but exposed as an int and a boolean, so their getters convert the strings back.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.adminplugin;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class UserBrowserItem
{
	private final SimpleIntegerProperty id;
    private final SimpleStringProperty firstName;
    private final SimpleStringProperty lastName;
    private final SimpleStringProperty email;
    private final SimpleStringProperty woeEnabled;
    private final SimpleStringProperty adminPrivilege ;
    private final SimpleStringProperty analogyType ;
    private final SimpleStringProperty problemAccessType;

    /**
     * Package-private, so rows are built inside this package by UserBrowserTable. The WOE level is
     * stored here as plain digits, so 0 becomes "0", whereas setWoeEnabled(0) stores "None".
     */
    UserBrowserItem(int iId, String fName, String lName, String emailStr, int iWoeEnabled, boolean bIsAdmin, String analogyTypeStr, String problemAccessTypeStr)
    {
    	this.id = new SimpleIntegerProperty(iId);
        this.firstName = new SimpleStringProperty(fName);
        this.lastName = new SimpleStringProperty(lName);
        this.email = new SimpleStringProperty(emailStr);
        this.woeEnabled = new SimpleStringProperty(iWoeEnabled + "");
        this.adminPrivilege = new SimpleStringProperty(bIsAdmin ? "True" : "False");
        this.analogyType = new SimpleStringProperty(analogyTypeStr);
        this.problemAccessType = new SimpleStringProperty(problemAccessTypeStr);
    }
    
    
    public String getFirstName() {
      return firstName.get();
    }
    
    public void setFirstName(String fName) {
        firstName.set(fName);
    }
    
    public String getLastName() {
        return lastName.get();
      }
      
      public void setLastName(String lName) {
          lastName.set(lName);
      }

      
      public String getEmail() {
          return email.get();
        }
        
        public void setEmail(String emailStr) {
            email.set(emailStr);
        }
      
      public int getId() {
          return id.get();
        }
        
        public void setId(int iId) {
            id.set(iId);
        }
    
        /**
         * Both "0" and "None" read back as 0, because a string that does not parse falls through
         * the catch with iVal still 0; "3" reads back as 3.
         */
        public int getWoeEnabled() {
        	String str = woeEnabled.get();
        	int iVal = 0;
        	try {
        		iVal = Integer.parseInt(str);
        	} catch (Exception e) {
        		
        	}
        	return iVal;
        }
        
        public void setWoeEnabled(int iVal) {
            woeEnabled.set((iVal == 0) ? "None" : iVal + "");
        }
        
        public boolean getAdminPrivilege() 
        {
        	// Only the exact text "True" counts; the constructor and the setter only ever store
        	// "True" or "False", so get() never returns null here.
        	if (adminPrivilege.get().compareTo("True") == 0) { 
        		return true; 
        	}
        	return false;
        }
        
        public void setAdminPrivilege(boolean bEnable) 
        {
            adminPrivilege.set(bEnable ? "True" : "False");
        }
        
        public String getAnalogyType() {
            return analogyType.get();
          }
          
          public void setAnalogyType(String t) {
              analogyType.set(t);
          }

          public String getProblemAccessType() {
              return problemAccessType.get();
            }
            
            public void setProblemAccessType(String t) {
                problemAccessType.set(t);
            }
          
}
