/*
 * Checks that BaseApplication's static toast helpers, given either text or a string resource, show
 * through one Toast, with the second call replacing the text of the first.
 */
package com.p.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.Toast;

import cc.ixladex.schoolbus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
	/** toast(String) and toast(resId) show through one Toast, the second replacing the text. */
	@Test
	public void toastsReuseOneToast() {
		BaseApplication.toast("已发送");
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		Toast first = ShadowToast.getLatestToast();
		// The resource form resolves the string first; the same Toast instance then shows that
		// text.
		BaseApplication.toast(R.string.app_name);
		assertSame(first, ShadowToast.getLatestToast());
		assertEquals("校车", ShadowToast.getTextOfLatestToast());
	}
}
