/*
 * Version.isAGreaterThanOrEqualToB compares dotted versions numerically part by part: "4.10.0"
 * beats "4.9.9" because 10 > 9, "4.1" passes against "4.1.0", and an empty version throws
 * IllegalArgumentException.
 */
package tv.belsario.sdkutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SdkUtilsTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(Version.isAGreaterThanOrEqualToB("5.0.0", "4.1.0"));
        assertTrue(Version.isAGreaterThanOrEqualToB("4.1", "4.1.0"));
        assertTrue(Version.isAGreaterThanOrEqualToB("4.10.0", "4.9.9"));
        assertFalse(Version.isAGreaterThanOrEqualToB("4.0.9", "4.1.0"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyVersionIsRejected() {
        Version.isAGreaterThanOrEqualToB("", "4.1.0");
    }
}
