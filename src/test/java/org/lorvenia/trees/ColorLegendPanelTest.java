/*
 * Checks ColorLegendPanel's main from outside: runs it, reads the legend's labels, paints its
 * second panel to compare the colours at both ends, then closes the window and waits until the
 * exit status is seen. The security manager turns the exit into an exception so the test run keeps
 * going, and it is removed in the finally block.
 */
package org.lorvenia.trees;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

import org.junit.Test;

/** ColorLegendPanel's main (job 31). */
public class ColorLegendPanelTest {

    /**
     * Stays null until checkExit records a status; waitFor polls it.
     */
    private static volatile Integer exitStatus;

    @SuppressWarnings("removal")
    @Test
    public void showsTheLegendFrom0To200AndClosingItEndsTheProgram() throws Exception {
        // Allows every permission check; only exit is refused, after its status is stored.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission perm) {
            }

            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
        Gui.onEdt(() -> ColorLegendPanel.main(new String[0]));
        ColorLegendPanel legend = Gui.frame(ColorLegendPanel.class);
        assertTrue(Gui.texts(legend.getContentPane()).equals("0\n200\n"));
        JPanel colors = Gui.all(legend.getContentPane(), JPanel.class).get(1);
        int[] pixels = Gui.snapshot(colors);
        Color left = new Color(pixels[0]), right = new Color(pixels[colors.getWidth() - 1]);
        assertTrue(left.getBlue() > left.getRed() && right.getRed() > right.getBlue());

        try {
            Gui.onEdt(() -> legend.dispatchEvent(new WindowEvent(legend, WindowEvent.WINDOW_CLOSING)));
            Gui.waitFor(() -> exitStatus != null && exitStatus == 0);
        } finally {
            System.setSecurityManager(null);
        }
    }
}
