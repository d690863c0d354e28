/*
 * Checks that a ResultCellLayout keeps its checked state through a saved and restored view
 * hierarchy, and that the package's own EditText falls back to its default hint and text.
 */
package net.brasaro.carhire.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;

import net.brasaro.carhire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetStateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void checkedResultCellIsCheckedAgainAfterItsStateIsRestored() {
        SparseArray<Parcelable> state = new SparseArray<>();
        ResultCellLayout cell = new ResultCellLayout(context);
        // Android saves and restores view state only for views with an id, and the SparseArray is
        // keyed by that id, so both cells need the same one.
        cell.setId(R.id.resultsList);
        cell.setChecked(true);
        cell.saveHierarchyState(state);

        ResultCellLayout restored = new ResultCellLayout(context);
        restored.setId(R.id.resultsList);
        restored.restoreHierarchyState(state);
        assertTrue(restored.isChecked());
    }

    @Test
    public void untranslatedEditTextTakesBothItsDefaultHintAndText() {
        EditText byResource = new EditText(context);
        // The arguments are the hint, then the text; the test expects the plain resource strings
        // back.
        byResource.setTranslatedText(R.string.ktxtCH_OK, R.string.ktxtCH_Results_Loading);
        assertEquals(context.getString(R.string.ktxtCH_OK), byResource.getHint().toString());
        assertEquals(context.getString(R.string.ktxtCH_Results_Loading), byResource.getText().toString());

        EditText byText = new EditText(context);
        byText.setTranslatedText("Where to?", "London");
        assertEquals("Where to?", byText.getHint().toString());
        assertEquals("London", byText.getText().toString());
    }
}
