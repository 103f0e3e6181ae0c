/*
 * AppletHost: a stand-in for the applet host (the browser or applet viewer that ran
 * ForestApplet), which no longer runs anywhere here. It puts a ForestApplet in a frame, serves the
 * folder given as its argument (default web/) as the applet's code base and document base, and
 * prints the address and target that showDocument would open in a browser; a browser is a host
 * and is not rebuilt. Closing the frame ends the program.
 *
 * Start (from the project's root, after the build): java -cp target/classes stubs/AppletHost.java web/
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;

import org.lorvenia.trees.ForestApplet;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

    private final Applet applet;
    private final URL base;

    /** hands the applet this host as its stub; base is the folder's URL, ending in "/" */
    public AppletHost(Applet applet, URL base) {
        this.applet = applet;
        this.base = base;
        applet.setStub(this);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "web").setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /** shows a new ForestApplet in a frame, with the folder as its code base and document base */
    public static JFrame start(String folder) throws Exception {
        URL base = new File(folder).getAbsoluteFile().toURI().toURL();
        ForestApplet applet = new ForestApplet();
        new AppletHost(applet, base);
        JFrame frame = new JFrame("ForestApplet");
        frame.add(applet);
        applet.init();
        applet.start();
        frame.pack();
        frame.setVisible(true);
        return frame;
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        // Every parameter gives null in this stub, where a browser returns the value of the applet
        // tag's matching PARAM.
        return null;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    /** the applet's size is the area the frame gives it */
    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
    }

    // AppletContext

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " " + target);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        // Always null in this stub; a browser host returns an Image that loads from the URL.
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.emptyEnumeration();
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
