/*
 * Exercises the preference property delegates. Each Settings property reads its default until it
 * is written, and a second Settings instance reads back what the first wrote, so the values live
 * in the application's shared preferences rather than in the object. The test also checks the key
 * each delegate stores under, and that a once-flag reports true only on its first read.
 */
package com.fenvolia.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefDelegatesTest {
    data class Point(val x: Int = 0, val y: Int = 0)

    class Settings {
        var enabled by BooleanPrefDelegate(true, "Suffix", null)
        var volume by FloatPrefDelegate(0.5f, "", null)
        /**
         * The lambda runs on every read, for the default and the stored value alike: the default 3
         * reads as 6, and a stored 5 reads as 10.
         */
        var count by LongPrefDelegate(3L, "", "countPref") { it * 2 }
        var name by StringPrefDelegate("none", "", null)
        var point by GenericPrefDelegate(Point::class.java, Point(), false, "", null)
        val firstRun by OnceFlagDelegate("", null)
    }

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun delegatesStoreAndReadBackUnderTheKeysPrefKeysBuilds() {
        val settings = Settings()
        assertTrue(settings.enabled)
        assertEquals(0.5f, settings.volume, 0f)
        assertEquals(6L, settings.count) // the default goes through the custom getter too
        assertEquals("none", settings.name)
        assertEquals(Point(), settings.point)

        settings.enabled = false
        settings.volume = 0.25f
        settings.count = 5L
        settings.name = "box"
        settings.point = Point(1, 2)

        val fresh = Settings()
        assertFalse(fresh.enabled)
        assertEquals(0.25f, fresh.volume, 0f)
        assertEquals(10L, fresh.count)
        assertEquals("box", fresh.name)
        assertEquals(Point(1, 2), fresh.point)

        // property name + suffix, or the pref name when one is given
        assertFalse(SharedPrefs.getBooleanOrDefault(context, "enabledSuffix", true))
        // The raw stored value is 5, without the doubling, and it sits under the explicit pref
        // name rather than the property name.
        assertEquals(5L, SharedPrefs.getLong2(context, "countPref", 0L))
        assertEquals("box", SharedPrefs.getString2(context, "name"))
        assertNull(SharedPrefs.getString2(context, "missing"))
    }

    @Test
    fun aOnceFlagIsTrueOnlyOnTheFirstReadEver() {
        val first = Settings()
        assertTrue(first.firstRun)
        assertFalse(first.firstRun)
        // A new Settings instance still reads false, so the flag's state is kept in preferences,
        // not in the delegate; Robolectric gives each test a fresh application, so it starts unset
        // here.
        assertFalse(Settings().firstRun)
    }
}
