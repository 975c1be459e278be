/*
 * Checks ServerConfig against the asset config and a config saved in the files directory.
 * ServerConfig is one shared instance that each init call reads again.
 */
package com.jj.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jj.mobile.config.ServerConfig;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server config the update check and the game read. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ServerConfig config = ServerConfig.getInstance();

	@Test
	public void savedConfigOlderThanTheAppsIsDroppedForTheAssetOne() {
		File saved = new File(app.getFilesDir(), "server_config.xml");
		// The saved copy declares last_update 2, older than the asset's 3. Init must therefore
		// delete it and take the update URL, domain and port from the asset.
		config.saveConfigFile(app, "<ServerConfig><last_update>2</last_update>"
				+ "<http_domain>old.server.example</http_domain></ServerConfig>");

		config.init(app);

		assertFalse(saved.exists());
		assertEquals(3, config.getLastUpdateTime());
		assertEquals("http://server.example/mobile/android/update.php", config.getAutoUpdateURL());
		assertEquals("game.server.example", config.getServerDomain());
		assertEquals(8000, config.getServerDomainPort());
	}

	@Test
	public void serverListAndFiltersAreRead() {
		config.init(app);

		Map<String, Integer> servers = config.getServers();
		// The keys are compared as lists, so getServers must keep the servers in document order.
		assertEquals(Arrays.asList("game.server.example", "game2.server.example"), Arrays.asList(servers.keySet().toArray()));
		assertEquals(Integer.valueOf(8001), servers.get("game2.server.example"));

		// The filter keys on a field name and a value. This subscriber ID matches two servers,
		// another ID matches none, and the same value under the model key matches none.
		Map<String, Integer> cmcc = config.filterServerIP("imsi", "460021234567890");
		assertEquals(Integer.valueOf(8000), cmcc.get("cmcc.server.example"));
		assertEquals(Integer.valueOf(8000), cmcc.get("cmcc-game.server.example"));
		assertTrue(config.filterServerIP("imsi", "460011234567890").isEmpty());
		assertTrue(config.filterServerIP("model", "460021234567890").isEmpty());
	}
}
