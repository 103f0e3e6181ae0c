/*
 * Builds a fixed-height footer strip of text labels and an image button, all placed by absolute
 * coordinates measured back from the right edge. The constructors store the calling applet and
 * width, then run init once. The applet reference serves twice: it resolves the logo image against
 * the page's document base, and it supplies the applet context through which a button click opens
 * a page in a new browser window.
 */
package org.lorvenia.trees;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * building link to home page of developers
 *
 */
public class LogoPanel extends JPanel   {

       Image img;
       JLabel name, address, copyright;

       /**
        * Anchors every x position in init; with a width of 406, the name and address labels start
        * at x 186 and the button at x 376.
        */
       int panelWidth;

       private Font textFont = new Font ( "Serif", Font.PLAIN, 12 );

      private Color foregroundColor = new Color(185, 226, 254);
      private Color backgroundColor = new Color(220, 240, 255);

      Applet caller;

       public LogoPanel(Applet caller) {

          this.caller=caller;

          panelWidth = 600;

          init();
       }

       public LogoPanel(Applet caller, int panelWidth) {

         this.caller=caller;
         this.panelWidth=panelWidth;


         init();
       }

    private void init() {

       setPreferredSize(new Dimension(panelWidth, 40));
       // With no layout manager, children appear only where the reshape calls below place them;
       // without those calls they would stay at zero size.
       setLayout(null);
       setBackground(backgroundColor);
       setFont(textFont);


       name = new JLabel("Jane Doe");
       name.setFont(textFont);
       address = new JLabel("Sample Research Institute");
       address.setFont(textFont);
       copyright = new JLabel("\u00a9");
       copyright.setFont(textFont);

       add(name);
       add(address);
       add(copyright);


       name.reshape(panelWidth - 220, 5, 90, 15);
       address.reshape(panelWidth - 220, 20, 200, 15);
       copyright.reshape(panelWidth - 235, 5, 15, 15);


       try {
            // The image is scaled to 28 by 28 to match the button bounds set below; only a
            // malformed URL is caught here, and in that case no button is added.
            ImageIcon imageIcon  =  new ImageIcon(new URL(caller.getDocumentBase(), "logo.gif"));

            imageIcon.setImage(imageIcon.getImage().getScaledInstance(28, 28, Image.SCALE_FAST));

           JButton logoButton=new JButton(imageIcon);

           logoButton.addActionListener( new EMLButtonListener() );
           logoButton.setFont(textFont);

           logoButton.setToolTipText("Show Institute Home page");

           add(logoButton);
           logoButton.reshape(panelWidth - 30, 5, 28, 28);


       } catch (MalformedURLException e) {
           System.out.println("Image URL does not exist or is unreachable");
           e.printStackTrace();
       }

    } // end init


    /*
     *   Button listener
     */
     private class EMLButtonListener implements ActionListener {

        String entry;

       public EMLButtonListener() {

       }

       public void actionPerformed( ActionEvent e )
      {
         changeLocation("http://www.institute.example/");

     } // end performed

      public void changeLocation(String link)
      {
        try {
             URL url = new URL(link);
             // The "_blank" target asks the browser to show the page in a new window rather than
             // replacing the applet page.
             caller.getAppletContext().showDocument(url, "_blank");
        }
        catch (MalformedURLException ex) {
                System.out.println("URL does not exist or is unreachable");
                ex.printStackTrace();
        }
      } // end of changeLocation()

   } // end of EMLButtonListener

} // end class LogoPanel
