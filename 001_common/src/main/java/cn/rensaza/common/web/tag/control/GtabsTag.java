/*
 * Renders a tab strip as one HTML table plus its CSS and script. doStartTag resets per-use state,
 * writes the style block and the table head, and leaves a header cell open so the tag body lands
 * inside it. doEndTag fills that cell with the menu HTML from getMenuBuffer, closes the table, and
 * writes a script. The script registers the tab set, replays the sub-tab script gathered through
 * appendTab, and clicks the starting tab. Every CSS class and element id is prefixed with tabName,
 * so several tab sets can share one page.
 */
package cn.rensaza.common.web.tag.control;

import cn.rensaza.common.web.tag.button.ButtonFieldTag;
import cn.rensaza.common.web.tag.frame.BaseFrameTag;
import cn.rensaza.common.web.tag.frame.FrameCacheData;
import cn.rensaza.common.web.tag.util.BaseFieldTag;
import cn.rensaza.common.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class GtabsTag extends BaseFrameTag
{
	private static final long serialVersionUID=2005050501010102290L;

	private String tabcount=null;        //设置分隔标签个数，默认为10个
	private String tabwidth=null;        //设置标签宽度，默认为100px
	private String tabheight=null;       //设置标签高度，默认为35px
	private String imagepath=null;       //标签背景路径，默认为“/script/tabs”
	/**
	 * One-based, as a page author writes it; selectDefaultTab converts it to the zero-based index
	 * the script expects.
	 */
	private String focusIndex="1";       //默认页面，从1开始计数
	private String frameClass=null;      //设置框架的样式表class名称
	private String scrolling=null;       //设置框架的滚动条样式

	protected String tabName=null;       //标签系列名称

	/**
	 * Holds script text from appendTab. initTag recreates it on each doStartTag, so appendTab
	 * called before doStartTag would hit a null buffer.
	 */
	protected StringBuffer subTabs=null; //子系列标签定义缓存
	
	public GtabsTag()
	{
		super();
		setFrameType("none");
		setOutputType(1);
	}

	//重载初始化
	protected void initTag()
	{
		// The check treats an empty width like a missing one, so both fall back to 95%.
		if( getWidth()==null || getWidth().length()==0 )
			setWidth("95%");

		subTabs=new StringBuffer();
		// A fresh cache and buffer on each start tag stop a pooled instance from carrying output
		// from its previous use.
		cache=new FrameCacheData();		//公共菜单定义缓存
		
		setMenustyle("menu");			//扩展：设置公共菜单的用户自定义样式
	}
	
	public int doStartTag() throws JspException
	{
		initTag();
		
		// tabName must be set before createCSS and createStartTable run, because both build class
		// names and ids from it.
		tabName = getName();
		
		print("<!--general tabs begin!-->\n");
		print (createCSS());
		print (createStartTable());
		
		// The body is written between createStartTable's open header cell and createEndTable's
		// closing markup.
		return (EVAL_BODY_INCLUDE);
	}
	
	public int doEndTag() throws JspException
	{
		// The table is closed before the script is written, so the script runs after every element
		// it refers to exists.
		print (createEndTable());
		print (createJavaScript());		
		print("<!--general tabs end!-->\n");
		
		return (EVAL_PAGE);
	}
	
	public void release()
	{	
		// Containers may pool tag instances, so each attribute goes back to its default;
		// focusIndex returns to "1" and not to null.
		tabcount=null;
		tabwidth=null;
		tabheight=null;
		imagepath=null;
		focusIndex="1";
		frameClass=null;
		scrolling=null;

		super.release();
	}
		
	public String createJavaScript()
	{
		//准备脚本
		StringBuffer result=new StringBuffer("<script language='javascript'>\n");
		result.append("addTabDefine( new tabDefine('");
		result.append(tabName);
		result.append("', ");
		// The tabDefine arguments are positional: name, tab count (default 10), style class
		// (default tabName), frame class, and scrolling. The last two become empty strings when
		// unset.
		result.append( getTabcount()==null ? "10" : getTabcount() );
		result.append(", '");
		result.append( getStyleClass()==null ? tabName : getStyleClass() );
		result.append("', '");
		if( frameClass!=null )
			result.append( frameClass );
		result.append("', '");
		if( scrolling!=null )
			result.append( scrolling );
		result.append("', ");
		// The menu items become a JavaScript array literal of their getMenuVar texts separated by
		// commas. Without a menu buffer, the literal null is passed instead.
		if( getMenuBuffer()!=null )
		{
			result.append("\n[\n");
			for(int ii=0;ii<getMenuBuffer().size();ii++)
			{
				if( ii>0 ) result.append(",\n");	
				MenuItem item=(MenuItem)getMenuBuffer().get(ii);
				result.append(item.getMenuVar());
			}
			result.append("\n]\n");
		}
		else
			result.append("null");
		result.append(" ) );\n");
		// Sub-tab definitions are appended after addTabDefine, which they presumably build on.
		// clickTab and adjust_tab come last, once all tabs are defined.
		result.append(subTabs);
		result.append(selectDefaultTab());
		result.append("adjust_tab();\n");
		result.append("</script>\n");
		
		return result.toString();
	}

	public String createCSS()
	{
		StringBuffer result=new StringBuffer(128);

		result.append("<style type=text/css>\n");
		//缺省风格
		prepareTabStyle(result,"Selected","selected-tab.gif");
		// Each state gets a body class and an edge class drawn from the same image. For example,
		// tabName "main" yields .main_Selected and .main_SelectedR.
		prepareTabSplitStyle(result,"Selected","selected-tab.gif");
		prepareTabStyle(result,"Default","normal-tab.gif");
		prepareTabSplitStyle(result,"Default","normal-tab.gif");
		prepareTabStyle(result,"Active","active-tab.gif");
		prepareTabSplitStyle(result,"Active","active-tab.gif");

		//准备边框
		String border=(getBorder()!=null) ? " "+getBorder() : " 1px";
		String bcolor=(getBordercolor()!=null) ? getBordercolor() : "#7f9db9";
		
		result.append(".");
		result.append(tabName);
		result.append("_tabTDStyle1{\n");
		result.append("\tBORDER:0PX;\n");
		result.append("\tborder-bottom:");
		result.append(border);
		result.append(" solid ");
		result.append(bcolor);
		result.append(";\n");
		result.append("}\n\n");
			 
		result.append(".");
		result.append(tabName);
		result.append("_tabTDStyle2{\n");
		result.append("\tcursor:default;\n");
		prepareBorder(result);
		result.append("\twidth:100%;\n");
		result.append("}\n\n");


		result.append(".");
		result.append(tabName);
		result.append("_tabTDStyle3{\n");
		result.append("\tborder-width:0px");
		result.append(border);
		result.append(border);
		result.append(border);
		result.append(";\n");
		result.append("\tborder-color:"); 
		result.append(bcolor);
		result.append(";\n");
		result.append("\tborder-style:Solid;\n");
		result.append("\tpadding:0px 0px 0px 0px;\n");
		result.append("\theight:100%;width:100%;\n");
		result.append("}\n\n");

	
		result.append("</style>\n");

		return result.toString();
	}
	
	public String createStartTable()
	{
		StringBuffer result=new StringBuffer(128);

		result.append("<div id='tab_list' ><table border='0' cellspacing='0' cellpadding='0'");
		result.append(" align='");
		result.append( getAlign()==null ? "center" : getAlign() );
		result.append("'");
		result.append(" width='");
		result.append( getWidth()==null ? "95%" : getWidth() );
		result.append("'");
		result.append(" height='");
		result.append( getHeight()==null ? "35" : getHeight() );
		result.append("'>\n");
		result.append("<tr><td>\n");

		// The inner table uses tabName as its id, so the script can find the tab row by that name.
		result.append("<div id='tab_con'><div id='tab_prev'></div><div id='tab_item'><table id='");
		result.append(tabName);
		result.append("' cellspacing='0' cellpadding='0' border='0' width='100%'>\n");
		result.append("<tr valign='center'>\n");
		result.append("<td width='1px' class='");
		result.append(tabName);
		result.append("_tabTDStyle1'>&nbsp;</td>\n");

		result.append("<td nowrap class='");
		result.append(tabName);
		// This cell is left open on purpose; createEndTable writes the menu HTML into it and
		// closes it.
		result.append("_tabTDStyle2' align='right'>");

		return result.toString();
	}
	
	public String createEndTable()
	{
		StringBuffer result=new StringBuffer(128);
		
		if( getMenuBuffer()!=null )
		{
			// The separator depends only on the index, so it comes before every item after the
			// first one that has HTML. Items without output HTML are skipped entirely.
			for(int ii=0;ii<getMenuBuffer().size();ii++)
			{
				MenuItem menu=(MenuItem)getMenuBuffer().get(ii);
				if( menu.getOutputHtml()==null ) continue;
				if( ii>0 ) result.append("&nbsp;&nbsp;");
				result.append( menu.getOutputHtml() );
			}
		}
		else
			result.append("&nbsp;");
	
		result.append("</td>\n</tr></table></div><div id='tab_next'></div></div>\n");	

		//body结束
		result.append("</td></tr>\n");

		// The empty content cell gets the id "td_" plus tabName, for example td_main, and the
		// bordered _tabTDStyle3 class.
		result.append("<tr><td id='td_");
		result.append(tabName);
		result.append("' class='");
		result.append(tabName);
		result.append("_tabTDStyle3'></td></tr></table></div>\n");

		return result.toString();
	}

	public String selectDefaultTab()
	{
		StringBuffer result=new StringBuffer(1024);
		// A local copy keeps the request override and the conversion from changing the tag
		// attribute.
		String focusIndex=this.focusIndex;	//局部变量，不改动标签属性

		try
		{
			HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
			RequestUtil requestUtil=new RequestUtil(request);
			//测试页面上是否指定了选择哪一个标签
			String val = requestUtil.getParameterValue("inner-flag:focus-index");
			// A non-empty request parameter "inner-flag:focus-index" overrides the attribute.
			// Either way the value is shifted to zero-based: "3" becomes "2", and the default "1"
			// becomes "0".
			if( val!=null && val.length()!=0 )
				focusIndex=val;		
			int num=Integer.parseInt(focusIndex);
			focusIndex = String.valueOf(num - 1);
		}
		catch( Exception ex )
		{
			//不作任何处理：使用默认值
			focusIndex = "0";
		}
		
		//点击默认标签页
		result.append("\nclickTab('");
		result.append(tabName);
		result.append("', ");
		result.append(focusIndex);
		result.append(");\n");
			
		return result.toString();
	}
		
	public String getTabcount()
	{
		return tabcount;
	}

	public void setTabcount(String tabcount)
	{
		this.tabcount = tabcount;
	}

	public String getTabwidth()
	{
		return tabwidth;
	}

	public void setTabwidth(String tabwidth)
	{
		this.tabwidth = tabwidth;
	}

	public String getTabheight()
	{
		return tabheight;
	}

	public void setTabheight(String tabheight)
	{
		this.tabheight = tabheight;
	}

	public String getImagepath()
	{
		return imagepath;
	}

	public void setImagepath(String imagepath)
	{
		this.imagepath = imagepath;
	}

	public String getFocusIndex()
	{
		return focusIndex;
	}

	public void setFocusIndex(String focusIndex)
	{
		// Null or empty input is ignored, so the default first tab stays in force.
		if(focusIndex!=null && focusIndex.length()!=0 )
			this.focusIndex = focusIndex;
	}

	public String getFrameClass()
	{
		return frameClass;
	}

	public void setFrameClass(String frameClass)
	{
		this.frameClass = frameClass;
	}

	public String getScrolling()
	{
		return scrolling;
	}

	public void setScrolling(String scrolling)
	{
		this.scrolling = scrolling;
	}

	//-----------------------------------------------------------
	private void prepareBorder(StringBuffer result)
	{
		//边框样式
		result.append("    border-width:0px 0px ");
		// Only the bottom edge takes the border width; the value is inserted as given, so it must
		// carry its own unit, for example "2px".
		result.append( (getBorder()==null) ? "1px" : getBorder() );
		result.append(" 0px;\n");
		result.append("    border-color:");
		result.append( (getBordercolor()==null) ? "#7f9db9" : getBordercolor() );
		result.append(";\n");
		result.append("    border-style:Solid;\n");
	}

	private void prepareTabHeight(StringBuffer result)
	{
		//大小
		result.append("    height:");
		// Per-tab size defaults to 35px high and 100px wide when the attributes are unset.
		result.append( (getTabheight()==null) ? "35px" : getTabheight() );
		result.append(";\n");
		result.append("    width:");
		result.append( (getTabwidth()==null) ? "100px" : getTabwidth() );
		result.append(";\n");		
	}

	private void prepareTabImage(StringBuffer result,String fileName,String imgAlign)
	{
		HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
		
		String path=getImagepath();

		result.append("    background:url(");
		result.append(request.getContextPath());
		
		// The URL is the context path, then the folder with a trailing slash ensured, then the
		// file. Context "/app" with imagepath "/img/tabs" gives /app/img/tabs/selected-tab.gif;
		// without imagepath it gives /app/script/tabs/selected-tab.gif.
		if( path!=null )
		{
			result.append(path);
			if( !path.endsWith("/") )
				result.append("/");
		}
		else
			result.append( "/script/tabs/" );
		result.append(fileName);
		
		//位置
		result.append( ") no-repeat " );
		result.append(imgAlign);
		
		result.append( ";\n" );
	}
		
	private void prepareTabStyle(StringBuffer result,String name,String imgName)
	{
		// Builds the class named tabName_name, for example .main_Default, for the text part of a
		// tab. Its background image is pinned to the left.
		result.append(".");
		result.append(tabName);
		result.append("_");
		result.append(name);
		result.append("{\n");		

		prepareBorder(result);
		prepareTabHeight(result);
	
		result.append("    font-family:Microsoft Sans Serif;\n");	
		result.append("    font-size:10pt;\n");
		result.append("    padding:0 5px;\n");
		result.append("    cursor:Hand;\n");
		result.append("    float:left;\n");
		if( name.compareTo("Default")==0)
	        result.append("    color:white;\n");
	    else
	        result.append("    color:white;\n");

		prepareTabImage(result,imgName,"left 2px");

		result.append("}\n\n");		
	}

	private void prepareTabSplitStyle(StringBuffer result,String name,String imgName)
	{
		// Builds the 6px edge class, suffixed "R", which shows the right end of the same image.
		// The tiny font size keeps the cell from growing past that width.
		result.append(".");
		result.append(tabName);
		result.append("_");
		result.append(name);
		result.append("R");
		result.append("{\n");	

		//边框	
		prepareBorder(result);

		//大小调整
		result.append("    width:6px;\n");
		result.append("    cursor:Hand;\n");
		result.append("    font-size:2px;\n");

		prepareTabImage(result,imgName,"right 2px");

		result.append("}\n\n");		
	}

	//-----------------------------------------------------------
	//重载：产生文件头内容
	protected String prepareHead()
	{
		// The tab markup is printed directly by doStartTag and doEndTag, so these head, tail and
		// body hooks return null.
		return null;
	}
	
	//重载：产生文件尾内容
	protected String prepareTail()
	{
		return null;
	}
	
	//重载：产生html正文开始内容
	protected String prepareBodyStart()
	{
		return null;
	}
	
	//重载：产生html正文结束内容
	protected String prepareBodyStop()
	{
		return null;
	}

	public void appendTab(String tabScript)
	{
		// Buffered script is only written out in createJavaScript at doEndTag, so calls made
		// during the body still reach the page.
		subTabs.append(tabScript);
	}

	public void createField(BaseFieldTag fieldDefine) throws JspException
	{
		//处理按钮标签
    	if (fieldDefine instanceof ButtonFieldTag)
    	{
    		//创建按钮输出
        	ButtonFieldTag button=(ButtonFieldTag)fieldDefine;        	
			addMenuButton(button);
        }
	}
}
