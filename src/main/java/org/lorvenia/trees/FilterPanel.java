/*
 * Builds a vertical Swing panel for filtering input: a text area for tree element names, one per
 * line, a button that appends a chosen file's lines to that area, and a slider with a read-only
 * field. The slider's 0–100 position is shown in the field as a 0–1 value. The two inner listeners
 * share the panel's text area, slider, field and start directory.
 */
package org.lorvenia.trees;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Dictionary;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * FilterPanel: Class to generate a panel that can be used for getting the input params
 * to induce a substree either from accnos in a file or an input Feature 
 */
public class FilterPanel extends JPanel {
    JTextArea textArea;
    JTextField text;
    JScrollPane scroller;
    JSlider slider;
    FilterPanel thisInstance;
    /**
     * Used only as the file chooser's starting directory. The one-argument constructor replaces
     * it.
     */
    String baseDir="/tmp";


    public FilterPanel() {
    }
    public FilterPanel(String dir){
        this();
        // Kept so that the inner listener can pass the panel as the parent of the dialog.
        this.thisInstance=this;
        baseDir=dir; // set the dir in which choosing dir starts
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        Font buttonFont = new Font("Dialog", Font.BOLD, 12);
        JComponent textLabel=new JLabel("Tree elements (one name per line)");
        textLabel.setFont(buttonFont);
        textArea = new JTextArea(5, 20);
        scroller =new JScrollPane(textArea);

        //Q&D: add a "load from file" button
        JButton loadButton=new JButton("Load From File");
        loadButton.setMargin(new Insets(3,50,3,50));
        loadButton.setFont(buttonFont);
        loadButton.setPreferredSize(new Dimension(200, 25));
        loadButton.addActionListener(new LoadButtonListener());

        // This starting text matches the slider's starting position of 50, which maps to 0.5. The
        // field is only ever updated by the change listener.
        text=new JTextField("0.5");
        text.setEditable(false);
        // Range 0 to 100 with an initial value of 50. The listener divides by 100, giving values
        // from 0.01 to 1.0.
        slider=new JSlider(JSlider.HORIZONTAL,0,100,50);
        slider.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),"Compactness value:",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.BELOW_TOP,buttonFont,new Color(50,50,100)));
        slider.addChangeListener(new ZeroOneChangeListener());
        //create label
        slider.setPaintTicks(true);
        slider.setMajorTickSpacing(25);
        slider.setMinorTickSpacing(1);
        // Minor spacing is 1, so snapping allows every integer position.
        slider.setSnapToTicks(true);
        slider.setPaintLabels(true);
        // The major spacing is set before labels are turned on, so Swing has already built its
        // default numeric table. The loop below overwrites the entries at 0, 25, 50, 75 and 100
        // with decimals; for example, 25 shows "0.25".
        Dictionary labelTable=slider.getLabelTable();
        for (int i=0; i<=100; i+=25){
            labelTable.put(new Integer(i),new JLabel(new Double(i/100.0).toString()));
        }
        slider.setLabelTable(labelTable);
        slider.setPreferredSize(new Dimension(200,75));


        add(textLabel);
        add(scroller);
        add(loadButton);
        add(text);
        add(slider);
    }

    private class LoadButtonListener implements ActionListener {
        public LoadButtonListener(){}
        String command;
        public void actionPerformed(ActionEvent e) {
           command=e.getActionCommand();
            // A button's default action command is its text, so this matches the load button.
            if (command.equals("Load From File")){
                JFileChooser fileChooser=new JFileChooser();
                fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setDialogTitle("Load a list of leaves");
                fileChooser.setCurrentDirectory(new File(baseDir));
                int returnValue=fileChooser.showOpenDialog(thisInstance);
                // Any result other than cancel goes on to read the selected file.
                if (returnValue!=JFileChooser.CANCEL_OPTION){
                    File dataFile=fileChooser.getSelectedFile();
                    if (dataFile.exists()){
                        try {
                            BufferedReader reader=new BufferedReader(new FileReader(dataFile));
                            String currentLine=reader.readLine();
                            while (currentLine!=null){
                                // Lines are appended, not replaced, so loading several files adds
                                // to whatever the area already holds.
                                textArea.append(currentLine+System.getProperty("line.separator"));
                                currentLine = reader.readLine();
                            }
                            reader.close();

                        }  catch (IOException exIO){
                        System.out.println("Error while reading data file");
                        exIO.printStackTrace();
                        }
                    }else{
                        System.out.println(dataFile.getName()+"  does not exist.");
                    }   

                }
            }
        }
    }

    private class ZeroOneChangeListener implements ChangeListener {
        /**
         * Starts at 0.5 to agree with the slider's initial position.
         */
        double value=0.5;
        public ZeroOneChangeListener(){}
        public void stateChanged(ChangeEvent e) {
            value=((double)slider.getValue())/100;//compute new zero-one value
            // Zero is replaced so that the field never shows 0. Slider 0 shows "0.01", while
            // slider 37 shows "0.37".
            if (value==0)
                value=0.01;
            text.setText(String.valueOf(value));
        }
    }

}
