/*
 * Tests CoffSymbol's parsing of one symbol line. Its columns are name, type, hex address, scale,
 * signed flag, display name, default, reference, Q, and the lower and upper limits. The tests also
 * cover the defaults that short lines keep, the conversion of raw 16-bit words using scale and
 * sign, and the round trip through codeString.
 */
package com.brivebex.ccmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoffSymbolTest {

    @Test
    public void parsesEveryColumnOfALine() {
        CoffSymbol s = new CoffSymbol("_EE2Gain\tT_INT\t1a 256 1 Gain 3.5 I_REF 12 -10 10");
        assertTrue(s.addrValid && s.attrValid && s.isVariable16());
        // The address column is hex: "1a" is 26.
        assertEquals(26, s.addr);
        assertEquals(256.0, s.scale, 0);
        assertTrue(s.signed);
        assertEquals("Gain", s.getDisplayName());
        assertEquals(3.5, s.getDefaultValue(), 0);
        assertEquals("I_REF", s.getReference());
        assertEquals(12, s.getQ());
        // Both limits are inclusive, and anything past them, such as 10.5, fails.
        assertTrue(s.validate(-10) && s.validate(10) && !s.validate(10.5));
    }

    @Test
    public void shortLinesKeepDefaultsAndBadAddressesAreNotAccepted() {
        // With no attribute columns, attrValid stays false, the reference stays "1.0" and the
        // limits stay -1 and 1.
        CoffSymbol s = new CoffSymbol("_x T_UINT ffff");
        assertEquals(65535, s.addr);
        assertFalse(s.attrValid);
        assertEquals("1.0", s.getReference());
        assertEquals(-1, s.getLowerLimit(), 0);
        assertEquals(1, s.getHigherLimit(), 0);

        CoffSymbol bad = new CoffSymbol("_y T_INT zz");
        // An address that is not hex fails only addrValid; the name and type still parse.
        assertTrue(bad.defValid);
        assertFalse(bad.addrValid);
        assertFalse(new CoffSymbol("_z T_LONG 10").isVariable16());
    }

    @Test
    public void convertsRawWordsWithScaleSignAndRounding() {
        // With scale 256, raw 1000 gives 1000 / 256 = 3.90625, rounded to 3.9063; going back,
        // 3.9063 × 256 = 1000.01, which rounds to 1000.
        CoffSymbol s = new CoffSymbol("_a T_INT 10 256");
        s.setValueRaw(1000);
        assertEquals(3.9063, s.getNewComponentValue(), 0);
        s.setNewComponentValue(3.9063);
        assertEquals(1000, s.getPendingValue());

        // With the signed flag set, 0xffff is read as the 16-bit two's complement -1, and -1 is
        // written back as 0xffff.
        CoffSymbol signed = new CoffSymbol("_b T_INT 10 1 1");
        signed.setValueRaw(0xffff);
        assertEquals(-1, signed.getNewComponentValue(), 0);
        signed.setNewComponentValue(-1);
        assertEquals(0xffff, signed.getPendingValue());

        CoffSymbol unsigned = new CoffSymbol("_c T_UINT 10 1 0");
        unsigned.setValueRaw(0xffff);
        assertEquals(65535, unsigned.getNewComponentValue(), 0);
    }

    @Test
    public void codeStringReadsBackThroughTheConstructor() {
        CoffSymbol s = new CoffSymbol("_EE2Gain T_INT 1a 256 0 Gain 3.5 I_REF 12 -10 10");
        // codeString(true) writes every column so the constructor can rebuild the symbol, signed
        // flag 0 included; codeStripString keeps only the name, type and address.
        CoffSymbol back = new CoffSymbol(s.codeString(true));
        assertTrue(back.attrValid);
        assertFalse(back.signed);
        assertEquals("I_REF", back.reference);
        assertEquals(10, back.higherLimit, 0);
        assertEquals("_EE2Gain\tT_INT\t1a", s.codeStripString());
    }
}
