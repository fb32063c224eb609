/*
 * Starts SplashActivity against the stub server and checks what it stores and where it leads. It
 * stores ad ids, the VPN message, categories and channels, then goes to sign-in, an update dialog
 * or an error dialog. withCatalogue edits the catalogue JSON the server sends only while its block
 * runs. A second start shows how a refresh merges with local data. A closed port in the proxy
 * settings stands in for an unreachable server, and the proxy is pointed back at the stub
 * afterwards.
 */
package com.tv.free.canales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.bridador.free.R;
import com.google.gson.Gson;
import com.tv.free.canales.model.Categories;
import com.tv.free.canales.model.Channel;
import com.tv.free.canales.model.Channels;
import com.tv.free.canales.model.VPN;
import com.tv.free.canales.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void launcherStartStoresServerDataAndGoesToLogin() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), started());
        waitFor(splash::isFinishing); // Back from the sign-in leaves the app

        // The VPN message is stored as JSON text that parses into a VPN whose title is checked.
        assertEquals("ca-app-pub-1111111111111111/2222222222", Util.readSharedPreference(app(), "partner_banner", ""));
        assertEquals("ca-app-pub-1111111111111111/3333333333", Util.readSharedPreference(app(), "partner_interstitial", ""));
        assertEquals("VPN needed", new Gson().fromJson(Util.readSharedPreference(app(), "vpn_msg", ""), VPN.class).title);
        // The catalogue yields 4 categories, with "Noticias" first, and 12 channels.
        assertEquals(4, Categories.getCategories(app()).size());
        assertEquals("Noticias", Categories.getCategories(app()).get(0).name);
        assertEquals(12, Channels.getAllChannels(app()).channels.size());
        assertEquals("shidurlive", Channels.getChannelById(app(), "3").type);
    }

    @Test
    public void nextStartDropsChannelsTheBackendRemovedAndKeepsTheRest() throws Exception {
        // The first start fills the database. started() consumes the sign-in intent so that the
        // next check sees only the second start's intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        started();
        // The favorite is set before the refresh, so the check below shows that the refresh keeps
        // it.
        Channels.changeFavoriteStatus(app(), "5", 1);
        Channels stream = new Channels();
        stream.channels.add(new Channel());
        stream.channels.get(0).id = "stream_1";
        // A stream channel that is not in the catalogue is stored, to show that the refresh leaves
        // it in place.
        stream.channels.get(0).is_stream = 1;
        stream.setOnDatabase(app());
        // The entry at index 3, the fourth channel, is removed for the second start only.
        // Afterwards Deportes no longer lists 4.
        withCatalogue(cat -> cat.getAsJsonArray("channels").remove(3), () -> {
            Robolectric.buildActivity(SplashActivity.class).setup();
            started();
        });
        List<String> ids = new ArrayList<String>();
        for (Channel c : Channels.getChannels(app(), "Deportes", "").channels) {
            ids.add(c.id);
        }
        assertEquals(Arrays.asList("5", "6", "7", "12"), ids);
        assertEquals(1, Channels.getChannelById(app(), "5").favorite);
        assertEquals("stream_1", Channels.getChannels(app(), "streams", "").channels.get(0).id);
        // The total stays 12: the 11 catalogue channels plus stream_1.
        assertEquals(12, Channels.getAllChannels(app()).channels.size());
    }

    @Test
    public void newerVersionShowsUpdateDialogInsteadOfLogin() throws Exception {
        withCatalogue(cat -> cat.getAsJsonObject("version").addProperty("app_version", "2"), () -> {
            // The catalogue offers version 2. The workers are waited on so the dialog exists
            // before it is read.
            untilWorkersEnd(() -> Robolectric.buildActivity(SplashActivity.class).setup());
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.update_available_title), shadowOf(dialog).getTitle());
        // With the update dialog shown, no sign-in screen is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the catalogue's apk_url as a VIEW intent.
        assertEquals("http://tvapi.example/apk/tvcanales.apk", nextStarted().getDataString());

        withCatalogue(cat -> {
            cat.getAsJsonObject("version").addProperty("app_version", "2");
            cat.getAsJsonObject("version").remove("apk_url");
        }, () -> {
            // Version 2 without an apk_url falls through to sign-in.
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals(LoginActivity.class.getName(), started());
        });
        assertEquals(dialog, ShadowDialog.getLatestDialog()); // no update dialog without a link
    }

    @Test
    public void withoutServerStillGoesToLoginWithNothingStored() throws Exception {
        // Binding port 0 takes a free port. Closing it leaves nothing listening, so proxied HTTP
        // and HTTPS connections fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals(LoginActivity.class.getName(), started());
        } finally {
            // Restores the stub as proxy even if the block throws, so later tests reach the
            // server.
            StubServer.useAsProxy(server);
        }
        assertEquals("", Util.readSharedPreference(app(), "partner_banner", ""));
        // The "-" default is not returned, so an empty string is actually stored under this key.
        assertEquals("", Util.readSharedPreference(app(), "vpn_msg", "-"));
        assertEquals(0, Categories.getCategories(app()).size());
    }

    @Test
    public void missingPlayServicesShowsErrorDialogAndStops() {
        // Without this package, the splash screen shows an error dialog and starts nothing.
        shadowOf(app().getPackageManager()).deletePackage("com.google.android.gms");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
