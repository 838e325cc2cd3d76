/*
 * Pins TextUtil's text helpers with fixed inputs: key normalising, the name rule, colour specs,
 * small caps and the styled name.
 */
package id.lorvivel.simplegps.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class TextUtilTest {
    @Test
    void keysNamesColoursAndSmallCapsFollowTheirRules() {
        // Input is trimmed and lower-cased, blanks become an underscore, hyphens stay and other
        // symbols drop. A name with nothing left becomes location.
        assertEquals("old_mill", TextUtil.normalizeKey("  Old \t Mill! "));
        assertEquals("north-gate_2", TextUtil.normalizeKey("North-Gate 2"));
        assertEquals("location", TextUtil.normalizeKey("!!!"));

        // & colour codes pass and $ does not; 33 characters is one past the limit of 32.
        assertTrue(TextUtil.isReasonableName("Old Mill_2-b"));
        assertTrue(TextUtil.isReasonableName("&aHome"));
        assertFalse(TextUtil.isReasonableName("bad$name"));
        assertFalse(TextUtil.isReasonableName("x".repeat(33)));

        // Colour names ignore case. A grad: pair becomes a lower-case gradient with or without #.
        // A five-digit hex or an unknown name gives empty.
        assertEquals(Optional.of("<#BFE9FF>"), TextUtil.toMiniColorSpec("Sky"));
        assertEquals(Optional.of("<#FFAA00>"), TextUtil.toMiniColorSpec("#FFAA00"));
        assertEquals(Optional.of("<gradient:#aabbcc:#ddeeff>"), TextUtil.toMiniColorSpec("grad:AABBCC:#DDEEFF"));
        assertEquals(Optional.empty(), TextUtil.toMiniColorSpec("#FFAA0"));
        assertEquals(Optional.empty(), TextUtil.toMiniColorSpec("blurple"));

        // Digits and spaces pass through unchanged; the styled name puts colour first, bold around
        // the small caps, then reset.
        assertEquals("ᴍᴀx ꜱᴋʏ 1", TextUtil.toSmallCaps("Max Sky 1"));
        assertEquals("<#FFAA00><bold>ʜᴏᴍᴇ</bold><reset>",
                TextUtil.styledNameMini("Home", "<#FFAA00>", TextUtil.FontStyle.BOLD_SMALLCAPS));
    }
}
