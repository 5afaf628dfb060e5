package in.calbelio.isplattendance.UI;

import static org.junit.Assert.assertEquals;

import android.view.View;

import in.calbelio.isplattendance.AppTest;
import in.calbelio.isplattendance.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {

    @Test
    public void startsOnTheDbidPanelAndAsksForAnEmptyDbid() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lldbid).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llloginform).getVisibility());
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Please Enter DBID", dialogMessage());
    }
}
