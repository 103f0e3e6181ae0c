package org.lorvenia.trees;

import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Creates a Panel to select a range of numbers to be used as parameters in
 * Popup Menu entries.
 *
 */
public class RangePanel extends JPanel 
{
  //the selected start and end values of the range
  int []range = new int[2];

  private JComboBox sRange = new JComboBox();
  private JComboBox eRange = new JComboBox();

  
  //<CODE>RangePanel</CODE> is created with two intger values
  public RangePanel (int min, int max) {

    this.setSize(200,50);

    // range holds min and max until the user changes a selection.
    range[0] = min;
    range[1] = max;

    //add the label
    this.add (new JLabel("Specify a range of values:"));
    
    //create the first list, start range
    //the values of the start range cannot exceed the values of the end range
    for (int i=min; i<max; i++)
      {sRange.addItem(new Integer(i));}

    //create the second list, end range
    for (int i=min+1; i<=max; i++)
      {eRange.addItem(new Integer(i));}
    
    sRange.setSelectedIndex(0);
    eRange.setSelectedIndex(max-min-1);
    
    
    RangePanelListener meListener = new RangePanelListener ();
    
    sRange.addItemListener(meListener);
    eRange.addItemListener(meListener);
    
    Container pR = new JPanel ();
    pR.add (new JLabel("Min:"));
    pR.add (sRange);

    Container pR1 = new JPanel ();
    pR1.add (new JLabel("Max:"));
    pR1.add (eRange);
    
    this.add(pR);
    this.add(pR1);
    
  }

  //<CODE>ItemListener</CODE> for a <CODE>ComboBox</CODE>
  private class RangePanelListener implements ItemListener
  {
    String entry;
    
    public RangePanelListener (){}

    //Invoked when an item has been selected or deselected.
    //Stores the current values of both lists.
    public void itemStateChanged (ItemEvent e)
      {
	// Both values are read again on every change. The start may still exceed the end because the
	// two lists are not tied together.
	int srIndex = ((Integer)sRange.getSelectedItem()).intValue();
	int erIndex = ((Integer)eRange.getSelectedItem()).intValue();
	  
	range[0] = srIndex;
	range[1] = erIndex;
      }
  }
}
