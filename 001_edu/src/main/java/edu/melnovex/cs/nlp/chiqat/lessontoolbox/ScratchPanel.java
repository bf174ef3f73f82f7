/*
 * A paged scratch pad: two ScratchPage nodes are stacked full-size in one anchor pane, with prev
 * and next buttons pinned near the bottom-left, and only the page at m_iActivePage is visible.
 * Button clicks move that index within bounds, log the move through the controller and redraw.
 * SetText writes a line onto a page and switches to it, and ClearScratch empties one page or all
 * of them. ShowActivePage keeps page visibility and the buttons' disabled states in step with the
 * index, so every change to the index goes through it.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class ScratchPanel extends BorderPane implements EventHandler<ActionEvent> {
	protected LessonController m_Controller = null;
	public ScratchPanel(LessonController controller)
	{
		m_Controller = controller;
		setOpacity(1);
		
		// The inner pane must exist before any AnchorNode call, since AnchorNode adds each node to
		// it; m_ScratchPages is already built here because field initializers run before the
		// constructor body.
		m_InnerPane = new AnchorPane();
		m_ScratchPages.add(new ScratchPage());
		m_ScratchPages.add(new ScratchPage());
		
		m_PrevPaneBtn = new Button();
		m_PrevPaneBtn.setText("<");
		m_PrevPaneBtn.setOnAction(this);
		
		m_NextPaneBtn = new Button();
		m_NextPaneBtn.setText(">");
		m_NextPaneBtn.setOnAction(this);
		
		
		for (int i=0; i < m_ScratchPages.size(); i++)
		{
			AnchorNode(m_ScratchPages.get(i), 0d, 0d, 0d, 0d);
			m_ScratchPages.get(i).setVisible(false);
		}
		AnchorNode(m_PrevPaneBtn, 3d, null,null, 3d);
		// Both buttons sit 3 from the bottom; Next is offset 30 from the left so it lands to the
		// right of Prev.
		AnchorNode(m_NextPaneBtn, 30d, null,null, 3d);
		
		setCenter(m_InnerPane);
		
		// With index 0 and two pages, this shows page 0, disables Prev and leaves Next enabled.
		ShowActivePage();
	}
	
	private void AnchorNode(Node n, Double l, Double t, Double r, Double b)
	{
		m_InnerPane.getChildren().add(n);
		if (t != null) AnchorPane.setTopAnchor(n, t);
		if (l != null) AnchorPane.setLeftAnchor(n, l);
		if (r != null) AnchorPane.setRightAnchor(n, r);
		if (b != null) AnchorPane.setBottomAnchor(n, b);
	}
	
	private List<ScratchPage> m_ScratchPages = new ArrayList<ScratchPage>();
	private Button m_PrevPaneBtn = null;
	private Button m_NextPaneBtn = null;
	private AnchorPane m_InnerPane = null;
	private int m_iActivePage = 0;
	@Override
	public void handle(ActionEvent event) {
		// Next or Prev page of scratch pad
		if (event.getSource() == m_PrevPaneBtn)
		{
			m_iActivePage--;
			// Clamped, so a click on page 0 goes to -1 and back to 0; the logged index is the
			// clamped value.
			if (m_iActivePage < 0) m_iActivePage = 0;
			m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Scratch Pad Prev", false, ""+m_iActivePage);
		}
		else if (event.getSource() == m_NextPaneBtn)
		{
			m_iActivePage ++;
			if (m_iActivePage >= m_ScratchPages.size()) m_iActivePage = m_ScratchPages.size()-1;
			m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Scratch Pad Next", false, ""+m_iActivePage);
		}
		ShowActivePage();
	}
	
	protected void SetActivePage(int iPageNum)
	{
		// Out-of-range numbers are ignored and the current page stays.
		if (iPageNum < 0 || iPageNum >= m_ScratchPages.size()) return;
		m_iActivePage=iPageNum;
		ShowActivePage();
	}
	
	protected void ShowActivePage()
	{
		if (m_iActivePage >= 0 && m_iActivePage < m_ScratchPages.size())
		{
			m_ScratchPages.get(m_iActivePage).setVisible(true);
			for (int i=0; i < m_ScratchPages.size(); i++)
			{
				if (i != m_iActivePage)
					m_ScratchPages.get(i).setVisible(false);
			}
		}
		m_PrevPaneBtn.setDisable(m_iActivePage <= 0);
		// At the last page Next is disabled; with two pages, index 1 meets 1 >= 1.
		m_NextPaneBtn.setDisable(m_iActivePage >= m_ScratchPages.size()-1);
	}
	
	public void SetText(String text, int iPageNum, int iLineNum)
	{
		// iPageNum must be a valid index, because get throws before SetActivePage's own range
		// check is reached.
		m_ScratchPages.get(iPageNum).SetText(text, iLineNum);
		SetActivePage(iPageNum);
	}
	
	public void ClearScratch(int iPageNum)
	{
		// Any negative number clears every page; numbers at or past the page count do nothing.
		if (iPageNum < m_ScratchPages.size())
		{
			if (iPageNum <= -1) { 
				for (int i=0; i < m_ScratchPages.size(); i++)
					m_ScratchPages.get(i).Clear();
			} else {
				m_ScratchPages.get(iPageNum).Clear();
			}
		}
	}
}
