/*
 * Emits one line of script that registers a menu item on its enclosing toolbar by calling makeMenu
 * on the toolbar's script object. The tag's direct parent must be either a GtoolbarTag (top-level
 * item, empty parent id) or another GtoolitemTag (sub-item, which passes the outer item's id and
 * uses the nearest toolbar further up). Items with no id get one from a static counter shared by
 * every instance, so nested items can refer to their parent's generated id.
 */
package cn.rensaza.common.web.tag.control;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.web.tag.util.TagHelp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * 非数据有关的标记字段的标记类
 * 
 */

public class GtoolitemTag extends TagSupport {

	protected Logger log = TxnLogger.getLogger(GtoolitemTag.class.getName());
	/**
	 * 标识序号
	 */
	private static final long serialVersionUID = 1L;
	String id = "";
	/**
	 * Shared by all instances of the class. getIId advances it, and it cycles through 1 to 9999
	 * and then 0.
	 */
	private static int iId = 0;
	String caption = "";
	String link = "";
	String target = "";
	String width = "";
	String height = "";
	String image = "";
	String imageon = "";
	String onclick = "";
	String onmouseover = "";
	String onmouseout = "";


	/**
	 * Caption.
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Caption.
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * height.
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * height.
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * Assigns and stores a generated id on first call when none is set, so later calls return the
	 * same value. A child item's doStartTag relies on that. Example: counter at 4 gives "menu_5".
	 */
	public String getId() {
		if (id == null || id.length() == 0) {
			String tempId = new StringBuffer().append("menu_").append(Integer.toString(getIId())).toString();
			setId(tempId);
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * image.
	 */
	public String getImage() {
		return image;
	}

	/**
	 * image.
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * imageon.
	 */
	public String getImageon() {
		return imageon;
	}

	/**
	 * imageon.
	 */
	public void setImageon(String imageon) {
		this.imageon = imageon;
	}

	/**
	 * Link.
	 */
	public String getLink() {
		return link;
	}

	/**
	 * Link.
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * onclick.
	 */
	public String getOnclick() {
		return onclick;
	}

	/**
	 * onclick.
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	/**
	 * onmouseout.
	 */
	public String getOnmouseout() {
		return onmouseout;
	}

	/**
	 * onmouseout.
	 */
	public void setOnmouseout(String onmouseout) {
		this.onmouseout = onmouseout;
	}

	/**
	 * onmouseover.
	 */
	public String getOnmouseover() {
		return onmouseover;
	}

	/**
	 * onmouseover
	 */
	public void setOnmouseover(String onmouseover) {
		this.onmouseover = onmouseover;
	}

	/**
	 * target.
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * target.
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * width.
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * width.
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * 输出在所属工具栏上创建该菜单项的脚本
	 * 
	 * @exception javax.servlet.jsp.JspException 不在工具栏标记内使用时
	 */
	public int doStartTag() throws JspException {

		StringBuffer result = new StringBuffer();
		// Stays empty for a top-level item, which the script receives as ''.
		String parent = "";
		Tag tag = getParent();
		// A sub-item takes the enclosing item's id as its parent and locates the toolbar by
		// searching further up the tag tree.
		if (tag instanceof GtoolitemTag) {// 上级项目为subMenuItem
			parent = ((GtoolitemTag) tag).getId();
			tag = findAncestorWithClass(this, GtoolbarTag.class);
		} else if (!(tag instanceof GtoolbarTag)) {
			log.error("在MenuTag之外使用了subMenuItemTag");
			throw new JspException("在MenuTag之外使用了subMenuItemTag");
		}
		
		// Arguments are written in a fixed positional order (id, parent, caption, link, target,
		// width, height, image, imageon, onclick, onmouseover, onmouseout). Each value is inserted
		// as it stands between single quotes, so reordering these appends changes what makeMenu
		// receives.
		result.append(((GtoolbarTag) tag).getName());
		result.append(".makeMenu('");
		result.append(getId());
		result.append("','");
		result.append(parent);
		result.append("','");
		result.append(getCaption());
		result.append("','");
		result.append(getLink());
		result.append("','");
		result.append(getTarget());
		result.append("','");
		result.append(getWidth());
		result.append("','");
		result.append(getHeight());
		result.append("','");
		result.append(getImage());
		result.append("','");
		result.append(getImageon());
		result.append("','");
		result.append(getOnclick());
		result.append("','");
		result.append(getOnmouseover());
		result.append("','");
		result.append(getOnmouseout());
		result.append("')\n");
		TagHelp.write(pageContext, result.toString());

		// Including the body lets nested item tags run with this tag as their parent.
		return TagSupport.EVAL_BODY_INCLUDE;
	}

	/**
	 * Increments before returning, so the first id is 1. Trace at the limit: 9999 becomes 10000,
	 * which is greater than 9999, so 0 is returned and the next call yields 1.
	 */
	public static int getIId() {
		iId++;
		if (iId > 9999)
			iId = 0;
		return iId;
	}

}
