/*
 * Tests ConfigFilesIO, which reads or replaces one section of a master .mss file, or uses the file
 * itself when the master is empty. Each section runs from a "$name" line to "$end". The master
 * path is given without its .mss ending.
 */
package com.brivebex.ccmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFilesIOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String master() throws Exception {
        File mss = tmp.newFile("main.mss");
        // The "head" line lies outside every section and must survive a rewrite.
        Files.write(mss.toPath(), "head\n$a.dsy\nold a\n$end\n$b.dsy\nline b\n$end\n".getBytes());
        return new File(tmp.getRoot(), "main").getPath();
    }

    @Test
    public void readsOneSectionOfTheMasterFile() throws Exception {
        String master = master();
        // The section is matched by file name alone: this full path and the bare "a.dsy" below
        // both find their section.
        ConfigLineIO in = new ConfigFilesIO(tmp.getRoot() + "/b.dsy", master, ConfigFilesIO.READ);
        assertEquals("line b", in.readLine());
        assertNull(in.readLine());
        in.close();

        in = new ConfigFilesIO("missing.dsy", master, ConfigFilesIO.READ);
        assertNull(in.readLine());
        in.close();
    }

    @Test
    public void writingASectionReplacesOnlyThatSection() throws Exception {
        String master = master();
        ConfigLineIO out = new ConfigFilesIO("a.dsy", master, ConfigFilesIO.WRITE);
        out.writeLine("new a");
        out.close();
        // Only the lines of section a change; the head and section b stay byte for byte.
        assertEquals("head\n$a.dsy\nnew a\n$end\n$b.dsy\nline b\n$end\n",
                     new String(Files.readAllBytes(new File(master + ".mss").toPath())));
    }

    @Test
    public void withoutMasterTheFileItselfIsUsed() throws Exception {
        String plain = tmp.getRoot() + "/plain.env";
        ConfigLineIO out = new ConfigFilesIO(plain, "", ConfigFilesIO.WRITE);
        out.writeLine("Arnet a;b");
        out.close();
        // OptionsMap gets the path without ".env" and splits the value "a;b" on the semicolon.
        OptionsMap options = new OptionsMap(tmp.getRoot() + "/plain");
        assertEquals("b", options.getStringArray("Arnet")[1]);
    }
}
