package com.netease.bugo.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs an app whose activity shows market:// pages. */
    private void installMarket(String pkg) {
        ComponentName details = new ComponentName(pkg, pkg + ".Details");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(details, filter);
    }

    @Test
    public void noMarketOpensNothing() {
        assertFalse(PackageUtil.openMarket(app, "9", "com.game", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anyMarketOpensTheAppPageButNotForTheChannelOrTheMakerOnly() {
        installMarket("com.some.market");
        assertFalse(PackageUtil.openChannelMarket(app, "9", "com.game"));
        assertFalse(PackageUtil.openMarket(app, "9", "com.game", true));
        assertTrue(PackageUtil.openMarket(app, "9", "com.game", false));
        assertEquals("market://details?id=com.game", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void channelAndMakerMarketsOpenInTheirOwnStore() {
        installMarket("cn.dream.android.appstore");
        installMarket("com.meizu.mstore");
        assertTrue(PackageUtil.openChannelMarket(app, "9", "com.game"));
        assertEquals("cn.dream.android.appstore", shadowOf(app).getNextStartedActivity().getPackage());
        ShadowBuild.setManufacturer("Meizu");
        assertTrue(PackageUtil.openMarket(app, "9", "com.game", true));
        assertEquals("com.meizu.mstore", shadowOf(app).getNextStartedActivity().getPackage());
    }
}
