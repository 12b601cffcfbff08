package cc.ixladex.schoolbus.service;

import static cc.ixladex.schoolbus.service.LocationTool.getCarStatus;
import static cc.ixladex.schoolbus.service.LocationTool.getTime;
import static cc.ixladex.schoolbus.service.LocationTool.marginTop;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;

import cc.ixladex.schoolbus.entity.Site;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationToolTest {
	private static Date minute(int m) {
		return new Date(1_700_000_000_000L + m * 60_000L);
	}

	/** getCarStatus: a move beyond the distance gives 0 and restarts the stop; stopped under 5 min 0, under 30 min 1, else 2. */
	@Test
	public void carStatus() {
		assertEquals(0, getCarStatus(minute(0), "120.135", "30.278", 50));
		assertEquals(0, getCarStatus(minute(4), "120.1352", "30.278", 50));
		assertEquals(1, getCarStatus(minute(10), "120.135", "30.278", 50));
		assertEquals(2, getCarStatus(minute(31), "120.135", "30.278", 50));
		assertEquals(0, getCarStatus(minute(40), "120.145", "30.278", 50));
		assertEquals(0, getCarStatus(minute(44), "120.145", "30.278", 50));
		assertEquals(1, getCarStatus(minute(46), "120.145", "30.278", 50));
	}

	/** getTime: the least time over the calls so far; speed 0 gives the stored time (2 h before any). */
	@Test
	public void arrivalTime() {
		assertEquals("预计120分钟到达", getTime(4000, "0"));
		assertEquals("预计15分钟到达", getTime(4000, "16"));
		assertEquals("预计15分钟到达", getTime(6000, "16"));
		assertEquals("预计8分钟到达", getTime(2000, "16"));
		assertEquals("预计8分钟到达", getTime(9000, "0"));
	}

	/** marginTop: 70 per station, less the share of the leg covered (at most all of it), plus 6; 0 at the first. */
	@Test
	public void marginTopFollowsTheDistance() {
		assertEquals(0, marginTop(100, 50, 0));
		assertEquals(41, marginTop(100, 50, 1));
		assertEquals(198, marginTop(100, 25, 3));
		assertEquals(76, marginTop(100, 150, 2));
	}

	/** amMinToMax / pmMinToMax: sites ordered by their morning or afternoon time. */
	@Test
	public void sitesOrderedByTime() {
		List<Site> sites = new ArrayList<>();
		for (String[] t : new String[][] {{"07:30", "16:50"}, {"07:05", "17:40"}, {"07:45", "17:10"}}) {
			Site s = new Site();
			s.goAm = t[0];
			s.putPm = t[1];
			sites.add(s);
		}
		assertEquals(List.of("07:05", "07:30", "07:45"),
				LocationTool.amMinToMax(new ArrayList<>(sites)).stream().map(s -> s.goAm).collect(toList()));
		assertEquals(List.of("16:50", "17:10", "17:40"),
				LocationTool.pmMinToMax(new ArrayList<>(sites)).stream().map(s -> s.putPm).collect(toList()));
	}
}
