/*
 * Checks that a cached report service accessor is replaced by a new one once its refresh is due
 * and its extended ping stops answering. MBeanUtils.getInterface is mocked statically to hand out
 * the first accessor and then the second. The cache item's private nextUpdate field is then set to
 * zero so the refresh falls due without waiting.
 */
package com.syratec.inf.report;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.jmx.MBeanUtils;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class ReportHostUtilTest {

	@Test
	void anAccessorThatStopsAnsweringIsReplacedWhenARefreshIsDue() throws Exception {
		ReportServiceStateAccessor up = mock(ReportServiceStateAccessor.class);
		when(up.ping()).thenReturn(true);
		ReportServiceAccessor first = mock(ReportServiceAccessor.class);
		// The first pingExtended answers with a live state and every later call gives null, since
		// Mockito repeats the last stubbed value, so the accessor looks gone only on the second
		// lookup.
		when(first.pingExtended()).thenReturn(up, (ReportServiceStateAccessor) null);
		when(first.ping()).thenReturn(true);
		ReportServiceAccessor second = mock(ReportServiceAccessor.class);
		when(second.pingExtended()).thenReturn(up);
		when(second.ping()).thenReturn(true);

		try (MockedStatic<MBeanUtils> mb = mockStatic(MBeanUtils.class)) {
			mb.when(() -> MBeanUtils.getInterface(anyString(), anyString(), eq(ReportServiceAccessor.class)))
					.thenReturn(first, second);
			ReportHostUtil.ReportServiceAccessorCacheItem item = new ReportHostUtil.ReportServiceAccessorCacheItem("rep1");
			assertSame(first, item.getAccessorInternal());

			// Zero lies before any clock time, so the next getAccessorInternal must take its
			// refresh path.
			Field nextUpdate = ReportHostUtil.ReportServiceAccessorCacheItem.class.getDeclaredField("nextUpdate");
			nextUpdate.setAccessible(true);
			nextUpdate.setLong(item, 0L); // the cache lifetime has run out

			assertSame(second, item.getAccessorInternal());
		}
	}
}
