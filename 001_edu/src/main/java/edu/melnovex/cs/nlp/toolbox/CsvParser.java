/*
 * Reads a delimited text file into a header array and a list of row arrays, answers cell lookups
 * by row index and case-insensitive header name, and writes the same layout back out. Load treats
 * the first line as the headers and each later line as a row, replacing any rows held before. Get,
 * GetInt and GetFloat all resolve the column through GetColIndexOfHeader and fall back to null or
 * 0 when the column, row or cell is missing. Lookups and Save read the header array, so Load or
 * SetHeaderMap must run first.
 */
package edu.melnovex.cs.nlp.toolbox;

import java.util.ArrayList;
import java.util.List;

//store an array of a csv file and the column header name
public class CsvParser
{

	/**
	 * Stays null until Load or SetHeaderMap sets it, and GetColIndexOfHeader and Save dereference
	 * it.
	 */
	protected String[] m_HeaderMap = null;
	protected List<String[]> m_Entries = new ArrayList<String[]>();
	/**
	 * The same delimiter splits lines in Load and joins cells in Save, so it must be set before
	 * Load to read another format.
	 */
	protected char m_Seperator = ',';
	
	/**
	 * Returns null instead of a parser when Load finds no lines.
	 */
	public static CsvParser FromFile(String path)
	{
		CsvParser parser = new CsvParser();
		if (parser.Load(path))
		{
			return parser;
		}
		
		return null;
	}
	
	public void SetSeparator(char c)
	{
		m_Seperator = c;
	}
	
	public void SetHeaderMap(String[] headers)
	{
		m_HeaderMap = headers;
	}
	
	public boolean Load(String path)
	{
		boolean bSuccess = false;
		
		// A fresh list is made so that a second Load does not append to the rows of the first.
		m_Entries = new ArrayList<String[]>();

		// load full file
		String fileStr = MiscFuncs.LoadFileAsString(path);
		
		// split by newlines
		List<String> lines = MiscFuncs.ParseString(fileStr, '\n', true);
		// Load succeeds once at least the header line exists, so a file with only headers succeeds
		// with zero rows.
		if (lines.size() > 0)
		{
			List<String> lineParts = MiscFuncs.ParseString(lines.get(0), m_Seperator, true);
			m_HeaderMap = new String[lineParts.size()];
			for (int i = 0; i < lineParts.size(); ++i)
			{
				m_HeaderMap[i] = lineParts.get(i);
			}
			
			// Rows are kept at whatever width they split to, so the lookups check each row's
			// length separately.
			for (int i = 1; i < lines.size(); ++i)
			{
				lineParts = MiscFuncs.ParseString(lines.get(i), m_Seperator, true);
				
				// convert to string array
				String[] entryLine = new String[lineParts.size()];
				for (int j = 0; j < lineParts.size(); ++j)
				{
					entryLine[j] = lineParts.get(j);
				}
				
				m_Entries.add(entryLine);
			}
				
			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	public String Get(int iEntryNum, String header)
	{
		String ret = null;
		
		int iCol = GetColIndexOfHeader(header);
		// Returns null for an unknown header, a row index at or past the end, or a row too short
		// for the column. For example, a header in column 3 looked up on a two-cell row gives
		// null.
		if (iCol != -1 && iEntryNum < m_Entries.size())
		{
			String[] s = m_Entries.get(iEntryNum);
			if (iCol < s.length)
			{
				ret = s[iCol];
			}
		}
		
		return ret;
	}
	
	public int GetInt(int iEntryNum, String header)
	{
		int iRet = 0;

		int iCol = GetColIndexOfHeader(header);
		if (iCol != -1 && iEntryNum < m_Entries.size())
		{
			String[] s = m_Entries.get(iEntryNum);
			if (iCol < s.length)
			{
				String str = s[iCol];
				iRet = MiscFuncs.IntTryParse(str);
			}
		}
		
		return iRet;
	}
	
	public float GetFloat(int iEntryNum, String header)
	{
		float fRet = 0;
		
		int iCol = GetColIndexOfHeader(header);
		if (iCol != -1 && iEntryNum < m_Entries.size())
		{
			String[] s = m_Entries.get(iEntryNum);
			if (iCol < s.length)
			{
				String str = s[iCol];
				fRet = MiscFuncs.FloatTryParse(str);
			}
		}
		
		return fRet;

	}
	
	/**
	 * A case-insensitive linear scan; with duplicate headers the leftmost wins, and -1 means not
	 * found.
	 */
	public int GetColIndexOfHeader(String str)
	{
		for (int i = 0; i < m_HeaderMap.length; ++i)
		{
			if (m_HeaderMap[i].compareToIgnoreCase(str) == 0)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public boolean DoesColumnExist(String colName)
	{
		return (GetColIndexOfHeader(colName) != -1);
	}
	
	//add an entry
	public void AddEntry(String[] entry)
	{
		m_Entries.add(entry);
	}
	
	public int GetNumEntries()
	{
		return m_Entries.size();
	}
	
	/**
	 * Joins the headers and then each row with the separator, one line each and with no trailing
	 * separator. For example, headers a,b and row 1,2 give "a,b\n1,2\n".
	 */
	public boolean Save(String destPath)
	{
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < m_HeaderMap.length; ++i)
		{
			if (i < m_HeaderMap.length-1)
			{
				str.append(m_HeaderMap[i] + m_Seperator);				
			}
			else
			{
				str.append(m_HeaderMap[i]);
			}
		}
		str.append('\n');
		
		for (int i = 0; i < m_Entries.size(); ++i)
		{
			String[] entry= m_Entries.get(i);
			for (int j = 0; j < entry.length; ++j)
			{
				if (j < entry.length-1)
				{
					str.append(entry[j] + m_Seperator);				
				}
				else
				{
					str.append(entry[j]);
				}				
			}
			
			str.append('\n');
		}
		
		return MiscFuncs.SaveFileAsString(str.toString(), destPath);
	}

	/**
	 * Keeps the headers and removes only the rows.
	 */
	public void ClearEntries()
	{
		m_Entries.clear();
	}
	
}
