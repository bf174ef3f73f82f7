/*
 * Holds a result string, a list of user control records and a debug string, and finds a record by
 * user id.
 */
package edu.melnovex.cs.nlp.chiqat.server.api.structs;

import java.util.ArrayList;
import java.util.List;

public class GetUserControlInfoResponse
{
	
	public String result = "";
	
	public List<UserControlInfo> users = new ArrayList<UserControlInfo>();
	
	public String debug = "";
	
	public UserControlInfo GetInfoForUserId(int iId)
	{
		for (UserControlInfo info : users)
		{
			if (info.id == iId)
			{
				return info;
			}
		}
		
		// Returns null when no record has this id; if several do, the first in list order wins.
		return null;
	}

}
