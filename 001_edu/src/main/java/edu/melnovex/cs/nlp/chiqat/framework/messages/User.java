/*
 * Holds one user's profile, privilege bits and per-problem progress, and keeps that progress in
 * step with the server. getAuthenticatedUser fills a User from the server's user, problem-state
 * and control-info replies, while getLocalUser builds one with no server call. Progress lives in
 * m_ProblemStates, a list of ProblemState entries keyed by lesson and problem id. SetProblemState
 * edits that list in place and sends the whole list back, and the lookup methods treat an absent
 * entry as not started. Both factories leave the list non-null, which the state methods rely on.
 */
package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetProblemStateRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetProblemStateResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetUserControlInfoResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetUserResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.ProblemState;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.SetProblemStateRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.UserControlInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class User
{
private String m_Email = "";
private String m_FirstName = "";
private String m_LastName = "";
private boolean m_bAllowResearch;
private boolean m_bAllowDataSharing;
private int m_iPrivileges;
private String m_BinaryUserInfo = "";
private int m_iUserId;
private String session;
private static Pattern pLoginID = Pattern.compile(".*\\{id=(.+?)\\}");
private UserControlInfo m_ControlInfo = null;
/**
 * Must be non-null before any problem-state method runs; both factories set it, but the
 * constructor alone does not.
 */
public List<ProblemState> m_ProblemStates = null;

   public  User(int iUserId)
      {
         long time= System.currentTimeMillis();
         m_iUserId = iUserId;
         // Default session is the user id, a dash, then the millisecond clock, e.g. user 42 gives
         // "42-" plus the time; both factories overwrite it.
         this.session = iUserId + "-" + time;
   }

   /**
    * Returns null when the server gives no reply or a result other than S_OK (case ignored); on
    * success the session becomes the email plus the login time.
    */
   public static  User getAuthenticatedUser(ChiQatServerCom server, String email, String password)   
   {
      long time= System.currentTimeMillis();
      GetUserResponse res = null;
	   User user = null;
	   
	   res = server.GetUser(email, password);
	   if ( res != null && res.result.compareToIgnoreCase("S_OK") == 0 ) {
	   			user = new User(res.user_info.id);
			   user.session = email + "-" + time;
		   
	         user.m_Email = email;
	         // Consent flags arrive as ints; any non-zero value counts as given.
	         user.m_bAllowDataSharing = res.user_info.consent_share != 0 ? true : false;
	         user.m_bAllowResearch = res.user_info.consent_research != 0 ? true : false;
	         user.m_FirstName = res.user_info.first_name;
	         user.m_LastName = res.user_info.last_name;
	         user.m_iPrivileges = res.user_info.privileges;
	         user.m_BinaryUserInfo = res.user_info.bin_user_info;
	         
	         GetProblemStateRequest probStateReq = new GetProblemStateRequest();
	         probStateReq.user_id = res.user_info.id;
	         GetProblemStateResponse gpsRes = server.GetProblemState(probStateReq);
	         // Problem states are optional here: a null or failed reply leaves the list unset
	         // until the check below.
	         if ( gpsRes != null && gpsRes.result.compareToIgnoreCase("S_OK") == 0)
	         {
	         	user.m_ProblemStates = gpsRes.states;
	         }

	         // A missing list becomes an empty one, so later lookups and appends still work.
	         if ( user.m_ProblemStates == null )
	         	user.m_ProblemStates = new ArrayList<ProblemState>();
	         
	         GetUserControlInfoResponse conRes = server.GetUserControlInfo(res.user_info.id);
	         // Control info stays null when the call gives no reply; ControlPanel treats null as
	         // no restrictions.
	         if ( conRes != null )
	         	user.m_ControlInfo = conRes.GetInfoForUserId(res.user_info.id);
	   }
	   return user;
   }
   
   /**
    * Builds a user without contacting the server; serverURL and password are not used, and the
    * problem state list starts empty.
    */
   public static  User getLocalUser(String serverURL, int iUserId, String userName, String password)   
   {
      long time= System.currentTimeMillis();
      User user = new User(iUserId);
      user.session = userName + "-" + time;
      user.m_ProblemStates = new ArrayList<ProblemState>();
	   return user;
   }
   
	public int getId()
	{
		return m_iUserId;
	}
	
   public String getEmail()
   {
      return m_Email;
   }

   public String getSession()
   {
      return session;
   }
   
   public String GetFirstName(){return m_FirstName;}
   
   public boolean IsDataCollectionAllowed(){return m_bAllowResearch;}
   
   public UserControlInfo GetUserControlInfo(){return m_ControlInfo;}
   
   public boolean IsAdmin()
   {
   	// Bit 0 of the privileges is the admin flag
   	if ((m_iPrivileges & 1) != 0 )
   		return true;
   	
   	return false;
   }

	public void OnStartingProblem(ChiQatServerCom serverCom, int iLessonId, 
            int iProblemId)
	{
	// Only moves a problem from not started to in progress, so reopening a completed problem does
	// not lower its stored state.
	if ( GetProblemState(iLessonId, iProblemId) == ProblemState.State_NotStarted)
	SetProblemState(serverCom, iLessonId, iProblemId,  ProblemState.State_InProgress);
	}

	
	public void OnCompletedProblem(ChiQatServerCom serverCom, int iLessonId, int iProblemId)
	{
	SetProblemState(serverCom, iLessonId, iProblemId,  ProblemState.State_Completed);
	}

	
	//State is one of the .State_* constants in ProblemState.java
	public void SetProblemState(ChiQatServerCom serverCom, int iLessonId, int iProblemId, int iState)
	{
	// bUpdated records whether the local list changed; only then, and only with a non-null
	// serverCom, is the whole list sent, so a null serverCom keeps changes in memory.
	boolean bUpdated = false;
	boolean bProblemExists = false;
	
	for ( ProblemState ps : m_ProblemStates )
	{
	if ( ps.lesson_id == iLessonId && ps.problem_id == iProblemId )
	{
	// Setting the same state again leaves bUpdated false and skips the server call.
	bUpdated = ps.state != iState;
	ps.state = iState;
	bProblemExists = true;
	break;
	}
	}
	
	// A lesson/problem pair seen for the first time is appended with this user's id and always
	// counts as a change.
	if ( !bProblemExists )
	{
	ProblemState ps = new ProblemState();
	ps.lesson_id = iLessonId;
	ps.problem_id = iProblemId;
	ps.state = iState;
	ps.user_id = m_iUserId;
	m_ProblemStates.add(ps);
	bUpdated = true;
	}
	if ( bUpdated && serverCom != null )
	{
	SetProblemStateRequest req = new SetProblemStateRequest();
	req.states = this.m_ProblemStates;
	serverCom.SetProblemState(req);
	}
	}
	
	//State is one of the .State_* constants in ProblemState.java; 0 when no state is stored
	public int GetProblemState(int iLessonId, int iProblemId)
	{
	for ( ProblemState ps : m_ProblemStates )
	{
	if ( ps.lesson_id == iLessonId && ps.problem_id == iProblemId )
	{
	return ps.state;
	}
	}
	return ProblemState.State_NotStarted;
	}
	
	//Return true if the user has started any question in this lesson.
	public boolean HasStartedAnyProblem(int iLessonId)
	{
	boolean bStarted = false;
	
	// Stops at the first entry of this lesson whose state is anything but not started; e.g. a
	// single entry (lesson 3, in progress) gives true for lesson 3 and false for lesson 4.
	for (int i = 0; i < m_ProblemStates.size() && !bStarted; i++)
	{
	ProblemState ps = m_ProblemStates.get(i);
	bStarted = ps.lesson_id == iLessonId && ps.state != ProblemState.State_NotStarted;
	}
	
	return bStarted;
	}

}
