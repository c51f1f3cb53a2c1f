/*
 * Unit tests of generated RPC structs. Deep copies must match their source under equals, hashCode,
 * compareTo and toString, yet share no nested mutable parts. compareTo must also order unset
 * fields, null lists and maps in a fixed way.
 */
package com.amazon.frank.devicecontrol.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class RpcStructsTest {

    @Test
    public void copiesAreEqualAndIndependent() {
        NetworkInformation a = new NetworkInformation("2", 1, new SmartConnectInfo());
        a.setIpv4(new IPAddress("10.0.0.2", "255.0.0.0"));
        a.addToMacAddresses("wlan0", "aa:bb");
        NetworkInformation b = a.deepCopy();
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(0, a.compareTo(b));
        assertEquals(a.toString(), b.toString());
        // The nested address must be a new object; the two edits on the copy below then show that
        // neither the address nor the MAC address collection is shared.
        assertNotSame(a.ipv4, b.ipv4);
        b.ipv4.setMask("255.255.0.0");
        b.addToMacAddresses("eth0", "cc:dd");
        assertEquals("255.0.0.0", a.ipv4.mask);
        assertEquals(1, a.getMacAddressesSize());

        ScheduleRecordingConflictGroup group = new ScheduleRecordingConflictGroup(new ArrayList<>(Arrays.asList(new ConflictItem())));
        ScheduleRecordingResult result = new ScheduleRecordingResult(0, "r1", new ArrayList<>(Arrays.asList(group)), new RecordingInstruction());
        ScheduleRecordingResult copy = result.deepCopy();
        assertEquals(result, copy);
        assertEquals(result.hashCode(), copy.hashCode());
        assertEquals(0, result.compareTo(copy));
        // Adding a second item to the copy's nested group shows that the lists inside the group
        // list were copied too: the original group stays at one item, and the longer copy sorts
        // after it.
        copy.conflictGroups.get(0).addToConflictItems(new ConflictItem());
        assertEquals(1, group.getConflictItemsSize());
        assertTrue(result.compareTo(copy) < 0);
        assertNotEquals(result, copy);
    }

    @Test
    public void comparisonAndUnsetFields() {
        ScheduleRecordingResult2 set = new ScheduleRecordingResult2(0, "r1", new ConflictDescription(), null);
        ScheduleRecordingResult2 unset = set.deepCopy();
        unset.unsetResultCode();
        // equals takes resultCode as always present; the order puts an unset one first
        assertEquals(set, unset);
        assertTrue(unset.compareTo(set) < 0);
        // Restoring resultCode isolates the next difference: an unset conflictDescription breaks
        // equality and sorts first.
        unset.setResultCode(0);
        unset.unsetConflictDescription();
        assertNotEquals(set, unset);
        assertTrue(unset.compareTo(set) < 0);
        unset.setConflictDescription(new ConflictDescription());
        // recordingInstruction was null in set, so after this line set is the side with the unset
        // field, and it sorts first.
        unset.setRecordingInstruction(new RecordingInstruction());
        assertNotEquals(set, unset);
        assertTrue(set.compareTo(unset) < 0);
        assertEquals("ScheduleRecordingResult2(resultCode:0, recordingInstructionId:r1, conflictDescription:ConflictDescription(), "
                + "recordingInstruction:RecordingInstruction())", unset.toString());

        // A null list sorts before a one-element list and is not equal to it.
        OngoingRecordingsResult none = new OngoingRecordingsResult(1, null);
        OngoingRecordingsResult one = new OngoingRecordingsResult(1, Collections.singletonList(new OngoingRecording()));
        assertTrue(none.compareTo(one) < 0);
        assertNotEquals(none, one);
        assertTrue(none.compareTo(new NetworkInformation()) > 0);

        GetSettingsResult settings = new GetSettingsResult(0, Collections.singletonMap("k", "a"));
        // Keys are compared before values. With the same key k, value a before b gives a negative
        // result; key k against key j gives a positive one, even though a comes before z.
        assertTrue(settings.compareTo(new GetSettingsResult(0, Collections.singletonMap("k", "b"))) < 0);
        assertTrue(settings.compareTo(new GetSettingsResult(0, Collections.singletonMap("j", "z"))) > 0);
    }
}
