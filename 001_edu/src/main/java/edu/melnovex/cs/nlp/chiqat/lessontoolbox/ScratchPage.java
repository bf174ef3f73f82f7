/*
 * One scratch page shown as an HTML table in a WebView with JavaScript turned off. m_HtmlStr holds
 * the whole document; SetText edits it by string search and reloads it after each change. Rows
 * carry ids of the form '__N' and are numbered from 0 with no gaps, and SetText pads with empty
 * rows up to the line it writes.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class ScratchPage extends BorderPane {
	private WebView m_WebCtrl = null;
	protected String m_HtmlHeader = "<head><style type='text/css'>body{background: #FFFFFF;font-size: .60em;font-family: 'Helvetica Neue', 'Lucida Grande', 'Segoe UI', Arial, Helvetica, Verdana, sans-serif;margin: 0px;padding: 0px;height:100%;}</style></head>";
	/**
	 * After Clear this always ends with "</table>"; SetText relies on that when it inserts padding
	 * rows before the closing tag.
	 */
	protected String m_HtmlStr = "";

	public ScratchPage() {
		setOpacity(1.0);

		m_WebCtrl = new WebView();
		m_WebCtrl.getEngine().setJavaScriptEnabled(false);

		m_WebCtrl.setOpacity(1.0);
		m_WebCtrl.setStyle("-fx-text-fill: black;-fx-background-color: #CCCCEE;-fx-font-family: Courier New;-fx-font-weight: normal;-fx-font-size: 14;");

		ScrollPane problemScrollPane = new ScrollPane();
		problemScrollPane.setOpacity(1.0);

		setCenter(m_WebCtrl);
		
		Clear();
	}

	public void SetText(String text, int iLineNum) {
		// A negative line number is clamped to row 0.
		if (iLineNum < 0)
			iLineNum = 0;

		String startStr = "<tr id='__" + iLineNum + "'><td>";
		String endStr = "</td></tr>";

		int iIndexStart = m_HtmlStr.indexOf(startStr);

		if (iIndexStart == -1) {

			// did not contain text, so check that we have the right number of lines
			int iLastRowNum = -1;
			// The highest row number is read from the last row tag; it stays -1 when the table has
			// no rows.
			int iLastIndex = m_HtmlStr.lastIndexOf("<tr id='__");
			if (iLastIndex != -1) { 
				int iEndOfNum = m_HtmlStr.indexOf("'", iLastIndex + "<tr id='__".length());
				if (iEndOfNum != -1) {
					String lastRowNumStr = m_HtmlStr.substring(iLastIndex + "<tr id='__".length(),iEndOfNum);
					try {
						iLastRowNum = Integer.parseInt(lastRowNumStr);
					} catch(NumberFormatException e) {}
				}
			}
			
			// Pads the table with empty rows up to the target line. For example, with rows 0 and 1
			// present and iLineNum 4, rows 2, 3 and 4 are inserted in turn just before "</table>".
			for (int i = iLastRowNum + 1; i <= iLineNum; i++) {
				m_HtmlStr = m_HtmlStr.substring(0,m_HtmlStr.length() - "</table>".length()) + "<tr id='__" + i + "'><td></td></tr></table>";
			}
		}

		iIndexStart = m_HtmlStr.indexOf(startStr); // repeat find to get new row and column indices

		if (iIndexStart != -1) {
			// A cell ends where the next row begins, or at the table's end for the last row;
			// everything between is replaced, so earlier text on that line is overwritten.
			int iIndexEnd = m_HtmlStr.indexOf("</td></tr><tr id='__",iIndexStart);
			if (iIndexEnd == -1)
				iIndexEnd = m_HtmlStr.indexOf("</td></tr></table>",iIndexStart);

			if (iIndexEnd != -1) {
				String preStr = m_HtmlStr.substring(0,iIndexStart + startStr.length());
				String postStr = m_HtmlStr.substring(iIndexEnd,m_HtmlStr.length());

				// The text goes into the cell as raw HTML with no escaping.
				m_HtmlStr = preStr + text + postStr;
			}
		}
		
		WebEngine webEngine = m_WebCtrl.getEngine();
		// The whole document is reloaded on every call.
		webEngine.loadContent(m_HtmlStr);
	}
	
	public void Clear() {
		m_HtmlStr = m_HtmlHeader + "<table></table>";
		m_WebCtrl.getEngine().loadContent(m_HtmlStr);	
	}
}
