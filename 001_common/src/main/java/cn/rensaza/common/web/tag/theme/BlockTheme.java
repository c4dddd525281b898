/*
 * Base class for layout themes that a block tag calls to render its head, body start, body stop
 * and tail as HTML strings. When registered as a plugin, it adds itself to BlockThemeFactory under
 * the name from getThemeName. Besides the abstract hooks, it provides shared helpers: collecting
 * menu item HTML, writing the menu row and its cell, and wrapping hidden fields, buttons, links
 * and ordinary fields in table cells. Colspan and percent width in those cells come from the
 * block's columns per row and the field's span. Each field helper reads the field's value at the
 * given index and appends the element the field tag builds from it.
 */
package cn.rensaza.common.web.tag.theme;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.plugin.Plugin;
import cn.rensaza.common.web.tag.button.ButtonFieldTag;
import cn.rensaza.common.web.tag.frame.BaseFrameTag;
import cn.rensaza.common.web.tag.frame.GblockTag;
import cn.rensaza.common.web.tag.html.GlinkTag;
import cn.rensaza.common.web.tag.input.GhiddenTag;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import java.io.Serializable;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

/**
 * <pre>
 *   版面表现风格定制器基类，版面风格为窗口系统应用程序的重要标志。
 * 
 *   为了提供应用开发程序的版面风格统一性，采用版面风格定制技术。
 *   本质上说是版面模板机制。
 * 
 *   继承该类的程序，实现各种特性的版面，从而提供大范围的定制需求。
 * 
 *   但是，设置模板必须很熟悉J2EE的MVC模型，查知数据的传递方式。
 * 
 * </pre>
 */
public abstract class BlockTheme implements Plugin, Serializable
{
	
	/**
	 * One static logger is shared by every theme subclass and logs under the BlockTheme class
	 * name.
	 */
	protected static Logger log = TxnLogger.getLogger(BlockTheme.class.getName());
	
    public BlockTheme()
    {
        ;
    }
    
    /*
     * 取得主题名称
     * 主题名称用于区别不风格不同的风格插件，同时也用于被页面选用
     */
    public abstract String getThemeName();
    
    /**
	 * 加入插件级注册接口
	 * 
	 * @param name     插件实例名
	 * @param _class   实例保存对象
	 */
    public void register(String name, Class _class)
    {
        // A missing theme name only triggers a warning; registration still goes ahead, and the
        // theme is stored under a null key.
        String themeName = getThemeName();//取得名称
        if(null == themeName){
        	log.warn("主题名称没有设置:" + _class.getName());
        }
        log.info("注册框架主题["+themeName+"] ==> [" + _class.getName());
        // The factory stores this instance keyed by getThemeName(); the name argument is not used,
        // and _class appears only in the log messages.
        BlockThemeFactory.getInstance().register(this);
    }
        
	/**
    * 标签激活定制处理
    * @param gb
    */
    public abstract void initTag(GblockTag gb);
	
	/**
	* 生成头部
	* @param gb
	* @return
	*/
    public abstract String prepareHead(GblockTag gb);
	
    /**
	 * 生成体开始部
	 * @param gb
	 * @return
	 */
    public abstract String prepareBodyStart(GblockTag gb);
	
	
	/**
	 * 生成体结束部
	 * @param gb
	 * @return
	 */
    public abstract String prepareBodyStop(GblockTag gb);
	
	/**
	 * 生成尾部
	 * @param gb
	 * @return
	 */
    public abstract String prepareTail(GblockTag gb);
	
	/**
	 * 取出菜单项的缓冲区
	 * @param gb
	 * @return
	 */
    protected ArrayList  getMenuList(GblockTag gb)
    {
    	// 取得菜单项输出
        ArrayList al = gb.getMenuBuffer();
        // Only items that produced HTML are kept. The result is null when the block has no menu
        // buffer or no item produced output, so callers test for null rather than for an empty
        // list.
        if(al != null){
        	
        	// 按输出值存放
            ArrayList  str = new ArrayList();
            
            // 取菜单项
            final int size = al.size();
            for(int ii=0;ii<size;++ii)
            {
                // Each entry in the menu buffer is cast to BaseFrameTag.MenuItem, so an entry of
                // any other type fails here with a ClassCastException.
                BaseFrameTag.MenuItem mi = (BaseFrameTag.MenuItem)al.get(ii);
                
                // 逐项优先处理
                String html = mi.getOutputHtml();
                if( html != null){
                    str.add(html);
                }
            }
            if(str.size() == 0){
                al = null;
            }else{
                al = str;
            }
        }
        return al;
    }

    /**
	 * 输出菜单行
	 * 
	 * @param buffer
	 * @param gb
	 * @param tail
	 * @param valign 位置标志
	 */
    public void prepareMenuLine(StringBuffer buffer, GblockTag gb, String tail, String valign)
    {
    	// valign is written without quotes, so it must be a single token.
    	buffer.append("<tr valign=");
    	buffer.append(valign);
    	// The tail value becomes the row height.
    	if(tail != null){
    		buffer.append(" height=\"");
    		buffer.append(tail);
        	buffer.append("\"");
    	}else{
    		// 未设置高度时隐藏该行
    		buffer.append(" style='display:none'");
    	}
    		
    	String tailStyle = gb.getTailstyle();
    	// A style class takes precedence; the tail colour is used as bgcolor only when no class is
    	// set.
    	if(tailStyle != null && tailStyle.length() != 0){
    		buffer.append(" class=\"");
    		buffer.append(tailStyle);
    		buffer.append("\"");
    	}else{
        	String tailColor = gb.getTailcolor();
        	if(tailColor != null && tailColor.length() != 0){
        		buffer.append(" bgcolor=\"");
        		buffer.append(tailColor);
        		buffer.append("\"");
        	}
    	}    		
		
    	// 设置功能区的对齐方式
    	String tailAlign = gb.getTailalign();
    	// Alignment defaults to center when the block sets none.
    	if(tailAlign != null && tailAlign.length() != 0){
    		buffer.append(" align=\"");
    		buffer.append(tailAlign);
    		buffer.append("\"");
    	}else{
    		buffer.append(" align=\"");
    		buffer.append("center");
    		buffer.append("\"");
    	}    	
        buffer.append(">\n");    	
    }    

    /**
	 * 输出菜单项
	 * @param buffer
	 * @param gb
	 * @param al
	 */
    protected void prepareMenu(StringBuffer buffer, GblockTag gb, ArrayList al)
    {
    	// The cell spans the whole row, because each column uses two cells, one for the label and
    	// one for the field, as prepareField writes them; 3 columns per row give colspan 6.
    	buffer.append("<td colspan=\"");
    	buffer.append(String.valueOf(2 * gb.getColumnsPreRow()));
    	buffer.append("\">\n");
        if(al != null)
        {
            for(int ii=0;ii<al.size();++ii)
            {
                // Menu items are separated by two non-breaking spaces, with none before the first
                // item.
                if(ii > 0){
                	buffer.append("&nbsp;&nbsp;");
                }
                buffer.append(al.get(ii));
            }            
        }
        buffer.append("\n</td></tr>\n");
    	
    }    

    
    /**
	 * 构造隐含域
	 * @param gb
	 * @param bt
	 * @param point
	 * @return
	 * @throws JspException
	 */
    public String prepareHidden(GblockTag gb,
                                     GhiddenTag bt,
                                     int  point)
            throws javax.servlet.jsp.JspException
    {
        // 创建输入框域
        String fieldValue = bt.getItemValue(point);
        // A hidden field gets no cell markup, only its element.
        return bt.prepareElement(point, fieldValue);
    }

    /**
	 * 构造按钮域
	 * @param gb
	 * @param bt
	 * @param point
	 * @return
	 * @throws JspException
	 */
    public String prepareButton(GblockTag gb,
                                ButtonFieldTag bt,
                                int  point,
                                int  span)
            throws javax.servlet.jsp.JspException
    {
        StringBuffer buffer = new StringBuffer(1024);
        
    	// 域宽度处理
    	if(span > 0){
            // 前缀区
    		buffer.append("<td");
            // With a positive span the button opens its own cell; with zero or less, the element
            // is appended to whatever cell is already open.
            String vl = bt.getValign(); 
            if(vl != null && vl.length() != 0){
                buffer.append(" valign='");
            	buffer.append(vl);
                buffer.append("'");
            }

            // 对齐方式
            String hl = bt.getAlign(); 
            if(hl != null && hl.length() != 0){
                buffer.append(" align='");
            	buffer.append(hl);
                buffer.append("'");
            }  
            // A button always covers one column, two cells wide, whatever its span. The width is
            // an integer percent, so 3 columns per row give 33%.
            buffer.append(" colspan='2' width=\"");
        	buffer.append(String.valueOf(100 / gb.getColumnsPreRow()));
        	buffer.append("%\">");
    	}        

        // 创建输入框域
        String fieldValue = bt.getItemValue(point);
        buffer.append(bt.prepareElement(point, fieldValue));

        return buffer.toString();
    }

    /**
	 * 构造链接域
	 * @param gb
	 * @param bt
	 * @param point
	 * @param span
	 * @return
	 * @throws JspException
	 */
    public String prepareLink(GblockTag gb,
                                GlinkTag bt,
                                int  point,
                                int  span)
            throws javax.servlet.jsp.JspException
    {
        StringBuffer buffer = new StringBuffer(1024);
        
    	// 域宽度处理
    	if(span > 0){
            // 前缀区
    		buffer.append("<td");
            String vl = bt.getValign(); 
            if(vl != null && vl.length() != 0){
                buffer.append(" valign='");
            	buffer.append(vl);
                buffer.append("'");
            }

            // 对齐方式
            String hl = bt.getAlign(); 
            if(hl != null && hl.length() != 0){
                buffer.append(" align='");
            	buffer.append(hl);
                buffer.append("'");
            }  
            // A link widens with its span. Span 2 in a 4-column block gives colspan 4 and width
            // 100/4*2 = 50%. The division runs first, so 3 columns and span 2 give 33*2 = 66%.
            buffer.append(" colspan=\"");
        	buffer.append(String.valueOf(2 * span));
        	buffer.append("\" width=\"");
        	buffer.append(String.valueOf(100 / gb.getColumnsPreRow() * span));
        	buffer.append("%\">");
    	}        

        // 创建输入框域
        String fieldValue = bt.getItemValue(point);
        buffer.append(bt.prepareElement(point, fieldValue));

        return buffer.toString();
    }

    /**
	 * 构造域
	 * @param gb
	 * @param bt
	 * @param point
	 * @return
	 * @throws JspException
	 */
    public String prepareField(GblockTag gb,
                                BaseFieldTag bt,
                                int  point,
                                int  span)
            throws javax.servlet.jsp.JspException
    {
        StringBuffer buffer = new StringBuffer(1024);
        
    	// 域宽度处理
    	if(span > 0){
            // 前缀区
            String vl = bt.getValign(); 
            // An ordinary field writes a closed label cell, with id label: followed by the field
            // name, then opens a value cell.
            if(vl != null && vl.length() != 0){
                buffer.append("<td valign='");
            	buffer.append(vl);
                buffer.append("'");
            }else{
            	buffer.append("<td");
            }
            buffer.append(" id='label:");
        	buffer.append(bt.getFieldName());
            buffer.append("'>");
            buffer.append(bt.createElementLabel());
            buffer.append("</td>\n");
    		// The value cell takes the rest of the span's cells: span 2 covers 4 cells, one of
    		// which holds the label, so the value cell gets colspan 3.
    		if(span > 1){
    			buffer.append("<td colspan='");
        		buffer.append(String.valueOf(2*span-1));
        		buffer.append("'>");    			    			
    		}else{
    			buffer.append("<td>");
    		}
    	}        

        // 创建输入框域
        String fieldValue = bt.getItemValue(point);
        // As in the button and link helpers, the value cell is left open after the element is
        // appended.
        buffer.append(bt.prepareElement(point, fieldValue));

        return buffer.toString();
    }
	
}
