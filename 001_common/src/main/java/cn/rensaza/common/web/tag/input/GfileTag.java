/*
 * File upload input: the type is "file", and initTag sets the data type "file" before the base
 * initialization.
 */
package cn.rensaza.common.web.tag.input;

/**
 * 提供文件上传组件的标记实现
 */
public class GfileTag extends InputFieldTag {

	private static final long serialVersionUID = 2005050501010102150L;

	public GfileTag() {
        super();
        setType("file");
    }

    protected void initTag() {
        setDatatype("file");
        super.initTag();
    }
}
