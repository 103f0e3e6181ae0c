/*
 * Lays out a bold "Specify two leaves" prompt above two text fields in a vertical box. field1 and
 * field2 have package access, while textArea, scroller and slider stay null after the constructor.
 */
package org.lorvenia.trees;

import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DistancePanel extends JPanel {
	
	JTextArea textArea;
	JScrollPane scroller;
	JSlider slider;

	JTextField field1;
	JTextField field2;
	
	public DistancePanel() {
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		Font tbFontS = new Font("Dialog", Font.BOLD, 12);
		
		JLabel l2 = new JLabel("Specify two leaves:");
		l2.setFont(tbFontS);
		
		field1 = new JTextField();
		field2 = new JTextField();
		
		this.add(l2);
		this.add(field1);
		this.add(field2);
		
	}

}
