/*
 * Tests the tree parser and the Forest it builds: parsing from a string or from a file path,
 * taking the tree type from the header line, filling the leaf table keyed by Identification,
 * writing with printForest and reading the output back, and returning null for bad or missing
 * input. Each test uses a fresh JJPhylip because the assertions read the parser's own treetype and
 * hashtableForLeaves after the call.
 */
package org.lorvenia.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The tree-file parser. */
public class JJPhylipTest {

    /**
     * JUnit gives each test a new folder and deletes it afterwards, so files from newFile never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static Forest parse(JJPhylip p, String text) {
        return p.parseForest(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    public void readsPlainNewick() {
        JJPhylip p = new JJPhylip(200);
        // Without a '#' header line the parser's treetype stays empty, while the Forest reports
        // DEFAULT.
        Forest f = parse(p, "(A:1,B:2,\n (C:1,D:1):0.5);");
        assertEquals("", p.treetype);
        assertEquals("DEFAULT", f.treeType);
        assertEquals(1, f.forest.length);
        EMLInnerNode root = (EMLInnerNode) f.forest[0];
        // Three children: A, B and the (C,D) node, which is at index 2 because children keep their
        // input order.
        assertEquals(3, root.jjtGetNumChildren());
        assertEquals("", root.getDescription());
        // A freshly built Identification finds the leaf, so the table's keys compare by value.
        EMLLeafNode b = (EMLLeafNode) p.hashtableForLeaves.get(new Identification("B"));
        assertSame(root, b.jjtGetParent());
        assertEquals("B", b.getAnnotation());
        assertEquals(2.0, b.length_of_incoming_edge, 0);
        EMLInnerNode cd = (EMLInnerNode) root.jjtGetChild(2);
        assertEquals(0.5, cd.length_of_incoming_edge, 0);
        assertEquals(4, p.hashtableForLeaves.size());
    }

    @Test
    public void readsASystersForestOfTwoTrees() throws Exception {
        // The paths are relative, so these tests must run from the directory that holds web/trees.
        JJPhylip p = new JJPhylip(200, "web/trees/homeo-domain-tree.phylip");
        Forest f = p.parseForest("web/trees/homeo-domain-tree.phylip");
        assertEquals("SYSTERS", p.treetype);
        assertEquals("SYSTERS", f.treeType);
        assertEquals(2, f.forest.length);
        assertEquals(1.0E-10, f.forest[0].E_Value, 0);
        // A SYSTERS label yields source database, accession and annotation, and the leaf's parent
        // node carries its own E-value.
        EMLLeafNode leaf = (EMLLeafNode) p.hashtableForLeaves.get(new Identification("P09022"));
        assertEquals("SPR", leaf.SourceDB);
        assertEquals("HXA1_HUMAN Homeobox protein Hox-A1", leaf.getAnnotation());
        assertEquals(1.0E-40, ((EMLInnerNode) leaf.jjtGetParent()).E_Value, 0);
        assertEquals(8, p.hashtableForLeaves.size());
    }

    @Test
    public void readsBackWhatPrintForestWrote() throws Exception {
        for (String[] tree : new String[][] {{"homeo-domain-tree.phylip", "SYSTERS"}, {"sigma-induced-tree.phylip", "DEFAULT"}}) {
            Forest f = new JJPhylip(200).parseForest("web/trees/" + tree[0]);
            File first = dir.newFile(), second = dir.newFile();
            // Writing, parsing and writing again must give identical files. The header is '#' plus
            // the type, and each format keeps its quoted labels.
            f.printForest(first.toString(), tree[1]);
            Forest back = new JJPhylip(200).parseForest(first.toString());
            assertEquals(tree[1], back.treeType);
            back.printForest(second.toString(), tree[1]);
            String written = Files.readString(first.toPath());
            assertEquals(written, Files.readString(second.toPath()));
            assertTrue(written, written.startsWith("#" + tree[1] + "\n")
                    && written.contains(tree[1].equals("SYSTERS") ? "'SPR|P09022|HXA1_HUMAN Homeobox protein Hox-A1':0.1,\n" : ")'general stress':0.1"));
        }
    }

    @Test
    public void labelsCopiesAndWritesNodesMadeOutsideTheParser() throws Exception {
        EMLLeafNode leaf = new EMLLeafNode(0, "sigA", "");
        leaf.setAccessionNumber();
        assertEquals("sigA", leaf.getAccessionNumber().Idy);
        assertEquals("sigA", leaf.getAnnotation());
        EMLInnerNode node = new EMLInnerNode();
        // A String among the children must not break the copy constructor, the writer or the
        // reader, and the reader finds only the sigA leaf.
        node.setChildren(new Vector(List.of(leaf, "no node")));
        assertNull(new EMLInnerNode(node).pathKey);
        File out = dir.newFile();
        new Forest(new EMLGeneralNode[] {node}).printForest(out.toString());
        assertEquals(Set.of(new Identification("sigA")), new JJPhylip(200).parseForest(out.toString()).hashtableForLeaves.keySet());
    }

    @Test
    public void malformedOrMissingInputGivesNull() {
        // An unbalanced parenthesis, a non-numeric branch length and a missing file each make
        // parseForest return null.
        assertNull(parse(new JJPhylip(200), "((A,B);"));
        assertNull(parse(new JJPhylip(200), "(A:x,B);"));
        assertNull(new JJPhylip(200).parseForest("web/trees/no-such.phylip"));
    }
}
