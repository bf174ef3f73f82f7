/*
 * Callback that AddLogEntries calls from its worker thread once retries end, echoing the request,
 * archive flag and file name.
 */
package edu.melnovex.cs.nlp.chiqat.server.api;

import edu.melnovex.cs.nlp.chiqat.server.api.structs.AddLogEntriesRequest;

public interface ILogCommitListener
{
	void OnLogCommitResult(AddLogEntriesRequest req, boolean success, boolean bArchiveLog, String fileName);
}
