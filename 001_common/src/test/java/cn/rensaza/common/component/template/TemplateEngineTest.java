/*
 * Saves a template with $ references and a #foreach loop to a file, then merges it by path with a
 * DataBus holding a name and two item records.
 */
package cn.rensaza.common.component.template;

import static org.junit.Assert.assertEquals;

import cn.rensaza.common.component.plugin.PluginCollection;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void namedTemplateMergedWithData() throws Exception {
		PluginCollection.getInstance().loadModules();
		File file = new File(tmp.getRoot(), "order.vm");
		FileUtil.saveFile(file.getPath(), "客户$name($item.code):#foreach($r in $item)$r.code=$r.qty;#end");
		DataBus data = new DataBus();
		data.setValue("name", "张三");
		for (int ii = 1; ii <= 2; ii++) {
			DataBus item = new DataBus();
			item.setValue("code", "A" + ii);
			item.setValue("qty", String.valueOf(ii * 10));
			data.addRecord("item", item);
		}
		// $item.code on the record list gives the first record's code, A1, while the loop writes
		// code=qty for both records.
		assertEquals("客户张三(A1):A1=10;A2=20;", TemplateEngine.getInstance().merge(data, file.getPath()));
	}
}
