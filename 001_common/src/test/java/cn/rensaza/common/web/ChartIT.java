/*
 * Integration tests for the chart page transaction, run against the started web application with
 * an admin session. chart() puts the chart id and type in front of any extra name/value pairs and
 * sends them through WebTestSupport.call. The tests check the image map and ALT texts in the
 * returned page, and then fetch the image the page links to using the same session.
 */
package cn.rensaza.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: 报表页面(txn700001，示例数据sample_chart的demo组)：chart标签定义报表，chartimg标签生成图片和区域图</p>
 */
public class ChartIT
{
	/**
	 * Set once in start and shared by all tests.
	 */
	private static String session;

	@BeforeClass
	public static void start() throws Exception
	{
		WebTestSupport.start();
		session = WebTestSupport.login("admin", "admin");
	}

	private static String chart(String type, String... params) throws Exception
	{
		// The first four entries are two name/value pairs. For example, chart("verticalbar",
		// "xvalue", "series") sends a six-entry array: chart id demo, type verticalbar and xvalue
		// series.
		String[] all = new String[params.length + 4];
		all[0] = "select-key:chart_id";
		all[1] = "demo";
		all[2] = "type";
		all[3] = type;
		System.arraycopy(params, 0, all, 4, params.length);
		return WebTestSupport.call("/txn700001.do", session, all);
	}

	/** 图片地址：页面中img的src */
	private static String src(String page)
	{
		// Takes the first single-quoted src under /jchart/. The test fails, showing the page, when
		// no image link is present.
		Matcher m = Pattern.compile("src='(/jchart/[^']+)'").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void imageOfAskedSize() throws Exception
	{
		String page = chart("verticalbar", "xvalue", "series", "width", "320", "height", "240");
		assertTrue(page, page.contains("<MAP name='chart'>") && page.contains("USEMAP='#chart'"));
		assertTrue(page, page.contains("ALT='12月 销售额 210.0'"));
		// The image is fetched with the same session cookie; the test expects a JPEG at exactly
		// the requested size.
		HttpURLConnection conn = WebTestSupport.open(src(page), session);
		assertEquals("image/jpeg", conn.getContentType());
		BufferedImage image = ImageIO.read(conn.getInputStream());
		assertEquals(320, image.getWidth());
		assertEquals(240, image.getHeight());
	}

	@Test
	public void monthSeriesPutsEachPointInItsMonth() throws Exception
	{
		String page = chart("timeseries");
		// Each point must appear as an ALT text made of the series name, the year, the month label
		// and the value.
		String[] points = { "07月 120.0", "08月 150.0", "09月 90.0", "10月 180.0", "11月 160.0", "12月 210.0" };
		for (int ii = 0; ii < points.length; ii++) {
			assertTrue(points[ii], page.contains("ALT='数据 2024年" + points[ii] + "'"));
		}
	}

	@Test
	public void unknownType() throws Exception
	{
		String page = chart("nosuch");
		// An unknown type is reported in the page instead of failing the request.
		assertTrue(page, page.contains("不支持报表类型：nosuch"));
	}

	@Test
	public void overlaidAndCombinedTags() throws Exception
	{
		assertTrue(chart("overlaidxy").contains("ALT='线 2024年12月 210.0'"));
		// For combinedxy, src() only asserts that an image link is produced.
		src(chart("combinedxy", "layout", "horizontal"));
	}
}
