/*
 * Tests icon-pack discovery and parsing under Robolectric by faking three installed apps and
 * giving one of them resources whose XML is the test's appfilter.xml. installPacks registers the
 * packages and their theme activities with the shadow package manager, hands PackResources out for
 * PACK, then has the manager load. The test reads the packs back and checks their labels, entries
 * and icon lookup. Drawables the pack names are looked up in this app's own resources, so the pack
 * needs none of its own.
 */
package com.fenvolia.common.iconpack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.*;
import android.content.res.*;
import android.util.Xml;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class IconPackTest {
    public static final String PACK = "com.example.iconpack";

    /** The pack's resources as its app serves them: appfilter.xml from the test resources, drawables borrowed from this app. */
    static class PackResources extends Resources {
        PackResources(Resources app) {
            super(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String type, String packageName) {
            // Any "xml" lookup, whatever its name, yields id 1, which getXml ignores. Other types
            // resolve in the running test app's package, so a drawable such as "reply" must exist
            // there.
            return "xml".equals(type) ? 1 : super.getIdentifier(name, type, RuntimeEnvironment.getApplication().getPackageName());
        }

        @Override
        public XmlResourceParser getXml(int id) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                // A fresh parser over appfilter.xml, found next to this class on the classpath, is
                // made on each call. A missing or unreadable file surfaces as
                // IllegalStateException.
                parser.setInput(IconPackTest.class.getResourceAsStream("appfilter.xml"), "utf-8");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Each call is forwarded by name and parameter types to the XmlPullParser method, so
            // only methods that interface declares can be called on the proxy.
            return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                    (proxy, method, args) -> "close".equals(method.getName()) ? null // as a resource parser's close
                            : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
        }
    }

    /**
     * Makes packageName look installed with one activity, packageName + ".Main", whose intent
     * filter carries action. The action decides which kind of pack, if any, the package is.
     */
    private static void install(String packageName, String label, String action) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        packageManager.addIntentFilterForActivity(main, new IntentFilter(action));
    }

    /** Installs an ADW icon pack with the test appfilter.xml, a GO theme without one, and an app that is no icon pack. */
    public static void installPacks() {
        install(PACK, "Test Icons", "org.adw.launcher.THEMES");
        install("com.example.gotheme", "Go Theme", "com.gau.go.launcherex.theme");
        install("com.example.notes", "Notes", "android.intent.action.MAIN");
        // Registered so the package manager returns these resources for PACK. The GO theme gets
        // none.
        ShadowPackageManager.resources.put(PACK, new PackResources(RuntimeEnvironment.getApplication().getResources()));
        IconPackManager.getInstance().loadPacks(true);
    }

    @Test
    public void theManagerListsInstalledIconPacksAndAPackReadsItsIconsFromItsAppfilter() {
        installPacks();
        Map<String, IconPack> packs = IconPackManager.getInstance().loadPacks(false);
        // The notes app answers only MAIN, so it is left out. The GO theme is listed even without
        // an appfilter.
        assertEquals(new HashSet<>(Arrays.asList(PACK, "com.example.gotheme")), packs.keySet());
        assertEquals("Test Icons", packs.get(PACK).label);
        List<IconPack.IconPackEntry> entries = packs.get(PACK).getEntries().toList().blockingGet();
        // one entry per component: a component listed twice keeps its first drawable
        assertEquals(Arrays.asList("edit", "edit", "reply"), entries.stream().map(IconPack.IconPackEntry::getDrawableName).sorted().collect(Collectors.toList()));
        // The icon name is an icon-pack URI of pack package and drawable, and the same string
        // resolves back to a bitmap below.
        assertTrue(entries.stream().anyMatch(entry -> entry.getIconName().equals("icon-pack://" + PACK + "/reply")));
        assertNotNull(IconPackManager.getBitmapFromUriString("icon-pack://" + PACK + "/reply"));
        assertTrue(packs.get("com.example.gotheme").getEntries().toList().blockingGet().isEmpty());
    }
}
