/*
 * Covers the text helpers of Util: how a command filter matches a message (contained or whole,
 * case-sensitive or not, plain or regex), how regex named groups become variables, how the
 * last-message match treats a marker text, and how the parsers fall back on bad input.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    enum Mode { Enable, Toggle }

    private static final String SEPARATOR = "5!#!NIDA";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void commandFiltersMatchExactlyCaseInsensitivelyOrByRegex() {
        // The three flags after the separator are exact, case-insensitive and regex, as the cases
        // show: without exact, a contained word matches; with it, only the whole message does.
        assertTrue(Util.matchesFilter(context, "turn on the lights", "lights", SEPARATOR, false, false, false));
        assertFalse(Util.matchesFilter(context, "turn on the lights", "lights", SEPARATOR, true, false, false));
        assertTrue(Util.matchesFilter(context, "lights", "lights", SEPARATOR, true, false, false));
        // Matching is case-sensitive unless the second flag is set, so "Turn On" fails against
        // "turn on" here.
        assertFalse(Util.matchesFilter(context, "Turn On", "turn on", SEPARATOR, false, false, false));
        assertTrue(Util.matchesFilter(context, "Turn On", "turn on", SEPARATOR, true, true, false));
        assertTrue(Util.matchesFilter(context, "volume 12", "volume \\d+", SEPARATOR, false, false, true));
        // With exact and regex together, the pattern must cover the whole message, so the leading
        // "set" makes it fail.
        assertFalse(Util.matchesFilter(context, "set volume 12", "volume \\d+", SEPARATOR, true, false, true));
        // an unconfigured filter matches anything, a missing message nothing
        assertTrue(Util.matchesFilter(context, "anything", "", SEPARATOR, false, false, false));
        assertFalse(Util.matchesFilter(context, null, "x", SEPARATOR, false, false, false));
    }

    @Test
    public void regexFiltersGiveTheirNamedGroupsAsVariables() {
        HashMap<String, String> vars = new HashMap<>();
        Util.fillMatchVars(context, "Play Jazz in kitchen", "play (?<genre>\\w+) in (?<room>\\w+)", SEPARATOR, false, true, true, vars);
        assertEquals("Jazz", vars.get("genre"));
        assertEquals("kitchen", vars.get("room"));
        // Each group is also stored by position, numbered from 1 in pattern order, next to its own
        // name.
        assertEquals("Jazz", vars.get("regexgroups1"));
        assertEquals("kitchen", vars.get("regexgroups2"));
        assertEquals(Arrays.asList("genre", "room"), Arrays.asList(Util.getRegexGroupNames("play (?<genre>\\w+) in (?<room>\\w+)")));

        HashMap<String, String> none = new HashMap<>();
        Util.fillMatchVars(context, "Play Jazz", "play (?<genre>\\w+)", SEPARATOR, false, false, true, none);
        assertTrue("case-sensitive regex does not match", none.isEmpty());
        // a broken regex matches nothing and throws nothing
        assertFalse(Util.matchesFilter(context, "a(b", "a(b", SEPARATOR, false, false, true));
    }

    @Test
    public void lastMessageMatchIgnoresCaseAndTheInvalidMarker() {
        // With the first flag set, "hello" matches "Hello World" but not "Say hello", so position
        // matters; with it clear, a contained word in any case matches.
        assertTrue(Util.isMatch(context, "Hello World", "hello", "INVALID", true, false, false));
        assertFalse(Util.isMatch(context, "Say hello", "hello", "INVALID", true, false, false));
        assertTrue(Util.isMatch(context, "Say hello", "HELLO", "INVALID", false, false, false));
        // A message equal to the marker fails even against an empty filter, and so does a null
        // message.
        assertFalse(Util.isMatch(context, "INVALID", "", "INVALID", false, false, false));
        assertFalse(Util.isMatch(context, null, "", "INVALID", false, false, false));
    }

    @Test
    public void parsingFallsBackOnBadNumbersAndEmptyTexts() {
        // Surrounding spaces are trimmed before parsing, but trailing letters make it return the
        // given fallback, which may itself be null.
        assertEquals(Integer.valueOf(12), Util.tryParseInt(" 12 ", 0));
        assertEquals(Integer.valueOf(-1), Util.tryParseInt("12a", -1));
        assertNull(Util.tryParseInt(null, null));
        assertEquals(7, Util.parseInt("", 7));
        assertNull(Util.parseColor("not a colour"));
        // The cast unboxes the Integer; 0xFFFF0000 is a negative int with alpha FF, and both sides
        // compare as that same value.
        assertEquals(0xFFFF0000, (int) Util.parseColor("#FF0000"));
        assertEquals(Mode.Toggle, Util.parseEnum("Toggle", Mode.class));
        assertNull(Util.parseEnum("Sometimes", Mode.class));
        // Items are split on commas and trimmed, and empty items are dropped: "a, b,,c " gives
        // three items.
        assertEquals(Arrays.asList("a", "b", "c"), Util.stringToList("a, b,,c "));
        assertTrue(Util.isEmpty((CharSequence) ""));
        assertNull(Util.nullIfEmpty(""));
    }
}
