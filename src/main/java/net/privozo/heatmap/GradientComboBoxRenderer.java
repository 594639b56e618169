package net.privozo.heatmap;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 
 * Renderer for the combox.
 * 
 */
public class GradientComboBoxRenderer extends JLabel implements
		ListCellRenderer
{
	public GradientComboBoxRenderer()
	{
		// A JLabel is not opaque by default, so without this the selection background would not be
		// painted.
		setOpaque(true);
		setHorizontalAlignment(LEFT);
		setVerticalAlignment(CENTER);
	}

	/*
	 * This method finds the image and text corresponding to the selected value
	 * and returns the label, set up to display the text and image.
	 */
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		// The index param isn't always valid, so just use the value.
		if (isSelected)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		// Every list value must be a Gradient. This one label is reused and reconfigured for every
		// cell.
		Gradient grad = (Gradient) value;
		// Set the icon and text.
		setIcon(grad.getImageIcon());
		setText(grad.getName());

		return this;
	}

}
