/*
 * Tests icon lookup and the icon preference under Robolectric. The first test checks that findIcon
 * gives a known name's drawable and falls back to ic_launcher for an unknown name, as
 * resolveIconResId does for an id that is not a drawable. The second test adds the preference to a
 * real config screen, clicks it, and picks "info" from the dialog's list. It then checks the
 * stored name, the summary and that the dialog is gone. The main looper is idled after each step
 * so that the posted work runs before the checks.
 */
package com.fenvolia.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.fenvolia.automeo.R;
import com.fenvolia.automeo.activity.ActivityConfigIssueCommand;
import com.fenvolia.common.dialogs.picker.DialogItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IconPreferenceTest {
    @Test
    public void iconsAreFoundByNameAndFallBackToTheLauncherIcon() {
        IconSet icons = new IconSet(0, "ic_launcher");
        assertEquals(R.drawable.info, icons.findIcon("info").resolveIconResId());
        IconItem unknown = icons.findIcon("no_such_icon");
        // The fallback item carries the launcher icon's name.
        assertEquals("ic_launcher", unknown.getName2());
        assertEquals(R.drawable.ic_launcher, unknown.resolveIconResId());
        // app_name is a string resource, so resolveIconResId falls back to the launcher drawable.
        assertEquals("not a drawable", R.drawable.ic_launcher, new IconItem(R.string.app_name, "text").resolveIconResId());
    }

    /**
     * Finds a row by its DialogItem key rather than assuming the list's order, and gives -1 when
     * the key is absent.
     */
    private static int positionOf(ListAdapter adapter, String key) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((DialogItem) adapter.getItem(i)).getKey())) return i;
        }
        return -1;
    }

    @Test
    public void theIconPreferenceOffersTheIconSetAndStoresTheChosenName() {
        ActivityConfigIssueCommand screen = Robolectric.buildActivity(ActivityConfigIssueCommand.class).setup().get();
        IconPreference preference = new IconPreference(screen);
        preference.setKey("test_icon");
        screen.getPreferenceScreen().addPreference(preference);
        // Runs the pending main-thread work so the summary is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Icon: ic_launcher", preference.getSummary());

        ListView preferences = screen.getListView();
        // The click needs the preference's position in the screen's root adapter.
        preferences.performItemClick(null, positionOfPreference(screen.getPreferenceScreen().getRootAdapter(), preference), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView icons = picker.findViewById(R.id.listView);
        // The picker lists every icon of the set, so its row count equals the set's size.
        assertEquals(new IconSet(0, "ic_launcher").size(), icons.getAdapter().getCount());
        int info = positionOf(icons.getAdapter(), "info");
        assertTrue(info >= 0);
        icons.performItemClick(null, info, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The chosen icon's key is stored as a string under the preference's own key.
        assertEquals("info", preference.getSharedPreferences().getString("test_icon", null));
        assertEquals("Icon: info", preference.getSummary());
        assertFalse(picker.isShowing());
        assertNull(preference.getDialog());
    }

    /**
     * Items are compared by identity because the preference object itself is the adapter's item.
     */
    private static int positionOfPreference(ListAdapter adapter, Object item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == item) return i;
        }
        return -1;
    }
}
