/*
 * Base for JSP button tags that render an input button wrapped in a small table and also describe
 * the button as a client-side menu entry. initTag saves the page's onclick, onmousemove and
 * onmouseout, then decorates them for image buttons. doEndTag renders only when an onclick is
 * present and checkMenuPriv passes, and then restores the saved handlers. Each render takes a
 * serial id into menuSerialId, which createButton writes into the input's id and which
 * prepareEventHandlers and createMenuButtonVariable pass to the browser-side menu functions.
 * Subclasses append their own onclick code after calling super.initTag and supply the caption.
 */
package cn.rensaza.common.web.tag.button;

import cn.rensaza.common.web.auth.ButtonPriv;
import cn.rensaza.common.web.auth.CheckFactory;
import cn.rensaza.common.web.tag.frame.BaseFrameTag;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Description:  按钮基本标签类, 提供标签属性
 */
public abstract class ButtonFieldTag extends BaseFieldTag {

	/** 按钮始终有效 **/
	public static final String ENABLE_FOREVER = "0";

	/** 只对单行数据有效 **/
	public static final String ENABLE_ONEROW = "1";

	/** 可以对多行数据操作 **/
	public static final String ENABLE_MULTIROW = "2";

	// ------------------------------------------------ Instance Variables

	/** 引导键 **/
	private String hotkey = null;

	/** 按钮使用规则 **/
	private String enablerule = null;

	/** 交易权限值 **/
	private String txncode = null;

	/** 按钮位置 **/
	private String position = "frame";

	/** 按钮的图片路径 **/
	private String img = null;

	/** 按钮被激活时显示的图片 **/
	private String activeImage = null;

	/** 按钮被选择时显示的图片 **/
	private String selectedImage = null;

	/** 按钮图标 **/
	private String icon = null;

	/** 唯一标识 **/
	private String menuSerialId = null;

	/** 页面给出的事件，initTag在其上追加处理函数，结束时恢复，以免复用的标签重复追加 **/
	private String[] pageEvents = null;

	/**
	 * Returns the hotkey.
	 * 
	 * @return String
	 */
	public String getHotkey() {
		return (hotkey);

	}

	/**
	 * Set the hotkey.
	 * 
	 * @param hotkey
	 *            The hot key value
	 */
	public void setHotkey(String hotkey) {

		if (hotkey == null) {
			this.hotkey = null;
			return;
		}

		String result = null;
		// Splits on single spaces and drops empty pieces, so " ctrl  s " is stored as "ctrl s"; a
		// string of only spaces ends with result still null, so null is stored rather than an
		// empty string.
		String[] ks = hotkey.split(" ");
		for (int ii = 0; ii < ks.length; ii++) {
			String val = ks[ii].trim();
			if (val.length() == 0) {
				continue;
			}
			if (result == null) {
				result = val;
			} else {
				result = new StringBuffer().append(result).append(" ").append(val).toString();
			}
		}

		this.hotkey = result;
	}

	/**
	 * 获得 txncode.
	 * 
	 * @return String
	 */
	public String getTxncode() {
		return txncode;
	}

	/**
	 * 设置 txncode.
	 * 
	 * @param privset
	 *            要设置的 txncode.
	 */
	public void setTxncode(String privset) {
		this.txncode = privset;
	}

	/**
	 * Returns the enablerule.
	 * 
	 * @return String
	 */
	public String getEnablerule() {
		// Any value other than exactly "1" or "2", including null or "3", reads as ENABLE_FOREVER,
		// so the menu definition always receives one of the three rule codes.
		if (enablerule != null && (enablerule.compareTo(ENABLE_ONEROW) == 0 || enablerule.compareTo(ENABLE_MULTIROW) == 0)) {
			return enablerule;
		}
		return ENABLE_FOREVER;
	}

	/**
	 * Set the enablerule.
	 * 
	 * @param enablerule
	 *            The enable rule value
	 */
	public void setEnablerule(String enablerule) {
		this.enablerule = enablerule;
	}

	/**
	 * Returns the position.
	 * 
	 * @return String
	 */
	public String getPosition() {
		return (position);
	}

	/**
	 * Set the position.
	 * 
	 * @param position
	 *            The position value
	 */
	public void setPosition(String position) {
		// Only the exact, case-sensitive "self" is kept; null, "Self" or anything else is stored
		// as "frame".
		if (position == null || position.compareTo("self") != 0) {
			position = "frame";
		}
		this.position = position;
	}

	/**
	 * 获得 img.
	 * 
	 * @return String
	 */
	public String getImg() {
		return img;
	}

	/**
	 * 设置 img.
	 * 
	 * @param img
	 *            要设置的 img.
	 */
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * 获得 icon.
	 * 
	 * @return String
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * 设置 icon.
	 * 
	 * @param icon
	 *            要设置的 icon.
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 获得 activeImage.
	 * 
	 * @return String
	 */
	public String getActiveImage() {
		return activeImage;
	}

	/**
	 * 设置 activeImage.
	 * 
	 * @param activeImage
	 *            要设置的 activeImage.
	 */
	public void setActiveImage(String activeImage) {
		this.activeImage = activeImage;
	}

	/**
	 * 获得 selectedImage.
	 * 
	 * @return String
	 */
	public String getSelectedImage() {
		return selectedImage;
	}

	/**
	 * 设置 selectedImage.
	 * 
	 * @param selectedImage
	 *            要设置的 selectedImage.
	 */
	public void setSelectedImage(String selectedImage) {
		this.selectedImage = selectedImage;
	}

	// ------------------------------------------------------- Tag Methods

	/**
	 * Release all allocated resources.
	 */
	public void release() {
		// Resets each attribute to its field default, with position back to "frame" as
		// initialised, before the base class releases its own state.
		this.txncode = null;
		this.hotkey = null;
		this.enablerule = null;
		this.position = "frame";
		this.img = null;
		this.activeImage = null;
		this.selectedImage = null;
		this.icon = null;
		super.release();
	}

	// --------------------------------------------------------- Protected Methods

	/**
	 * 子类根据需要实现这个方法, 在生成按钮之前需要进行的预处理工作 如 button 根据需要添加隐藏字段
	 * 
	 * @param results
	 * @throws JspException
	 */
	protected void prepareButton(StringBuffer results) throws JspException {
	}

	/**
	 * 在父类的基础上增加标签属性.
	 */
	protected void initTag() {
		super.initTag();
		// Saves the page's handlers before any are prefixed so doEndTag can put them back; without
		// this a reused tag would prefix again, giving for example
		// setSelectedButton();setSelectedButton();doSave().
		pageEvents = new String[] { getOnclick(), getOnmousemove(), getOnmouseout() };

		// 按钮采用 图片 形式
		if (img != null) {
			// Image buttons get the style-switching calls placed before the page's own code, so
			// onmousemove "x()" becomes "setButtonStyle(true);x()"; code that subclasses append
			// after super.initTag lands after the page code.
			String move = this.getOnmousemove();
			if (move == null) {
				move = "setButtonStyle(true);";
			} else {
				move = new StringBuffer().append("setButtonStyle(true);").append(move).toString();
			}
			setOnmousemove(move);

			String out = getOnmouseout();
			if (out == null) {
				out = "setButtonStyle(false);";
			} else {
				out = new StringBuffer().append("setButtonStyle(false);").append(out).toString();
			}
			setOnmouseout(out);

			String oldOnclick = getOnclick();
			if (oldOnclick == null) {
				setOnclick("setSelectedButton();");
			} else {
				setOnclick(new StringBuffer().append("setSelectedButton();").append(oldOnclick).toString());
			}
		}
	}

	public int doEndTag() throws JspException {
		// onclick 存在, 需要生成菜单
		String c = getOnclick();
		// With no onclick nothing is rendered, so a subclass can suppress a button by clearing
		// onclick in initTag.
		if (c != null) {
			// 权限验证
			if (checkMenuPriv()) {
				// The serial id is taken before createElement so any output produced during it
				// that reads menuSerialId sees this button's number.
				this.menuSerialId = getNextSerialId();
				createElement();
			}
		}
		// Restores the values saved in initTag even when the button was not rendered.
		setOnclick(pageEvents[0]);
		setOnmousemove(pageEvents[1]);
		setOnmouseout(pageEvents[2]);
		return EVAL_PAGE;
	}

	/**
	 * 生成 按钮前面的 label 默认没有 label ...
	 * 
	 * @return
	 */
	public String createElementLabel() throws JspException {
		return "";
	}

	/**
	 * 修改fieldStyle.
	 */
	protected void modifyFieldStype() {
		// Only text buttons take the frame's menu style, and only when the page set no styleClass
		// and the frame's style is non-empty.
		if (img == null) { // 非图片方式展现且未设置样式时，使用父框架的菜单样式
			String val = this.getStyleClass();
			if (val == null) {
				if (this.getFrameInfo() != null) {
					val = this.getFrameInfo().getMenustyle();
					if (val != null && val.length() != 0) { // 父框架的菜单样式设置
						this.setStyleClass(val);
					}
				}
			}
		}
	}

	/**
	 * 创建按钮对象
	 * 
	 * @param results
	 * @param caption
	 * @throws JspException
	 */
	protected void createButton(StringBuffer results, String caption) throws JspException {

		String ttype = getType();
		// An img forces the input type to image, overriding the type set by the subclass
		// constructor.
		if (img != null) {
			ttype = "image";
		} else {
			if (caption.length() < 4) {
			}
		}
		// 按钮类型
		results.append(" type='").append(ttype).append("'");

		// 按钮显示标签
		results.append(" value='").append(caption).append("'");

		// tabindex
		if (getTabindex() != null) {
			results.append(" tabindex=\"").append(getTabindex()).append("\"");
		}
		// accesskey
		if (getAccesskey() != null) {
			results.append(" accesskey=\"").append(getAccesskey()).append("\"");
		}

		String name = getName();
		String fname = getFrameName();

		results.append(" name='");
		// The frame name prefixes the field name, so frame "grid" and name "save" give
		// name='grid_save'.
		if (fname != null) {
			results.append(fname).append("_");
		}
		results.append(name).append("'");
		// The id joins "btn" with the serial id assigned in doEndTag, for example btn3.
		results.append(" id='btn").append(this.menuSerialId).append("'");

		// 设置 图像按钮属性
		if (img != null) {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			String path = request.getContextPath();
			// button
			results.append(" src='");
			// Paths starting with "/" get the context path, so "/img/ok.gif" under context "/app"
			// becomes "/app/img/ok.gif"; relative paths are written as given.
			if (img.startsWith("/")) {
				results.append(path);
			}
			results.append(img).append("'");

			// 按钮存在图片下的按钮正常显示图片
			results.append(" normal='");
			if (img.startsWith("/")) {
				results.append(path);
			}
			results.append(img).append("'");

			// 激活
			results.append(" active='");
			// An unset or empty active image still emits the attribute as active=''; the selected
			// attribute below works the same way.
			if (activeImage != null && activeImage.length() != 0) {
				if (activeImage.startsWith("/")) {
					results.append(path);

				}
				results.append(activeImage);
			}
			results.append("'");

			// 选中
			results.append(" selected='");
			if (selectedImage != null && selectedImage.length() != 0) {
				if (selectedImage.startsWith("/")) {
					results.append(path);

				}
				results.append(selectedImage);
			}
			results.append("'");

			if (getAlt() != null) {
				results.append(" alt='").append(getAlt()).append("'");
			}

			// disable
			if (getDisabled()) {
				// Disabled image buttons are marked with a custom _disabled attribute and dimmed
				// through the merged inline style.
				results.append(" _disabled='true'");
				mergeStyle("filter:Alpha(stype=0,opacity=40);");
			}
		}
	}

	/**
	 * onclick event<br>
	 * 支持菜单操作
	 */
	protected String prepareEventHandlers() {

		// 有菜单显示的采用菜单模式
		BaseFrameTag ptag = getFrameInfo();
		// Inside a frame, the rendered onclick is swapped for a call to _menuClick with this
		// button's serial id. The real onclick is put back at once so createMenuButtonVariable,
		// which reads getOnclick, still embeds the page's code.
		if (ptag != null) {
			String oldOnclick = getOnclick();
			setOnclick(new StringBuffer().append("return _menuClick(").append(this.menuSerialId).append(")").toString());
			String eventHandlers = super.prepareEventHandlers();
			setOnclick(oldOnclick);
			return eventHandlers;
		} else {
			return super.prepareEventHandlers();
		}
	}

	/**
	 * prepare input object
	 * 
	 * @param result
	 * @param idx
	 * @param fieldValue
	 */
	protected void prepareElement_in(StringBuffer result, int idx, String fieldValue) throws JspException {

		// The subclass hook runs first, so whatever it appends comes before the button table.
		prepareButton(result);
		result.append("<table cellspacing='0' cellpadding='0' class='button_table'>");
		result.append("<tr><td class='btn_left'></td><td>");
		// input
		result.append("<input");
		// fieldValue becomes the visible caption in the value attribute.
		createButton(result, fieldValue);

		// event
		result.append(prepareEventHandlers());

		// styles
		result.append(prepareStyles());
		result.append("/>");
		// btn_right
		result.append("</td><td class='btn_right'></td>");
		result.append("</tr></table>");
	}

	/**
	 * 验证Privset.
	 */
	private boolean checkMenuPriv() {

		// No transaction code means no privilege is required.
		if (txncode == null || txncode.length() == 0) {
			return true;
		}

		// 预览
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String previewFlag = request.getParameter("inner-flag:preview-flag");
		// A preview request, flagged by this parameter being exactly "true", skips the check.
		if (previewFlag != null && previewFlag.compareTo("true") == 0) {
			return true;
		}

		// Otherwise the caption, name and transaction code go to the checker from CheckFactory,
		// whose answer decides whether doEndTag renders the button.
		ButtonPriv priv = new ButtonPriv();
		priv.setButtonCaption(getCaption());
		priv.setButtonName(getName());
		priv.setTxnCode(txncode);

		return CheckFactory.getInstance().checkButton(request, priv);
	}

	/**
	 * 生成菜单操作信息.
	 */
	public String createMenuButtonVariable() {

		StringBuffer buffer = new StringBuffer();
		// Builds a JavaScript constructor call. With name "save", serial 3, rule "1", onclick
		// "doSave()", hotkey "ctrl s" and no icon, it gives new menuDefine( 'save', '3', '1',
		// function(selRows, frameName, frameIndex, menuName){doSave()}, 'ctrl s', '').
		buffer.append("new menuDefine( '").append(getName()).append("', '").append(menuSerialId).append("', '").append(getEnablerule()).append("', ");

		String onclick = getOnclick();
		if (onclick != null) {
			// The page's onclick becomes the body of a function receiving the selected rows and
			// frame details, so that code can use those parameter names.
			buffer.append("function(selRows, frameName, frameIndex, menuName){").append(onclick).append("}");
		}

		buffer.append(", '");
		if (getHotkey() != null) {
			buffer.append(getHotkey());
		}

		buffer.append("', '");
		if (icon != null) {
			buffer.append(icon);
		}
		buffer.append("')");
		return buffer.toString();
	}

}
