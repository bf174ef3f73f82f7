/*
 * Static helpers for text scanning, file and process handling, lenient parsing and small
 * statistics. The text scanners (entity decoding, block stripping and extraction, duplicate
 * collapsing) share one pattern: find the next match, copy the pending text before it into the
 * result, and resume after it. ResolveXmlEntities and EncodeEntityString both read the EntityRefs
 * table, so its order affects both directions. Shared static state is a lazily compiled pattern
 * and a clock-seeded random generator guarded by a lock. Many I/O and parsing methods report
 * failure as null, false or an empty result instead of throwing.
 */
package edu.melnovex.cs.nlp.toolbox;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscFuncs {
	// Regular expression matchers to handle some reoccurring tasks	
	protected static Pattern s_UnicodeOutliers = null;
	
	/**
	 * Shared generator for GetRandomString, seeded from the clock when the class loads, so
	 * sequences differ between runs.
	 */
	protected static Random s_GlobalRand = new Random(System.currentTimeMillis());
	/**
	 * Held by GetRandomString for the whole draw of one string, so concurrent callers take
	 * characters from the generator one string at a time.
	 */
	protected static Lock s_RandLock = new ReentrantLock();
	
	
	/**
	 * Replaces named entity references such as "&lt;" with their characters, using the EntityRefs
	 * table. iStartBlock marks the first character not yet copied; a recognized reference flushes
	 * the pending text, appends one character and moves iStartBlock past the reference. Unknown
	 * names and ampersands without a nearby ';' stay as they are. Example: "a&lt;b" finds '&' at 1
	 * and ';' at 4, matches "lt", emits "a" then '<', sets iStartBlock to 5, and the final copy
	 * adds "b", giving "a<b".
	 */
	public static String ResolveXmlEntities(String text) {
		String retText = "";
		int iStartBlock = 0;
		for (int iIndex = 0; iIndex != -1 && iIndex <= text.length(); iIndex++) {
			iIndex = text.indexOf('&', iIndex);
			if (iIndex == -1) {
				// Appends everything after the last replaced reference before leaving the loop.
				retText += text.substring(iStartBlock, text.length());
				break;
			}

			int iEnd = text.indexOf(';', iIndex);
			// A reference may span at most 7 characters from '&' to ';', which fits the longest
			// names in the table such as "frac14"; a farther ';' belongs to other text, so
			// scanning continues from the next character.
			if (iEnd == -1 || iEnd - iIndex > 7) {
				continue;
			}

			String ref = text.substring(iIndex, iEnd + 1);
			for (int i = 0; i < EntityRefs.length; i++) {
				// Names are compared ignoring case, and the first table entry that matches wins.
				if (ref.equalsIgnoreCase("&" + EntityRefs[i].m_Ref + ";")) {
					// The current substring is a reference to an entity
					if (iStartBlock < iIndex) {
						retText += text.substring(iStartBlock, iIndex);
					}

					retText += EntityRefs[i].m_Char;
					// Moves past "&", the name and ";", e.g. "&amp;" advances by 3 + 2 = 5
					// characters.
					iStartBlock = iIndex + EntityRefs[i].m_Ref.length() + 2;
					break;
				}
			}
		}

		return retText;
	}
	
	/**
	 * Replaces every character found in EntityRefs with its "&name;" form, one table entry at a
	 * time over the whole string. Order matters: "amp" is the first entry, so ampersands already
	 * in the text are encoded before later entries insert their own '&', which would otherwise be
	 * encoded a second time. Example: "a<b&c" becomes "a<b&amp;c" and then "a&lt;b&amp;c".
	 */
	public static String EncodeEntityString(String str) {
		for (EntityReference er: EntityRefs) {
			str = str.replace(Character.valueOf(er.m_Char).toString(), "&" + er.m_Ref + ";");
		}
		return str;
	}

	public static String BlockStripper(String text, String[][] tagPairs) {
		return BlockStripper(text, tagPairs, true);
	}

	public static String BlockStripper(String text, String[][] tagPairs, boolean bRecursive) {
		return BlockStripper(text, tagPairs, bRecursive, null);
	}

	/**
	 * Removes delimited blocks, tags included. Each tagPairs row holds an opening and a closing
	 * string; the earliest opening string of any pair starts the next block, ties going to the
	 * lower row. With bRecursive the block ends where nested openings and closings of that pair
	 * balance; otherwise at the first closing string. A block without a matching end is kept and
	 * the search resumes one character later. When extracts is not null, each removed block's
	 * non-empty inner text is added to it in order.
	 */
	public static String BlockStripper(String text, String[][] tagPairs,
			boolean bRecursive, Vector<String> extracts) {

		String retStr = "";
		int iStartBlock = 0;
		for (int iIndex = 0; iIndex != -1 && iIndex <= text.length();) {
			int iNextIndex = -1, iPairIndex = -1;
			for (int i = 0; i < tagPairs.length; i++) {
				int j = text.indexOf(tagPairs[i][0], iIndex);
				if (iNextIndex == -1 || (j != -1 && j < iNextIndex)) {
					iNextIndex = j;
					iPairIndex = i;
				}
			}

			iIndex = iNextIndex;
			if (iIndex == -1) {
				retStr += text.substring(iStartBlock, text.length());
				break;
			}

			int iMarkupEndIndex = -1;
			if (!bRecursive) {
				iMarkupEndIndex = text.indexOf(tagPairs[iPairIndex][1], iIndex);
				if (iMarkupEndIndex != -1) {
					iMarkupEndIndex += tagPairs[iPairIndex][1].length();
				}
			} else {
				// Search and adjust for nested open markup blocks
				int iDepth = 1;
				// Depth counting starts after the opening string; whichever comes first in the
				// text, another opening raises the depth and a closing lowers it. Example with
				// pair {"{","}"} on "a{b{c}d}e": the inner '{' raises the depth to 2, the closings
				// bring it to 0, the block ends at index 8, and the result is "ae" with extract
				// "b{c}d"; without recursion the block ends after the first '}', leaving "ad}e".
				iMarkupEndIndex = iIndex + tagPairs[iPairIndex][0].length();
				while (iDepth > 0 && iMarkupEndIndex != -1) {
					int iNextOpen = text.indexOf(tagPairs[iPairIndex][0],
							iMarkupEndIndex);
					if (iNextOpen != -1) {
						iNextOpen += tagPairs[iPairIndex][0].length();
					}
					int iNextClose = text.indexOf(tagPairs[iPairIndex][1],
							iMarkupEndIndex);
					if (iNextClose != -1) {
						iNextClose += tagPairs[iPairIndex][1].length();
					}

					// With no closing string left the block can never be closed, so the end is
					// marked as not found.
					if (iNextClose == -1) {
						iMarkupEndIndex = -1;
					} else if (iNextOpen == -1 || iNextClose < iNextOpen) {
						iDepth--;
						iMarkupEndIndex = iNextClose;
					} else {
						iDepth++;
						iMarkupEndIndex = iNextOpen;
					}
				}

				if (iDepth > 0) {
					iMarkupEndIndex = -1;
				}
			}

			if (iMarkupEndIndex != -1) {
				if (iIndex > iStartBlock) {
					retStr += text.substring(iStartBlock, iIndex);
				}

				if (extracts != null) {
					// Only a block with at least one character between its tags produces an
					// extract; "{}" yields nothing.
					if ((iMarkupEndIndex - tagPairs[iPairIndex][1].length()) 
							> (iIndex + tagPairs[iPairIndex][0].length())) {
						String block = text.substring(
								iIndex + tagPairs[iPairIndex][0].length(),
								iMarkupEndIndex - tagPairs[iPairIndex][1].length());
						extracts.add(block);
					}
				}

				// Both cursors jump past the removed block, so the next copy starts right after
				// its closing string.
				iIndex = iStartBlock = iMarkupEndIndex;
			} else {
				iIndex++;
			}
		}

		return retStr;
	}
	
	public static int FindCharacterRun(String str, char c, int iLen) {
		return FindCharacterRun(str, c, iLen, 0);
	}
	
	/**
	 * Returns the index of the first run of exactly iLen consecutive copies of c at or after
	 * iStartIndex, or -1. A run counts only whole: it must not be preceded by c and must not
	 * continue past iLen characters. Example: "aabaaa" with 'a' and 3 skips the two-character run
	 * at 0 and returns 3; asking for length 2 returns 0.
	 */
	public static int FindCharacterRun(String str, char c, int iLen, int iStartIndex) {
		for (int iIndex = iStartIndex; iIndex != -1;) {
			// Find the next instance of the character in the given string
			iIndex = str.indexOf(c, iIndex);
			
			// If this character doesn't exist in the string, quit
			if (iIndex == -1) {
				break;
			}
			
			// Ensure the previous character is a different character
			boolean bPrevDiff = iIndex == 0 ? true : str.charAt(iIndex - 1) != c;
			
			// Count the number of times that character is repeated
			int iCount = 1;
			while ((iIndex + iCount) < str.length() && str.charAt(iIndex + iCount) == c) {
				iCount++;
			}

			// Check if this is the run we're looking for
			if (bPrevDiff && iCount == iLen) {
				return iIndex;
			}
			
			// Jump over the current repeated characters
			iIndex += iCount;
		}

		return -1;
	}
	
	/**
	 * Returns at most the first iLength characters; shorter strings come back unchanged.
	 */
	public static String TruncateString(String str, int iLength) {
		if (iLength < str.length()) {
			return str.substring(0, iLength);
		}
		else {
			return str;
		}
	}
	
	/**
	 * Counts how often c repeats starting exactly at iStart; returns 0 when iStart is at or past
	 * the end or holds another character.
	 */
	public static int CountRepeatChar(String str, char c, int iStart) {
		int iCount = 0;
		while ((iStart + iCount) < str.length() && str.charAt(iStart + iCount) == c) {
			iCount++;
		}
		
		return iCount;
	}
	
	public static Vector<String> BlockExtractor(String text, String[][] tagPairs) {
		return BlockExtractor(text, tagPairs, true);
	}

	/**
	 * Returns the inner text of each delimited block, found with the same earliest-opening and
	 * depth-matching rules as BlockStripper, without building the stripped text. Blocks with empty
	 * contents and openings without a matching end are skipped. Example: "x[a]y[]z" with pair
	 * {"[","]"} yields only "a".
	 */
	public static Vector<String> BlockExtractor(String text, String[][] tagPairs, boolean bRecursive) {
		Vector<String> retStrs = new Vector<String>();
		int iStartBlock = 0;
		for (int iIndex = 0; iIndex != -1 && iIndex < text.length();) {
			int iNextIndex = -1, iPairIndex = -1;
			for (int i = 0; i < tagPairs.length; i++) {
				int j = text.indexOf(tagPairs[i][0], iIndex);
				if (iNextIndex == -1 || (j != -1 && j < iNextIndex)) {
					iNextIndex = j;
					iPairIndex = i;
				}
			}

			iIndex = iNextIndex;
			if (iIndex == -1) {
				break;
			}

			int iMarkupEndIndex = -1;
			if (!bRecursive) {
				iMarkupEndIndex = text.indexOf(tagPairs[iPairIndex][1], iIndex);
				if (iMarkupEndIndex != -1) {
					iMarkupEndIndex += tagPairs[iPairIndex][1].length();
				}
			} else {
				// Search and adjust for nested open markup blocks
				int iDepth = 1;
				iMarkupEndIndex = iIndex + tagPairs[iPairIndex][0].length();
				while (iDepth > 0 && iMarkupEndIndex != -1) {
					int iNextOpen = text.indexOf(tagPairs[iPairIndex][0],
							iMarkupEndIndex);
					if (iNextOpen != -1) {
						iNextOpen += tagPairs[iPairIndex][0].length();
					}
					int iNextClose = text.indexOf(tagPairs[iPairIndex][1],
							iMarkupEndIndex);
					if (iNextClose != -1) {
						iNextClose += tagPairs[iPairIndex][1].length();
					}

					if (iNextClose == -1) {
						iMarkupEndIndex = -1;
					} else if (iNextOpen == -1 || iNextClose < iNextOpen) {
						iDepth--;
						iMarkupEndIndex = iNextClose;
					} else {
						iDepth++;
						iMarkupEndIndex = iNextOpen;
					}
				}

				if (iDepth > 0) {
					iMarkupEndIndex = -1;
				}
			}

			if (iMarkupEndIndex != -1) {
				if ((iMarkupEndIndex - tagPairs[iPairIndex][1].length()) 
						> (iIndex + tagPairs[iPairIndex][0].length())) {
					String block = text.substring(
							iIndex + tagPairs[iPairIndex][0].length(),
							iMarkupEndIndex - tagPairs[iPairIndex][1].length());
					retStrs.add(block);
				}

				iIndex = iStartBlock = iMarkupEndIndex;
			} else {
				iIndex++;
			}
		}

		return retStrs;
	}
	
	/**
	 * Collapses each run of back-to-back copies of a token into one copy, keeping everything else.
	 * The earliest occurrence of any token is taken, and following copies of that same token are
	 * counted character by character. Example: "a,,,b" with token "," finds ',' at 1, extends the
	 * run to index 4, appends "a," and resumes at 4, then appends "b", giving "a,b". Adjacent
	 * different tokens, such as ",;", are not merged.
	 */
	public static String RemoveDuplicates(String text, String[] tokens) {
		String retStr = "";
		int iStartBlock = 0;
		for (int iIndex = 0; iIndex != -1 && iIndex <= text.length();) {
			int iNextIndex = -1, iTokenIndex = -1;
			for (int i = 0; i < tokens.length; i++) {
				int j = text.indexOf(tokens[i], iIndex);
				if (iNextIndex == -1 || (j != -1 && j < iNextIndex)) {
					iNextIndex = j;
					iTokenIndex = i;
				}
			}

			iIndex = iNextIndex;
			if (iIndex == -1) {
				retStr += text.substring(iStartBlock, text.length());
				break;
			}
			
			String token = tokens[iTokenIndex];
			int iDuplicateEndIndex = iIndex + token.length();
			
			// Search for contiguous tokens
			boolean bEnd = false;
			// Checking stops once a whole further copy would not fit before the end of the text.
			while (!bEnd && (iDuplicateEndIndex + token.length()) <= text.length()) {
				for (int i = 0; i < token.length() && !bEnd; i++) {
					if (token.charAt(i) != text.charAt(iDuplicateEndIndex + i)) {
						bEnd = true;
					}
				}

				// If we reached this point, the current token is still matching
				if (!bEnd) {
					iDuplicateEndIndex += token.length();
				}
			}
			
			if (iDuplicateEndIndex > (iIndex + token.length())) {
				// Duplicate found, remove it
				if (iIndex >= iStartBlock) {
					// The first copy is kept by copying up to its end, and the rest of the run is
					// skipped by moving both cursors to the run's end.
					retStr += text.substring(iStartBlock, iIndex + token.length());
				}
				
				iIndex = iStartBlock = iDuplicateEndIndex;
			} else {
				// A single occurrence is no duplicate; it is left in place and the search moves on
				// by one character.
				iIndex++;
			}
		}

		return retStr;
	}
	
	/**
	 * Returns the smallest index at which any token occurs at or after iStart, or -1 when none
	 * does or tokens is empty.
	 */
	public static int IndexOfAny(String str, String[] tokens, int iStart) {
		int iIndex = -1;
		for (int i = 0; i < tokens.length; i++) {
			int j = str.indexOf(tokens[i], iStart);
			if (iIndex == -1 || (j != -1 && j < iIndex)) {
				iIndex = j;
			}
		}
		
		return iIndex;
	}
	
	/**
	 * One row of the entity table: the character, its entity name without '&' and ';', and a
	 * numeric code stored beside them.
	 */
	static class EntityReference {
		public char m_Char = ' ';
		public String m_Ref = "";
		public int m_iCode = 0;
		public EntityReference(char c, String r, int iCode) {
			m_Char = c;
			m_Ref = r;
			m_iCode = iCode;
		}
	}
	
	/**
	 * Read by both ResolveXmlEntities and EncodeEntityString. Order matters: EncodeEntityString
	 * relies on "amp" being first, and ResolveXmlEntities stops at the first name that matches
	 * without regard to case.
	 */
	protected static EntityReference[] EntityRefs = new EntityReference[] {
		new EntityReference('&', "amp", 38),
		new EntityReference('\"', "quot", 34),
		new EntityReference('\'', "apos", 39),
		new EntityReference('<', "lt", 60),
		new EntityReference('>', "gt", 62),
		new EntityReference('\u00A0', "nbsp", 160),
		new EntityReference('\u00A1', "iexcl", 161),
		new EntityReference('\u00A2', "cent", 162),
		new EntityReference('\u00A3', "pound", 163),
		new EntityReference('\u00A4', "curren", 164),
		new EntityReference('\u00A5', "yen", 165),
		new EntityReference('\u00A6', "brvbar", 166),
		new EntityReference('\u00A7', "sect", 167),
		new EntityReference('\u00A8', "uml", 168),
		new EntityReference('\u00A9', "copy", 169),
		new EntityReference('\u00AA', "ordf", 170),
		new EntityReference('\u00AB', "laquo", 171),
		new EntityReference('\u00AC', "not", 172),
		new EntityReference('\u00AD', "shy", 173),
		new EntityReference('\u00AE', "reg", 174),
		new EntityReference('\u00AF', "macr", 175),
		new EntityReference('\u00B0', "deg", 176),
		new EntityReference('\u00B1', "plusmn", 177),
		new EntityReference('\u00B2', "sup2", 178),
		new EntityReference('\u00B3', "sup3", 179),
		new EntityReference('\u00B4', "acute", 180),
		new EntityReference('\u00B5', "micro", 181),
		new EntityReference('\u00B6', "para", 182),
		new EntityReference('\u00B7', "middot", 183),
		new EntityReference('\u00B8', "cedil", 184),
		new EntityReference('\u00B9', "sup1", 185),
		new EntityReference('\u00BA', "ordm", 186),
		new EntityReference('\u00BB', "raquo", 187),
		new EntityReference('\u00BC', "frac14", 188),
		new EntityReference('\u00BD', "frac12", 189),
		new EntityReference('\u00BE', "frac34", 190),
		new EntityReference('\u00BF', "iquest", 191),
		new EntityReference('\u00D7', "times", 215),
		new EntityReference('\u00F7', "divide", 247),
		new EntityReference('\u00C0', "Agrave", 192),
		new EntityReference('\u00C1', "Aacute", 193),
		new EntityReference('\u00C2', "Acirc", 194),
		new EntityReference('\u00C3', "Atilde", 195),
		new EntityReference('\u00C4', "Auml", 196),
		new EntityReference('\u00C5', "Aring", 197),
		new EntityReference('\u00C6', "AElig", 198),
		new EntityReference('\u00C7', "Ccedil", 199),
		new EntityReference('\u00C8', "Egrave", 200),
		new EntityReference('\u00C9', "Eacute", 201),
		new EntityReference('\u00CA', "Ecirc", 202),
		new EntityReference('\u00CB', "Euml", 203),
		new EntityReference('\u00CC', "Igrave", 204),
		new EntityReference('\u00CD', "Iacute", 205),
		new EntityReference('\u00CE', "Icirc", 206),
		new EntityReference('\u00CF', "Iuml", 207),
		new EntityReference('\u00D0', "ETH", 208),
		new EntityReference('\u00D1', "Ntilde", 209),
		new EntityReference('\u00D2', "Ograve", 210),
		new EntityReference('\u00D3', "Oacute", 211),
		new EntityReference('\u00D4', "Ocirc", 212),
		new EntityReference('\u00D5', "Otilde", 213),
		new EntityReference('\u00D6', "Ouml", 214),
		new EntityReference('\u00D8', "Oslash", 216),
		new EntityReference('\u00D9', "Ugrave", 217),
		new EntityReference('\u00DA', "Uacute", 218),
		new EntityReference('\u00DB', "Ucirc", 219),
		new EntityReference('\u00DC', "Uuml", 220),
		new EntityReference('\u00DD', "Yacute", 221),
		new EntityReference('\u00DE', "THORN", 222),
		new EntityReference('\u00DF', "szlig", 223),
		new EntityReference('\u00E0', "agrave", 224),
		new EntityReference('\u00E1', "aacute", 225),
		new EntityReference('\u00E2', "acirc", 226),
		new EntityReference('\u00E3', "atilde", 227),
		new EntityReference('\u00E4', "auml", 228),
		new EntityReference('\u00E5', "aring", 229),
		new EntityReference('\u00E6', "aelig", 230),
		new EntityReference('\u00E7', "ccedil", 231),
		new EntityReference('\u00E8', "egrave", 232),
		new EntityReference('\u00E9', "eacute", 233),
		new EntityReference('\u00EA', "ecirc", 234),
		new EntityReference('\u00EB', "euml", 235),
		new EntityReference('\u00EC', "igrave", 236),
		new EntityReference('\u00ED', "iacute", 237),
		new EntityReference('\u00EE', "icirc", 238),
		new EntityReference('\u00EF', "iuml", 239),
		new EntityReference('\u00F0', "eth", 240),
		new EntityReference('\u00F1', "ntilde", 241),
		new EntityReference('\u00F2', "ograve", 242),
		new EntityReference('\u00F3', "oacute", 243),
		new EntityReference('\u00F4', "ocirc", 244),
		new EntityReference('\u00F5', "otilde", 245),
		new EntityReference('\u00F6', "ouml", 246),
		new EntityReference('\u00F8', "oslash", 248),
		new EntityReference('\u00F9', "ugrave", 249),
		new EntityReference('\u00FA', "uacute", 250),
		new EntityReference('\u00FB', "ucirc", 251),
		new EntityReference('\u00FC', "uuml", 252),
		new EntityReference('\u00FD', "yacute", 253),
		new EntityReference('\u00FE', "thorn", 254),
		new EntityReference('\u00FF', "yuml", 255)
	};
	
	/**
	 * Filename filter accepting names whose last '.' begins "." plus m_FileExtension, compared
	 * with case. It is an inner, non-static class, so an instance needs an enclosing MiscFuncs
	 * object. Example with the default "sql": "data.sql" is accepted in both modes, "data.sqlbak"
	 * only when m_bStrict is false, and "data.sql.bak" and "data" never.
	 */
	public class FileFilter implements FilenameFilter {
		public String m_FileExtension = "sql";
		public boolean m_bStrict = false;

		@Override
		public boolean accept(File dir, String name) {
			
			int iLastIndex = name.lastIndexOf('.');
			if (iLastIndex == -1) {
				return false;
			}

			// Searching from the last dot and requiring the match to start there ties the
			// extension to the final dot, not to any earlier one.
			int iIndex = name.indexOf("." + m_FileExtension, iLastIndex);
			if (iIndex != iLastIndex) {
				return false;
			}

			// In strict mode the extension must end the name
			if (m_bStrict && (name.length() - iIndex - 1) != m_FileExtension.length()) {
				// For "a.sql" the characters after the dot number 5 - 1 - 1 = 3, the length of
				// "sql"; "a.sqlx" gives 4 and is rejected.
				return false;
			}
			
			return true;
		}
		
	}
	
	/**
	 * Splits a command line into arguments at spaces, treating a double-quoted section as one
	 * argument. A quoted argument runs to the next '"' not preceded by a backslash, and the
	 * backslash stays in the result; an unquoted one ends at the next space or quote. Each piece
	 * is trimmed, loses one quote at either end if present, and is dropped when empty. Example:
	 * run "a b" c gives ["run", "a b", "c"].
	 */
	public static String[] ParseCliString(String str) {
		Vector<String> elements = new Vector<String>();
		int iStartIndex = 0;
		while (iStartIndex != -1 && iStartIndex < str.length()) {
			
			// Skip whitespace
			while (iStartIndex < str.length() && str.charAt(iStartIndex) == ' ') {
				iStartIndex++;
			}
			
			if (iStartIndex >= str.length()) {
				break;
			}

			int iEndIndex = -1;
			if (str.charAt(iStartIndex) == '\"') {
				// Search for next un-escaped '"'
				iEndIndex = iStartIndex;
				do {
					iEndIndex = str.indexOf('\"', iEndIndex + 1);
				} while(iEndIndex > 0 && str.charAt(iEndIndex - 1) == '\\');
				
				// An unterminated quote takes the rest of the string as the argument.
				if (iEndIndex == -1) {
					iEndIndex = str.length();
				}
			} else {
				int iWhiteSpace = str.indexOf(' ', iStartIndex + 1);
				int iQuote = str.indexOf('\"', iStartIndex + 1);
				
				if (iWhiteSpace == -1) {
					iWhiteSpace = str.length();
				}
				if (iQuote == -1) {
					iQuote = str.length();	
				}
				
				iEndIndex = iWhiteSpace < iQuote ? iWhiteSpace : iQuote;
			}
			
			// A quoted piece still starts with its opening quote, because the closing quote lies
			// at the exclusive end; the next step removes it.
			String e = str.substring(iStartIndex, iEndIndex);
			e = e.trim();
			if (e.length() > 0 && e.charAt(0) == '\"') {
				e = e.length() == 1 ? "" : e.substring(1, e.length());
			}
			if (e.length() > 0 && e.charAt(e.length() - 1) == '\"') {
				e = e.length() == 1 ? "" : e.substring(0, e.length() - 1);
			}
			
			// Resumes one past the end, skipping the space or quote that ended the piece.
			iStartIndex = iEndIndex + 1;
			if (e.length() > 0) {
				elements.add(e);
			}
		}
		
		String[] out = new String[elements.size()];
		for (int i = 0; i < elements.size(); i++) {
			out[i] = elements.get(i);
		}
		
		return out;
	}
	
	/**
	 * Splits str at separator and parses each non-empty piece, trimmed, as an int; pieces that are
	 * not valid integers are skipped without error. Example: "1, 2,,x,3" with ',' gives [1, 2, 3].
	 */
	public static List<Integer> ParseIntString(String str, char separator) {
		List<Integer> v = new ArrayList<Integer>();
		int iStartIndex = 0;
		while (iStartIndex != -1 && iStartIndex < str.length()) {
			int iEndIndex = -1;  
			if (iEndIndex + 1 < str.length()) {
				iEndIndex = str.indexOf(separator, iStartIndex);
			}

			if (iEndIndex == -1) {
				iEndIndex = str.length();
			}

			String s = "";
			// A separator right at iStartIndex gives an empty piece, which is skipped; a trailing
			// separator ends the loop because iStartIndex then reaches the length.
			if (iStartIndex != iEndIndex) {
				s = str.substring(iStartIndex, iEndIndex);
				try {
					int iNum = Integer.parseInt(s.trim());
					v.add(Integer.valueOf(iNum));
				} catch (Exception e) { }
			}
			
			iStartIndex = iEndIndex + 1;
		}
		
		return v;
	}
	
	/**
	 * Splits at a single-character separator, dropping empty pieces between adjacent separators.
	 * Trimming happens after that check, so a piece of only spaces becomes "" and is still added.
	 * Example: "a,,b, " with ',' and bTrim gives ["a", "b", ""].
	 */
	public static Vector<String> ParseString(String str, char separator, boolean bTrim) {
		Vector<String> v = new Vector<String>();
		int iStartIndex = 0;
		while (iStartIndex != -1 && iStartIndex < str.length()) {
			int iEndIndex = -1;  
			if (iEndIndex + 1 < str.length()) {
				iEndIndex = str.indexOf(separator, iStartIndex);
			}

			if (iEndIndex == -1) {
				iEndIndex = str.length();
			}

			String s = "";
			if (iStartIndex != iEndIndex) {
				s = str.substring(iStartIndex, iEndIndex);
				v.add(bTrim ? s.trim() : s);
			}
			
			iStartIndex = iEndIndex + 1;
		}
		
		return v;
	}
	
	/**
	 * Same splitting with a multi-character separator; after each piece the cursor moves past the
	 * whole separator. Example: "a::b" with "::" gives ["a", "b"].
	 */
	public static Vector<String> ParseString(String str, String separator, boolean bTrim) {
		Vector<String> v = new Vector<String>();
		int iStartIndex = 0;
		while (iStartIndex != -1 && iStartIndex < str.length()) {
			int iEndIndex = -1;  
			if (iEndIndex + 1 < str.length()) {
				iEndIndex = str.indexOf(separator, iStartIndex);
			}

			if (iEndIndex == -1) {
				iEndIndex = str.length();
			}

			String s = "";
			if (iStartIndex != iEndIndex) {
				s = str.substring(iStartIndex, iEndIndex);
				v.add(bTrim ? s.trim() : s);
			}
			
			iStartIndex = iEndIndex + separator.length();
		}
		
		return v;
	}
	
	public static Vector<String> ParseString(String str, char separator) {
		return ParseString(str, separator, false);
	}
	
	/**
	 * Joins with single spaces and no trailing space; an empty array gives "".
	 */
	public static String ArrayToString(String[] array) {
		String out = "";
		for (int j = 0; j < array.length; j++) {
			out += array[j] + (j < array.length - 1 ? " " : "");
		}
		
		return out;
	}
	
	public static String ListToString(List<String> list, String separator) {
		String out = "";
		for (int j = 0; j < list.size(); j++) {
			out += list.get(j) + (j < list.size() - 1 ? separator : "");
		}
		
		return out;
	}
	
	/**
	 * Joins integers and pads to iMinSize fields. A separator follows every element but the last,
	 * and the last gets one too while its index is below iMinSize; a tab is then added for each
	 * missing position. Example: [1, 2] with "," and iMinSize 4 gives "1,2," plus two tabs; with
	 * iMinSize 0 it gives "1,2".
	 */
	public static String ListToString(List<Integer> list, String separator, int iMinSize) {
		String out = "";
		int j = 0;
		for (j = 0; j < list.size(); j++) {
			out += list.get(j) + (j >= list.size() - 1 && j >= iMinSize ? "" : separator);
		}
		
		while (j < iMinSize) {
			out += "\t"; j++;
		}
		
		return out;
	}
	
	/**
	 * Creates the directory with any missing parents; existing paths are left alone and a failed
	 * creation is not reported.
	 */
	public static void CreateDirectory(String dir) {
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}
	
	/**
	 * Backslashes go first so the backslashes added for quotes are not doubled. Example: it's
	 * becomes it\'s.
	 */
	public static String AddEscapeToQuotes(String str) {
		str = str.replace("\\", "\\\\");
		str = str.replace("'","\\'");
		str = str.replace("\"", "\\\"");
		
		return str;
	}
	
	/**
	 * Removes runs of whitespace, commas and pipes from both ends only. Example: " ,a|b, |"
	 * becomes "a|b".
	 */
	public static String TrimString(String str) {
		return str.replaceAll("^[\\s,\\|]*|[\\s,\\|]*$", "");
	}
	
	/**
	 * Replaces each character outside 0x00 to 0x7F with a single space rather than deleting it.
	 */
	public static String RemoveNonAsciiChars(String str) {
		if (s_UnicodeOutliers == null) {
			s_UnicodeOutliers = Pattern.compile("[^\\x00-\\x7F]",
					Pattern.CANON_EQ | Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		}
		
		Matcher unicodeOutlierMatcher = s_UnicodeOutliers.matcher(str);
        return unicodeOutlierMatcher.replaceAll(" ");
	}
	
	/**
	 * Reads a UTF-8 file line by line and rejoins the lines with "\n", so "\r\n" endings become
	 * "\n" and a final line break is dropped. Any failure, even partway through, returns "" rather
	 * than the text read so far. Example: a file holding "a\r\nb\n" yields "a\nb".
	 */
	public static String LoadFileAsString(String path) {
		FileInputStream inputStream = null;
    	InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;
		StringBuilder fileText = new StringBuilder();
    	
		try {
			inputStream = new FileInputStream(path);
			streamReader = new InputStreamReader(inputStream, "UTF8");
			bufferedReader = new BufferedReader(streamReader);

			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				if (fileText.length() > 0) {
					fileText.append("\n" + line);
				}
				else {
					fileText.append(line);
				}
			}
			
		} catch (Exception e) {
			fileText = null;
		}
		
		// The readers are closed outermost first, each in its own try, so one failing close does
		// not skip the others.
		if (bufferedReader != null) {
			try {
				bufferedReader.close();
			} catch (IOException e) { }
		}
		
		if (streamReader != null) {
			try {
				streamReader.close();
			} catch (IOException e) { }
		}
		
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) { }
		}
		
		return fileText == null ? "" : fileText.toString();
	}
	
	/**
	 * Writes text plus a line separator, replacing any existing file. PrintWriter does not throw
	 * on write errors, so true means the file was opened and the write was issued.
	 */
	public static boolean SaveFileAsString(String text, String path) {
		boolean bSuccess = false;
		PrintWriter out = null;
		try {
			out = new PrintWriter(path);
			out.println(text);
			
			bSuccess = true;
		} catch (Exception e) {
			bSuccess = false;
		}
		
		if (out != null) {
			out.close();
		}
		
		return bSuccess;
	}
	
	public static String[] ToStringArray(Vector<String> vec) {
		String[] a = new String[vec.size()];
		for (int i = 0; i < vec.size(); i++) {
			a[i] = vec.get(i);
		}
		
		return a;
	}
	
	/**
	 * Appends every element of slave to the end of master, in order; master is changed in place.
	 */
	public static void AddToVector(Vector<String> master, Vector<String> slave) {
		for (String s: slave) {
			master.addElement(s);
		}
	}
	
	/**
	 * Returns a copy without case-insensitive duplicates, keeping the first occurrence of each
	 * string and the original order; the input vector is not changed. Example: ["A", "b", "a",
	 * "B"] gives ["A", "b"].
	 */
	public static Vector<String> RemoveDuplicateStrings(Vector<String> strs) {
		Vector<String> ret = (Vector<String>)strs.clone();
		
		for (int i = 0; i < ret.size(); i++) {
			int j = i + 1;
			while (j < ret.size()) {
				if (ret.get(i).compareToIgnoreCase(ret.get(j)) == 0) {
					// After a removal the next element shifts into index j, so j advances only
					// when nothing was removed.
					ret.remove(j);
				} else {
					j++;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Returns the trimmed string parsed as an int, or null when it is not a valid integer or str
	 * is null, since the exception from trim is caught too.
	 */
	public static Integer IntTryParse(String str) {
		Integer i = 0;
		try {
			i = Integer.parseInt(str.trim());
		}
		catch (Exception e) {
			i = null;
		}
		return i;
	}
	
	/**
	 * Boolean.parseBoolean never throws for a non-null string: anything other than "true" in any
	 * case gives false, and null comes back only for a null str.
	 */
	public static Boolean BoolTryParse(String str) {
		Boolean b = false;
		try {
			b = Boolean.parseBoolean(str.trim());
		}
		catch (Exception e) {
			b = null;
		}
		return b;
	}
	
	/**
	 * Same try-parse pattern for a byte; values outside -128 to 127 give null.
	 */
	public static Byte ByteTryParse(String str) {
		Byte b = (byte)0;
		try {
			b = Byte.parseByte(str.trim());
		}
		catch (Exception e) {
			b = null;
		}
		return b;
	}
	
	/**
	 * Same pattern for a double; Double.parseDouble also accepts forms such as "NaN" and "1e3".
	 */
	public static Double DoubleTryParse(String str) {
		Double d = 0.0;
		try {
			d = Double.parseDouble(str.trim());
		}
		catch (Exception e) {
			d = null;
		}
		return d;
	}
	
	public static Long LongTryParse(String str) {
		Long d = 0L;
		try {
			d = Long.parseLong(str.trim());
		}
		catch (Exception e) {
			d = null;
		}
		return d;
	}
	
	public static Float FloatTryParse(String str) {
		Float f = 0f;
		try {
			f = Float.parseFloat(str.trim());
		}
		catch (Exception e) {
			f = null;
		}
		return f;
	}
	
    /** 
	 * Converts an input stream to a byte array. 
	 */  
	public static byte[] streamToByteArray(InputStream in) {
		// Reads the stream to its end into a buffer that starts at 4096 bytes and doubles whenever
		// it fills, then trims it to the bytes read. Example: 5000 bytes fill the first buffer,
		// which grows to 8192, and the final copy is 5000 bytes long. The stream is left open for
		// the caller.
		byte[] b = null;
		try {
			int len = 4096;  
			b = new byte[len];  
 
			int off = 0;  
			int nread = 0;  
			while ( (nread = in.read(b,off,len-off)) > 0) {  
				off += nread;  
				if (off==len) {  
					len *= 2;  
					byte[] c = new byte[len];  
					System.arraycopy(b,0,c,0,off);  
					b = c;  
				}  
			}  
      
			if (off<len) {  
				byte[] c = new byte[off];  
				System.arraycopy(b,0,c,0,off);  
				b = c;  
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}

		return b;	  
	}  
  
	/**
	 * Reads the whole resource as characters in the platform default charset, line endings kept;
	 * null if opening or reading fails. The try-with-resources block closes the reader.
	 */
	public static String slurpFile(URL url) {
		String s = null;
		try (BufferedReader reader = new BufferedReader( new InputStreamReader( url.openStream( )))) {  
	        StringBuilder sb = new StringBuilder( );
	        int c;
	        while (( c = reader.read( )) != -1 ) {  
	        	sb.append(( char ) c );  
	        }
	        
	        s = sb.toString( );
	        return s;
		} catch (IOException e) {
			e.printStackTrace( );
		} 
		
		return s;
	}
	
	public static String slurpFile(String fileName) {
		File f = new File(fileName);
		return slurpFile(f);
	}
	
	/**
	 * Same for a local file through FileReader, null on any exception; unlike LoadFileAsString the
	 * line endings stay as in the file.
	 */
	public static String slurpFile(File f) {
		String s = null;
		try (FileReader fr = new FileReader(f)) {
			StringBuilder sb = new StringBuilder( );
			int c;
			while (( c = fr.read( )) != -1 ) {
				sb.append(( char ) c );
			}

			s = sb.toString( );

		} catch (Exception e) {
			e.printStackTrace( );
		}
		
		return s;
	}
	
	/**
	 * Splits on runs of whitespace with Scanner's default delimiter; leading and trailing
	 * whitespace yield no empty tokens.
	 */
	public static Vector<String> tokenize(String s) {
		Vector<String> v = new Vector<String>();
		Scanner scan = new Scanner(s);
		while (scan.hasNext()) {
			v.add(scan.next());
		}
		
		return v;
	}
	
	/**
	 * Joins items as English prose, with a comma before "and" for three or more. Examples: ["a",
	 * "b"] gives "a and b"; ["a", "b", "c"] gives "a, b, and c".
	 */
	public static String englishList(List<String> list) {
		int n = list.size();
		if (n == 0) {
			return "";
		}
		if (n == 1) {
			return list.get(0);
		}
		if (n == 2) {
			return list.get(0) + " and " + list.get(1);
		}

		StringBuilder s = new StringBuilder( );
		for (int i = 0; i < n-1; i++) {
			s.append(list.get(i)); s.append(", ");
		}
		s.append("and "); s.append(list.get(n-1));

		return s.toString( );
	}
	
	/**
	 * Uppercases the first character only; strings shorter than two characters are uppercased
	 * whole, so "" stays "" and null gives null.
	 */
	public static String capitalizeFirst(String s) {
		if (s == null) {
			return null;
		}
		int len = s.length( );
		if (len < 2) {
			return s.toUpperCase( );
		}
		
		return s.substring(0, 1).toUpperCase( ) + s.substring(1, len);
	}
	
	/**
	 * Returns the contents of each top-level brace block in order, nested braces kept inside.
	 * Example: "x{a{b}c}y{d}" gives ["a{b}c", "d"]. A block still open at the end of the text is
	 * not returned.
	 */
	public static Vector<String> getSubBlocks(String text) {
		Vector<String> result = new Vector<String>( );
		int braces = 0;
		int n = text.length( );

		boolean output = false;
		int i;
		StringBuilder block = new StringBuilder( );
		for (i=0; i<n; i++) {
			char c = text.charAt(i);
			// Appending before examining the character means a depth-one '{' is never kept, since
			// output is still false when it is read, while the closing '}' is appended and must be
			// removed.
			if (output) {
				block.append(c);
			}
			if (c == '{') {
				braces++;
				if (braces==1) {
					output = true;
					block = new StringBuilder( );
				}
			} else if (c == '}') {
				braces--;
				if (braces==0) {
					output = false;
					block.deleteCharAt(block.length( )-1);
					result.add(block.toString( ));
				}
			}
		}

		return result;
	}
	
	/**
	 * Renders Graphviz DOT text to PNG bytes by running "dot -Tpng", which must be on the system
	 * path. The whole graph is written and the input closed so dot sees end of input, then its
	 * output is read to the end. Returns null on an IOException.
	 */
	public static byte[] graphToPNG(String graphDOT) {
		byte[] img = null ;
		try {
			Process dot = Runtime.getRuntime( ).exec("dot -Tpng");
			OutputStreamWriter pout = new OutputStreamWriter(dot.getOutputStream( ));
			InputStream pin = dot.getInputStream( );
			pout.write(graphDOT);
			pout.close( );
			img = streamToByteArray(pin);
		} catch (IOException e) {
			e.printStackTrace( );
		} // graphviz

		return img;
	}
	
	/**
	 * Same pipeline with -Tps, reading the PostScript output as characters in the platform default
	 * charset; null on an IOException.
	 */
	public static String graphToPS(String graphDOT) {
		String ps = null;
		try {
			Process dot = Runtime.getRuntime( ).exec("dot -Tps");
			OutputStreamWriter pout = new OutputStreamWriter(dot.getOutputStream( ));
			InputStream pin = dot.getInputStream( );

			pout.write(graphDOT);
			pout.close( );
			
			BufferedReader reader = new BufferedReader( new InputStreamReader(pin ));
			StringBuilder sb = new StringBuilder( );
			int c;
			while (( c = reader.read( )) != -1 ) {
				sb.append(( char ) c );  
			}
			ps = sb.toString( );

			return ps;

		} catch (IOException e) {
			e.printStackTrace( );
		}

		return ps;
	}
	
	/**
	 * Writes s as is, with no added line break, replacing any existing file; errors are only
	 * printed.
	 */
	public static void saveString(String s, String fileName) {
		try {
			FileWriter out = new FileWriter(fileName);
			out.write(s);
			out.close( );
		} catch (IOException e) {
			e.printStackTrace( );
		}
	}
	
	/**
	 * Newlines in the source become spaces first, so only "<br>" and "</p>" produce line breaks.
	 * These matches are literal and case-sensitive, so spellings such as "<BR>" are removed
	 * without a break. Example: "<p>a\nb</p><br>c" becomes "a b\n\nc".
	 */
	public static String stripHTML(String htmlText) {
		String result = htmlText;
		result = result.replaceAll("\n", " ");
		result = result.replaceAll("<br>", "\n");
		result = result.replaceAll("</p>", "\n");
		// Non-greedy matching removes each tag separately instead of everything from the first '<'
		// to the last '>'.
		result = result.replaceAll("<(.*?)>","");
		result = result.trim( );

		return result;
	}
	
	/**
	 * Numbers items from 1, one per line, each ending in "\n". Example: ["x", "y"] gives "1) x\n2)
	 * y\n".
	 */
	public static String renderNumberedList(List<String> items) {
		StringBuilder sb = new StringBuilder( );
		int i = 0;
		for (String s : items) {
			i++;
			sb.append(i + ") " + s + "\n");
		}
		return sb.toString( );
	}
	
	/**
	 * Splits at '&' and each part at its first '='. Parts without '=' or with an empty name are
	 * dropped, an empty value is kept as "", a later duplicate key overwrites the earlier value,
	 * and nothing is URL-decoded. Example: "a=1&b=&=x&c" gives {a=1, b=}.
	 */
	public static Map<String, String> ParseQueryString(String str) {
		Map<String, String> ret = new HashMap<String, String>();
		
		Vector<String> parts = MiscFuncs.ParseString(str, '&');
		for (String part : parts) {
			int iSepIndex = part.indexOf('=');
			if (iSepIndex > 0) {
				String key = part.substring(0, iSepIndex);
				String val = "";
				if (iSepIndex < part.length()) {
					val = part.substring(iSepIndex + 1, part.length());
				}
				
				ret.put(key, val);
			}
		}
		
		return ret;
	}
	
	/**
	 * True only for overlap with positive area; rectangles that merely touch along an edge do not
	 * intersect. The checks treat top as the smaller vertical coordinate, like left horizontally.
	 * Example: A spanning 0 to 10 and B spanning 10 to 20 fail because A's right edge, 10, is not
	 * greater than B's left edge, 10.
	 */
	public static boolean DoRectsIntersect(Rect rectA, Rect rectB) {
		boolean bIntersect = false;
		if ((rectA.m_dLeft < rectB.m_dRight && rectA.m_dRight > rectB.m_dLeft) &&
				(rectA.m_dTop < rectB.m_dBottom && rectA.m_dBottom > rectB.m_dTop)) {
			bIntersect = true;
		}
		
		return bIntersect;
	}
	
	/**
	 * Absolute means holding "://", a drive-style ":\", or starting with '/'. Example: "C:\data"
	 * and "/tmp" qualify, "data/x" does not.
	 */
	public static boolean IsAbsolutePath(String path) {
		if (path.contains("://") || path.contains(":\\") || path.startsWith("/")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * File path as a URL string (file:/...), usable by new Image(...) and CSS url().
	 */
	public static String PathToURL(String path) {
		// File.toURI resolves a relative path against the current working directory first.
		return new File(path).toURI().toString();
	}
	
	public static boolean IsPathDirectory(String path) {
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			return true;
		}
		return false;
	}
	
	public static boolean IsPathFile(String path) {
		File f = new File(path);
		if (f.exists() && f.isFile()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates an empty file only when nothing exists at path; false when the path already exists
	 * or creation throws, true otherwise.
	 */
	public static boolean CreateFile(String path) {
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				return false;
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Compares the whole "os.name" property with the name ignoring case, so it must match exactly,
	 * not just start with it.
	 */
	public static boolean IsWindows() {
		if (System.getProperty("os.name").compareToIgnoreCase("Windows") == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same exact, case-insensitive comparison of os.name.
	 */
	public static boolean IsLinux() {
		if (System.getProperty("os.name").compareToIgnoreCase("Linux") == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same exact, case-insensitive comparison of os.name.
	 */
	public static boolean IsOsx() {
		if (System.getProperty("os.name").compareToIgnoreCase("OSX") == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Files.copy without options throws rather than overwrite an existing target, so the result is
	 * false in that case.
	 */
	public static boolean CopyFile(String src, String dest) {
		boolean bSuccess = false;
		try {
			Files.copy(new File(src).toPath(), new File(dest).toPath());
			bSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bSuccess;
	}
	
	/**
	 * Passes cmd and args as separate argv entries, so no shell parses them. True once the process
	 * started and, with bWaitForCompletion, ended; the exit code is not checked, and interruption
	 * while waiting gives false.
	 */
	public static boolean ExecuteApplication(String cmd, String[] args, boolean bWaitForCompletion) {
		boolean bSuccess = false;
		String[] full = new String[args.length + 1];
		full[0] = cmd;
		for (int i = 0; i < args.length; i++) {
			full[i + 1] = args[i];
		}
		
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(full);
			if (p != null) {
				bSuccess = true;
				
				if (bWaitForCompletion) {
					p.waitFor();
				}
			}
		} catch (IOException e) {
			bSuccess = false;
		} catch (InterruptedException e) {
			bSuccess = false;
		}
		
		return bSuccess;
	}
	
	/**
	 * Date.getTime counts milliseconds since the epoch, the same clock as
	 * System.currentTimeMillis, so this and GetGmtTimeMs return the same kind of value.
	 */
	public static long GetLocalTimeMs() {
		return new Date().getTime();
	}
	
	/**
	 * Whole seconds since the epoch, truncated and narrowed to int.
	 */
	public static int GetLocalTimeSec() {
		return (int)(new Date().getTime() / 1000);
	}
	
	public static long GetGmtTimeMs() {
		return System.currentTimeMillis();
	}
	
	public static int GetGmtTimeSec() {
		return (int)(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * Copies each entry directly inside srcDir through CopyFile; destDir must exist, existing
	 * targets are not overwritten, and a subdirectory arrives as an empty directory.
	 */
	public static void CopyDirectoryContent(String srcDir, String destDir) {
		File dir = new File(srcDir);
		for (File f : dir.listFiles()) {
			CopyFile(f.getPath(), destDir + "/" + f.getName());
		}
	}
	
	public static void DeleteDirectory(String dirStr) {
		DeleteDirectory(new File(dirStr));
	}
	
	/**
	 * Deletes depth-first, contents before the folder, since a non-empty directory cannot be
	 * deleted. Given a plain file, listFiles returns null and only that file is deleted. Failed
	 * deletions are ignored.
	 */
	public static void DeleteDirectory(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					DeleteDirectory(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}
	
	/**
	 * Moves or renames, replacing an existing target; false when the move throws an IOException.
	 */
	public static boolean RenameFile(String srcPath, String tarPath) {
		boolean bSuccess = false;
		try {
			Path src = new File(srcPath).toPath();
			Path tar = new File(tarPath).toPath();
			Files.move(src, tar, StandardCopyOption.REPLACE_EXISTING);
			bSuccess = true;
		} catch (IOException e) {
			int i =0; i++;
		}
		
		return bSuccess;
	}
	
	public static String GetRandomString() {
		return GetRandomString(31);
	}
	
	/**
	 * Builds iLen characters from the digits and 'A' to 'Y', 35 symbols in all, by rejecting draws
	 * that fall between them. About 35 of every 42 draws are kept; iLen of zero or less gives "".
	 */
	public static String GetRandomString(int iLen) {
		s_RandLock.lock();
		StringBuilder builder = new StringBuilder();
		
		int i = 0;
		while (i < iLen) {
			char ch = (char)(s_GlobalRand.nextInt(42) + '0');//Getting char values between '0' - 'Y'
            if(ch >= ':' && ch <= '@'){//Excluding special chars found between numerals and uppercase
                continue;
            }
            else{
                builder.append(ch);
                i++;
            }
		}
		s_RandLock.unlock();
	    
		return builder.toString();
	}
	
	/**
	 * Packs up to four dot-separated numbers into one int, one byte each, first part highest.
	 * Example: "1.2.3" gives (1 << 24) | (2 << 16) | (3 << 8) = 16909056. Parts that do not parse
	 * contribute 0, and parts after the fourth are ignored.
	 */
	public static int StringVersionToInt(String versionStr) {
		int iVersion = 0;
		
		Vector<String> parts = ParseString(versionStr, '.');
		for (int i = 0; i < parts.size() && i < 4; i++) {
			try {
				int iPart = Integer.parseInt(parts.get(i));
				iVersion |= (iPart << (8 * (3 - i)));
			} catch (NumberFormatException e) { }
		}
		
		return iVersion;
	}
	
	/**
	 * Returns the part of after that replaced a changed region of before, found by trimming their
	 * common prefix, then their common suffix. Example: "hello world" and "hello big world" share
	 * the 6-character prefix "hello " and the suffix " world"; the result is after's characters 6
	 * to 9, "big". A pure deletion gives "".
	 */
	public static String GetDifference(String before, String after) {
		// Skip matching characters at start
		int iStartDiff = 0;
		while (iStartDiff < before.length() && iStartDiff < after.length() && before.charAt(iStartDiff) == after.charAt(iStartDiff)) {
			iStartDiff++;
		}
		
		// Search backward for non-matching characters
		int iEndDiff = 0;
		// The suffix scan stays within what follows the common prefix in both strings, so no
		// character counts twice; for "aa" and "aaa" the prefix takes 2 characters and the result
		// is the third "a".
		while (iEndDiff < before.length() - iStartDiff && iEndDiff < after.length() - iStartDiff && 
				before.charAt(before.length() - iEndDiff - 1) == after.charAt(after.length() - iEndDiff - 1)) 
		{
			iEndDiff++;
		}
		
		String diffStr = "";
		iEndDiff = (after.length() - iEndDiff);
		if ((iEndDiff - iStartDiff) > 0) {
			diffStr = after.substring(iStartDiff, iEndDiff);
		}
		
		return diffStr;
	}
	
	/**
	 * Opens uri in the default browser when the desktop supports browsing; otherwise nothing
	 * happens and no error is reported.
	 */
	public static void OpenWebpage(URI uri) {
    	Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    	if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
    		try {
    			desktop.browse(uri);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
	}
	
	/**
	 * Converts the text to a URL and then a URI; malformed input only prints a stack trace.
	 */
	public static void OpenWebpage(String url) {
		try {
			OpenWebpage(new URL(url));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public static void OpenWebpage(URL url) {
		try {
			OpenWebpage(url.toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the directory with its parents if needed and returns whether one exists afterwards;
	 * a regular file already at dir makes it return false.
	 */
	public static boolean ValidateDirectory(String dir) {
		if (!IsPathDirectory(dir)) {
        	CreateDirectory(dir);
        	return IsPathDirectory(dir);
        } else {
        	return true;
        }
	}
	
	/**
	 * Sample standard deviation, dividing the squared deviations by n - 1. Example: {2, 4, 4, 4,
	 * 5, 5, 7, 9} has mean 5 and squared sum 32, giving sqrt(32 / 7), about 2.14. A single value
	 * gives 0 / 0, which is NaN.
	 */
	public static double FindDeviation(double[] nums) {
		double mean = FindMean(nums);
		double squareSum = 0;
		for (int i = 0; i < nums.length; i++) {
			squareSum += Math.pow((nums[i] - mean), 2);
		}
		
		return Math.sqrt(squareSum / (nums.length - 1));
	}
	
	/**
	 * Same computation for ints, each converted to double before subtracting.
	 */
	public static double FindDeviation(int[] nums) {
		double mean = FindMean(nums);
		double squareSum = 0;
		for (int i = 0; i < nums.length; i++) {
			squareSum += Math.pow(((double)nums[i] - mean), 2);
		}
		
		return Math.sqrt(squareSum / (nums.length - 1));
	}
	
	/**
	 * Arithmetic mean; an empty array gives 0 / 0, which is NaN in double arithmetic.
	 */
	public static double FindMean(double[] nums) {
		double sum = 0;
		for (int i = 0; i < nums.length; i++) {
			sum += nums[i];
		}
		
		return sum / (double)nums.length;
	}
	
	public static double FindMean(int[] nums) {
		double sum = 0;
		for (int i = 0; i < nums.length; i++) {
			sum += (double)nums[i];
		}
		
		return sum / (double)nums.length;
	}
	
	/**
	 * Unboxes each element into a new array; a null element throws NullPointerException.
	 */
	public static int[] IntListToArray(List<Integer> l) {
		int[] a = new int[l.size()];
		for (int i = 0; i < l.size(); i++) {
			a[i] = l.get(i);
		}
		
		return a;
	}
}
