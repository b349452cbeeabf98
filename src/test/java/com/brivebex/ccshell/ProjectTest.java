/*
 * Tests Project. A project is saved to a .ccs file and loaded back with its port, token and
 * component class. saveAs refuses to overwrite an existing file unless told to. A file without a
 * config section is rejected. A symbol reader is found by token in a config folder next to the
 * project, or in the folder of a dsx that was chosen earlier.
 */
package com.brivebex.ccshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectTest {

    /**
     * The prepared project comes from the basedir system property, or from the working directory
     * when that property is unset.
     */
    static final File READY = new File(System.getProperty("basedir", "."), "stubs/project");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedProjectLoadsBackWithItsSettings() throws Exception {
        Project p = new Project();
        p.setPort("/dev/ttyS1");
        p.setToken(0x2a);
        p.setComponentClass("DMoC");
        try {
            // A new project has no file yet, so save fails with FileNotFoundException until saveAs
            // has given it one.
            p.save();
            fail("a new project has no file yet");
        } catch (FileNotFoundException expected) {
        }
        p.saveAs(new File(tmp.getRoot(), "motor"), false);
        File ccs = new File(tmp.getRoot(), "motor.ccs");
        assertTrue(p.isSaved() && ccs.exists());
        // The token is written in lower-case hex without a prefix: 0x2a is stored as 2a.
        assertTrue(new String(Files.readAllBytes(ccs.toPath())).contains("<token>2a</token>"));

        Project back = new Project(ccs);
        assertEquals("/dev/ttyS1", back.getPort());
        assertEquals(0x2a, back.getToken());
        assertEquals("DMoC", back.getComponentClass());
        // A project whose token was never set reports -1.
        assertEquals(-1, new Project().getToken());
    }

    @Test
    public void saveAsRefusesAnExistingFileUnlessToldToOverwrite() throws Exception {
        Project p = new Project();
        p.saveAs(new File(tmp.getRoot(), "a.ccs"), false);
        try {
            // "a" resolves to the existing a.ccs once the extension is added, so this call must
            // fail.
            p.saveAs(new File(tmp.getRoot(), "a"), false);
            fail("the file exists");
        } catch (IOException expected) {
        }
        p.setPort("com2");
        p.saveAs(new File(tmp.getRoot(), "a"), true);
        assertEquals("com2", new Project(new File(tmp.getRoot(), "a.ccs")).getPort());
    }

    @Test
    public void fileWithoutConfigIsNoProject() throws Exception {
        File f = tmp.newFile("x.ccs");
        Files.write(f.toPath(), "<ccs><other/></ccs>".getBytes());
        try {
            new Project(f);
            fail("not a ccs file");
        } catch (IOException expected) {
        }
    }

    @Test
    public void findsTheDsxOfAToken() throws Exception {
        File dir = tmp.newFolder("p");
        new File(dir, "config").mkdir();
        Files.copy(new File(READY, "config/2a.dsx").toPath(), new File(dir, "config/2a.dsx").toPath());
        Project p = new Project();
        p.setToken(0x2a);
        p.saveAs(new File(dir, "p.ccs"), false);
        Project back = new Project(new File(dir, "p.ccs"));
        // found in config/ beside the project file and kept
        assertEquals(0x2a, back.getSymbolReader().getToken());
        // The reader is kept, so a look-up by the same token returns that same instance.
        assertSame(back.getSymbolReader(), back.getSymbolReader(0x2a));
        try {
            back.getSymbolReader(0x2b);
            fail("no 2b.dsx");
        } catch (FileNotFoundException expected) {
        }

        // a chosen dsx stores its folder, where later look-ups go first
        Project other = new Project();
        other.getSymbolReader(new File(dir, "config/2a.dsx"));
        // Choosing a dsx directly records its folder under the dsxdir config key. Token look-ups
        // then succeed there even though other has no project file.
        assertEquals(new File(dir, "config").getPath(), other.getConfig("dsxdir"));
        assertEquals("DMoC", other.getSymbolReader(0x2a).getComponentClass());
    }
}
