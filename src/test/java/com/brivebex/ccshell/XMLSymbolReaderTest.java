/*
 * Tests XMLSymbolReader against the prepared 2a.dsx. It checks the token, the component class, the
 * groups and how refs give units. It checks how raw words scale to values through the fixed-point
 * bits and the ref, that values are only accepted within limits, and the rounding step of each
 * symbol. Broken files must be refused with an IOException.
 */
package com.brivebex.ccshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLSymbolReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private XMLSymbolReader ready() throws Exception {
        return new XMLSymbolReader(new File(ProjectTest.READY, "config/2a.dsx"));
    }

    private XMLSymbol symbol(String name) throws Exception {
        // Each call opens the file again and builds a fresh map, so every symbol starts
        // unmodified.
        return (XMLSymbol) ready().createMap().get(name);
    }

    @Test
    public void readsComponentGroupsAndRefs() throws Exception {
        XMLSymbolReader r = ready();
        assertEquals(0x2a, r.getToken());
        assertEquals("DMoC", r.getComponentClass());
        assertEquals(new HashSet(Arrays.asList("Drive", "Limits")), r.getGroupTitles());
        assertEquals(new HashSet(Arrays.asList("_Speed", "_Current")), r.getGroup("Drive"));
        // a named ref gives its units to a symbol that has none
        assertEquals("A", ((XMLSymbol) r.createMap().get("_EE2MaxCurrent")).getUnits());
        assertEquals("rpm", ((XMLSymbol) r.createMap().get("_EE2SpeedLimit")).getUnits());
        assertEquals(0x102, ((XMLSymbol) r.createMap().get("_EE2MaxCurrent")).getAddr());
    }

    @Test
    public void unknownRefOrMissingSectionsAreRefused() throws Exception {
        File dsx = tmp.newFile("bad.dsx");
        Files.write(dsx.toPath(), ("<dsx><component/><refs/><symbols><symbol><name>_x</name>"
            + "<ref>NOPE</ref><units/><signed>0</signed><param>0</param></symbol></symbols></dsx>").getBytes());
        try {
            new XMLSymbolReader(dsx);
            fail("NOPE is no ref");
        } catch (IOException e) {
            // The exact message names the unknown ref.
            assertEquals("Missing reference: NOPE", e.getMessage());
        }
        Files.write(dsx.toPath(), "<dsx><symbols/></dsx>".getBytes());
        try {
            new XMLSymbolReader(dsx);
            fail("no refs");
        } catch (IOException expected) {
        }
    }

    @Test
    public void scalesSignedWordsByQAndRef() throws Exception {
        // fixed 12, ref I_REF = 100: 40.96 counts per unit
        XMLSymbol current = symbol("_EE2MaxCurrent");
        // 2048 / 40.96 = 50.0. 0xf800 read as a signed 16-bit word is -2048, which gives -50.0.
        current.setValueRaw(2048);
        assertEquals(50.0, current.getValue(), 0);
        current.setValueRaw(0xf800);
        assertEquals(-50.0, current.getValue(), 0);
        // -25 × 40.96 = -1024, stored as the 16-bit word 0xfc00.
        assertTrue(current.setValue(-25));
        assertEquals(0xfc00, current.getPendingValue());
        assertTrue(current.isModified());
        // Cancelling drops the pending value, so the symbol no longer counts as modified.
        current.cancelPending();
        assertFalse(current.isModified());

        // unsigned, fixed 15, numeric ref 2000
        XMLSymbol limit = symbol("_EE2SpeedLimit");
        // Fixed 15 means 32768 counts per 2000, so 0xc000 (49152) gives 49152 / 32768 × 2000 =
        // 3000.
        limit.setValueRaw(0xc000);
        assertEquals(3000.0, limit.getValue(), 0);
    }

    @Test
    public void onlyParametersTakeValuesAndOnlyWithinLimits() throws Exception {
        XMLSymbol current = symbol("_EE2MaxCurrent");
        // 100.5 is refused and 100 is accepted, so the higher limit lies between them. 100 × 40.96
        // = 4096.
        assertFalse(current.setValue(100.5));
        assertTrue(current.setValue(100));
        assertEquals(4096, current.getPendingValue());
        // _Speed is not a parameter, so no value can be set on it.
        assertFalse(symbol("_Speed").setValue(1));

        // live variables widen their limits to what they receive
        XMLSymbol speed = symbol("_Speed");
        // 0x7fff is the largest positive signed word, and receiving it lifts the higher limit to
        // about 2000.
        speed.setValueRaw(0x7fff);
        assertEquals(2000, speed.getHigherLimit(), 0.1);
    }

    @Test
    public void roundsToTheSymbolsStep() throws Exception {
        XMLSymbol current = symbol("_EE2MaxCurrent");
        // _EE2MaxCurrent rounds to one decimal place in both directions, _EE2SpeedLimit rounds to
        // whole units, and _EE2SerialNumber keeps at least six decimals.
        assertEquals(12.3, current.round(12.34), 0);
        assertEquals(-12.4, current.round(-12.36), 0);
        assertEquals(1235, symbol("_EE2SpeedLimit").round(1234.6), 0);
        assertEquals(0.123456, symbol("_EE2SerialNumber").round(0.123456), 0);
    }
}
