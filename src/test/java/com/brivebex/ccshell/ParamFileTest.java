/*
 * Checks that a ParamFile keeps its token and parameter values through a save and a reload. It
 * also checks that a parameter file in the older plain name-and-value text form still loads.
 */
package com.brivebex.ccshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParamFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void xmlFileKeepsValuesAndToken() throws Exception {
        ParamFile pf = new ParamFile(0x2a);
        pf.setParam("_EE2MaxCurrent", 2.5);
        Map more = new HashMap();
        more.put("_EE2SpeedLimit", "1500.0");
        pf.setParams(more);
        // saveAs adds the .ccp extension, which is why the reload opens limits.ccp.
        pf.saveAs(new File(tmp.getRoot(), "limits"), false);
        assertTrue(pf.isSaved());

        ParamFile back = new ParamFile(new File(tmp.getRoot(), "limits.ccp"));
        assertTrue(back.fileValid);
        assertEquals(0x2a, back.getToken());
        assertEquals(2.5, back.getParam("_EE2MaxCurrent"), 0);
        // The value was stored through setParams as the string "1500.0" and comes back as the
        // number 1500.
        assertEquals(1500, back.getParam("_EE2SpeedLimit"), 0);
        assertFalse(back.checkParam("_Speed"));
    }

    @Test
    public void oldNameValueTextLoadsToo() throws Exception {
        File old = tmp.newFile("old.ccp");
        // Name and value may be separated by a space or by a tab, and negative values are
        // accepted.
        Files.write(old.toPath(), "_EE2MaxCurrent 12.5\n_EE2SpeedLimit\t-3\n".getBytes());
        ParamFile pf = new ParamFile(old);
        assertTrue(pf.fileValid);
        assertEquals(12.5, pf.getParam("_EE2MaxCurrent"), 0);
        assertEquals(-3, pf.getParam("_EE2SpeedLimit"), 0);
    }
}
