/*
 * Plain single-line text input that only sets the type to "text".
 */
package cn.rensaza.common.web.tag.input;

/**
 * 普通文本输入框标记
 */
public class GtextTag extends InputFieldTag {

	private static final long serialVersionUID = 2005050501010102020L;

	public GtextTag() {
        super();
        setType("text");
    }
}
