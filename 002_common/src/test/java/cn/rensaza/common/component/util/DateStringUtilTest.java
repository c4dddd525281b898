package cn.rensaza.common.component.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DateStringUtilTest {

	/** GcellTag uses parse without a try and shows a date only when the result is not null. */
	@Test
	public void parseDates() {
		assertNotNull(DateUtil.parse("20070429153000"));
		assertNotNull(DateUtil.parse("153000"));
		// Month 13 is rejected with null, not an exception.
		assertNull(DateUtil.parse("20071340"));
		assertNull(DateUtil.parse("2007-4-1"));
		assertNull(DateUtil.parse(null));
		assertEquals("二〇〇七年十月二十九日", DateUtil.convertChineseDate("20071029"));
	}

	/** Error texts go into alert('...'), where a raw line break or backslash breaks the script. */
	@Test
	public void replaceSlash() {
		// The backslash is doubled, CR is dropped and LF becomes "\n": "a\b\r\nc" gives a\\b\nc.
		assertEquals("a\\\\b\\nc", StringUtil.replaceSlash("a\\b\r\nc"));
	}
}
