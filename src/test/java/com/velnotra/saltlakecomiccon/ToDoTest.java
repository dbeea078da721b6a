/*
 * Tests to-do notes through the UI and through DataStore's to-do list directly. The UI test opens
 * the screen from the springboard grid twice, so the second screen shows only what the first one
 * left in storage. A second test checks that the static intent factory opens the same screen. The
 * store test clears the DataStore singleton, toggles notes by id, clears the singleton again and
 * reads the notes back with loadToDo. Helpers add a note through the form and read each row's text
 * view.
 */
package com.velnotra.saltlakecomiccon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.ToDoActivity;
import com.velnotra.saltlakecomiccon.model.ToDo;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 15: to-do notes from the springboard's "To Do" button. */
@RunWith(RobolectricTestRunner.class)
public class ToDoTest {

    @BeforeClass
    public static void startServer() {
        AppLaunch.server();
    }

    @Test
    public void notesAreAddedRemovedAndKeptAcrossRestarts() {
        ToDoActivity todo = openToDo();
        View form = todo.findViewById(R.id.noteForm);
        assertEquals(View.VISIBLE, todo.findViewById(R.id.noToDoItems).getVisibility());

        // Back with the form open closes the form and stays.
        todo.findViewById(R.id.addNoteOpen).performClick();
        // Back with the form open only closes the form. The form hides asynchronously, so the test
        // waits for that and then checks that the activity is not finishing.
        todo.onBackPressed();
        AppLaunch.waitFor(() -> form.getVisibility() == View.GONE, "form closed");
        assertFalse(todo.isFinishing());

        // The two notes are listed in the order they were added.
        note(todo, "Buy a poster");
        note(todo, "Meet Ada at A12");
        assertEquals(List.of("Buy a poster", "Meet Ada at A12"), notes(todo));
        ListView list = (ListView) todo.findViewById(R.id.noteList);
        // Tapping a row removes that note; here it is the first one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(List.of("Meet Ada at A12"), notes(todo));

        // A second launch and a fresh activity still show the remaining note, so removal is kept
        // in storage, and the empty text is hidden.
        ToDoActivity again = openToDo();
        assertEquals(List.of("Meet Ada at A12"), notes(again));
        assertEquals(View.GONE, again.findViewById(R.id.noToDoItems).getVisibility());
    }

    @Test
    public void itsFactoryOpensTheToDoList() {
        SpringBoardActivity board = AppLaunch.launch();
        Intent open = ToDoActivity.intent(board, "2539");
        assertEquals(ToDoActivity.class.getName(), open.getComponent().getClassName());
        // Started from that intent with no notes yet, the screen shows its empty text.
        assertEquals(View.VISIBLE, AppLaunch.start(open).findViewById(R.id.noToDoItems).getVisibility());
    }

    /** The to-do rules: a note is matched by its id, and the file holds what is read back. */
    @Test
    public void notesToggleByIdAndAreReadBack() {
        DataStore.clear();
        // After the clear, the store is rebuilt for event 2539, whose to-do file both halves of
        // this test use.
        DataStore store = DataStore.getInstance(RuntimeEnvironment.getApplication(), "2539");
        ToDo first = toDo(7, "first");
        store.addOrRemoveItemInToDo(first, RuntimeEnvironment.getApplication());
        store.addOrRemoveItemInToDo(toDo(8, "second"), RuntimeEnvironment.getApplication());
        // Membership goes by id alone: a note with id 7 and different text counts as present.
        assertTrue(store.isItemInMyToDo(toDo(7, "another text")));
        // Adding that lookalike toggles the existing id-7 note out, which leaves only id 8.
        store.addOrRemoveItemInToDo(toDo(7, "another text"), RuntimeEnvironment.getApplication());
        assertFalse(store.isItemInMyToDo(first));

        DataStore.clear();
        // A new instance after a second clear holds nothing in memory, so loadToDo must read the
        // file.
        DataStore reread = DataStore.getInstance(RuntimeEnvironment.getApplication(), "2539");
        reread.loadToDo(RuntimeEnvironment.getApplication());
        assertEquals(1, reread.getMyToDo().size());
        assertEquals("second", reread.getMyToDo().get(0).getText());
        assertEquals(8, reread.getMyToDo().get(0).getId());
    }

    private static ToDo toDo(int id, String text) {
        // Only the id and the text are set, and these are the two fields the assertions compare.
        ToDo t = new ToDo();
        t.setId(id);
        t.setText(text);
        return t;
    }

    private static ToDoActivity openToDo() {
        SpringBoardActivity board = AppLaunch.launch();
        // The grid's "To Do" entry is tapped only after event data is present.
        AppLaunch.waitFor(() -> DataStore.getInstance(board).hasData(), "event data");
        return AppLaunch.start(AppLaunch.tapGrid(board, "To Do"));
    }

    private static void note(ToDoActivity todo, String text) {
        todo.findViewById(R.id.addNoteOpen).performClick();
        ((EditText) todo.findViewById(R.id.noteText)).setText(text);
        todo.findViewById(R.id.saveNote).performClick();
        // Each save is waited on until the form hides, so the next note starts with the form
        // closed.
        AppLaunch.waitFor(() -> todo.findViewById(R.id.noteForm).getVisibility() == View.GONE, "form closed");
    }

    private static List<String> notes(ToDoActivity todo) {
        ListView list = (ListView) todo.findViewById(R.id.noteList);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built afresh, and only its text row label is read.
            out.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textRowText)).getText()));
        }
        return out;
    }
}
