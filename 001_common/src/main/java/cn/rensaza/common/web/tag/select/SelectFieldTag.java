/*
 * Base tag for selection fields. It writes a script block that registers the field through
 * addSelectInputField, followed by the element each subclass builds in prepareSelectElement.
 * initTag reduces data and show to code, name or mix and binds the tag's own name to the result
 * box that data selects. prepareElement_in writes the script only for index 0 and then delegates
 * to the subclass. prepareListData fills the script's item array from the dictionary when no
 * parameter is set; otherwise it uses the current values read from the name and code boxes. Page
 * attributes stay on the instance until release restores their defaults, and doEndTag triggers all
 * output.
 */
package cn.rensaza.common.web.tag.select;

import cn.rensaza.common.component.util.StringUtil;
import cn.rensaza.common.web.tag.util.BaseFieldTag;
import cn.rensaza.common.web.tag.util.ListItem;

import javax.servlet.jsp.JspException;

/**
 * <pre>
 * 
 *   选择按钮域标签和文本框标签的基类
 *   文本框兼有下拉列表型和按钮型，由type属性缺省值决定。
 * 
 *   标签的自身属性
 * 
 *   	 valueset           选择数据集
 * 
 *       data               选择结果代码域
 *       namebox            选择结果名称域
 *       codebox            选择结果代码域
 *       check              是否检查选择来源类型。
 *       parameter          调用选择弹出页面的查询参数定义。
 *       filter             默认选择条件
 * 
 *       show               选择结果显示框
 *       multiple           是否多选
 * 
 * 
 * </pre>
 */
public abstract class SelectFieldTag extends BaseFieldTag
{
	
	/**
	 * value分隔符
	 */
    protected static final String VALUE_DELIM = ",";
    
    /**
	 * 选择结果是否在本域显示
	 */
    protected boolean selfShowBox = false;
    /**
	 * 显示结果标志 code,name,mix
	 */
    protected String show = null;
    
    /**
	 * 选择结果数据标志
	 */
    protected String data = null;
    
    /**
	 * 选择结果代码
	 */
    protected String codebox = null;

    /**
	 * 选择结果名称
	 */
    protected String namebox = null;

    /**
	 * 选择结果值
	 */
    protected String mixbox = null;

    /**
	 * 选择结果是否多选
	 */
    private boolean multiple = false;

    /**
	 * 是否检查类型一致性
	 */
    protected boolean check = true;

    /**
	 * 调用参数，比如where条件值
	 */
    protected String parameter = null;
    
    /**
     * 检查过滤器
     */
    protected String filter = null;

    /**
	 * 取得数据存放域名称
	 * 
	 * @return
	 */
    public String getCodebox()
    {
        return codebox;
    }

    /**
	 * @param codebox
	 */
    public void setCodebox(String codebox)
    {
        // A blank attribute is stored as null, so initTag, getShowBoxName and prepareListData only
        // need a null test; the data, mixbox, namebox and show setters follow the same rule.
        if (codebox != null && codebox.length() == 0)
        {
            codebox = null;
        }
        this.codebox = codebox;
    }

    /**
	 * 取得数据项
	 * 
	 * @return
	 */
    public String getData()
    {
        return data;
    }

    /**
	 * @param data
	 */
    public void setData(String data)
    {
        if (data != null && data.length() == 0)
        {
            data = null;
        }
        this.data = data;
    }

    /**
	 * 取得数据存放域名称
	 * 
	 * @return
	 */
    public String getMixbox()
    {
        return mixbox;
    }

    /**
	 * @param mixbox
	 */
    public void setMixbox(String mixbox)
    {
        if (mixbox != null && mixbox.length() == 0)
        {
            mixbox = null;
        }
        this.mixbox = mixbox;
    }

    /**
	 * 取得数据存放域名称
	 * 
	 * @return
	 */
    public String getNamebox()
    {
        return namebox;
    }

    /**
	 * @param namebox
	 */
    public void setNamebox(String namebox)
    {
        if (namebox != null && namebox.length() == 0)
        {
            namebox = null;
        }
        this.namebox = namebox;
    }

    /**
	 * 取得显示项
	 * 
	 * @return
	 */
    public String getShow()
    {
        return show;
    }

    /**
	 * @param val
	 */
    public void setShow(String val)
    {
        if (val != null && val.length() == 0)
        {
            val = null;
        }
        this.show = val;
    }

    /**
	 * 是否多选
	 * 
	 * @return
	 */
    public boolean getMultiple()
    {
        return multiple;
    }

    /**
	 * @param multiple
	 */
    public void setMultiple(boolean multiple)
    {
        this.multiple = multiple;
    }

    /**
	 * @return Returns the check.
	 */
    public boolean isCheck() {
        return check;
    }
    /**
	 * @param check The check to set.
	 */
    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
	 * @return
	 */
    public String getParameter()
    {
        return parameter;
    }

    /**
	 * @param parameter
	 */
    public void setParameter(String parameter)
    {
        // This setter tests for null first, but the outcome matches the others: an empty parameter
        // becomes null. A non-null parameter later makes prepareListData skip the dictionary
        // lookup and build its array from the box values instead.
        if (parameter == null || parameter.length() == 0)
        {
            parameter = null;
        }
        this.parameter = parameter;
    }

    /**
	 * @return
	 */
    public String getFilter()
    {
        return filter;
    }

    /**
	 * @param filter
	 */
    public void setFilter(String filter)
    {
        // The filter is stored as given, with no blank-to-null step; an empty string is written
        // into the script argument just like a missing one.
        this.filter = filter;
    }

    /**
	 * 释放资源
	 */
    public void release()
    {
        // Each value reset here matches the initial value in its field declaration, so a reused
        // tag instance starts from the same state as a new one before the base class releases its
        // own attributes.
        show = null;
        data = null;
        codebox = null;
        namebox = null;
        mixbox = null;
        filter = null;
        multiple = false;
        check = true;
        parameter = null;
        super.release();
    }
    
    /**
	 * 输出初始化
	 */
    protected void initTag()
    {
        // The base setup runs first, before the steps below read getType() and getName().
        super.initTag();

        // Any data value other than name or mix, including null, becomes code; the compareTo test
        // is case sensitive, so data="Name" also turns into code.
        if (data == null || (data.compareTo("name") != 0 && data.compareTo("mix") != 0))
        {
            data = "code";
        }

        // A browsebox defaults show to code and every other type defaults it to name, so after
        // this block show always holds code, name or mix, and later compareTo calls on it cannot
        // meet null.
        if (getType().compareTo("browsebox") == 0)
        {
            if (show == null || (show.compareTo("name") != 0 && show.compareTo("mix") != 0))
            {
                show = "code";
            }
        }
        else
        {
            if (show == null || (show.compareTo("code") != 0 && show.compareTo("mix") != 0))
            {
                show = "name";
            }
        }

        // The tag's own name becomes the box chosen by data; for example, with data=name the field
        // itself carries the name, and any namebox set by the page is overwritten.
        if (data.compareTo("code") == 0)
        {
            codebox = getName();
        }
        else if (data.compareTo("name") == 0)
        {
            namebox = getName();
        }
        else
        {
            mixbox = getName();
        }
    }

    /**
	 * 建立pre元素
	 * 
	 * @param result
	 * @param prefix
	 * @param postfix
	 */
    protected void preparePrefix(StringBuffer result, String prefix, String postfix)
    {
    	// 前缀
        if (prefix != null)
        {
            // The prefix is written before the wrapper table and stays outside it, whether or not
            // a postfix follows.
            result.append(prefix);
        }

        // 外层容器
        if (postfix != null)
        {
            // Only when a postfix exists is the field wrapped in a one-row table. Its first cell
            // takes 99% so the postfix cell shrinks to its content, and the table takes the tag's
            // width, or 100% when none is set.
            final String width = getWidth();
            result.append("<table border='0' cellpadding='0' cellspacing='0' width='");
            if (width == null)
            {
                result.append("100%");
            }
            else
            {
                result.append(width);
            }
            result.append("'><tr>");
                        
            // 选择框
            result.append("<td width='99%'>");
            // The table now carries the original width, so the field is set to fill its cell; this
            // overwrites the tag's width attribute for the rest of the rendering.
            setWidth("100%");
        }
    }

    /**
	 * 建立post元素
	 * 
	 * @param result
	 * @param prefix
	 * @param postfix
	 */
    protected void preparePostfix(StringBuffer result, String prefix, String postfix)
    {
        // The cell and table opened by preparePrefix are closed only under the same postfix test,
        // so both methods must receive the same postfix to keep the markup balanced.
        if (postfix != null)
        {
            result.append("</td><td>");
            result.append(postfix);

            // 后缀
            result.append("</td></tr></table>");
        }
    }

    /**
	 * 建立文本框元素
	 * 
	 * @param result
	 * @param index
	 * @param fieldValue
	 * @exception JspException
	 */
    protected abstract void prepareSelectElement(StringBuffer result, int index, String fieldValue)
            throws JspException;
    
    /**
     * 建立输入框元素
     * 
     * @param result
     * @param index
     * @param fieldValue
     * @throws JspException
     */
    protected void prepareElement_in(StringBuffer result, int index, String fieldValue)
        throws JspException
    {
        // The registration script must appear once per field, so it is written only before the
        // element at index 0; later indexes only add elements.
        if (index == 0)
        {
            String str = prepareListData();
            if (str != null)
            {
                result.append(str);
            }
        }
        prepareSelectElement(result, index, fieldValue);
    }

    /**
	 * 结束标记定位处理
	 * 
	 * @exception JspException
	 */
    public int doEndTag() throws JspException
    {
        // All output is built at the end tag, and the rest of the page is always evaluated
        // afterwards.
        createElement();
        return EVAL_PAGE;
    }

    /**
	 * 分析选择结果值项。
	 * 
	 * @param selValue
	 * @return 存让选择结果值的数组。
	 */
    protected String[] getSelectList(String selValue)
    {
        String[] match;

        // 取出选择结果串
        if (selValue != null && selValue.length() != 0)
        {
            // Semicolons also count as separators: "a;b,c" becomes "a,b,c" and splits into three
            // entries. String.split drops trailing empty entries, so "a,," gives one entry, and
            // null or empty input gives an empty array rather than null.
            selValue = selValue.replace(';', VALUE_DELIM.charAt(0));
            match = selValue.split(VALUE_DELIM);
        }
        else
        {
            // 无初始值
            match = new String[0];
        }

        return match;
    }

    /**
	 * 取得显示项
	 * 
	 * @return
	 */
    protected String getShowBoxName()
    {
        // The generated box name is the field name with a _tmp_ prefix; for example, field deptId
        // gives _tmp_deptId.
        String fname = new StringBuffer().append("_tmp_").append(getName()).toString();
        // When the result shows in this field itself, the box named by show is reused if it is
        // already set. Otherwise that box is assigned the generated name, so later reads of that
        // box see the same name.
        if (selfShowBox)
        {
            if (show.compareTo("code") == 0)
            {
                if (codebox == null)
                {
                    codebox = fname;
                }
                else
                {
                    fname = codebox;
                }
            }
            else if (show.compareTo("name") == 0)
            {
                if (namebox == null)
                {
                    namebox = fname;
                }
                else
                {
                    fname = namebox;
                }
            }
            else
            {
                if (mixbox == null)
                {
                    mixbox = fname;
                }
                else
                {
                    fname = mixbox;
                }
            }
        }

        // 有框架名时采用全名
        if (getFrameName() != null)
        {
            // With a frame name the result is qualified as frame:box; for example, frame f1 gives
            // f1:_tmp_deptId.
            fname = new StringBuffer().append(getFrameName()).append(":").append(fname).toString();
        }

        return fname;
    }

    /**
	 * 取得选择下拉列表数据
	 * 
	 * @return SelectInputField构造串
	 */
    private String prepareListData()
    {
        // The script calls addSelectInputField with eleven arguments in a fixed order: frame,
        // field name, type, valueset, show, codebox, namebox, mixbox, filter, parameter, then the
        // item array. The first ten are single-quoted strings, and a missing one is written as an
        // empty string.
        StringBuffer result = new StringBuffer();

        // 取出下拉列表项
        ListItem[] selectList = null;
        // The dictionary is read only when no parameter is set; with a parameter, selectList stays
        // null and the fallback branch below builds the array.
        if (parameter == null)
        {
            selectList = getValueList(null);
        }

        // 建立脚本
        result.append("<script language=\"javascript\">\n");
        result.append("addSelectInputField( new SelectInputField( '");

        // 框架名称
        if (getFrameName() != null)
        {
            result.append(getFrameName());
        }
        result.append("', '");

        // 域名称
        result.append(getName());
        result.append("', '");

        // 类型名称
        result.append(getType());
        result.append("', '");

        // commonList选择数值集合
        if (getValueset() != null)
        {
            result.append(getValueset());
        }
        result.append("', '");

        // show选择结果显示框
        result.append(show);
        result.append("', '");

        // codebox数据存放框
        if (codebox != null)
        {
            result.append(codebox);
        }
        result.append("', '");

        // namebox数据存放框
        if (namebox != null)
        {
            result.append(namebox);
        }
        result.append("', '");

        // mixbox数据存放框
        if (mixbox != null)
        {
            result.append(mixbox);
        }
        result.append("', '");

        // filter检查过滤器
        if (filter != null)
        {
            result.append(filter);
        }
        result.append("', '");
        
        // parameter调用参数
        if (parameter != null)
        {
            result.append(parameter);
        }
        result.append("',");

        // 下拉列表值
        if (selectList != null)
        {
            result.append("\n[");

            for (int i = 0; i < selectList.length; i++)
            {
                String name = selectList[i].getName();
                String value = selectList[i].getValue();

                // An item without a name shows its value instead, and an item with neither is left
                // out of the array entirely.
                if (name == null || name.length() == 0)
                {
                    name = value;
                }

                if (name != null && name.length() != 0)
                {
                    // A separator goes before every item written after the first one.
                    if (result.charAt(result.length() - 1) != '[')
                    {
                        result.append(",\n");
                    }
                    result.append("['");
                    result.append(escapeScriptString(value));
                    result.append("', '");
                    result.append(escapeScriptString(name));
                    result.append("', ");
                    // The valid flag is written unquoted through String.valueOf, unlike the four
                    // string entries around it.
                    result.append(String.valueOf(selectList[i].getValidFlag()));
                    result.append(", '");
                    result.append(escapeScriptString(selectList[i].getSortName()));
                    result.append("', '");
                    result.append(escapeScriptString(selectList[i].getDescription()));
                    result.append("']");
                }
            }
            result.append("]");
        }
        else   // 未取到字典data !
        {	

            // Without dictionary items, the current selection is rebuilt from the values at index
            // 0 of the name and code boxes. Both boxes must be set, and a JspException while
            // reading them leaves both values null, which gives an empty array.
            String name = null;
            String value = null;
            if (namebox != null && codebox != null)
            {
                try
                {
                    name = getItemValue(namebox, 0);
                    value = getItemValue(codebox, 0);
                }
                catch (JspException ex)
                {
                    ;
                }
            }

            if (name != null && value != null)
            {
                // A single selection gives one item, marked valid, with an empty sort name and
                // description.
                if (!multiple)
                {
                    result.append("\n[['");
                    result.append(escapeScriptString(value));
                    result.append("', '");
                    result.append(escapeScriptString(name));
                    result.append("', true, '', '']]");
                }
                else
                {
                    // For multiple selection both strings are split on commas and paired by
                    // position. For example, value "01,02" with name "Sales,Audit" gives two
                    // items, ['01','Sales',…] and ['02','Audit',…]. Differing counts give an empty
                    // array.
                    String[] valueList = value.split(VALUE_DELIM);
                    String[] nameList = name.split(VALUE_DELIM);
                    if (nameList.length == valueList.length) // 格式匹配
                    {
                        result.append("\n[");
                        for(int kk = 0; kk < valueList.length; kk++)
                        {
                            if (kk > 0)
                            {
                                result.append(",\n");
                            }
                            result.append("['");
                            result.append(escapeScriptString(valueList[kk]));
                            result.append("', '");
                            result.append(escapeScriptString(nameList[kk]));
                            result.append("', true, '', '']");                        
                        }
                        result.append("]");
                    }
                    else //格式不匹配
                    {
                        result.append("new Array()");
                    }
                }
            }
            else
            {
                result.append("new Array()");
            }
        }
        // This closes both the SelectInputField constructor and the addSelectInputField call
        // opened above.
        result.append(" ) );\n");
        result.append("</script>\n");
        return result.toString();
    }

    /**
	 * 转换为脚本字符串常量内容
	 * 
	 * @param str
	 * @return
	 */
    private static String escapeScriptString(String str)
    {
        // Null input is returned as null, not as an empty string.
        if (str == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(str.length() + 16);
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '&': sb.append("\\u0026"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
	 * 加入校验语法
	 * 
	 * @param result
	 * @param fieldValue
	 */
    protected void prepareValidator(StringBuffer result, String fieldValue)
    {
        // Single quotes in the validator are swapped for backticks because the value is written
        // inside a single-quoted attribute.
        String val = getValidator();
        if (val != null)
        {
            result.append(" validator='");
            result.append(val.replace('\'', '`'));
            result.append("'");
        }

        // checkFlag and notnull are always written, as true or false, so both attributes are
        // present on every element.
        if (check)
        {
            result.append(" checkFlag='true'");
        }
        else
        {
            result.append(" checkFlag='false'");
        }

        if (getNotnull())
        {
            result.append(" notnull='true'");
        }
        else
        {
            result.append(" notnull='false'");
        }

        // 操作提示信息
        val = getHint();
        if (val != null)
        {
            result.append(" hint='");
            result.append(val);
            result.append("'");
        }

        // 缺省值，在insert时置入
        val = getDefaultValue();
        // The default and initial values pass through StringUtil.filter before entering their
        // attributes, and empty ones are left out; for example, an empty fieldValue writes no
        // _value attribute.
        if (val.length() != 0)
        {
            result.append(" _default='");
            result.append(StringUtil.filter(val));
            result.append("'");
        }

        // 初始值
        if (fieldValue.length() != 0)
        {
            result.append(" _value='");
            result.append(StringUtil.filter(fieldValue));
            result.append("'");
        }
    }
}
