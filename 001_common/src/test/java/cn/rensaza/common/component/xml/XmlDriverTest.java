/*
 * Reads, edits and saves a small XML file through XmlDriver with the servers DTD from the class
 * path. It then parses the file again to check the changes and the element order, and checks the
 * error a broken DTD gives.
 */
package cn.rensaza.common.component.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.context.DataBus;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class XmlDriverTest
{
	private static final String DTD = "/xml/servers.dtd";

	@BeforeClass
	public static void loadPlugins()
	{
		PluginCollection.getInstance().loadModules();
	}

	/**
	 * Builds a server record from three values; the key records pass null for host and port.
	 */
	private static DataBus record(String name, String host, String port)
	{
		DataBus data = new DataBus();
		data.setValue("name", name);
		data.setValue("host", host);
		data.setValue("port", port);
		return data;
	}

	@Test
	public void editsFileByPathAndSavesInDtdOrder() throws Exception
	{
		File file = File.createTempFile("servers", ".xml");
		file.deleteOnExit();
		FileUtil.saveFile(file.getPath(), "<servers><server name=\"a\"><host>h1</host></server><title>T</title></servers>", "UTF-8");

		XmlDriver driver = new XmlDriver();
		driver.parser(file.getPath(), DTD);
		DataBus keyA = record("a", null, null);
		// "server:name" picks server elements by their name attribute, matched against the key
		// record's name.
		assertEquals("h1", driver.getRecord("server:name", keyA).getValue("host"));
		DataBus b = record("b", "h2", "80");
		// Record b serves as both the key and the data, so a server named b is added.
		driver.addRecord("server:name", b, b);
		driver.updateRecord("server:name", keyA, record("a", "h9", null));
		driver.saveFile();

		XmlDriver again = new XmlDriver();
		again.parser(file.getPath(), DTD);
		assertEquals("h9", again.getRecord("server:name", keyA).getValue("host"));
		assertEquals("80", again.getRecord("server:name", b).getValue("port"));
		again.deleteRecord("server:name", keyA);
		again.saveFile();

		String text = FileUtil.readFile(file.getPath());
		// In the input the title follows the server; after saving, it must come before server b.
		assertTrue(text, text.indexOf("<title>T</title>") < text.indexOf("<server name=\"b\">"));
		// Deleting record a removes its host h9 from the file.
		assertFalse(text, text.contains("h9"));
	}

	@Test
	public void brokenDtdGivesItsError() throws Exception
	{
		try {
			DtdDocument.getInstance("/xml/broken.dtd");
			fail();
		} catch (TxnException e) {
			assertEquals("105002", e.getErrCode());
		}
	}
}
