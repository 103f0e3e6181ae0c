package org.lorvenia.trees;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import stubs.AppletHost;

/**
 * Test helper: drives the windows as a user does (clicks, popup menus) and answers the modal
 * dialogs they open, in the order the answers were asked for.
 */
final class Gui {

    /**
     * Each entry holds the action, the future for the dialog's texts, and the generation the entry
     * was asked for in.
     */
    private static final LinkedBlockingQueue<Object[]> ANSWERS = new LinkedBlockingQueue<>();
    /** answers asked for before the windows were last closed are dropped */
    private static volatile int generation;
    /**
     * Compared by identity and never cleared, so each dialog window gets at most one answer, even
     * while it is still closing.
     */
    private static final Set<Window> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());

    static {
        // A daemon thread, so it never keeps the JVM alive after the tests end.
        Thread t = new Thread(Gui::answerDialogs, "dialog answerer");
        t.setDaemon(true);
        t.start();
    }

    private Gui() {
    }

    /**
     * runs action on the next dialog that shows; the future gets the dialog's title and texts
     */
    static CompletableFuture<String> answer(Consumer<Window> action) {
        CompletableFuture<String> shown = new CompletableFuture<>();
        // The generation is captured here; closeAll raises it, so the search for a dialog stops
        // for entries asked before the close.
        ANSWERS.add(new Object[] {action, shown, generation});
        return shown;
    }

    /** presses the button of the next dialog */
    static CompletableFuture<String> answer(String button) {
        return answer(w -> press(w, button));
    }

    /** types text into the next dialog's text field and presses its button */
    static CompletableFuture<String> answer(String text, String button) {
        return answer(w -> {
            find(w, JTextComponent.class).setText(text);
            press(w, button);
        });
    }

    /** picks the colour in the next dialog's colour chooser and presses OK */
    static CompletableFuture<String> answer(Color color) {
        return answer(w -> {
            find(w, JColorChooser.class).setColor(color);
            press(w, "OK");
        });
    }

    /** chooses the file in the next dialog's file chooser */
    static CompletableFuture<String> answer(File file) {
        return answer(w -> {
            JFileChooser chooser = find(w, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @SuppressWarnings("unchecked")
    private static void answerDialogs() {
        while (true) {
            try {
                Object[] next = ANSWERS.take();
                Window dialog = null;
                // Waits up to 20 s for a showing dialog not yet answered. It gives up early when
                // the windows were closed since this answer was asked for.
                long end = System.currentTimeMillis() + 20000;
                while (dialog == null && System.currentTimeMillis() < end && (Integer) next[2] == generation) {
                    for (Window w : Window.getWindows()) {
                        // add is false for a dialog already answered, so one still on screen isn't
                        // taken again.
                        if (w instanceof Dialog && w.isShowing() && ANSWERED.add(w)) {
                            dialog = w;
                            break;
                        }
                    }
                    Thread.sleep(50);
                }
                CompletableFuture<String> shown = (CompletableFuture<String>) next[1];
                if (dialog == null) {
                    // The future fails instead of hanging, and shown() rethrows the error.
                    shown.completeExceptionally(new AssertionError("no dialog showed"));
                    continue;
                }
                // The pause lets the dialog finish showing before its texts are read and its
                // buttons pressed.
                Thread.sleep(200);
                Window w = dialog;
                // Texts are read and waited for before the action runs, so they show the dialog as
                // it first appeared.
                SwingUtilities.invokeAndWait(() -> shown.complete(((Dialog) w).getTitle() + "\n" + texts(w)));
                // later, not waited for: the answer may open a dialog of its own
                SwingUtilities.invokeLater(() -> ((Consumer<Window>) next[0]).accept(w));
            } catch (Exception e) {
                // Printed, and the loop goes on, so one failure doesn't stop later dialogs from
                // being answered.
                e.printStackTrace();
            }
        }
    }

    /** the texts of the option panes and labels in c */
    static String texts(Container c) {
        StringBuilder b = new StringBuilder();
        for (Component k : all(c, Component.class)) {
            // Only String messages are taken; panes with component or other messages add nothing.
            if (k instanceof JOptionPane && ((JOptionPane) k).getMessage() instanceof String)
                b.append(((JOptionPane) k).getMessage()).append('\n');
            else if (k instanceof JLabel && ((JLabel) k).getText() != null)
                b.append(((JLabel) k).getText()).append('\n');
        }
        return b.toString();
    }

    /** waits for the dialog's texts */
    static String shown(CompletableFuture<String> dialog) throws Exception {
        // 30 s is longer than the answerer's 20 s search, so a missing dialog shows up as "no
        // dialog showed" rather than a timeout here.
        return dialog.get(30, TimeUnit.SECONDS);
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static <T> T onEdt(Supplier<T> s) throws Exception {
        Object[] result = new Object[1];
        // The array carries the result out of the lambda, which can't assign a local.
        SwingUtilities.invokeAndWait(() -> result[0] = s.get());
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked on the event thread every 50 ms, for at most 20 s.
        while (!onEdt(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** all components of type t in c, c included, depth first */
    static <T> List<T> all(Component c, Class<T> t) {
        List<T> found = new ArrayList<>();
        if (t.isInstance(c))
            found.add(t.cast(c));
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                found.addAll(all(k, t));
        return found;
    }

    static <T> T find(Component c, Class<T> t) {
        List<T> found = all(c, t);
        if (found.isEmpty())
            throw new AssertionError("no " + t.getSimpleName() + " in " + c);
        // The first match in depth-first order, which may be c itself.
        return found.get(0);
    }

    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    static void press(Container c, String text) {
        button(c, text).doClick();
    }

    /** the showing frames of type t, oldest first */
    static <T> List<T> frames(Class<T> t) {
        List<T> found = new ArrayList<>();
        for (Frame f : Frame.getFrames())
            if (t.isInstance(f) && f.isShowing())
                found.add(t.cast(f));
        return found;
    }

    /** the newest showing frame of type t */
    static <T> T frame(Class<T> t) throws Exception {
        waitFor(() -> !frames(t).isEmpty());
        return onEdt(() -> {
            List<T> found = frames(t);
            // The last one listed is taken as the newest.
            return found.get(found.size() - 1);
        });
    }

    static void closeAll() throws Exception {
        // Raised before clearing, so an answer the answerer is already holding also stops
        // searching.
        generation++;
        ANSWERS.clear();
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /** a mouse press and release of button 1 with the given click count */
    static void click(Component c, int x, int y, int count) {
        // The press carries the button-1 mask and the release none, as a real click does.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, count, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, count, false, MouseEvent.BUTTON1));
    }

    /** a right click at x, y: the popup menu it opens, or null */
    static JPopupMenu rightClick(Component c, int x, int y) {
        return rightClick(c, x, y, false);
    }

    /** a right click at x, y whose popup trigger comes with the press or, as on some platforms, the release */
    static JPopupMenu rightClick(Component c, int x, int y, boolean onRelease) {
        // Clears any open menu first, so a popup left over from an earlier click isn't returned.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        // The popup trigger flag goes on the press unless onRelease is true; then only the release
        // carries it.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, !onRelease, MouseEvent.BUTTON3));
        if (onRelease)
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, true, MouseEvent.BUTTON3));
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        // The first element of the selected path is the popup that opened; null when none did.
        return path.length > 0 ? (JPopupMenu) path[0] : null;
    }

    /** right-clicks at x, y and chooses the item of the popup */
    static void choose(Component c, int x, int y, String item) {
        JPopupMenu popup = rightClick(c, x, y);
        if (popup == null)
            throw new AssertionError("no popup at " + x + "," + y);
        AbstractButton b = button(popup, item);
        // Fails loudly rather than clicking an item that is disabled.
        if (!b.isEnabled())
            throw new AssertionError(item + " is disabled");
        b.doClick();
    }

    /** hosts a ForestApplet in a frame, as the applet host stand-in does */
    static ForestApplet startApplet() throws Exception {
        return onEdt(() -> {
            try {
                return find(AppletHost.start("web"), ForestApplet.class);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** selects the tree in the applet's lists, presses the button and waits for the new TreeView */
    static TreeView showTree(ForestApplet applet, String tree, String button) throws Exception {
        // Counted first, so a TreeView already open isn't mistaken for the new one.
        int before = onEdt(() -> frames(TreeView.class).size());
        onEdt(() -> {
            for (JList list : all(applet, JList.class)) {
                ListModel model = list.getModel();
                for (int i = 0; i < model.getSize(); i++)
                    if (tree.equals(model.getElementAt(i)))
                        list.setSelectedIndex(i);
            }
            press(applet, button);
        });
        waitFor(() -> frames(TreeView.class).size() > before);
        TreeView tv = frame(TreeView.class);
        waitFor(() -> tv.treeComputedFlag);
        return tv;
    }

    /** the panel a TreeView draws its tree on */
    static Component view(TreeView tv) {
        return (Component) get(tv, "view");
    }

    /** the middle of the box of the inner node n in the TreeView */
    static Point box(TreeView tv, EMLInnerNode n) throws Exception {
        return onEdt(() -> {
            for (Object link : (List<?>) get(tv, "nodeList"))
                if (get(link, "node") == n)
                    return middle((Rectangle2D) get(link, "rect"));
            throw new AssertionError("node not shown");
        });
    }

    /** the middle of the label area of the leaf or pseudo-leaf l in the TreeView */
    static Point label(TreeView tv, EMLLeafNode l) throws Exception {
        return onEdt(() -> {
            for (String list : new String[] {"stringList", "pseudoLeafList"})
                for (Object area : (List<?>) get(tv, list))
                    if (((StringArea) area).node == l)
                        return middle(((StringArea) area).area);
            throw new AssertionError("leaf not shown");
        });
    }

    static Point middle(Rectangle2D r) {
        return new Point((int) r.getCenterX(), (int) r.getCenterY());
    }

    /** the pixels the component paints */
    static int[] snapshot(Component c) throws Exception {
        return onEdt(() -> pixels(c));
    }

    /** the pixels the component paints, called on the event thread */
    static int[] pixels(Component c) {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        c.paint(g);
        g.dispose();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** reads a field, private ones too */
    static Object get(Object o, String name) {
        try {
            Class<?> c = o.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    // Searches superclasses too, so inherited private fields are found. It fails
                    // only when no class declares the name.
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                    if (c == null)
                        throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** sets a field, private ones too */
    static void set(Object o, String name, Object value) throws Exception {
        // Unlike get, only the object's own class is searched. The write happens on the event
        // thread.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        onEdt(() -> {
            try {
                f.set(o, value);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** what r prints on System.out */
    static String out(ThrowingRunnable r) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush, so everything printed is in the buffer when it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            r.run();
        } finally {
            // Restored even when r throws.
            System.setOut(old);
        }
        return bytes.toString();
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }
}
