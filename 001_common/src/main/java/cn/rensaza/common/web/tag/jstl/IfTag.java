/*
 * Conditional tag whose body runs when the test attribute is true; release sets test back to
 * false.
 */
package cn.rensaza.common.web.tag.jstl;

/**
 * <p>Description: if 标签，条件 test 成立时执行标签体</p>
 */
public class IfTag extends ConditionalTagSupport
{
	private static final long serialVersionUID = 2005050501010106136L;

	/** 条件 */
	private boolean test = false;

	public void setTest(boolean test)
	{
		this.test = test;
	}

	protected boolean condition()
	{
		return test;
	}

	public void release()
	{
		test = false;
		super.release();
	}
}
