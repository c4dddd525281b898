/*
 * Base for data-frame tags, which render a Recordset into head, per-row and tail output plus a
 * list of menu items. init must run first: it finds the nearest enclosing LoopTag to compute
 * recordId and frameId, creates a fresh FrameCacheData, and reads the Recordset named by the
 * property from the request attribute "freeze-databus". Unless the frame type is "array", it then
 * pads the Recordset to at least one empty record. With output type 2, the append methods collect
 * text in the cache's buffers for subclasses to assemble through prepareHead, prepareBodyStart,
 * prepareBodyStop and prepareTail. With any other output type, text is printed immediately.
 */
package cn.rensaza.common.web.tag.frame;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.tag.button.ButtonFieldTag;
import cn.rensaza.common.web.tag.html.GpageTag;
import cn.rensaza.common.web.tag.logic.LoopTag;
import cn.rensaza.common.web.tag.util.BaseFieldTag;
import cn.rensaza.common.web.tag.util.FreezeTag;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.log4j.Logger;

/**
 * 数据框架的基础标签类
 * 
 */
public abstract class BaseFrameTag extends FreezeTag {

	protected Logger log = TxnLogger.getLogger(BaseFrameTag.class.getName());
	
	/**
	 * "array" is the only value the shown code tests. Every other type gets a padded empty record
	 * when no data exists.
	 */
	private String frameType = "none"; // 数据框架的类别


	private Recordset dataSource = null; // 实际用于该区段的数据源(Recordset)
	
	/**
	 * Replaced by every init call and null before the first one. The append and buffer getters
	 * dereference it, so they must not run before init.
	 */
	protected FrameCacheData cache = null;

	private int outputType = 2; // 输出方式(1-output ; 2-buffer)

	private String type = null;

	private String nowrap = null;

	private String embedTable = "true";

	private String headstyle = null;

	private String headheight = null;

	private String headcolor = null;

	private String headalign = null;

	private String icon = null;

	private String tailstyle = null;

	private String tailheight = null;

	private String tailcolor = null;

	private String tailalign = null;

	private String rowheight = null;

	private String oddstyle = null;

	private String evenstyle = null;

	private String activestyle = null;

	private String selectedstyle = null;

	private String menustyle = null;

	/**
	 * Set by scanParent, where 0 means the frame is not inside a LoopTag.
	 */
	private int recordId = 0; // 框架所处的循环内记录序号

	private String frameId = null;


	public Recordset getDataSource() {
		return dataSource;
	}

	public void setDataSource(Recordset source) {
		dataSource = source;
	}

	/**
	 * Returns null, not an exception, for an index past the end or an element that is not a
	 * DataBus.
	 */
	public DataBus getDataSource(int index) {
		if (dataSource != null && dataSource.size() > index) {
			try {
				return (DataBus) dataSource.get(index);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Walks up the tag tree and stops at the first LoopTag or GpageTag. A GpageTag found first
	 * forces recordId to 0. frameId gets recordId as a suffix only when it is positive. Example:
	 * name "list" in loop record 3 gives "list3", while outside any loop it gives "list".
	 */
	protected void scanParent() {
		Tag tag;

		recordId = 0;
		tag = getParent();
		while (tag != null) {
			if (tag instanceof LoopTag) {
				recordId = ((LoopTag) tag).getRecordId();
				break;
			} else if (tag instanceof GpageTag) {
				recordId = 0;
				break;
			}

			tag = tag.getParent();
		}
		frameId = getName();
		if (recordId > 0) {
			frameId += String.valueOf(recordId);
		}
	}

	/**
	 * 初始化数据源
	 * @param type - 数据框架的类别
	 * @param output - 输出方式(1-output ; 2-buffer)
	 */
	protected boolean init(String type, int output) throws JspException {
		DataBus data;
		TxnContext context;
		HttpServletRequest request;

		frameType = type;
		outputType = output;
		// 获取所处循环内的记录序号
		scanParent();

		// 定义Buffer
		cache = new FrameCacheData();

		// 获取作为数据源的Recordset
		request = (HttpServletRequest) pageContext.getRequest();
		// A missing attribute leaves context null and leads to the padded, false-returning path.
		context = (TxnContext) request.getAttribute("freeze-databus");
		dataSource = null;
		if (context != null) {
			try {
				String itemName = getProperty();
				// A TxnException is swallowed so that dataSource stays null and the padded path is
				// taken.
				dataSource = (Recordset) context.getRecordset(itemName);
			} catch (TxnException exception) {
			}
		}

		if (dataSource == null) {
			// 未得到数据数据源时补记录
			dataSource = new Recordset();
			// "array" frames are left with an empty Recordset and so with zero row buffers.
			if (type.compareTo("array") != 0) {
				data = new DataBus();
				dataSource.add(data);
			}
			
			// 输出类型为缓存方式时初始化输出缓存
			if (output == 2) {
				// One text buffer per added record; with no record the buffer is zero-length
				// rather than null, so indexed appends are dropped instead of failing.
				cache.initTextBuffer(dataSource.size());
			}

			// Signals to the caller that no real data source exists, even when a placeholder
			// record was added.
			return false;
		} else {
			// 框架类别不为array时，如无记录则补一条空记录
			if (frameType.compareTo("array") != 0) {
				// An empty found Recordset is replaced by a new one holding a single empty
				// DataBus. The one in the context is not modified.
				if (dataSource.size() < 1) {
					// 补记录
					dataSource = new Recordset();
					data = new DataBus();
					dataSource.add(data);
				}
			}

			// 输出类型为缓存方式时初始化输出缓存
			if (outputType == 2) {
				cache.initTextBuffer(dataSource.size());
			}

			// Reachable only for an "array" frame whose found Recordset is empty.
			if (dataSource.size() <= 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Resets the data source and appearance attributes. frameType, outputType, recordId, frameId
	 * and cache are not cleared here; the next init sets them again.
	 */
	public void release() {
		dataSource = null;

		nowrap = null;
		embedTable = "true";

		headstyle = null;
		headheight = null;
		headcolor = null;
		headalign = null;

		icon = null;

		tailstyle = null;
		tailheight = null;
		tailcolor = null;
		tailalign = null;

		rowheight = null;
		oddstyle = null;
		evenstyle = null;
		activestyle = null;
		selectedstyle = null;
		menustyle = null;

		super.release();
	}

	/**
	 * 向指定的单元格追加字符串
	 * @param index 单元格序号
	 * @param data 要添加的字符串
	 */
	public void appendOutputBuffer(int index, String data) throws JspException {
		// Null or empty text is ignored. An index at or past the number of row buffers is dropped
		// silently, whichever output type is set.
		if (data == null || data.length() == 0) {
			return;
		}
		
		if (cache.textBuffer == null || cache.textBuffer.length <= index) {
			return;
		}

		if (outputType == 2) {
			cache.textBuffer[index].append(data);
		} else {
			print(data);
		}
	}

	/**
	 * 向指定的单元格追加StringBuffer类
	 * @param index 单元格序号
	 * @param data 要添加的字符串
	 */
	public void appendOutputBuffer(int index, StringBuffer data)
			throws JspException {
		if (data == null) {
			return;
		}
		
		// Requires buffers from init. Without them, nothing is appended or printed.
		if (cache.textBuffer == null || cache.textBuffer.length <= index) {
			return;
		}

		if (outputType == 2) {
			cache.textBuffer[index].append(data);
		} else {
			print(data);
		}
	}

	/**
	 * 向从第一格单元开始按顺序追加字符串
	 * @param data 要添加的字符串数组
	 */
	public void appendOutputBuffer(String[] data) throws JspException {
		if (data == null) {
			return;
		}

		// The whole array is dropped if there are fewer row buffers than elements. Example: with 3
		// rows, two strings go to rows 0 and 1, while four strings are all ignored. A null element
		// appends the text "null".
		if (cache.textBuffer == null || cache.textBuffer.length < data.length) {
			return;
		}

		if (outputType == 2) {
			for (int ii = 0; ii < data.length; ii++) {
				cache.textBuffer[ii].append(data[ii]);
			}
		} else {
			for (int ii = 0; ii < data.length; ii++) {
				print(data[ii]);
			}
		}
	}

	/**
	 * 向从第一格单元开始按顺序追加StringBuffer类数组
	 * @param data 要添加的字符串数组
	 */
	public void appendOutputBuffer(StringBuffer[] data) throws JspException {
		if (data == null) {
			return;
		}

		if (cache.textBuffer == null || cache.textBuffer.length < data.length) {
			return;
		}

		if (outputType == 2) {
			for (int ii = 0; ii < data.length; ii++) {
				cache.textBuffer[ii].append(data[ii]);
			}
		} else {
			for (int ii = 0; ii < data.length; ii++) {
				print(data[ii]);
			}
		}
	}

	/**
	 * 向第一格单元开始追加字符串
	 * @param data 要添加的字符串
	 */
	public void appendOutputBuffer(String data) throws JspException {
		if (data == null || data.length() == 0) {
			return;
		}

		// Writes only to the first row's buffer, so it needs at least one row buffer.
		if (cache.textBuffer == null || cache.textBuffer.length < 1) {
			return;
		}

		if (outputType == 2) {
			cache.textBuffer[0].append(data);
		} else {
			print(data);
		}
	}

	/**
	 * 向第一格单元开始追加字符串
	 * @param data 要添加的字符串
	 */
	public void appendOutputBuffer(StringBuffer data) throws JspException {
		if (data == null) {
			return;
		}

		if (cache.textBuffer == null || cache.textBuffer.length < 1) {
			return;
		}

		if (outputType == 2) {
			cache.textBuffer[0].append(data);
		} else {
			print(data);
		}
	}

	/**
	 * 向表头单元追加字符串
	 * @param data 要添加的字符串
	 */
	public void appendHeadBuffer(String data) throws JspException {
		if (data == null || data.length() == 0) {
			return;
		}

		// Counts every non-empty head append in both output modes. getCellNumber reports this
		// count.
		cache.cellNumber += 1;

		if (outputType == 2) {
			if (cache.headBuffer == null) {
				cache.headBuffer = new StringBuffer(data);
			} else {
				cache.headBuffer.append(data);
			}
		} else {
			print(data);
		}
	}

	/**
	 * 向表尾单元追加字符串
	 * @param data 要添加的字符串
	 */
	public void appendTailBuffer(String data) throws JspException {
		if (data == null || data.length() == 0) {
			return;
		}

		if (outputType == 2) {
			if (cache.tailBuffer == null) {
				cache.tailBuffer = new StringBuffer(data);
			} else {
				cache.tailBuffer.append(data);
			}
		} else {
			print(data);
		}
	}

	/**
	 * 向表尾单元追加StringBuffer类
	 * @param data 要添加的字符串
	 */
	public void appendTailBuffer(StringBuffer data) throws JspException {
		if (data == null) {
			return;
		}

		if (outputType == 2) {
			if (cache.tailBuffer == null) {
				// Copies the text into a new buffer, so later changes to the caller's StringBuffer
				// do not alter the cached tail.
				cache.tailBuffer = new StringBuffer(data.toString());
			} else {
				cache.tailBuffer.append(data);
			}
		} else {
			print(data);
		}
	}

	public FrameCacheData getCache() {
		return cache;
	}

	public void setCache(FrameCacheData cache) {
		this.cache = cache;
	}

	/**
	 * Reads through cache, so it is valid only after init.
	 */
	public int getCellNumber() {
		return cache.cellNumber;
	}

	/**
	 * 取表头字符串
	 * @return StringBuffer 字符串
	 */
	public StringBuffer getHeadBuffer() {
		return cache.headBuffer;
	}

	/**
	 * 取数据字符串
	 * @return StringBuffer[] 字符串数组
	 */
	public StringBuffer[] getTextBuffer() {
		return cache.textBuffer;
	}

	/**
	 * 取表尾字符串
	 * @return StringBuffer 字符串
	 */
	public StringBuffer getTailBuffer() {
		return cache.tailBuffer;
	}

	/**
	 * 取菜单项
	 * @return ArrayList 菜单项列表
	 */
	public ArrayList getMenuBuffer() {
		return cache.menuBuffer;
	}
	
	public String[] getRowKey() {
		return cache.rowKey;
	}

	public String getFrameType() {
		return frameType;
	}

	public void setFrameType(String type) {
		this.frameType = type;
	}

	public int getOutputType() {
		return outputType;
	}

	public void setOutputType(int output) {
		this.outputType = output;
	}

	public String getHeadstyle() {
		return headstyle;
	}

	public void setHeadstyle(String headstyle) {
		this.headstyle = headstyle;
	}

	public String getHeadheight() {
		return headheight;
	}

	public void setHeadheight(String headheight) {
		this.headheight = headheight;
	}

	public String getHeadcolor() {
		return headcolor;
	}

	public void setHeadcolor(String headcolor) {
		this.headcolor = headcolor;
	}

	public String getHeadalign() {
		return headalign;
	}

	public void setHeadalign(String headalign) {
		this.headalign = headalign;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTailstyle() {
		return tailstyle;
	}

	public void setTailstyle(String tailstyle) {
		this.tailstyle = tailstyle;
	}

	public String getTailheight() {
		return tailheight;
	}

	public void setTailheight(String tailheight) {
		this.tailheight = tailheight;
	}

	public String getTailcolor() {
		return tailcolor;
	}

	public void setTailcolor(String tailcolor) {
		this.tailcolor = tailcolor;
	}

	public String getTailalign() {
		return tailalign;
	}

	public void setTailalign(String tailalign) {
		this.tailalign = tailalign;
	}

	public String getRowheight() {
		return rowheight;
	}

	public void setRowheight(String rowheight) {
		this.rowheight = rowheight;
	}

	public String getOddstyle() {
		return oddstyle;
	}

	public void setOddstyle(String oddstyle) {
		this.oddstyle = oddstyle;
	}

	public String getEvenstyle() {
		return evenstyle;
	}

	public void setEvenstyle(String evenstyle) {
		this.evenstyle = evenstyle;
	}

	public String getActivestyle() {
		return activestyle;
	}

	public void setActivestyle(String activestyle) {
		this.activestyle = activestyle;
	}

	public String getSelectedstyle() {
		return selectedstyle;
	}

	public void setSelectedstyle(String selectedstyle) {
		this.selectedstyle = selectedstyle;
	}

	public String getMenustyle() {
		return menustyle;
	}

	public void setMenustyle(String menustyle) {
		this.menustyle = menustyle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNowrap() {
		return nowrap;
	}

	public void setNowrap(String nowrap) {
		this.nowrap = nowrap;
	}

	public String getEmbedTable() {
		return embedTable;
	}

	public void setEmbedTable(String embedtable) {
		this.embedTable = embedtable;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordid) {
		this.recordId = recordid;
	}

	public String getFrameId() {
		return frameId;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	/**
	 * Builds an attribute fragment with a leading space for insertion inside an element tag.
	 * Example: name "list" gives ` name="frame_list" id="frame_list"`. It uses the plain name, not
	 * frameId.
	 */
	protected String prepareFrameTagName() {
		String name = this.getName();
		StringBuffer buffer = new StringBuffer(100);
		buffer.append(" name=\"frame_");
		buffer.append(name);
		buffer.append("\"");
		buffer.append(" id=\"frame_");
		buffer.append(name);
		buffer.append("\"");
		return buffer.toString();
	}

	/**
	 * Creates the list on first use. Items keep the order in which they were added.
	 */
	protected void addMenuButton(ButtonFieldTag button) throws JspException {
		// 定义缓存
		if (cache.menuBuffer == null) {
			cache.menuBuffer = new ArrayList();
		}

		cache.menuBuffer.add(new MenuItem(button));
	}

	protected void addMenuButton(MenuItem button) throws JspException {
		// 定义缓存
		if (cache.menuBuffer == null) {
			cache.menuBuffer = new ArrayList();
		}

		cache.menuBuffer.add(button);
	}

	abstract public void createField(BaseFieldTag tag) throws JspException;

	abstract protected String prepareHead();

	abstract protected String prepareTail();

	abstract protected String prepareBodyStart();

	abstract protected String prepareBodyStop();


	/**
	 * Holds one menu button's alignment, script variable and prerendered HTML for later placement
	 * by the frame.
	 */
	public class MenuItem {

		private String align = null;

		private String valign = null;

		private String outputHtml = null;

		private String menuVar = null;

		public MenuItem(ButtonFieldTag menu) throws JspException {
			align = menu.getAlign();
			valign = menu.getValign();
			menuVar = menu.createMenuButtonVariable();

			// A button positioned "self" gets no HTML (null). Any other position renders its first
			// item value as the caption.
			if (menu.getPosition().compareTo("self") == 0) {
				outputHtml = null;
			} else {
				String caption = menu.getItemValue(0);
				outputHtml = menu.prepareElement(0, caption);
			}
		}

		public MenuItem(String align, String valign, String html,
				String menuVar) {
			this.align = align;
			this.valign = valign;
			this.outputHtml = html;
			this.menuVar = menuVar;
		}

		public String getMenuVar() {
			return menuVar;
		}

		public void setMenuVar(String menuVar) {
			this.menuVar = menuVar;
		}

		public String getOutputHtml() {
			return outputHtml;
		}

		public void setOutputHtml(String outputHtml) {
			this.outputHtml = outputHtml;
		}

		public String getValign() {
			// Any value other than exactly "bottom", including null, reads as "top".
			if (valign == null || valign.compareTo("bottom") != 0) {
				return "top";
			}

			return "bottom";
		}

		public void setValign(String valign) {
			this.valign = valign;
		}

		public String getAlign() {
			// Any value other than exactly "right", including null, reads as "left".
			if (align == null || align.compareTo("right") != 0) {
				return "left";
			}

			return "right";
		}

		public void setAlign(String alignment) {
			this.align = alignment;
		}
	}
}
