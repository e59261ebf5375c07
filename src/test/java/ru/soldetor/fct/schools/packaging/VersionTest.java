/*
 * Checks that Version.parse prints "major.minor" and an optional "-suffix" back unchanged, returns
 * null for a non-numeric part, and that sorting compares major, then minor as numbers, then
 * suffix.
 */
package ru.soldetor.fct.schools.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class VersionTest {

    @Test
    public void parsesVersionsAndPrintsThemBack() {
        assertEquals("1.2", Version.parse("1.2").toString());
        assertEquals("3.10-beta", Version.parse("3.10-beta").toString());
        assertNull(Version.parse("1.x"));
    }

    @Test
    public void ordersByMajorThenMinorThenSuffix() {
        List<Version> versions = new ArrayList<Version>();
        for (String text : new String[]{"2.1-beta", "1.10", "2.0", "1.9", "2.1-alpha"}) {
            versions.add(Version.parse(text));
        }

        Collections.sort(versions);

        // 1.9 precedes 1.10 because 9 is less than 10, and 2.1-alpha precedes 2.1-beta by suffix.
        assertEquals("[1.9, 1.10, 2.0, 2.1-alpha, 2.1-beta]", versions.toString());
    }
}
