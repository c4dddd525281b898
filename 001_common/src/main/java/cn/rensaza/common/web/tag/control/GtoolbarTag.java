/*
 * Emits a client-side cascading menu as inline script. doStartTag loads the menu library, creates
 * a menu object named after the tag, and writes the position and colour settings it was given.
 * Without src, it returns EVAL_BODY_INCLUDE, so nested content is written inside the open script.
 * With src, it parses that XML file, writes one makeMenu call per node by recursing through
 * createMenu, and skips the body. doEndTag always adds the makeStyle and construct calls and
 * closes the script element, so the two methods must run as a pair.
 */
package cn.rensaza.common.web.tag.control;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.tag.util.TagHelp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * <br/>功能说明：动态菜单标签
 */
public class GtoolbarTag extends TagSupport
{
	private static final long serialVersionUID=1L;
	/**logger */
	private static Logger log = TxnLogger.getLogger(GtoolbarTag.class.getName());

	/**
	 * The DTD the menu XML is validated against when src is given.
	 */
	private static final String DTD_CFG_CUSTOM_MENU = "/cn/rensaza/common/resource/custom-menu.dtd";

	/**
	 * Every attribute defaults to an empty string, which the putVariable and putFunction helpers
	 * treat as unset and skip.
	 */
	private String name = "";
	private String property = "";
	private String aspect = "";
	private String top = "";
	private String left = "";
	private String width = "";
	private String topimage = "";
	private String subimage = "";
	private String bgcolor = "";
	private String bgcoloron = "";
	private String color = "";
	private String coloron = "";
	private String src = "";

	public String getBgcolor()
	{
		return bgcolor;
	}

	public void setBgcolor(String bgcolor)
	{
		this.bgcolor = bgcolor;
	}

	public String getBgcoloron()
	{
		return bgcoloron;
	}

	public void setBgcoloron(String bgcoloron)
	{
		this.bgcoloron = bgcoloron;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public String getColoron()
	{
		return coloron;
	}

	public void setColoron(String coloron)
	{
		this.coloron = coloron;
	}

	public String getLeft()
	{
		return left;
	}

	public void setLeft(String left)
	{
		this.left = left;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getProperty()
	{
		return property;
	}

	public void setProperty(String property)
	{
		this.property = property;
	}

	public String getSubimage()
	{
		return subimage;
	}

	public void setSubimage(String subimage)
	{
		// The value is wrapped in an img tag under the context path. With context "/app",
		// "img/a.gif" and "/img/a.gif" both give <img src="/app/img/a.gif">. An empty value fails
		// at charAt(0), and the setter relies on pageContext already being set.
		if(subimage.charAt(0)=='/')
			this.subimage = "<img src=\""+((HttpServletRequest)this.pageContext.getRequest()).getContextPath()+subimage+"\">";
		else	
			this.subimage = "<img src=\""+((HttpServletRequest)this.pageContext.getRequest()).getContextPath()+"/"+subimage+"\">";
	}

	public String getTop()
	{
		return top;
	}

	public void setTop(String top)
	{
		this.top = top;
	}

	public String getTopimage()
	{
		return topimage;
	}

	public void setTopimage(String topimage)
	{
		if(topimage.charAt(0)=='/')
			this.topimage = "<img src=\""+((HttpServletRequest)this.pageContext.getRequest()).getContextPath()+topimage+"\">";
		else
			this.topimage = "<img src=\""+((HttpServletRequest)this.pageContext.getRequest()).getContextPath()+"/"+topimage+"\">";
	}

	public String getAspect()
	{
		return aspect;
	}

	public void setAspect(String aspect)
	{
		this.aspect = aspect;
	}
	
	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getSrc()
	{
		return src;
	}

	public void setSrc(String src)
	{
		this.src = src;
	}

	/**
	 * 生成结束标签JS
	 */
	public int doEndTag() throws JspException
	{
		StringBuffer result = new StringBuffer();

		//生成显示菜单的语句
		result.append(getName()).append(".makeStyle();\n");
		result.append(getName()).append(".construct();\n");
		// This closes the script element that doStartTag opened, whether the menu items came from
		// the body or from the XML file.
		result.append("</SCRIPT>\n");
		
		TagHelp.write(pageContext, result.toString());
		return (EVAL_PAGE);
	}

	/**
	 * 生成开始标签JS
	 */
	public int doStartTag() throws JspException
	{
		// The name becomes a JavaScript variable and the prefix of every generated call, so an
		// empty name would produce unusable script.
		if (this.name == null || this.name.length() == 0)
			throw new JspException("未定义菜单名称");

		StringBuffer result = new StringBuffer();

		//获取环境上下文路径
		String rootPath =((HttpServletRequest)this.pageContext.getRequest()).getContextPath();

		result.append("<SCRIPT src='");
		result.append(rootPath);
		result.append("/script/struts-coolmenus3.js' type=text/javascript></SCRIPT>\n");
		result.append("<SCRIPT type=text/javascript>\n");

		//菜单主对象创建
		result.append("var ");
		result.append(name);
		result.append("=new makeCoolMenu(\"");
		result.append(name);
		result.append("\")\n");
		result.append("initStrutsMenuInfo(");
		result.append(name);
		result.append(");\n");

		//菜单实际参数
		putVariable(result, name, "fromtop", top);
		// Position and width use the object form and are written unquoted, for example
		// menu1.fromtop=20;. The image and colour settings are global and quoted.
		putVariable(result, name, "fromleft", left);
		putVariable(result, name, "barwidth", width);
		putVariable(result, "cmTopMenuImage", topimage);
		putVariable(result, "cmSubMenuImage", subimage);
		putVariable(result, "cmBGColorOff", bgcolor);
		putVariable(result, "cmBGColorOn", bgcoloron);
		putVariable(result, "cmTxtColor", color);
		putVariable(result, "cmHoverColor", coloron);
		putFunction(result, name, "setMenuType", aspect);

		//如果没有定义外部菜单配置文件
		if (this.src == null || this.src.length() == 0)
		{
			TagHelp.write(pageContext, result.toString());
			return (EVAL_BODY_INCLUDE);
		}

		//加载外部菜单配置文件
		DataBus data = null;
		try
		{
			// Parse failures are logged with the detail and rethrown as a JspException, which
			// stops the page.
			data = XmlParser.parserXmlFile(getSrc(), DTD_CFG_CUSTOM_MENU);
		}
		catch (TxnException e)
		{
			log.error("解析文件[" + getSrc() + "]时错误:" + e.toString());
			throw new JspException("解析文件[" + getSrc() + "]时错误");
		}

		//获取菜单数据集
		Recordset menuList = null;

		try
		{
			menuList = data.getRecordset("menu");
		}
		catch (Exception e)
		{
			//数据集获取失败
			throw new JspException("取子菜单节点时错误:" + e.toString());
		}

		// A file that parses but has no top-level menu element is treated as an error, not as an
		// empty menu.
		if (menuList == null || menuList.size() < 1)
			throw new JspException("没有找到菜单项");

		//处理菜单
		try
		{
			for (int ii = 0; ii < menuList.size(); ii++)
			{
				DataBus node = menuList.get(ii);
				//遍历菜单
				result.append(createMenu(node, getName(), ""));
			}
		}
		catch (Exception e)
		{
			throw new JspException("生成菜单时错误:" + e.toString());
		}

		//写入菜单脚本
		TagHelp.write(pageContext, result.toString());
		
		// Returning SKIP_BODY here means any body content is ignored when menus come from a file.
		return (SKIP_BODY);
	}

	/**
	 * 静态菜单解析：递归调用生成js树定义
	 *
	 * @param node
	 * @param menu
	 * @param parent
	 * @return
	 */
	public String createMenu(DataBus node, String menu, String parent)
	{
		StringBuffer result = new StringBuffer();

		//产生菜单内容
		result.append(menu);
		result.append(".makeMenu('");

		// A node without an id gets "menu_" plus GtoolitemTag.getIId(), so its children can still
		// refer to it as their parent.
		String id = node.getValue("id");
		if( id==null || id.length()==0 )
			id = new StringBuffer().append("menu_").append( GtoolitemTag.getIId() ).toString();	
		result.append(id);

		result.append("','");
		// The twelve arguments are positional: id, parent, caption, link, target, width, height,
		// image, imageon, onclick, onmouseover and onmouseout. Each missing value becomes an empty
		// quoted string, which keeps later arguments in place.
		if (parent != null)
			result.append(parent);

		result.append("','");
		String caption = node.getValue("caption");
		if (caption != null)
			result.append(caption);

		result.append("','");
		String link = node.getValue("link");
		if (link != null)
			result.append(link);

		result.append("','");
		String target = node.getValue("target");
		if (target != null)
			result.append(target);

		result.append("','");
		String width = node.getValue("width");
		if (width != null)
			result.append(width);

		result.append("','");
		String height = node.getValue("height");
		if (height != null)
			result.append(height);

		result.append("','");
		String image = node.getValue("image");
		if (image != null)
			result.append(image);

		result.append("','");
		String imageon = node.getValue("imageon");
		if (imageon != null)
			result.append(imageon);

		result.append("','");
		String onclick = node.getValue("onclick");
		if (onclick != null)
			result.append(onclick);

		result.append("','");
		String onmouseover = node.getValue("onmouseover");
		if (onmouseover != null)
			result.append(onmouseover);

		result.append("','");
		String onmouseout = node.getValue("onmouseout");
		if (onmouseout != null)
			result.append(onmouseout);

		result.append("')\n");

		//调用解析子节点
		Recordset menuList = null;
		try
		{
			// Here a TxnException means the node has no child menus, so the node's own call is
			// returned alone.
			menuList = node.getRecordset("menu");
		}
		catch (TxnException e)
		{
			//没有找到子菜单
			return result.toString();
		}

		for (int ii = 0; ii < menuList.size(); ii++)
		{
			try
			{
				// Child calls use the tag's own name as the menu object and this node's id as
				// their parent. A child that fails is logged and left out, while its siblings
				// continue.
				result.append(createMenu(menuList.get(ii), name, id));
			}
			catch (Exception e)
			{
				log.error("加载子节点[" + name + "]时错误");
			}
		}

		return result.toString();
	}

	/**
	 * 正文函数描述：产生菜单变量赋值脚本
	 *
	 * @param result
	 * @param variable
	 * @param value
	 */
	public void putVariable(StringBuffer result, String variable, String value)
	{
		// Writes variable='value'; with the value quoted, so it suits strings such as colours and
		// image tags.
		if (value == null || value.length() == 0)
			return;

		result.append(variable);
		result.append("='");
		result.append(value);
		result.append("';\n");
	}

	/**
	 * 正文函数描述：产生菜单变量赋值脚本
	 *
	 * @param result
	 * @param obj
	 * @param variable
	 * @param value
	 */
	public void putVariable(StringBuffer result, String obj, String variable, String value)
	{
		// Unlike the three-argument form, this writes the value unquoted as obj.variable=value;,
		// so numbers stay numbers in the script.
		if (value == null || value.length() == 0)
			return;

		result.append(obj);
		result.append(".");
		result.append(variable);
		result.append("=");
		result.append(value);
		result.append(";\n");
	}

	/**
	 * 正文函数描述：产生菜单函数调用脚本
	 *
	 * @param result
	 * @param obj
	 * @param func
	 * @param value
	 */
	public void putFunction(StringBuffer result, String obj, String func, String value)
	{
		// Writes a one-argument call with a quoted value, for example menu1.setMenuType('hor');,
		// and writes nothing when the value is empty.
		if (value == null || value.length() == 0)
			return;

		result.append(obj);
		result.append(".");
		result.append(func);
		result.append("('");
		result.append(value);
		result.append("');\n");
	}
}
