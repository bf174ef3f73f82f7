/*
 * Wraps the tutoring server's HTTP endpoints for the client, with every endpoint URL built from
 * one base URL. Most methods post a request object through WebMiscFuncs.PostToServer and hand back
 * the typed response. Init asks the version endpoint and treats a null response as an unreachable
 * server. Log entries go up on a separate thread with retries, and the outcome is reported through
 * ILogCommitListener. Problem state is sent asynchronously. Licenses are downloaded as text and
 * parsed into a result object.
 */
package edu.melnovex.cs.nlp.chiqat.server.api;

import edu.melnovex.cs.nlp.chiqat.server.api.structs.AddLogEntriesRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.AddLogEntriesResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.CreateUserRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.CreateUserResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetLicensesResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetProblemStateRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetProblemStateResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetQuizStatusRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetQuizStatusResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetUserControlInfoRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetUserControlInfoResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetUserRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetUserResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetVersionInfoRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.GetVersionInfoResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.PostQuizAnswerSetRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.PostQuizAnswerSetResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.SetProblemStateRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.SetProblemStateResponse;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.SetUserControlInfoRequest;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.SetUserControlInfoResponse;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;
import edu.melnovex.cs.nlp.toolbox.WebMiscFuncs;

public class ChiQatServerCom
{
	/**
	 * Values starting with S_ cover a server that answered without a blocking mismatch, or one
	 * that did not answer; E_ values mark a version mismatch.
	 */
	public enum InitResult
	{
		S_OK,
		S_NewVersionAvailable,
		S_ServerNotAvailable,
		E_NewVersionRequired,  // client upgrade required!
		E_IncompatibleWithServer
	}
	
	public static final String ClientVersionStr = "0.3.3";
	/**
	 * Computed once when the class loads, so Init compares plain integers.
	 */
	public static final int ClientVersionNum = MiscFuncs.StringVersionToInt(ClientVersionStr);
	
	/**
	 * The lowest server version Init accepts; it is compared against the server_version the server
	 * reports.
	 */
	public String m_MinServerVersion = "0.0.1";
	
	/**
	 * Set with -Dchiqat.server.url=...; the tutoring server's address is the default.
	 */
	public final String BaseServerUrl = System.getProperty("chiqat.server.url", "https://www.learning-host.example/chiqat/server");

	/**
	 * Each endpoint is built once at construction from BaseServerUrl, which is declared earlier
	 * and so is already set. The endpoint fields are public and not final, so any one of them can
	 * be reassigned without affecting the others.
	 */
	public String Url_CreateUser = BaseServerUrl + "/signup.php";
	public String Url_GetVersionInfo = BaseServerUrl + "/version.php";
	public String Url_GetUser = BaseServerUrl + "/user.php";
	public String Url_AddLogEntries = BaseServerUrl + "/log.php";
	public String Url_GetUserControlInfo = BaseServerUrl + "/getcontrolinfo.php";
	public String Url_SetUserControlInfo = BaseServerUrl + "/setcontrolinfo.php";
	public String Url_GetProblemState = BaseServerUrl + "/getproblemstate.php";
	public String Url_SetProblemState = BaseServerUrl + "/setproblemstate.php";
	public String Url_GetQuiz = BaseServerUrl + "/quizzes";
	public String Url_PostQuizAnswerSet = BaseServerUrl + "/postquizanswerset.php";
	public String Url_GetQuizStatus = BaseServerUrl + "/getquizstatus.php";
	public String Url_GetLicenses = BaseServerUrl + "/licenses/licenses.xml";

	// this SHOULD give a hint on whether server is available, although there might still be network errors on other requests
	public InitResult Init()
	{
		InitResult res = InitResult.S_OK;
		
		// A null response means no usable answer arrived, which maps to S_ServerNotAvailable.
		GetVersionInfoResponse response = GetServerVersion();
		if (response != null)
		{
			// The checks run in order and the first match decides the result. If the server's
			// latest_client_version is newer than this client and its server_version is also below
			// m_MinServerVersion, the result is S_NewVersionAvailable.
			if (MiscFuncs.StringVersionToInt(response.minimum_client_version) > ClientVersionNum)
			{
				res = InitResult.E_NewVersionRequired;
			}
			else if (ClientVersionNum < MiscFuncs.StringVersionToInt(response.latest_client_version))
			{
				res = InitResult.S_NewVersionAvailable;
			}
			else if (MiscFuncs.StringVersionToInt(m_MinServerVersion) > MiscFuncs.StringVersionToInt(response.server_version))
			{
				res = InitResult.E_IncompatibleWithServer;
			} else {
				res = InitResult.S_OK;
			}

		}
		else
		{
			res = InitResult.S_ServerNotAvailable;
		}
						
		return res;
	}
	
	//-------------------------------------------------------------------------

	public GetVersionInfoResponse GetServerVersion()
	{
		// The version request carries no data of its own; only the response fields matter.
		GetVersionInfoRequest req = new GetVersionInfoRequest();
		
		GetVersionInfoResponse response = WebMiscFuncs.PostToServer(Url_GetVersionInfo, req, GetVersionInfoResponse.class);

		return response;
	}
		
	//-------------------------------------------------------------------------

	public CreateUserResponse CreateUser(CreateUserRequest req)
	{
		CreateUserResponse response = WebMiscFuncs.PostToServer(Url_CreateUser, req, CreateUserResponse.class);

		return response;
	}
	
	//-------------------------------------------------------------------------
	
	public GetUserResponse GetUser(String emailAddr, String password)
	{
		GetUserRequest req = new GetUserRequest();
		req.email_addr = emailAddr;
		req.password = password;
		// Convenience overload that builds the request from credentials and delegates to the
		// request-based GetUser.
		return GetUser(req);
	}
	
	//-------------------------------------------------------------------------
	
	public GetUserResponse GetUser(GetUserRequest req)
	{
		GetUserResponse response = WebMiscFuncs.PostToServer(Url_GetUser, req, GetUserResponse.class);

		return response;
	}
	
	//-------------------------------------------------------------------------

	public boolean AddLogEntries(AddLogEntriesRequest req, ILogCommitListener logCommitListener, boolean bArchiveLog, String fileName)
	{
		// With no entries, no thread is started and the listener is never called, yet the method
		// still returns true.
		if (req.entries.size() > 0)
		{
			try
			{
				// The local class copies the arguments into its own fields and reads
				// Url_AddLogEntries from the enclosing instance when it runs.
				class AsyncTask implements Runnable
				{
					AddLogEntriesRequest req = null;
					ILogCommitListener logCommitListener = null;
					boolean bArchiveLog = false;
					String fileName = "";

					AsyncTask(AddLogEntriesRequest req, ILogCommitListener logCommitListener, boolean bArchiveLog, String fileName)
					{
						this.req = req;
						this.logCommitListener = logCommitListener;
						this.bArchiveLog = bArchiveLog;
						this.fileName = fileName;
					}

					@Override
					public void run()
					{
						// retry 10 times before giving up
						int iRetry = 10;
						while (iRetry-- > 0)
						{
							// do not require synchronous success result, just retry on failure
							AddLogEntriesResponse response = WebMiscFuncs.PostToServer(Url_AddLogEntries, req, AddLogEntriesResponse.class);
							// Only a non-null response whose result equals S_OK, ignoring case,
							// counts as success; anything else is retried.
							if (response != null && response.result.compareToIgnoreCase("S_OK") == 0)
							{
								break;
							}
							try
							{
								// The wait grows by 100 per failure: 200 after the first failed
								// attempt (iRetry 9) up to 1100 after the tenth (iRetry 0), 6500
								// in total. An interrupt is ignored and the loop carries on.
								Thread.sleep((11-iRetry) * 100);
							}
							catch (InterruptedException e)
							{
							}
						}

						// iRetry ends at -1 only when all attempts failed
						boolean bSuccess = (iRetry >= 0);

						// notify listener of commit result (on same thread)
						if (logCommitListener != null)
						{
							// This call runs on the worker thread, not the caller's, so the
							// listener must guard anything it shares with other threads.
							logCommitListener.OnLogCommitResult(req, bSuccess, bArchiveLog, fileName);
						}
					}
				}

				// One new thread per call, which nothing joins or tracks.
				new Thread(new AsyncTask(req, logCommitListener, bArchiveLog, fileName)).start();
			}
			catch (Exception e)
			{
			}

		}

		// The return value says nothing about delivery; only the listener learns whether the
		// commit succeeded.
		return true;  // result will be asynchronous
	}
	
	//-------------------------------------------------------------------------

	public GetUserControlInfoResponse GetUserControlInfo(GetUserControlInfoRequest req)
	{
		GetUserControlInfoResponse response = WebMiscFuncs.PostToServer(Url_GetUserControlInfo, req, GetUserControlInfoResponse.class);

		return response;
	}
	
	//-------------------------------------------------------------------------

	public GetUserControlInfoResponse GetUserControlInfo(int iUserId)
	{
		GetUserControlInfoRequest req = new GetUserControlInfoRequest(iUserId);
		return GetUserControlInfo(req);
	}
	
	//-------------------------------------------------------------------------

	public SetUserControlInfoResponse SetUserControlInfo(SetUserControlInfoRequest req)
	{
		SetUserControlInfoResponse response = WebMiscFuncs.PostToServer(Url_SetUserControlInfo, req, SetUserControlInfoResponse.class);

		return response;
	}
	
	//-------------------------------------------------------------------------

	public GetProblemStateResponse GetProblemState(GetProblemStateRequest req)
	{
		GetProblemStateResponse response = WebMiscFuncs.PostToServer(Url_GetProblemState, req, GetProblemStateResponse.class);

		return response;
	}
	
	//-------------------------------------------------------------------------

	public GetProblemStateResponse GetProblemState(int iUserId)
	{
		GetProblemStateRequest req = new GetProblemStateRequest(iUserId);
		return GetProblemState(req);
	}
	
	//-------------------------------------------------------------------------

	public boolean SetProblemState(SetProblemStateRequest req)
	{
		// fire and forget
		boolean bResult = WebMiscFuncs.PostToServerAsync(Url_SetProblemState, req, SetProblemStateResponse.class);

		// The caller gets only the boolean from PostToServerAsync, never a typed response.
		return bResult;
	}
	
	//-------------------------------------------------------------------------

	public String GetQuiz(String quizUid)
	{
		// The quiz uid is appended as a path segment and no request body is sent; the raw response
		// text is returned unparsed.
		String response = WebMiscFuncs.PostToServer(Url_GetQuiz + "/" + quizUid, null);

		return response;
	}

	//-------------------------------------------------------------------------

	public PostQuizAnswerSetResponse PostQuizAnswerSet(PostQuizAnswerSetRequest req)
	{
		PostQuizAnswerSetResponse response = WebMiscFuncs.PostToServer(Url_PostQuizAnswerSet, req, PostQuizAnswerSetResponse.class);

		return response;
	}

	//-------------------------------------------------------------------------

	public GetQuizStatusResponse GetQuizStatus(GetQuizStatusRequest req)
	{
		GetQuizStatusResponse response = WebMiscFuncs.PostToServer(Url_GetQuizStatus, req, GetQuizStatusResponse.class);

		return response;
	}

	//-------------------------------------------------------------------------

	public GetLicensesResponse GetLicenses()
	{
		GetLicensesResponse response = new GetLicensesResponse();

		// Licenses are fetched as a plain text download rather than a posted request.
		String responseStr = WebMiscFuncs.DownloadTextFile(Url_GetLicenses);

		if (responseStr == null) {
			// A null download gives result E_Fail with licenses left null.
			response.result = "E_Fail";
		} else {
			response.licenses = new GetLicensesResponse.Licenses();
			// When FromString rejects the text, licenses is reset to null, so callers see
			// E_InvalidXml and no partly filled object.
			if (response.licenses.FromString(responseStr)) {
				response.result = "S_Success";
			} else {
				response.result = "E_InvalidXml";
				response.licenses = null;
			}
		}

		return response;
	}
}
