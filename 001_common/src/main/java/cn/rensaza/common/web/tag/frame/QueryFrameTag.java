/*
 * Configures a GblockTag as a query block: the constructor sets its type to "query", and initTag
 * supplies default submit and reset captions only where none were given.
 */
package cn.rensaza.common.web.tag.frame;

public class QueryFrameTag extends GblockTag {

	private static final long serialVersionUID = 2005050501010102280L;

	/**
	 * <p>Description: 标签类型为查询标签</p>
	 */
	public QueryFrameTag() {
		this.setType("query");
	}

	/**
	 * <p>Description: 设置查询标签提交和重填按钮的默认文字</p>
	 * @see cn.rensaza.common.web.tag.frame.GblockTag#initTag()
	 */
	public void initTag() {
		if( this.getSubmit() == null )
			this.setSubmit( "查 询" );
		if( this.getReset() == null )
			this.setReset( "重 填" );
		super.initTag();
	}

}
