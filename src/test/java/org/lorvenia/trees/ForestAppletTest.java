/*
 * Checks the applet as hosted through Gui.startApplet: the listed external trees and the logo,
 * showing a tree whole or with restricted height, listing and loading trees from trees/ under a
 * temporary home, and the logo button's request to the host. Each test starts its own applet.
 * close disposes every window and drops pending dialog answers.
 */
package org.lorvenia.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The applet, hosted as the applet host stand-in hosts it: jobs 1 to 6. */
public class ForestAppletTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @After
    public void close() throws Exception {
        Gui.closeAll();
    }

    @Test
    public void listsTheExternalTreesWithTheFirstSelectedAndShowsTheLogo() throws Exception {
        ForestApplet applet = Gui.startApplet();
        JList list = Gui.find(applet, JList.class);
        // Three external trees are listed and the first is selected. Selecting index 2 updates the
        // selected-tree label.
        assertEquals(3, list.getModel().getSize());
        assertEquals("puzzle.phylip", list.getSelectedValue());
        assertEquals("homeo-domain-tree.phylip", list.getModel().getElementAt(1));
        assertEquals("sigma-induced-tree.phylip", list.getModel().getElementAt(2));
        assertTrue(Gui.texts(Gui.find(applet, LogoPanel.class)).contains("Sample Research Institute"));

        Gui.onEdt(() -> list.setSelectedIndex(2));
        assertTrue(Gui.texts(applet).contains("selected tree: \nsigma-induced-tree.phylip\n"));
    }

    @Test
    public void showsTheSelectedTreeWholeAndRestricted() throws Exception {
        ForestApplet applet = Gui.startApplet();
        TreeView whole = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        assertEquals("SYSTERS", whole.treeType);
        assertEquals(2, TreeViewTest.roots(whole).length);
        // The whole view does not restrict its height and has 8 leaf label areas. The list is read
        // on the event thread.
        assertFalse((Boolean) Gui.get(whole, "restrictedHeight"));
        assertEquals(8, Gui.onEdt(() -> ((List<?>) Gui.get(whole, "stringList")).size()).intValue());

        TreeView restricted = Gui.showTree(applet, "sigma-induced-tree.phylip", "show restricted tree");
        assertEquals("DEFAULT", restricted.treeType);
        // The restricted view keeps its height at 450 or less.
        assertTrue((Boolean) Gui.get(restricted, "restrictedHeight"));
        assertTrue((Double) Gui.get(restricted, "maxHeight") <= 450);
    }

    @Test
    public void listsAndLoadsTheLocalTrees() throws Exception {
        System.setProperty("user.home", home.getRoot().toString());
        ForestApplet applet = Gui.startApplet();
        // Before trees/ exists, reloading shows a message that the folder does not exist.
        CompletableFuture<String> missing = Gui.answer("OK");
        Gui.onEdt(() -> Gui.press(applet, "(re)load local trees"));
        assertTrue(Gui.shown(missing).contains("does not exist"));

        File trees = home.newFolder("trees");
        StringBuilder big = new StringBuilder("(");
        // Builds one root with 301 leaves, L0 to L300, each on an edge of length 1.
        for (int i = 0; i < 301; i++)
            big.append(i == 0 ? "" : ",").append("L").append(i).append(":1");
        Files.writeString(new File(trees, "big.phylip").toPath(), big + ");");
        Files.writeString(new File(trees, "notes.txt").toPath(), "not a tree");
        // Only big.phylip appears in the local list; notes.txt is left out.
        Gui.onEdt(() -> Gui.press(applet, "(re)load local trees"));
        JList local = Gui.all(applet, JList.class).get(1);
        assertEquals(1, local.getModel().getSize());
        assertEquals("big.phylip", local.getModel().getElementAt(0));

        // For a forest this size the applet asks first. Answering No still opens the tree, with
        // restricted height, and the root keeps all 301 successors.
        CompletableFuture<String> asked = Gui.answer("No");
        TreeView tv = Gui.showTree(applet, "big.phylip", "show whole tree");
        assertTrue(Gui.shown(asked).contains("The forest contains 302 leaves"));
        assertTrue((Boolean) Gui.get(tv, "restrictedHeight"));
        assertEquals(301, ((EMLInnerNode) TreeViewTest.roots(tv)[0]).NumberOfSuccessors);
    }

    @Test
    public void theLogoAsksTheContextForTheInstitutesPage() throws Exception {
        ForestApplet applet = Gui.startApplet();
        // Gui.out captures System.out while the logo button is clicked. The host prints the
        // showDocument request with the institute's page and the _blank target.
        String printed = Gui.out(() -> Gui.onEdt(() -> Gui.find(Gui.find(applet, LogoPanel.class), JButton.class).doClick()));
        assertTrue(printed, printed.contains("showDocument: http://www.institute.example/ _blank"));
    }
}
