/*
 * Robolectric tests for MenuTestActivity's tabs and its features grid. open() builds the screen as
 * MainActivity starts it, adding framenum only when given. shown() treats a view that was never
 * inflated the same as a hidden one. The tests check which tab the extra selects, how tapping the
 * bottom bar switches tabs and tab colours, how many grid cells each admin value gets, which
 * screen each cell starts, and that a recreated screen still shows only one tab.
 */
package com.drademex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.drademex.activity.action.MenuTestActivity;
import com.drademex.activity.action.RoadpullActivity;
import com.drademex.activity.ui.EnglishEvaluatingResultActivity;
import com.drademex.fragment.LogActivity;
import com.drademex.fragment.TvControlActivity;
import com.drademex.fragment.music.MusicListActivity;
import com.drademex.fragment.reward.RewardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J26: the tabs MainActivity opens, and the features grid by role. */
public class MenuTest extends AppTest {

    /** MenuTestActivity as MainActivity starts it: framenum only from the "me" entry. */
    static MenuTestActivity open(Integer framenum) {
        Intent intent = new Intent(RmApplication.getInstance(), MenuTestActivity.class);
        if (framenum != null) {
            intent.putExtra("framenum", framenum);
        }
        return Robolectric.buildActivity(MenuTestActivity.class, intent).setup().get();
    }

    private static boolean shown(MenuTestActivity menu, int id) {
        // findViewById may return null for a tab whose layout is absent, so null counts as not
        // shown instead of throwing.
        return menu.findViewById(id) != null && menu.findViewById(id).isShown();
    }

    @Test
    public void theFramenumExtraPicksTheTabAndATapSwitchesToAnother() throws Exception {
        MenuTestActivity menu = open(2);
        assertTrue(shown(menu, R.id.iv_userpic));
        assertFalse(shown(menu, R.id.grid_layout));

        // Without the extra, the screen starts on the grid tab; the selected tab's label is
        // 0xFF0095F9 and an unselected one 0xFF929292, as the colour checks after the tap show.
        menu = open(null);
        assertTrue(shown(menu, R.id.grid_layout));
        assertEquals(0xFF0095F9, ((TextView) menu.findViewById(R.id.news_text)).getCurrentTextColor());
        menu.findViewById(R.id.remind_layout).performClick();
        // Idling the main looper runs the tab switch posted by the click before visibility is
        // checked.
        shadowOf(menu.getMainLooper()).idle();
        assertTrue(shown(menu, R.id.lv_remind));
        assertFalse(shown(menu, R.id.grid_layout));
        assertEquals(0xFF929292, ((TextView) menu.findViewById(R.id.news_text)).getCurrentTextColor());
        assertEquals(0xFF0095F9, ((TextView) menu.findViewById(R.id.contacts_text)).getCurrentTextColor());

        // The second tab tap is made only after this pause; the recreate test waits the same time
        // before its tap.
        Thread.sleep(510);
        menu.findViewById(R.id.menu_layout).performClick();
        shadowOf(menu.getMainLooper()).idle();
        assertTrue(shown(menu, R.id.grid_layout));
        assertFalse(shown(menu, R.id.lv_remind));
    }

    @Test
    public void theAdminSeesTheFullGridOthersTheShortOneAndEachCellOpensItsScreen() throws Exception {
        Class<?>[] screens = {MusicListActivity.class, RoadpullActivity.class, RewardActivity.class,
                LogActivity.class, EnglishEvaluatingResultActivity.class, TvControlActivity.class};
        // Any admin value other than "admin", here "1", gets the short grid of 2 cells.
        RmApplication.getInstance().setAdmin("1");
        assertEquals(2, open(null).<GridView>findViewById(R.id.grid_layout).getCount());

        RmApplication.getInstance().setAdmin("admin");
        MenuTestActivity menu = open(null);
        GridView grid = menu.findViewById(R.id.grid_layout);
        // With "admin" the grid has one cell per entry in screens, and cell i must start
        // screens[i]; for example cell 2 starts RewardActivity.
        assertEquals(screens.length, grid.getCount());
        for (int i = 0; i < screens.length; i++) {
            // A null view is enough here because the grid's click listener is expected to act on
            // the position alone.
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.iv_fun_back).performClick();
        // The back arrow finishes the menu instead of starting another screen.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aRecreatedScreenShowsOnlyTheTabPicked() throws Exception {
        ActivityController<MenuTestActivity> c = Robolectric.buildActivity(MenuTestActivity.class,
                new Intent(RmApplication.getInstance(), MenuTestActivity.class).putExtra("framenum", 2)).setup();
        // After recreating a screen that was started on the "me" tab, switching to the grid must
        // leave the "me" views hidden, so the two tabs are never shown together.
        c.recreate();
        MenuTestActivity menu = c.get();
        Thread.sleep(510);
        menu.findViewById(R.id.menu_layout).performClick();
        shadowOf(menu.getMainLooper()).idle();
        assertTrue(shown(menu, R.id.grid_layout));
        assertFalse(shown(menu, R.id.iv_userpic));
    }
}
