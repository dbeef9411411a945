package com.ralrozo.parrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job: the apps list, the app-info panel and pass-locked apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsListTest {
    static final ComponentName CHESS = new ComponentName("org.test.chess", "org.test.chess.Main");

    @Before
    public void installApps() {
        Host.installed();
        for (String label : new String[]{"Chess", "Banana", "Anchor", "Cyan", "Android Tools"}) {
            Host.installApp("org.test." + label.replace(" ", "").toLowerCase(), label);
        }
    }

    @Test
    public void tapInListLaunchesApp() {
        TabHolderHome home = appsPage();
        assertEquals(Arrays.asList("Anchor", "Android Tools", "Banana", "Chess", "Cyan"), labels());
        item(3).performClick();
        assertEquals(CHESS, Host.started(home).getComponent());
        assertTrue(ReadWrite.fileExist(Host.context(), "appIconorg.test.chess"));
    }

    @Test
    public void typingFiltersStartsFirstAndClearRestores() {
        appsPage();
        EditText box = (EditText) AppsListActivity.rootView.findViewById(R.id.searchBoxApps);
        box.setText("C");
        Host.settle(300);
        List<String> found = labels();
        assertEquals(Arrays.asList("Anchor"), found.subList(2, found.size()));
        assertTrue(found.containsAll(Arrays.asList("Chess", "Cyan")));

        AppsListActivity.rootView.findViewById(R.id.clearSearch).performClick();
        Host.settle(300);
        assertEquals("", box.getText().toString());
        assertEquals(5, labels().size());
    }

    @Test
    public void reloadOnResumeLeavesTheShownListAlone() throws InterruptedException {
        TabHolderHome home = appsPage();
        Host.installApp("org.test.beta", "Beta");
        AppsListActivity page = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            page = f instanceof AppsListActivity ? (AppsListActivity) f : page;
        }
        page.onResume();
        page.getAppsThread.join();
        // the reload has run, its result is not shown yet
        assertEquals(Arrays.asList("Anchor", "Android Tools", "Banana", "Chess", "Cyan"), labels());
        Host.settle(300);
        assertEquals(Arrays.asList("Anchor", "Android Tools", "Banana", "Beta", "Chess", "Cyan"), labels());
    }

    @Test
    public void layoutSettingChoosesGridOrList() {
        ReadWrite.write(Host.context(), "appsListLayout.txt", "grid");
        appsPage();
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());

        ReadWrite.write(Host.context(), "appsListLayout.txt", "list");
        appsPage();
        assertTrue(!(list().getLayoutManager() instanceof GridLayoutManager));
    }

    @Test
    public void longPressOpensAppInfo() {
        TabHolderHome home = appsPage();
        item(3).performLongClick();
        assertEquals(View.VISIBLE, TabHolderHome.appInfo.getVisibility());
        assertEquals("Chess", TabHolderHome.appTitle.getText().toString());
        assertEquals("org.test.chess", TabHolderHome.appPackage.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.passLockButton).getVisibility());

        home.openSettingsForApp(null);
        Intent settings = Host.started(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "org.test.chess", null), settings.getData());
        home.closeAppInfoMenu(null);
        assertEquals(View.GONE, TabHolderHome.appInfo.getVisibility());
    }

    @Test
    public void passLockSetUnlockChangeAndRemove() {
        ReadWrite.write(Host.context(), "useAppLock.txt", "1");
        TabHolderHome home = appsPage();
        item(3).performLongClick();
        View lockButton = home.findViewById(R.id.passLockButton);
        assertEquals(View.VISIBLE, lockButton.getVisibility());

        lockButton.performClick();
        assertEquals("Please choose a passcode", title());
        type("12341235");
        assertEquals("Passcodes didn't match!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", lockFile());
        type("12341234");
        assertEquals("1234", lockFile());
        assertEquals(0, TabHolderHome.passLockHolder.getChildCount());

        home.closeAppInfoMenu(null);
        item(3).performClick();
        assertEquals("Type in your passcode", title());
        type("9999");
        assertEquals("Wrong passcode", title());
        assertNull(Host.started(home));
        type("1234");
        assertEquals(CHESS, Host.started(home).getComponent());

        item(3).performLongClick();
        lockButton.performClick();
        assertEquals("Type in your old passcode", title());
        type("1234");
        type("56785678");
        assertEquals("5678", lockFile());

        lockButton.performClick();
        type("5678");
        TabHolderHome.passLockHolder.findViewById(R.id.noLockButton).performClick();
        assertEquals("0", lockFile());
        item(3).performClick();
        assertEquals(CHESS, Host.started(home).getComponent());
    }

    private TabHolderHome appsPage() {
        TabHolderHome home = Host.launcher();
        TabHolderHome.mViewPager.setCurrentItem(0);
        for (int i = 0; i < 50 && (list().getAdapter() == null || list().getChildCount() == 0); i++) {
            Host.settle(200);
        }
        return home;
    }

    private RecyclerView list() {
        return (RecyclerView) AppsListActivity.rootView.findViewById(R.id.apps_list);
    }

    private View item(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (AppDetail app : ((AppsListAdapter) list().getAdapter()).items) {
            labels.add(app.label.toString());
        }
        return labels;
    }

    private static String title() {
        return ((TextView) TabHolderHome.passLockHolder.findViewById(R.id.passLockTitle)).getText().toString();
    }

    private static void type(String digits) {
        for (char d : digits.toCharArray()) {
            int id = Host.context().getResources().getIdentifier("button" + d, "id", Host.context().getPackageName());
            TabHolderHome.passLockHolder.findViewById(id).performClick();
        }
    }

    private static String lockFile() {
        return ReadWrite.read(Host.context(), "passLockorg.test.chess.txt");
    }
}
