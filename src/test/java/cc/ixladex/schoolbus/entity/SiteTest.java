package cc.ixladex.schoolbus.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SiteTest {
	/** Site.am: only isAm "0" is the morning run. */
	@Test
	public void am() {
		Site site = new Site();
		site.isAm = "0";
		assertTrue(site.am());
		site.isAm = "1";
		assertFalse(site.am());
		site.isAm = null;
		assertFalse(site.am());
	}

	/** getFormatTime keeps "HH:mm"; getFormatTimeStay adds the stay, carrying into the hour, padded to two digits. */
	@Test
	public void formatTimes() {
		Site site = new Site();
		assertEquals("07:30", site.getFormatTime("07:30:00"));
		assertEquals("00:00", site.getFormatTime(null));
		assertEquals("08:05", site.getFormatTimeStay("07:55", 10));
		assertEquals("09:05", site.getFormatTimeStay("09:00", 5));
		assertEquals("12:35", site.getFormatTimeStay("12:20", 15));
	}
}
