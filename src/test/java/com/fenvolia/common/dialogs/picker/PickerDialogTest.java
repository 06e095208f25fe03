/*
 * Tests the list and grid pickers with real icon loading. IconPackTest.installPacks sets up the
 * packages and an icon pack, and the package manager shadow gets icons for two apps. The list test
 * shows ListDialog from the application context, which hosts itself in ActivityBlank, then waits
 * for the icons, filters and checks the chosen item. The grid test goes through
 * DialogRx.iconPackIcon from the pack list to the icon grid and checks the emitted name. Both wait
 * with until, because icons appear after the dialog is shown.
 */
package com.fenvolia.common.dialogs.picker;

import static com.fenvolia.common.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;
import com.fenvolia.common.R;
import com.fenvolia.common.activity.ActivityBlank;
import com.fenvolia.common.iconpack.*;
import com.fenvolia.reactive.rx.errors.CancelledException;
import com.fenvolia.reactive.rx.util.DialogRx;
import io.reactivex.observers.TestObserver;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Waits until each row of the picker shows its loaded icon. */
    private static AbsListView iconsShown(AlertDialog dialog, int rows) {
        AbsListView list = dialog.findViewById(R.id.listView);
        until(() -> {
            for (int i = 0; i < rows; i++) {
                if (list.getChildCount() != rows || !(((ImageView) list.getChildAt(i).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable)) return false;
            }
            return true;
        });
        return list;
    }

    @Test
    public void listPickerShownForAServiceShowsAppIconsFiltersAndReturnsTheChosenItem() {
        IconPackTest.installPacks(); // with the app com.example.notes
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon("com.fenvolia.automeo", app.getDrawable(R.drawable.ic_launcher));
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", app.getDrawable(R.drawable.edit));
        // Filterable makes the filter field visible.
        DialogItemList items = new DialogItemList().setFilterable(true);
        items.add(new DialogItem("com.fenvolia.automeo", "AutoMeo", AppIconRequestHandler.buildUri("com.fenvolia.automeo").toString()));
        // The label holds markup; the row shows only its text.
        items.add(new DialogItem("com.example.notes", "<b>Notes</b>", AppIconRequestHandler.buildUri("com.example.notes").toString()));
        List<DialogItem> chosen = new ArrayList<>();
        ListDialog.show(app, "Apps", items, chosen::add, true);
        ActivityBlank blank = startNext(ActivityBlank.class);
        AlertDialog dialog = nextDialog();
        assertSame(blank, ((ContextWrapper) dialog.getContext()).getBaseContext());
        AbsListView list = iconsShown(dialog, 2);
        assertEquals("Notes", ((TextView) list.getChildAt(1).findViewById(R.id.textViewText)).getText().toString()); // html label
        EditText filter = dialog.findViewById(R.id.editTextFilter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // "NOT" matches "Notes" but not "AutoMeo", so the filter ignores case.
        filter.setText("NOT");
        until(() -> list.getAdapter().getCount() == 1);
        // Position 0 of the filtered adapter is Notes; choosing it finishes the blank host.
        list.performItemClick(null, 0, 0);
        assertEquals("com.example.notes", chosen.get(0).getKey());
        assertTrue(blank.isFinishing());

        // Shown on an activity this time; the negative button ends the stream with
        // CancelledException.
        TestObserver<DialogItem> cancelled = DialogRx.pickListItem(activity, "Apps", false, items).test();
        press(AlertDialog.BUTTON_NEGATIVE);
        cancelled.assertError(CancelledException.class);
    }

    @Test
    public void gridPickerShowsIconPackIconsAndReturnsTheChosenIcon() {
        IconPackTest.installPacks();
        TestObserver<IconPack.IconPackEntry> icon = DialogRx.iconPackIcon(activity).test();
        AbsListView packs = nextDialog().findViewById(R.id.listView);
        // Two packs are listed, and the second is the test pack.
        until(() -> packs.getAdapter() != null && packs.getAdapter().getCount() == 2);
        assertEquals("Test Icons", ((DialogItem) packs.getAdapter().getItem(1)).getLabel());
        packs.performItemClick(null, 1, 1);

        AbsListView grid = iconsShown(nextDialog(), 2);
        // The grid order is not fixed, so the two keys are compared as a set, and the expected
        // name is built from the one tapped.
        String first = ((DialogItem) grid.getAdapter().getItem(0)).getKey(), second = ((DialogItem) grid.getAdapter().getItem(1)).getKey();
        assertEquals(new HashSet<>(Arrays.asList("reply", "edit")), new HashSet<>(Arrays.asList(first, second)));
        grid.performItemClick(null, 1, 1);
        until(() -> icon.valueCount() == 1);
        assertEquals("icon-pack://" + IconPackTest.PACK + "/" + second, icon.values().get(0).getIconName());
    }
}
