/*
 * Tests the dsx tools. dsytoxml is run in a separate JVM on a small set of .sym, .dsy, .mss and
 * refs files, and the 2a.dsx it writes is read back. updateaddrs moves addresses listed in a .sym
 * file. DSXBuilder saves groups and refs that replace the ones in the file. Each result is checked
 * by reading the dsx again with XMLSymbolReader.
 */
package com.brivebex.dsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivebex.ccmanager.CoffSymbol;
import com.brivebex.ccshell.XMLSymbol;
import com.brivebex.ccshell.XMLSymbolReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DsxToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void write(String name, String text) throws Exception {
        Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes());
    }

    @Test
    public void dsytoxmlBuildsTheTokensDsxInTheWorkingDirectory() throws Exception {
        // Addresses in .sym files are hex, so 100 becomes 0x100.
        write("main.sym", "_EE2Gain\tT_INT\t100\n_Speed\tT_INT\t200\n_Wide\tT_LONG\t300\n");
        write("main.dsy", "_EE2Gain\tT_INT\t-10\t1.0\t1.0 \tGain\t5.0\tI_REF\t12\t-100.0\t100.0\n");
        // The block between $main_vv.dsy and $end becomes the "Variable Viewer" group. Of its two
        // entries, only the T_INT _Speed ends up in that group.
        write("main.mss", "$main_vv.dsy\n_Speed\tT_INT\t200\n_Wide\tT_LONG\t300\n$end\n");
        write("main_refs.env", "I_REF 100 A\n");
        // The tool runs in a child JVM on the test's class path, with the temporary folder as its
        // working directory, because it writes <token>.dsx there. The token argument 2a names
        // 2a.dsx.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                       "-cp", System.getProperty("java.class.path"),
                                       "com.brivebex.dsx.dsytoxml", tmp.getRoot() + "/main", "2a")
            .directory(tmp.getRoot()).redirectErrorStream(true).start();
        // Discards the child's merged output before waiting for its exit code.
        p.getInputStream().skip(Long.MAX_VALUE);
        assertEquals(0, p.waitFor());

        XMLSymbolReader dsx = new XMLSymbolReader(new File(tmp.getRoot(), "2a.dsx"));
        assertEquals(0x2a, dsx.getToken());
        assertEquals(Collections.singleton("_Speed"), dsx.getGroup("Variable Viewer"));
        // Only the parameter defined in main.dsy is in the symbol map. _Speed appears only as a
        // group member.
        assertEquals(Collections.singleton("_EE2Gain"), dsx.createMap().keySet());
        XMLSymbol gain = (XMLSymbol) dsx.createMap().get("_EE2Gain");
        assertEquals(0x100, gain.getAddr());
        assertEquals("Gain", gain.getDisplayName());
        // The units come from the I_REF line in main_refs.env.
        assertEquals("A", gain.getUnits());
        assertTrue(gain.isParam() && gain.isSigned());
        assertEquals(100.0, gain.getHigherLimit(), 0);
        gain.setValueRaw(2048);
        // Fixed 12 with I_REF 100: 2048 / 4096 × 100 = 50.0.
        assertEquals(50.0, gain.getValue(), 0);
    }

    @Test
    public void updateaddrsMovesKnownSymbolsAndRaisesTheVersion() throws Exception {
        File dsx = new File(tmp.getRoot(), "2a.dsx");
        Files.copy(new File(System.getProperty("basedir", "."), "stubs/project/config/2a.dsx").toPath(), dsx.toPath());
        write("main.sym", "_EE2MaxCurrent\tT_INT\t1f0\n_Unknown\tT_INT\t5\n_Wide\tT_LONG\t6\n");
        updateaddrs.main(new String[] {tmp.getRoot() + "/main.sym", dsx.getPath()});

        XMLSymbolReader back = new XMLSymbolReader(dsx);
        assertEquals(0x1f0, ((XMLSymbol) back.createMap().get("_EE2MaxCurrent")).getAddr());
        // _EE2SpeedLimit is not in main.sym, so its address stays 0x103.
        assertEquals(0x103, ((XMLSymbol) back.createMap().get("_EE2SpeedLimit")).getAddr());
        // The map still holds six symbols after the update.
        assertEquals(6, back.createMap().size());
        // The saved version must read 0x66.
        assertEquals(0x65, new DSXBuilder(back).getVersion() - 1);
    }

    @Test
    public void groupsAndRefsSetOnTheBuilderAreSaved() throws Exception {
        File dsx = new File(tmp.getRoot(), "2a.dsx");
        Files.copy(new File(System.getProperty("basedir", "."), "stubs/project/config/2a.dsx").toPath(), dsx.toPath());
        DSXBuilder builder = new DSXBuilder(new XMLSymbolReader(dsx));
        builder.setGroups(new Element("groups"));
        // A CoffSymbol is built from one .sym line, here _Speed at hex address c8.
        builder.addGroup("Live", Collections.singletonMap("_Speed", new CoffSymbol("_Speed\tT_INT\tc8")));
        builder.setRefs(new Element("refs"));
        builder.addRef("I_REF", "50", "A");
        builder.addRef("N_REF", "2000", "rpm");
        builder.save();

        XMLSymbolReader back = new XMLSymbolReader(dsx);
        assertEquals(Collections.singleton("Live"), back.getGroupTitles());
        XMLSymbol current = (XMLSymbol) back.createMap().get("_EE2MaxCurrent");
        // With I_REF now 50 and fixed 12, 4096 counts give 4096 / 4096 × 50 = 50.0.
        current.setValueRaw(4096);
        assertEquals(50.0, current.getValue(), 0);
    }
}
