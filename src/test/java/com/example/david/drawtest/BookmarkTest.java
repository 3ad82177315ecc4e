/*
 * Robolectric test of saving texts from the main screen, listing them, reopening one and saving it
 * again. It saves two texts, one through the toolbar's action_list item and one through the
 * action3 button, and checks both rows. It then opens the second row into a new MainActivity,
 * edits it, and checks that saving updates that row rather than adding a third. The helpers fill
 * in the naming dialog, open the bookmarks screen through the drawer and read one list row.
 */
package com.example.david.drawtest;

import static com.example.david.drawtest.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 and 7: save for later, the bookmarks screen, reopening and updating a bookmark. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Test
    public void savedTextsAreListedReopenedAtTheirOffsetAndUpdatedInPlace() {
        returningUser().commit();
        MainActivity main = start(launcherIntent()).get();
        main.clipb.setText("First text, twenty.");
        // The selection start is stored as the bookmark offset, here 5.
        main.clipb.setSelection(5);
        main.onOptionsItemSelected(menuItem(main, R.id.action_list));
        save("One");
        main.clipb.setText("Second saved text");
        main.clipb.setSelection(7);
        main.findViewById(R.id.action3).performClick();
        idle();
        save("Two");

        ListView list = openBookmarks(main);
        assertEquals(2, list.getAdapter().getCount());
        // The progress is the offset times 100 divided by the text length, rounded down: 5 of 19
        // gives 26 and 7 of 17 gives 41.
        assertRow(list, 0, "One", "First text, twenty.", "5/19", 26);
        assertRow(list, 1, "Two", "Second saved text", "7/17", 41);

        shadowOf(list).performItemClick(1);
        // BookmarkActivity starts MainActivity itself, so the intent is taken from the activity
        // that owns the list.
        Intent open = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        assertEquals("Second saved text", reopened.clipb.getText().toString());
        // The reopened activity puts the cursor back at the saved offset of 7.
        assertEquals(7, reopened.clipb.getSelectionStart());

        reopened.clipb.append(" and more");
        reopened.clipb.setSelection(20);
        reopened.onOptionsItemSelected(menuItem(reopened, R.id.action_list));
        // Passing null keeps the name the dialog offers, which for a reopened text is its old
        // title "Two".
        save(null);

        list = openBookmarks(reopened);
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "One", "First text, twenty.", "5/19", 26);
        // There are still two rows. The second now holds the longer text at offset 20 of 26, with
        // 2000/26 rounded down to 76, so the save updated that row by its id.
        assertRow(list, 1, "Two", "Second saved text and more", "20/26", 76);
    }

    private static android.view.MenuItem menuItem(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The name dialog: types the name (null keeps the one offered) and presses Save. */
    private static void save(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // R.id.name is the title field inside the dialog's custom view.
        TextView field = dialog.findViewById(R.id.name);
        if (name != null) {
            field.setText(name);
        } else {
            assertEquals("Two", field.getText().toString());
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ListView openBookmarks(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_bookmark));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), next.getComponent().getClassName());
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class, next).setup().get();
        return screen.findViewById(R.id.listView);
    }

    private static void assertRow(ListView list, int position, String title, String text, String offset, int progress) {
        // A null convertView makes the adapter build a fresh row, so each check reads its own
        // view.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.body)).getText().toString());
        assertEquals(offset, ((TextView) row.findViewById(R.id.textViewProg)).getText().toString());
        assertEquals(progress, ((ProgressBar) row.findViewById(R.id.horizontal_progress_bar)).getProgress());
        // The date depends on the clock, so only its pattern is checked: year-month-day, then
        // hour, minute and second joined by underscores.
        assertTrue(((TextView) row.findViewById(R.id.textViewDate)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d_\\d\\d_\\d\\d"));
    }
}
