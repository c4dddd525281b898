/*
 * Integration tests for the upload and download transactions, run over HTTP with an admin session.
 * The upload test builds a multipart body by hand, then checks both the page and the upload
 * directory. The download tests read attachment headers as GBK, unpack the zip sent for several
 * files, and check that temporary files are removed. The last test checks the error page shown
 * when no file is given.
 */
package cn.rensaza.common.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * <p>Description: 文件上传和下载(600001-600004)：multipart请求、单个文件、多个文件打包成freeze.zip、内容下载、文件不存在</p>
 */
public class FileIT
{
	/**
	 * The download temp directory under the web root, checked for leftover .tmp files after a
	 * send.
	 */
	private static final File DOWNLOAD_PATH = new File(WebTestSupport.WEB_ROOT, "WEB-INF/download/download.temp");

	private static String session;

	@BeforeClass
	public static void start() throws Exception
	{
		WebTestSupport.start();
		session = WebTestSupport.login("admin", "admin");
	}

	@Test
	public void uploadedFileAndFieldReachStep() throws Exception
	{
		// GBK matches the encoding the tests use to read the server's pages.
		byte[] data = "上传的内容 600001".getBytes("GBK");
		String boundary = "----file-it-boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The first part is a plain field, record:remark. The second is a file part whose filename
		// is a full Windows path; the page is expected to show only the base name.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"record:remark\"\r\n\r\n上传说明\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"record:upload\"; filename=\"C:\\文档\\报告.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\n").getBytes("GBK"));
		body.write(data);
		// The closing boundary ends with "--" after the CRLF that ends the file data.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("GBK"));

		HttpURLConnection conn = (HttpURLConnection) new URL(WebTestSupport.host() + "/txn600001.do").openConnection();
		conn.setRequestProperty("Cookie", "JSESSIONID=" + session);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toByteArray());
		// The \A delimiter makes the Scanner return the whole response as one token.
		String page = new Scanner(conn.getInputStream(), "GBK").useDelimiter("\\A").next();
		assertTrue(page, page.contains("<span id=\"remark\">上传说明</span>"));
		assertTrue(page, page.contains("<span class=\"file-name\">报告.txt</span>"));
		assertTrue(page, page.contains("<span class=\"file-size\">" + data.length + "</span>"));

		// 文件保存在上传目录中
		boolean saved = false;
		// The stored file name is not known, so every file is scanned. Any .txt file with exactly
		// the uploaded bytes counts as saved.
		for (File file : new File(WebTestSupport.WEB_ROOT, "WEB-INF/upload/upload.temp").listFiles()) {
			saved |= file.getName().endsWith(".txt") && Arrays.equals(data, Files.readAllBytes(file.toPath()));
		}
		assertTrue(saved);
	}

	@Test
	public void oneFileSentAsAttachmentAndDeleted() throws Exception
	{
		// A single file:name/file:content pair is sent as an attachment under its own name.
		HttpURLConnection conn = WebTestSupport.open("/txn600002.do", session, "file:name", "数据.txt", "file:content", "一个文件");
		assertEquals("attachment; filename=数据.txt", header(conn, "Content-disposition"));
		assertArrayEquals("一个文件".getBytes("GBK"), read(conn.getInputStream()));
		// 下载目录中的临时文件发送后删除
		assertEquals(0, DOWNLOAD_PATH.listFiles(new FileFilter() {
			public boolean accept(File file)
			{
				return file.getName().endsWith(".tmp");
			}
		}).length);
	}

	@Test
	public void twoFilesSentAsZip() throws Exception
	{
		// Repeating the file:name/file:content pairs gives two files, which the test expects in
		// one freeze.zip.
		HttpURLConnection conn = WebTestSupport.open("/txn600002.do", session,
			"file:name", "甲.txt", "file:content", "第一个",
			"file:name", "b.txt", "file:content", "second");
		assertEquals("attachment; filename=freeze.zip", header(conn, "Content-disposition"));
		// Entry names are decoded as GBK so the non-ASCII entry name can be matched.
		ZipInputStream zip = new ZipInputStream(conn.getInputStream(), Charset.forName("GBK"));
		Map<String, String> entries = new HashMap<String, String>();
		// read(zip) stops at -1, which ZipInputStream returns at the end of the current entry, so
		// each entry's bytes are read separately.
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			entries.put(entry.getName(), new String(read(zip), "GBK"));
		}
		assertEquals(2, entries.size());
		assertEquals("第一个", entries.get("甲.txt"));
		assertEquals("second", entries.get("b.txt"));
	}

	@Test
	public void fieldContentSentInline() throws Exception
	{
		HttpURLConnection conn = WebTestSupport.open("/txn600003.do", session,
			"file:name", "page.html", "file:content", "<p>内联内容</p>", "file:type", "text/html");
		// Uses startsWith because a charset parameter may follow the media type.
		assertTrue(conn.getContentType(), conn.getContentType().startsWith("text/html"));
		// Inline content has no Content-disposition header.
		assertNull(conn.getHeaderField("Content-disposition"));
		assertEquals("<p>内联内容</p>", new String(read(conn.getInputStream()), "GBK"));
	}

	@Test
	public void missingFileGivesFILE01() throws Exception
	{
		// No file parameters are sent, and the test expects error code FILE01.
		String page = WebTestSupport.call("/txn600004.do", session);
		assertTrue(page, page.contains("<span id=\"error-code\">FILE01</span>"));
	}

	/** 应答头的值：服务器按GBK字节写出 */
	private static String header(HttpURLConnection conn, String name) throws Exception
	{
		String value = conn.getHeaderField(name);
		// HttpURLConnection turns header bytes into chars as ISO-8859-1, so encoding back recovers
		// the raw bytes, which are then decoded as GBK. For example, the bytes of 数据.txt come back
		// as that name rather than as mojibake.
		return value == null ? null : new String(value.getBytes("ISO-8859-1"), "GBK");
	}

	private static byte[] read(InputStream is) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int len = is.read(buf); len != -1; len = is.read(buf)) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}
}
