/*
 * Tests the DataBus built by XmlParser: converting XML to values and recordsets and back, nested
 * elements, getMaxValue, removal through the recordset iterator, and cloning a TxnContext. The
 * parse helper is the only way the tests build a DataBus from text.
 */
package cn.rensaza.common.context;

import static org.junit.Assert.*;

import cn.rensaza.common.component.xml.XmlParser;
import org.junit.Test;

public class DataBusTest {

	private static DataBus parse(String xml) throws Exception {
		XmlParser xp = new XmlParser();
		xp.parser(xml);
		return xp.getDataBus();
	}

	@Test
	public void xmlToDataBusAndBack() throws Exception {
		DataBus data = parse("<?xml version=\"1.0\" encoding=\"GBK\"?>\n<data-bus><name>张&amp;三</name>"
				+ "<row id=\"1\"><v>a</v></row><row id=\"2\"><v>b</v></row></data-bus>");
		// The "&amp;" entity is decoded on input.
		assertEquals("张&三", data.getValue("name"));
		// Repeated row elements form a Recordset; the id attribute is read like a child value.
		Recordset rows = data.getRecordset("row");
		assertEquals(2, rows.size());
		assertEquals("2", rows.get(1).getValue("id"));
		// The "row:v" path reads v from the first row record.
		assertEquals("a", data.getString("row:v"));

		String xml = data.toString();
		// The ampersand is escaped again on output, so the text can be parsed a second time.
		assertTrue(xml, xml.contains("<name>张&amp;三</name>"));
		DataBus back = parse(xml);
		assertEquals("张&三", back.getValue("name"));
		assertEquals("b", back.getRecordset("row").get(1).getValue("v"));
	}

	@Test
	public void compactNestedElementKeepsSubtree() throws Exception {
		// a lone element child must become a record, not a null value
		DataBus data = parse("<a><b><c>1</c></b></a>");
		assertEquals("1", data.getRecord("b").getValue("c"));
	}

	@Test
	public void maxValueComparesByLengthFirst() throws Exception {
		// "1000" seen before "999" is still the largest
		DataBus data = parse("<r><n><k>1000</k></n><n><k>999</k></n></r>");
		// Plain string order would rank "999" above "1000", so comparing lengths first is what
		// makes "1000" the largest.
		assertEquals("1000", new DataBusUtil(data).getMaxValue("n", "k", ""));
	}

	@Test
	public void iteratorRemovesTheRecordJustReturned() throws Exception {
		Recordset rows = parse("<r><n><k>1</k></n><n><k>2</k></n><n><k>3</k></n></r>").getRecordset("n");
		StringBuffer seen = new StringBuffer();
		while (rows.hasNext()) {
			// All three records are visited even though the first one is removed during the loop,
			// which the "123" below confirms.
			DataBus row = (DataBus) rows.next();
			seen.append(row.getValue("k"));
			if ("1".equals(row.getValue("k")))
				rows.remove();
		}
		assertEquals("123", seen.toString());
		// Only the removed record is gone, and the later records move up one place.
		assertEquals(2, rows.size());
		assertEquals("2", rows.get(0).getValue("k"));
	}

	@Test
	public void contextCloneHasOwnAttributes() {
		// the copy must not write into the original's attribute map
		TxnContext ctx = new TxnContext();
		ctx.setAttribute("a", "b", "1");
		TxnContext copy = (TxnContext) ctx.clone();
		copy.setAttribute("a", "b", "2");
		assertEquals("1", ctx.getAttribute("a", "b"));
		// The clone's operation data is a separate object, which is why setting b on the copy
		// leaves the original value "1".
		assertNotSame(ctx.getOperData(), copy.getOperData());
	}
}
