/*
 * Label that, once given a preferred width, sets its preferred height to fit HTML text wrapped at
 * that width.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.text.View;

public class AutoResizeJLabel extends javax.swing.JLabel 
{
	private static final long serialVersionUID = 1L;

	public void setPreferredWidth(int preferredWidth) 
	{
		this.preferredWidth = preferredWidth;
	}

	public void setText(String text) 
	{
		super.setText(text);
		if (preferredWidth > 0) 
		{
			resizer.setText(text);
			// Only HTML text gets this view, so plain text returns early and keeps the old
			// preferred size; spans such as 199.3 by 41.2 round up to 200 by 42.
			View view = (View)resizer.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
			if (view == null) return;
			view.setSize((float)preferredWidth, 0F);
			float w = view.getPreferredSpan(View.X_AXIS);
			float h = view.getPreferredSpan(View.Y_AXIS);
			setPreferredSize(
			  new Dimension(
			    (int)Math.ceil(w),
			    (int)Math.ceil(h)));
		}
	}

	private static final JLabel resizer = new JLabel();
	private int preferredWidth = 0;
}
