/*
 * Launches JJLine through Robolectric and checks three things: it registers itself as the Java
 * activity, it puts the engine's GL view first in its content, and it builds a server list URL
 * from the device model and the game id.
 */
package com.jj.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Android launches JJLine. Run alone, this is also how the app is started here. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launchShowsTheEngineViewAndBuildsTheServerListUrl() {
		// A model name containing a space; the URL must carry it with the space dropped.
		ShadowBuild.setModel("Pixel 9");
		JJLine activity = Robolectric.buildActivity(JJLine.class).setup().get();

		assertSame(activity, JJLine.getJavaActivity());
		View engineView = Cocos2dxGLSurfaceView.getInstance();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(engineView, content.getChildAt(0));
		assertTrue(engineView.isShown());

		String url = JJLine.urlForReqServerList();
		assertTrue(url, url.contains("cur_ver=1&model=Pixel9&"));
		assertTrue(url, url.contains("&gameid=1045&"));
		assertEquals("Pixel9", Build.MODEL.replace(" ", ""));
	}
}
