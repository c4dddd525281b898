/*
 * Renders a single form field in JSP. It finds the enclosing frame tag, reads the field's value
 * from a DataBus record or falls back to a computed default, and builds the HTML fragments for the
 * cell, label and element. doStartTag runs init to find the frame and derive frameType, outputType
 * and the qualified field name. It then clears per-use caches and adjusts the style to suit the
 * frame type. getDataSource picks which record a value comes from, and values are passed through
 * XmlUtil.filter before use. Without a frame the element is printed directly; with one, the
 * frame's createField takes over, and subclasses supply prepareElement_in for the element markup.
 */
package cn.rensaza.common.web.tag.util;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.web.tag.frame.BaseFrameTag;
import cn.rensaza.common.web.tag.jstl.ConditionalTagSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.log4j.Logger;

public abstract class BaseFieldTag extends FreezeTag{

	protected Logger log = TxnLogger.getLogger(BaseFieldTag.class.getName());
	private String itemValue = "";
	/**
	 * Set by init and compared against "none", "data" and "array" to choose the data source and
	 * the style rules.
	 */
	private String frameType = "none";
	private int outputType = 2;
	/**
	 * Null means no enclosing frame; every appendOutputBuffer and appendTailBuffer call is then a
	 * no-op, and createElement prints directly.
	 */
	private BaseFrameTag frameInfo = null;
	
	// 为 true 时，password 类型的字段也回填数据值
	private boolean redisplay = false;
	
	// common attributie of all field (INPUT,TEXTAREA,SELECT)
	private String accept = null;
	private String type   = null;
	private String colspan = null;
	private String rowspan = null;
	private boolean newline = false;
	private String prefix   = null;
	private String postfix  = null;
	
	// 初始缺省值，如果没有取到缺省值，则获取此缺省值
	private String value    = null;
	
	// cached default value computed from value
	private String defaultValue = null;
	
	// source of selectd item
	private String valueset = null;
	private String listName = null;
	/**
	 * Cached list for the name held in listName; getValueList returns it unchanged while the
	 * resolved name stays the same.
	 */
	private ListItem[] listValue = null;
	
	// baseing setting for all field
	private String nowrap	= null;
	private String hint     = null;
	private String size     = null;
    private boolean notnull	= false;
    private String validator = null;
    
    // 字段全名(框架名:字段名)，用作 name 和 id
    private String fieldName = "";
    
	/**
	 * Derives frameInfo, frameType, outputType and fieldName from the nearest non-conditional
	 * ancestor, so it must run before anything reads these fields.
	 */
	protected void init()
	{
		Tag p = getParent();
		
		// Conditional tags between the field and its frame are skipped, so a field wrapped in a
		// condition still binds to the frame.
		while(p instanceof ConditionalTagSupport) {
			p = p.getParent();
		}
		
		if(p instanceof BaseFrameTag) {
			frameInfo = (BaseFrameTag)p;
            frameType = frameInfo.getFrameType();
            outputType = frameInfo.getOutputType();
            // For frame "form1" and field "age" this gives "form1:age", which becomes both the
            // name and the id of the element.
            fieldName = frameInfo.getName() + ":" + getName();
		} else {
            // All four values are reset rather than left alone, so nothing from a frame seen in an
            // earlier use remains.
            frameInfo = null;
            frameType = "none";
            outputType = 2;
            fieldName = getName();
		}
	}
	
	protected void initTag()
	{
		// The cached default and list are cleared on every start tag because a pooled tag
		// instance is reused; without this a "@DATE" or "@serial:" default or a list from an
		// earlier use would be shown again.
		this.defaultValue = null;
		this.listName = null;
	}
	
	public int doStartTag() throws JspException
	{
		// init must come before modifyFieldStype, which branches on the frameType that init sets.
		init();
		initTag();
	    modifyFieldStype();
		return EVAL_BODY_INCLUDE;
	}
	
	public void release()
	{
		redisplay = false;
		
		accept = null;
		colspan = null;
		rowspan = null;
		newline = false;
		prefix   = null;
		postfix  = null;
		value    = null;
		valueset = null;
		listName = null;
		nowrap	= null;
		hint     = null;
		size     = null;
	    notnull	= false;
	    validator = null;
		super.release();
	}
//-----------------------------------------------------------------
// import/export value
//-----------------------------------------------------------------

	/**
	 * 根据 BaseFrameTag 中缺省的数据对象(对于Freeze)，取出可以缺省的数据来源。
	 */
	protected DataBus getDataSource(int index)	throws JspException
	{
		DataBus   record = null;
		
		// With no frame the tag's own context is used, and a "data" frame reads record 0 whatever
		// the index. Any other type, such as "array", reads the indexed record, so index 3 gives
		// frameInfo.getDataSource(3).
		if (frameType.compareTo("none")==0)
			record = getContext();
		else if (frameType.compareTo("data")==0)
			record = frameInfo.getDataSource(0);
		else
			record = frameInfo.getDataSource(index);
		
		return record;
	}

	/**
	 * 根据 BaseFrameTag 取值，取不到时使用缺省值
	 */
	public String getItemValue(int index) throws JspException
	{
		this.itemValue = "";
		String itemName = getProperty();
		
		// With no property, or a "password" field without redisplay, the record is skipped and
		// only the default can be shown.
		if(itemName != null && (redisplay || !"password".equals(type))) {
			DataBus record = getDataSource(index);
			
			if (record != null) {
				try {
					this.itemValue 	= record.getString(itemName);
					// An empty stored value counts as missing, so the default is used instead.
					if (this.itemValue.length()!=0) {
						this.itemValue = XmlUtil.filter(this.itemValue);
						return this.itemValue;
					}
				} catch (TxnException e) {
					this.itemValue = "";
				}
			}
		}
		String val = getDefaultValue();
		if (val.length()!=0)
			val = XmlUtil.filter(val);
		return val;
	}
	
	/**
	 * 按指定的属性名和 index 取值
	 */
	protected String getItemValue(String propertyName, int index) throws JspException
	{
		String val = "";
		DataBus record = getDataSource(index);
		
		if (record != null) {
			try {
				val 	= record.getString(propertyName);
				if (val.length()!=0) {
					val = XmlUtil.filter(val);
				}
				return val;
			} catch (TxnException e) {
				val = "";
			}
		}
		
		return val;
	}
	

	protected String getDefaultValue()
	{
		if (defaultValue!=null)
			return defaultValue;
		// Set to "" before the branches so a null value also yields a cached, non-null result.
		this.defaultValue  = "";
		if (this.value != null) {
			if (this.value.startsWith("@")==false)
				this.defaultValue = value;
			else if (this.value.compareTo("@DATE")==0)
				this.defaultValue = DateUtil.currentDate();
			else if (this.value.compareTo("@TIME")==0)
				this.defaultValue = DateUtil.currentTime();
			else if (this.value.compareTo("@DATE-TIME")==0) 
				this.defaultValue = DateUtil.currentDateTime();
			else if (this.value.startsWith("@serial:"))
			{
				// 8 is the length of "@serial:", so "@serial:orderNo" yields the serial name
				// "orderNo".
				String serialName = this.value.substring(8);
				try
				{
					SerialData serial = new SerialData();
					HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
					this.defaultValue = serial.getSerialCode(serialName, request);
				}
				catch(TxnException e)
				{
					log.error("取序列号["+serialName+"]时错误");
					// If the serial cannot be obtained, the raw "@serial:..." text becomes the
					// default.
					this.defaultValue = this.value;
				}
			}
			else
			{
				// Any other "@" value that is not a recognised keyword is used literally.
				this.defaultValue = this.value;
			}
		} 
		return this.defaultValue;
	}

//-----------------------------------------------------------------
// for output
//-----------------------------------------------------------------
	public void appendOutputBuffer(int index, String data) throws JspException
	{
		if (this.frameInfo == null)
			return;
		this.frameInfo.appendOutputBuffer(index, data);
	}

	public void appendOutputBuffer(int index, StringBuffer data) throws JspException
	{
		if (this.frameInfo == null)
			return;
		this.frameInfo.appendOutputBuffer(index, data);
	}

	public void appendOutputBuffer(String[] data) throws JspException
	{
		if (this.frameInfo == null)
			return;
		this.frameInfo.appendOutputBuffer(data);
	}


	public void appendOutputBuffer(StringBuffer[] data) throws JspException
	{
		if (this.frameInfo == null)
			return;
		this.frameInfo.appendOutputBuffer(data);
	}

	public void appendOutputBuffer(String data) throws JspException
	{
		if (this.frameInfo == null)
			return;
		this.frameInfo.appendOutputBuffer(data);
	}

	public void appendOutputBuffer(StringBuffer data) throws JspException
	{
		if (this.frameInfo == null)
			return;
		this.frameInfo.appendOutputBuffer(data);
	}

    public void appendTailBuffer(String data) throws JspException
    {
      if (this.frameInfo == null)
         return;
      this.frameInfo.appendTailBuffer(data);
    }
    
    public void appendTailBuffer(StringBuffer data) throws JspException
    {
      if (this.frameInfo == null)
         return;
      this.frameInfo.appendTailBuffer(data);
    }

//-----------------------------------------------------------------
// get list from predfine config
//-----------------------------------------------------------------
	public String getValueset(){
		return valueset;
	}

	public void setValueset(String val){
		// An empty string is stored as null, so getValueList then returns null.
		if (val==null || val.length()==0)
			valueset = null;
		else
			valueset = val;
	}

	/** override me if inherit **/
	public ListItem[] getValueList(DataBus record)
	{
		if (this.valueset==null || this.valueset.length()==0)
			return null;
		String paramName = this.valueset;
		if (paramName.startsWith("{") && paramName.endsWith("}"))
		{
			// The braces are stripped and the inner name trimmed, so "{ this.kind }" becomes
			// "this.kind".
			paramName = paramName.substring(1, paramName.length()-1).trim();
			try {
				if (paramName.startsWith("this."))
				{
					// A record-relative name cannot be resolved without a record, so no list is
					// produced.
					if (record == null)
						return null;
					paramName = record.getString(paramName.substring(5));
				}
				else
				{
					paramName = this.getContext().getString(paramName);
				}
				// If the referenced value is empty, there is no list name to use.
				if (paramName.length()==0)
					return null;
			}catch(Exception e){
				log.warn("没有找到节点["+this.valueset+"]，不能正确生成列表");
				return null;
			}
		}

		// Comparison is by resolved name, so rows that resolve to the same name share one list.
		if (this.listName!=null && this.listName.compareTo(paramName)==0)
			return this.listValue;
		this.listName = paramName;
		// paramName is non-empty here: an unbraced valueset was checked above and a resolved one
		// was length-tested.
		if (paramName.charAt(0)=='#') {
			String values[] = paramName.substring(1).split(";");
            this.listValue = new ListItem[values.length];
			for (int ii=0; ii<values.length; ii++) {
				String name="";
				// "#1=Male;2=Female" gives items with value "1", name "Male" and value "2", name
				// "Female". An entry with no '=' or a leading '=' keeps the whole text as value
				// and "" as name.
				String value=values[ii].trim();
				if (value.length()>0) {
					int ptr = value.indexOf('=');
					if (ptr>0) {
						name = value.substring(ptr+1);
						value = value.substring(0, ptr);
					}
              	}
				this.listValue[ii] = new ListItem(name, value);
			}
		} else { 		
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			this.listValue = ListData.getInstance().getParamList(listName, request);
		}
		return this.listValue;
	}
//-----------------------------------------------------------------
// export information
//-----------------------------------------------------------------
	public String getFrameType() {
		return frameType;
	}

	public boolean isArrayFrame() {
		if (frameType.compareTo("array")==0)
			return true;
		return false;
	}

	public int getOutputType() {
		return outputType;
	}
	
	public BaseFrameTag getFrameInfo() {
		return this.frameInfo;
	}
	
	public String getFrameName() {
		return this.frameInfo==null ? null : frameInfo.getName();
	}
	
	public String getFrameId() {
		return this.frameInfo==null ? null : frameInfo.getFrameId();
	}
	
	public boolean getRedisplay(){
		return this.redisplay;
	}
	
	public void setRedisplay(boolean redisplay){
		this.redisplay = redisplay;
	}
	
	public String getFieldName(){
		return this.fieldName;
	}

   public String getAccept(){
      return this.accept;
   }

   public void setAccept(String accept){
      this.accept = accept;
   }

	public String getType(){
		return this.type;
	}

	public void setType(String type){
		this.type = type;
	}
	
	public String getColspan(){
		return this.colspan;
	}

	public void setColspan(String colspan){
		this.colspan = colspan;
	}

	public String getRowspan(){
		return this.rowspan;
	}

	public void setRowspan(String rowspan){
		this.rowspan = rowspan;
	}

	public boolean getNewline(){
		return this.newline;
	}

	public void setNewline(boolean newline){
		this.newline = newline;
	}

	public String getPostfix(){
		return this.postfix;
	}

	public void setPostfix(String postfix){
		// An empty postfix is stored as null, so preparePostfix appends nothing.
		if (postfix!=null && postfix.length()==0)
			this.postfix = null;
		else
			this.postfix = postfix;
	}

	public String getPrefix(){
		return this.prefix;
	}

	public void setPrefix(String prefix){
		// An empty prefix is stored as null, so preparePrefix appends nothing.
		if (prefix!=null && prefix.length()==0)
			this.prefix = null;
		else
			this.prefix = prefix;
	}

    public String getValue(){
        return this.value;
    }

    public void setValue(String value){
        this.value = value;
    }
    
	public String getNowrap()
	{
		return this.nowrap;
	}

	public void setNowrap(String nowrap)
	{
		this.nowrap = nowrap;
	}
	
	public String getHint()
	{
		return this.hint;
	}

	public void setHint(String hint)
	{
		this.hint = hint;
	}	
	
	public String getSize()
	{
		return this.size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}	

	public boolean getNotnull()
	{
		return this.notnull;
	}

	public void setNotnull(boolean notnull)
	{
		this.notnull = notnull;
	}
	
	public String getValidator()
	{
		return this.validator;
	}

	public void setValidator(String validator)
	{
		this.validator = validator;
	}
	
	/**
	 * For field name "form1:age" this returns " name='form1:age' id='form1:age'", with a leading
	 * space for insertion into a tag.
	 */
	protected String prepareFieldTagName() {
		StringBuffer buffer = new StringBuffer(64);
		buffer.append(" name='");
		buffer.append(fieldName);
		buffer.append("' id='");
		buffer.append(fieldName);
		buffer.append("'");
		
		return buffer.toString();
	}
	protected String prepareFieldTagName(String name) {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append(" name='");
		buffer.append(name);
		buffer.append("' id='");
		buffer.append(name);
		buffer.append("'");
		
		return buffer.toString();
	}
	
	 /**
	  * Builds the opening of a td whose id is "td_" plus the plain tag name, not the
	  * frame-qualified one. Each attribute is added only when it is non-empty, and the tag is
	  * returned without its closing '>'.
	  */
	 public String  prepareCellName()
	    {
	        StringBuffer result = new StringBuffer(256);

	        result.append("<td id=\"td_");
	        result.append(getName());
	        result.append("\"");
	        if(getBgcolor()!=null && getBgcolor().length()!=0)
	        { result.append(" bgcolor=\"");result.append(getBgcolor());result.append("\"");}
	        if(getBorder()!=null && getBorder().length()!=0)
	        { result.append(" border=\"");result.append(getBorder());result.append("\"");}
	        if(getBordercolor()!=null && getBordercolor().length()!=0)
	        { result.append(" bordercolor=\"");result.append(getBordercolor());result.append("\"");}
	        if(getColspan()!=null && getColspan().length()!=0)
	        { result.append(" colspan=\"");result.append(getColspan());result.append("\"");}
	        if(getRowspan()!=null && getRowspan().length()!=0)
	        { result.append(" rowspan=\"");result.append(getRowspan());result.append("\"");}
	        if(getValign()!=null && getValign().length()!=0)
	        { result.append(" valign=\"");result.append(getValign());result.append("\"");}
	        if(getAlign()!=null && getAlign().length()!=0)
	        { result.append(" align=\"");result.append(getAlign());result.append("\"");}
	        // nowrap is written as a bare attribute whenever its value is any non-empty string.
	        if(getNowrap()!=null && getNowrap().length()!=0)
	        { result.append(" nowrap");}

	        return result.toString();
	    }
	 
	 /**
	  * 根据Style的不同情况做相应的处理
	  * 规则如下：
	  *    数据帧：如果存在width属性并以%结束，则把width的值安置到style中
	  *    数组帧：如果不存在style，则自动增加style="width:100%"
	  *            如果style中没有width属性，则自动增加
	  *            如果style中有width属性，则分析width的值后，再对style、width中的数值
	  *                进行调整 
	  */
	 protected void modifyFieldStype(){
		 if(frameType.compareTo("data")==0){
			 // Example for a data frame: width "80%" with no style gives style "width:80%"; a
			 // pixel width leaves the style unchanged.
			 if(width!=null && width.endsWith("%")){
				 if(style!=null)
					 style = style+"; width:"+width;
				 else
					 style = "width:"+width;
			 }
		 }else if(frameType.compareTo("array")==0){
			 if(style==null){
				 style = "width:100%";
			 }else{
				 if(style.indexOf("width:")>=0){
					String sl[] = style.split(";");
					// Example for an array frame: style "color:red; width:50%" becomes
					// "width:100%; color:red", and setWidth("50%") moves the original width into
					// the width attribute.
					style = "width:100%";
                    for(int ii=0;ii<sl.length;ii++){
                       sl[ii] = sl[ii].trim();
                       if(sl[ii].length()<=0) continue;
                       if(sl[ii].startsWith("width")){
                          // An existing "width:100%" entry is dropped because the rebuilt style
                          // already starts with it; substring(6) removes the "width:" prefix.
                          if(sl[ii].compareTo("width:100%") != 0){
                              this.setWidth(sl[ii].substring(6));
						  }
                       }else
                           style = style + "; "+sl[ii];
					}
				 }else
					style = style + "; width:100%";
			 }
		 }
	 }
	 
	 /**
	  * The label text is the caption, then the tag name, and "&nbsp" when both are missing or
	  * blank. The td id is "label:" plus the qualified field name.
	  */
	 public String prepareCellTitle()
	    {
	        String ss = getCaption();
	        if(ss==null)
	            ss = getName();
	        if(ss==null || ss.trim().length()==0)
	            ss = "&nbsp";

	        StringBuffer result = new StringBuffer(ss.length()+100);

	        result.append("<td align=\"center\" id='label:");
	        result.append(getFieldName());
	        result.append("'");
	        if(getWidth()!=null && getWidth().length()!=0)
	        { result.append(" width=\"");result.append(getWidth());result.append("\"");}

	        result.append(">");
	        result.append(ss);
	        result.append("</td>\n");
	        return result.toString();
	    }

	protected void preparePrefix(StringBuffer result, String prefix, String postfix)
	{
		if (prefix!=null)
			result.append(prefix);
    }
    
    protected void preparePostfix(StringBuffer result, String prefix, String postfix)
    {
		if (postfix!=null)
        	result.append(postfix);
    }

	/**
	 * Subclasses append the markup of the element itself for the given row index and value.
	 */
	abstract  protected void prepareElement_in(StringBuffer result, int index, String itemValue) throws JspException;

	/**
	 * Wraps the subclass output between prefix and postfix; either is skipped when null.
	 */
	public String prepareElement(int index, String itemValue) throws JspException
	{
		StringBuffer result = new StringBuffer(256);

		preparePrefix(result, prefix, postfix);
		prepareElement_in(result, index, itemValue);
		preparePostfix(result, prefix, postfix);
		return result.toString();
    }
//-----------------------------------------------------------------
// create value display for field
//-----------------------------------------------------------------
	protected void createElement() throws JspException 
	{
		// Without a frame, the element for index 0 is printed directly; otherwise the whole tag is
		// handed to the frame's createField.
		if (getFrameInfo() == null){
			print(prepareElement(0, getItemValue(0)));
		} else {
		    getFrameInfo().createField(this);
		}
    }

    /** Label 的显示文本 */
   public String createElementLabel() throws JspException
   {
      String title = getCaption();
      return (title == null? "":title);
   }
}
