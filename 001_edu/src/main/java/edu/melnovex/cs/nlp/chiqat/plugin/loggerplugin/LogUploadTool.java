package edu.melnovex.cs.nlp.chiqat.plugin.loggerplugin;

import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * \brief Use this class to handle uploading user session logs to the server after a period
 * of disconnection
 * 
 *     	 		- select main directory containing userlog-XXX dirs
 *     	 		- confirm the number of userlog dirs found
 *     	 		- upload the log files and mark them as sent
 */
public class LogUploadTool {

	private static ChiQatServerCom s_ServerComs = null;
	/**
	 * \brief Main function, read user input and upload the chosen directory
	 */
	public static void main(String [] args) {
        try
        {
        		BufferedReader br =
                        new BufferedReader(new InputStreamReader(System.in));
        		System.out.print("Enter directory to upload: ");
        		String srcDir = br.readLine();
        		
        		// Only directories named with the userlog- prefix are counted; a missing directory
        		// gives zero.
        		int iValidCollections = ValidateSrcDir(srcDir);
        		if(iValidCollections>0) {
        			System.out.print("There are "+iValidCollections+" valid collections. Import (Y/N)? ");
        			String answer = br.readLine();
        			// Any answer other than Y, in either case, exits without uploading; end of
        			// input would throw here.
        			if(answer.compareToIgnoreCase("Y")==0) {
        				//start uploading files to server
        				s_ServerComs = new ChiQatServerCom();
        				if(s_ServerComs.Init()==ChiQatServerCom.InitResult.S_OK) {
        					System.out.print("Importing...");
        					
        					int iNumFilesImported = ImportLogFiles(srcDir);
        					
        					System.out.println("\nImported "+iNumFilesImported+" files");
        				} else {
        					System.out.println("Can't contact server, bye bye");
        				}
        			} else {
        				System.out.println("Bye bye");
        			}
        		} else {
        			System.out.println("No valid directories. Bye bye");
        		}
        			 
        } catch(IOException io) {
                io.printStackTrace();
        }
	}
	/**
	 * \brief Import log files into the server
	 * 			files which have been imported get a ".sent" suffix
	 */
	private static int ImportLogFiles(String srcDir)
	{
		int iNumFilesImported = 0;
		
		File rootDir = new File(srcDir);
		
		File[] files = rootDir.listFiles();
		for(File child : files) {
			try {
				if(child.isDirectory()) {
					String dirName = child.getName();
					if(	dirName.startsWith("userlog-") &&
							dirName.length()>"userlog-".length()) {
						//first find user id
						String userIdStr = child.getName().substring("userlog-".length());
						// The text after "userlog-" must be a positive integer; otherwise the
						// exception is caught below and the directory skipped.
						int iUserId = Integer.parseInt(userIdStr);
						if(iUserId > 0) {
							//now process all the files
							File[] logFiles = child.listFiles();
							for(File logFile : logFiles) {
								// Files already ending in ".sent" were uploaded before and are
								// skipped.
								if(	logFile.isFile() &&
										(logFile.getName().startsWith("CurrentLog") || logFile.getName().startsWith("PreviousLog")) &&
										logFile.getName().endsWith(".log") ) {
									//now attempt to transfer over
									if(SendFileToServer(logFile.getPath(), iUserId)) {
										logFile.renameTo(new File(logFile.getPath()+".sent"));	
										iNumFilesImported++;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				//skip directories that can't be processed
			}
		}
		return iNumFilesImported;
	}
	/**
	 * \brief Send file to the server (should be a log file)
	 */
	private static boolean SendFileToServer(String filePath, int iUserId)
	{
		boolean bSuccess = false;
		// Each file is loaded into its own Log and sent without archiving, so nothing is renamed
		// by the log itself.
		Log log = new Log();
		if(log.Load(filePath)) {
			bSuccess = log.CommitToServer(s_ServerComs, false);
			try {
				// Pauses half a second between uploads to spread requests to the server.
				Thread.sleep(500);
			} catch (Exception e) {
				//ignore
			}
		}
		return bSuccess;
	}
	/**
	 * \brief Check the source directory and output how many valid collections were found
	 */
	private static int ValidateSrcDir(String srcDir) 
	{
		File rootDir = new File(srcDir);
		File[] files = rootDir.listFiles();
		int iNumLogCols = 0;
		if(files==null) return 0;
		for(File child : files) {
			if(	child.isDirectory() && 
					(child.getName().startsWith("userlog-")) ) 
			{
				iNumLogCols++;
			}
		}
		return iNumLogCols;
	}
}
