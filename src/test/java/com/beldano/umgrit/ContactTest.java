/*
 * Drives the contact picker through Robolectric with a fake phone-contacts provider. It checks the
 * rendered list: sort-letter groups, order, number cleanup, toolbar colour, the back button and
 * text filtering. Each test calls open(), which registers the provider before the activity is
 * built, and reads results through rows(), which renders every adapter row into one line of text.
 */
package com.beldano.umgrit;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beldano.umgrit.activitys.ContactActivity;
import com.beldano.umgrit.bean.ContactBean;
import com.beldano.umgrit.utils.ComparatorAddr;
import com.beldano.umgrit.utils.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    /**
     * Answers every query with the same six rows and ignores the selection and sort order. The row
     * with a blank number is expected to be left out, so five entries appear.
     */
    public static class Phones extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            String[][] rows = {{"张三", "138 0000 1111"}, {"9号", "100"}, {"李四", "   "}, {"Alice", "139"}, {"赵六", "137"}, {"王五", "136"}};
            // MatrixCursor.addRow needs exactly one value per column, so the activity's projection
            // must have four columns. The two trailing values are the same for every row.
            for (String[] r : rows) c.addRow(new Object[]{r[0], r[1], 0, 1});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private ContactActivity open() {
        // Registering under the contacts authority first makes the activity's query at creation
        // reach Phones.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        return Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    private static String rows(ContactActivity a) {
        ListAdapter ad = a.sortListView.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each row is rendered fresh, with no recycled view. Its letter header counts only
            // when visible, so a letter appears once per group, e.g. Z before 张三 but not before
            // 赵六.
            View row = ad.getView(i, null, a.sortListView);
            TextView letter = row.findViewById(R.id.tv_letter);
            ContactBean c = (ContactBean) ad.getItem(i);
            sb.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
                    .append(c.name).append("/").append(c.mobile).append(" ");
        }
        return sb.toString().trim();
    }

    @Test
    public void listsPhoneContactsSortedWithLetters() {
        UserConfig.saveUserSelectedColor(Color.RED);
        ContactActivity a = open();
        // Numbers lose their spaces (138 0000 1111 becomes 13800001111), and a name starting with
        // a digit goes under # after the letters.
        assertEquals("A:Alice/139 W:王五/136 Z:张三/13800001111 赵六/137 #:9号/100", rows(a));
        assertEquals(Color.RED, ((ColorDrawable) a.toolbar.getBackground()).getColor());
        for (int i = 0; i < a.toolbar.getChildCount(); i++)
            if (a.toolbar.getChildAt(i) instanceof ImageButton) a.toolbar.getChildAt(i).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sameSpecialLetterSortsEqual() {
        ContactBean a = new ContactBean(), b = new ContactBean();
        a.sortLetters = b.sortLetters = "#";
        assertEquals(0, new ComparatorAddr().compare(a, b));
        a.sortLetters = b.sortLetters = "@";
        assertEquals(0, new ComparatorAddr().compare(a, b));
    }

    @Test
    public void typingFiltersByNameAndPinyin() {
        ContactActivity a = open();
        a.st_addressbook.setText("zh");
        assertEquals("Z:张三/13800001111 赵六/137", rows(a));
        a.st_addressbook.setText("六");
        assertEquals("Z:赵六/137", rows(a));
        a.st_addressbook.setText("Zh");
        // Uppercase Zh matches nothing, though lowercase zh matched both names above. Clearing the
        // text brings back all five rows.
        assertEquals("", rows(a));
        a.st_addressbook.setText("");
        assertEquals(5, a.sortListView.getAdapter().getCount());
    }
}
