package edu.melnovex.cs.nlp.chiqat.server.api.structs;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of setcontrolinfo.php. Rows with id -1 are matched by email and change only woe_access.
 */
public class SetUserControlInfoRequest
{
	/**
	 * Rows with id -1 need their email filled in, since that is what they are matched by.
	 */
	public List<UserControlInfo> users = new ArrayList<UserControlInfo>();
}
