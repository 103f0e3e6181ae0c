/*
 * Shows a small window with the minimum size label, a blue-to-red hue strip and the maximum size
 * label in one row. main opens it for the range 0 to 200 and exits the JVM once the window is
 * disposed.
 */
package org.lorvenia.trees;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Color legend showing the hue range used to indicate tree sizes,
 * labelled with the minimum and maximum size.
 */

public class ColorLegendPanel extends JFrame  {
	
	public ColorLegendPanel() {
		super("Tree Size Color Legend");
	}
	
	public static void main(String[] args) {
		ColorLegendPanel clp = new ColorLegendPanel();
		clp.initFrame(0, 200);
		clp.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
	}
	
    public void initFrame(int minsize, int maxsize) {

    	// DISPOSE_ON_CLOSE is what fires the windowClosed event that main uses to exit.
    	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	
		JLabel lowSize = new JLabel(String.valueOf(minsize));
		JLabel highSize = new JLabel(String.valueOf(maxsize));
		Font high = new Font("Serif", Font.BOLD, 12);
		lowSize.setFont(high);
		highSize.setFont(high);
		
		JPanel colorPanel = new ColorPanel(this);
		colorPanel.setPreferredSize(new Dimension(200, 30));
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new FlowLayout());
		
		contentPane.add(lowSize);
		contentPane.add(colorPanel);
		contentPane.add(highSize);
		
		// pack() below resizes the frame to its preferred size, so only the 50,50 position from
		// this call remains.
		setBounds(50,50,300,100);
		
		pack();
		setVisible(true);
    	
	}
    
	private static class ColorPanel extends JPanel {
		
		private final ColorLegendPanel legend;
		
		public ColorPanel(ColorLegendPanel clp) {
			super();
			legend = clp;
		}
		
		public void paint(Graphics graphic){
			// Each pixel column lowers the hue by 0.0033. Column 0 is 0.66 (blue), column 100 is
			// 0.33 (green) and column 199 is about 0.003 (red), which fits the 200-pixel preferred
			// width.
			float intensity = 0.0033f; //0.0033f allows 300 color shades
			Dimension dimensions = getSize();
			float hue = 0f;
			
			graphic.clearRect(0,0,(int)dimensions.getWidth(),(int)dimensions.getHeight());
			
			float currentX = 0f;
			
			// one vertical line per pixel, hue decreasing from blue towards red
			while (currentX < dimensions.getWidth()) {
				Color color = new Color( Color.HSBtoRGB(0.66f - hue, 1f, 1f)); 
				graphic.setColor(color); 
				graphic.drawLine((int)(currentX),0,(int)(currentX), (int)(dimensions.getHeight())); 
				
				currentX += 1f;
				hue += intensity;
			}
		} // void
		
	} // ColorPanel
	
} // ColorLegendPanel
