/*
 * Tests generated Thrift structs of a remote-input service. Each struct, including nested structs,
 * lists, an empty list and binary fields, must come back equal after a round trip through both the
 * compact and the tuple protocol. KeyEvent2 must also keep its rules for equality, ordering,
 * toString and a missing required field.
 */
package com.amazon.storm.lightning.services.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import org.apache.thrift.orig.TBase;
import org.apache.thrift.orig.TDeserializer;
import org.apache.thrift.orig.TException;
import org.apache.thrift.orig.TSerializer;
import org.apache.thrift.orig.protocol.TCompactProtocol;
import org.apache.thrift.orig.protocol.TField;
import org.apache.thrift.orig.protocol.TProtocolException;
import org.apache.thrift.orig.protocol.TProtocolFactory;
import org.apache.thrift.orig.protocol.TStruct;
import org.apache.thrift.orig.protocol.TTupleProtocol;
import org.apache.thrift.orig.protocol.TType;
import org.apache.thrift.orig.transport.TMemoryBuffer;
import org.junit.Test;

public class LightningStructsTest {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void structsComeBackUnchangedThroughCompactAndTupleSchemes() throws TException {
        KeyEvent2 key = new KeyEvent2(EventType.EV_BTN, 66).setIsKeyCodeChar(true);
        ControlEvent control = new ControlEvent().setFriendlyName("Phone").setShowTutorial(true);
        Shortcut shortcut = new Shortcut("id", "Name", "img://1", true).setVersionCode(3).setLastAccessDate(9L);
        TBase[] structs = {key, control,
                new InputEvent().setLKeyEvent(key).setLControlEvent(control).setClientTimeInMs(5L),
                new ShortcutList(Arrays.asList(shortcut, new Shortcut(shortcut).setPinned(false))),
                new FavoritesChange(Collections.singletonList(shortcut), Collections.<Shortcut>emptyList()),
                new EncryptedCursorStateEvent(ByteBuffer.wrap(new byte[] {1, 2}), ByteBuffer.wrap(new byte[] {3}))};
        for (TProtocolFactory protocol : new TProtocolFactory[] {new TCompactProtocol.Factory(), new TTupleProtocol.Factory()}) {
            for (TBase struct : structs) {
                TBase copy = struct.deepCopy();
                // Clearing the deep copy before reading makes every field in it come from the
                // bytes, so a field the serializer dropped would fail the assertions.
                copy.clear();
                new TDeserializer(protocol).deserialize(copy, new TSerializer(protocol).serialize(struct));
                // The message names the protocol and the struct, so a failure shows which of the
                // twelve cases broke.
                assertEquals(protocol + ": " + struct, struct, copy);
                assertEquals(0, struct.compareTo(copy));
            }
        }
    }

    @Test
    public void keyEventComparisonAndUnsetFields() throws TException {
        KeyEvent2 a = new KeyEvent2(EventType.EV_BTN, 4);
        KeyEvent2 b = a.deepCopy();
        b.unsetKeyCode();
        // equals takes keyCode as always present, compareTo sorts an unset one first
        assertEquals(a, b);
        assertTrue(b.compareTo(a) < 0);
        // Unlike keyCode, unsetting keyAction breaks equality and drops it from toString, while
        // the unset keyCode still prints as 4.
        b.unsetKeyAction();
        assertNotEquals(a, b);
        assertEquals("LKeyEvent(inputType:EV_BTN, keyCode:4)", b.toString());
        // With the input types equal, the key code decides: 4 sorts before 5.
        assertTrue(a.compareTo(new KeyEvent2(EventType.EV_BTN, 5)) < 0);

        // a serialized key event without its required keyCode is refused, naming the event read so far
        TMemoryBuffer buffer = new TMemoryBuffer(16);
        TCompactProtocol protocol = new TCompactProtocol(buffer);
        protocol.writeStructBegin(new TStruct("LKeyEvent"));
        // Field id 1 with type I32 is read as inputType, as the expected message shows with
        // inputType:EV_BTN; the stop right after leaves keyCode unread.
        protocol.writeFieldBegin(new TField("inputType", TType.I32, (short) 1));
        protocol.writeI32(EventType.EV_BTN.getValue());
        protocol.writeFieldStop();
        try {
            new KeyEvent2().read(protocol);
            fail();
        } catch (TProtocolException e) {
            // The struct text shows keyCode as 0 and keyAction as ACTION_DOWN_UP, the values held
            // after a read that set neither of them.
            assertTrue(e.getMessage(), e.getMessage().endsWith("Struct: LKeyEvent(inputType:EV_BTN, keyCode:0, keyAction:ACTION_DOWN_UP)"));
        }
    }
}
