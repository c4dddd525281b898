/*
 * Branch of a choose tag whose condition is the test attribute; release sets test back to false so
 * the instance can be reused.
 */
package cn.rensaza.common.web.tag.jstl;

/**
 * <p>Description: when 标签，在 choose 中条件 test 成立时执行标签体</p>
 */
public class WhenTag extends WhenTagSupport
{
	private static final long serialVersionUID = 2005050501010106134L;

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
