package cn.rensaza.common.web.tag.logic;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.tag.util.TagHelp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * <p>交易公共区变量集合过滤循环迭代标签</p>
 * 
 * <p>用于对交易公共区中的一个记录集进行循环迭代,并将对应与当前循环的下的记录作为当前交易公共区的一个记录集.</p>
 * 
 * <p>标签属性</p>
 *  <li><b>name</b>: 交易公共区变量的名称.</li>
 *  <li><b>property</b>: 指定循环目标交易公共区变量在循环处理中所对应的循环节点名称.</li>
 *  <li><b>prefix</b>: 指定循环中需要重复生成的前缀字符串, 通常用于HTML框架循环的开头;</li>
 *  <li><b>postfix</b>: 指定需要重复生成的后缀字符串,通常用于HTML框架循环的结尾;</li>
 * 
 * <p>属性说明</p>
 * <p> 属性: <b>property</b></p>
 * 默认含义: 循环目标交易公共区变量在交易公共区指定节点
 * 允许取值: 非空有效节点名称
 * 
 * <p> 属性: <b>prefix</b></p>
 * 默认含义: 循环中需要重复的前缀字符串
 * 允许取值: 合法字符串或空
 * 
 * <p> 属性: <b>postfix</b></p>
 * 默认含义: 循环中需要重复的后缀字符串
 * 允许取值: 合法字符串或空
 */
public class LoopTag extends TagSupport {
	/**
	 * 序列化标识.
	 */
	private static final long serialVersionUID = 2005050501010106130L;
    protected static Logger log = TxnLogger.getLogger(LoopTag.class.getName());
    
    /**属性: 交易公共区中变量的名称*/
    private String name = null;
    /**属性: 变量在交易公共区中的节点名称*/
	private String property = null;
	/**属性: 循环重复输出的前缀字符串*/
	private String prefix = null;
	/**属性: 循环重复输出的后缀字符串*/
	private String postfix = null;
	/**内部属性: 当前记录光标*/
	private int recordId = 0;
	/**内部属性: 当前循环目标交易公共区中指定变量*/
	private Recordset recordset = null;
    /**内部属性: 公共交易数据区*/
	private TxnContext dataBus = null;
	
	/**
	 * 获得交易数据变量名称.
	 * @return 变量名称
	 */
    public String getName() {
        return name;
    }

	/**
	 * 设置交易数据变量名称.
	 * @param name 交易数据变量名称
	 */
    public void setName(String name) {
        this.name = name;
    }

	/**
	 * 获得变量在交易公共区中的节点名称.
	 * @return 变量在交易公共区中的节点名称
	 */
	public String getProperty() {
		return this.property;
	}

	/**
	 * 设置变量在交易中的节点名称.
	 * @param property 交易节点名称
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * 获得循环中重复输出的后缀字符串.
	 * @return 创建的后缀字符串
	 */
	public String getPostfix() {
		return this.postfix;
	}

	/**
	 * 设置循环中重复输出的后缀字符串.
	 * @param postfix 循环中重复输出的后缀字符串
	 */
	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}

	/**
	 * 获得循环中重复输出的前缀字符串.
	 * @return 循环中需要输出的前缀字符串
	 */
	public String getPrefix() {
		return this.prefix;
	}

	/**
	 * 设置循环中重复输出的前缀字符串.
	 * @param prefix 循环中重复输出的前缀字符串
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void release() {
		this.name = null;
		this.property = null;
		this.prefix = null;
		this.postfix = null;
	}

    /**
     * 获得当前的记录偏移.
     * 
     * @return 记录偏移
     */
    public int getRecordId() {
        return this.recordId;
    }

    /**
     * 设置记录偏移.
     * 
     * @param recordId 记录偏移
     */
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

	/**
     * 获得当前迭代处理的记录集.
     * 
     * @return 记录集
     */
	public Recordset getRecordset() {
        return this.recordset;
    }

    /**
     * 设置当前迭代处理的交易公共区变量.
     * 
     * 
     * @param recordset 交易公共区中变量
     */
    public void setRecordset(Recordset recordset) {
        this.recordset = recordset;
    }

    /**
	 * 标签启动.
	 * 从交易公共区中查找指定目标及变量,如果找到,将目标变量作为循环处理数据,若没有找到,本次循环不执行.
	 * 生成循环前缀.
	 */
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		Object val = request.getAttribute("freeze-databus");
		// Anything other than a TxnContext under "freeze-databus" skips the body and writes no
		// prefix.
		if(val != null && val instanceof TxnContext) {
		    this.dataBus = (TxnContext)val;
		    this.recordId = 0;
            this.recordset = new Recordset();
		    // 生成循环数据变量
		    try {
		        Recordset list = this.dataBus.getRecordset(this.property);
                for (int ii = 0; ii < list.size(); ii++) {
                    DataBus data = list.get(ii);
                    // Empty records are dropped before iterating. recordId indexes this filtered
                    // list, not the source recordset. For example, a source with 4 records of
                    // which 1 is empty gives 3 passes, with recordId 0, 1 and 2.
                    if(!data.isEmpty()) {
                        this.recordset.add(data);
                    }
                }
		        // 检查变量是否存在
		        if(this.recordset.size() == 0) {
                	log.info("节点[" + this.property + "]没有记录");
		            return(Tag.SKIP_BODY);
		        }
	            // While the body runs, the node named by property holds only the current record,
	            // so nested tags read one record as if it were the whole node.
	            this.dataBus.put(this.property, this.recordset.get(this.recordId));
		    } catch (TxnException e) {
            	log.info("节点[" + this.property + "]没有记录");
		        return(Tag.SKIP_BODY);
		    }
		    // 生成循环前缀
			if(this.prefix != null) {
				TagHelp.write(this.pageContext, this.prefix);
			}
		    return(Tag.EVAL_BODY_INCLUDE);
		}
        return(Tag.SKIP_BODY);
	}
	
	/**
	 * 标签结束,恢复数据.
	 */
	public int doEndTag() throws JspException {
        try {
            // Puts back the filtered recordset, not the original list. After the loop, the node no
            // longer holds the empty records.
            this.dataBus.put(this.property, this.recordset);
        } catch (Throwable e) {
            log.error("恢复数据时错误", e);
        }
		return(Tag.EVAL_PAGE);
	}

	/**
	 * 循环, 并生成后缀.
	 */
	public int doAfterBody() throws JspException {
		// 循环后缀
		if(this.postfix != null) {
			TagHelp.write(this.pageContext, this.postfix);
		}
		// The order is postfix of this pass, then prefix of the next, so each record renders as
		// prefix, body, postfix.
		this.recordId++;
		// 准备下一次循环数据
		if(this.recordId < this.recordset.size()) {
			// 循环前缀
			if(this.prefix != null) {
				TagHelp.write(this.pageContext, this.prefix);
			}
            try {
                // The node is switched to the next record only after the prefix is written and
                // before the body is evaluated again.
                this.dataBus.put(this.property, this.recordset.get(this.recordId));
            } catch (TxnException e) {
            }
			return(IterationTag.EVAL_BODY_AGAIN);
		}
		return(Tag.SKIP_BODY);
	}
}
