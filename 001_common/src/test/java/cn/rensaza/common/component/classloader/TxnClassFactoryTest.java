/*
 * Tests how TxnClassFactory finds a business class that has no class file in the web classes
 * folder.
 */
package cn.rensaza.common.component.classloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.sample.SampleBean;

import org.junit.Test;

public class TxnClassFactoryTest
{
	/** 没有类文件的业务类委托上级类装载器装载，找不到时报101001 */
	@Test
	public void businessClassOutsideClassesFolderComesFromParent() throws Exception
	{
		TxnClassFactory factory = TxnClassFactory.getInstance();
		// assertSame requires the very Class object already loaded from the test class path, not a
		// second copy defined by the factory.
		assertSame(SampleBean.class, factory.findClass(this, SampleBean.class.getName(), null));
		try {
			factory.findClass(this, "cn.rensaza.sample.NoSuchBean", null);
			fail();
		} catch (TxnException e) {
			assertEquals("101001", e.getErrCode());
		}
	}
}
