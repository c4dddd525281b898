package cn.rensaza.common.web.tag.jstl;

/**
 * <p>Description: otherwise 标签，choose 中前面的 when 都不成立时执行标签体</p>
 */
public class OtherwiseTag extends WhenTagSupport
{
	private static final long serialVersionUID = 2005050501010106135L;

	protected boolean condition()
	{
		// The condition always holds here, so whether the body runs depends only on the enclosing
		// choose.
		return true;
	}
}
