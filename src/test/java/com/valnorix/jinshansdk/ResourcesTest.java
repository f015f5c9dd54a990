/*
 * Checks under Robolectric that the app's generated resource table agrees with what the framework
 * resolves. Each R field must map back to its type, entry name and package. Each value must load
 * as its kind, and every layout must inflate, with all layouts together holding every id. Styles
 * must resolve windowIsFloating through their parents, and the manifest must point at the expected
 * label, icon and theme. Each test gets its own instance, so the context and resources fields are
 * set up again before every test. Most checks loop over R's nested classes by reflection, so a new
 * resource is covered without editing the tests.
 */
package com.valnorix.jinshansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * Reads a static int constant: the null receiver works because R fields are static, and an
     * access failure becomes a test failure instead of a checked exception.
     */
    private static int id(Field f) {
        try {
            return f.getInt(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void everyFieldOfRNamesItsResource() {
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getFields()) {
                int id = id(f);
                // Dotted style names appear in R with underscores, so Theme_Dialog is compared
                // against the entry name Theme.Dialog; every other type keeps its field name.
                String name = type == R.style.class ? f.getName().replace('_', '.') : f.getName();
                // The nested class's simple name, such as string, must equal the resource type
                // name.
                assertEquals(f.toString(), type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(f.toString(), name, res.getResourceEntryName(id));
                assertEquals(f.toString(), "com.valnorix.jinshansdk", res.getResourcePackageName(id));
            }
        }
    }

    @Test
    public void valuesLoadAsTheirKind() {
        for (Field f : R.string.class.getFields()) assertFalse(f.getName(), res.getString(id(f)).isEmpty());
        assertEquals("Wrong password", res.getString(R.string.ks_err_psw));
        // Colors are only required to resolve; an unknown id would throw
        // Resources.NotFoundException.
        for (Field f : R.color.class.getFields()) res.getColor(id(f), null);
        assertEquals(0xFFFFFFFF, res.getColor(R.color.ks_white, null));
        for (Field f : R.dimen.class.getFields()) assertTrue(f.getName(), res.getDimension(id(f)) > 0);
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so the unit is read from the final
        // value: 12sp gives COMPLEX_UNIT_SP and a float of 12.
        res.getValue(R.dimen.ks_text_size_12, value, true);
        assertEquals(TypedValue.COMPLEX_UNIT_SP, value.getComplexUnit());
        assertEquals(12f, TypedValue.complexToFloat(value.data), 0f);
        for (Field f : R.drawable.class.getFields()) assertNotNull(f.getName(), res.getDrawable(id(f), null));
    }

    @Test
    public void rawShotOpens() throws Exception {
        try (InputStream in = res.openRawResource(R.raw.shot)) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void everyLayoutInflatesAndHoldsEveryId() {
        LayoutInflater inflater = LayoutInflater.from(context);
        Set<Integer> found = new HashSet<>();
        // With a null parent, inflate returns the layout's own root, so the walk starts there.
        for (Field f : R.layout.class.getFields()) collect(inflater.inflate(id(f), null), found);
        // An id passes if any one layout uses it, not only the layout it belongs to.
        for (Field f : R.id.class.getFields()) assertTrue(f.getName(), found.contains(id(f)));
    }

    /**
     * Depth-first walk that records each view's id. Views without an id add View.NO_ID, which is
     * harmless because only R.id values are looked up.
     */
    private static void collect(View view, Set<Integer> found) {
        found.add(view.getId());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), found);
        }
    }

    @Test
    public void callerBindsLoginViews() {
        View login = LayoutInflater.from(context).inflate(R.layout.ks_login_layout, null);
        EditText user = login.findViewById(R.id.ks_login_username_edittext);
        user.setHint(R.string.ks_cm_login_username_hint);
        assertEquals("User name", user.getHint().toString());
        TextView find = login.findViewById(R.id.ks_find_password_text);
        find.setText(R.string.ks_cm_login_find_password);
        assertEquals("Find password", find.getText().toString());
    }

    @Test
    public void stylesApplyWithTheirParents() {
        assertFloating(R.style.Theme_Dialog, true);
        assertFloating(R.style.AppBaseTheme, false);
        assertFloating(R.style.AppTheme, false);
    }

    private void assertFloating(int style, boolean expected) {
        Resources.Theme theme = res.newTheme();
        // A fresh theme per call keeps one style's attributes from leaking into the next check.
        theme.applyStyle(style, true);
        TypedArray a = theme.obtainStyledAttributes(new int[] {android.R.attr.windowIsFloating});
        assertTrue(a.hasValue(0));
        // The default is the opposite of the expected value, so an absent attribute cannot pass by
        // accident; recycle then hands the array back.
        assertEquals(expected, a.getBoolean(0, !expected));
        a.recycle();
    }

    @Test
    public void manifestNamesLabelIconAndTheme() {
        ApplicationInfo info = context.getApplicationInfo();
        // These compare the manifest's application attributes with the R constants.
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals(R.drawable.ic_launcher, info.icon);
        assertEquals(R.style.AppTheme, info.theme);
        assertEquals("com.valnorix.jinshansdk", context.getPackageName());
    }
}
