/*
 * Tests RLMessage framing of a RemoteMessage. Each argument word is sent as two bytes, high byte
 * first, and any 0xff data byte is doubled. A lone 0xff followed by the command byte ends the
 * frame. Parsing the bytes back must give the same command and words.
 */
package com.brivebex.ccmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RLMessageTest {

    @Test
    public void framesWordsBigEndianWithMarkerBytesDoubled() {
        RemoteMessage m = new RemoteMessage(2, DSPCodes.WRITE_WORD_CMD);
        m.setArg(0, 0x12ff);
        m.setArg(1, 0x0034);
        // 0x12ff becomes 0x12, 0xff, 0xff because the 0xff data byte is doubled; the single 0xff
        // after 0x34 marks the end and the command follows.
        assertArrayEquals(new int[] {0x12, 0xff, 0xff, 0x00, 0x34, 0xff, 2},
                          new RLMessage(m).remoteOut());
    }

    @Test
    public void parsesFrameBackIntoItsWords() {
        RLMessage in = new RLMessage();
        int[] bytes = {0x12, 0xff, 0xff, 0x00, 0x34, 0x07, 0xff, 1};
        // remoteIn returns -1 while the frame is incomplete and the command once the byte after
        // the lone marker arrives.
        for (int i = 0; i < bytes.length - 1; i++)
            assertEquals(-1, in.remoteIn(bytes[i]));
        assertEquals(1, in.remoteIn(bytes[bytes.length - 1]));
        RemoteMessage m = in.getMessage();
        assertEquals(1, m.getCmd());
        assertEquals(0x12ff, m.getArg(0));
        assertEquals(0x34, m.getArg(1));
        // the odd trailing byte makes no word
        assertEquals(-1, m.getArg(2));
    }

    @Test
    public void emptyFrameCarriesOnlyItsCommand() {
        RLMessage in = new RLMessage();
        int[] out = new RLMessage(new RemoteMessage(0, DSPCodes.TOKEN_CMD)).remoteOut();
        // With no arguments, the frame is only the marker and the command.
        assertArrayEquals(new int[] {0xff, DSPCodes.TOKEN_CMD}, out);
        in.remoteIn(out[0]);
        assertEquals(DSPCodes.TOKEN_CMD, in.remoteIn(out[1]));
        // getInt gives -1 when the frame carried no words.
        assertEquals(-1, in.getInt());
    }
}
