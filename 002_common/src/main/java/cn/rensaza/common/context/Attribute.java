/*
 * Reads and writes paging and key attributes (start row, page size, total count, primary key, sort
 * column) on a named output node of a TxnContext, always storing them as strings. The int getters
 * parse the stored text and fall back to a default when it is missing or unparsable, so callers
 * always get a usable number. Each setter writes the value back under the same attribute name that
 * its getter reads.
 */
package cn.rensaza.common.context;

/**
 * 定义数据项的属性名称
 * 
 */
public class Attribute {

	/**关键字选定记录*/
	public static final String KEYVALUE_NODE = "selected-key";
	
	/**记录集关键字*/
	public static final String PRIMARY_KEY_NODE = "primary-key";
	
	/**记录集起始行号*/
	public static final String STARTROW_NODE = "start-row";

	/**记录集每页条数*/
	public static final String PAGEROW_NODE = "page-row";
	
	/**记录集总记录数*/
	public static final String RECORDNUMBER_NODE = "record-number";
	
	/**记录集排序字段*/
	public static final String SORTCOLUMN_NODE = "sort-column";
	
	
    /**
     * Yields 1 when the attribute is absent, unparsable, or below 1; for example "0", "-5" and
     * "abc" all give 1, while "7" gives 7.
     */
    public static int getStartRow(TxnContext context, String outputNode) {
        int startRow = 1;

        String attr = context.getAttribute(outputNode, STARTROW_NODE);
        if (attr != null) {
            try {
                startRow = Integer.parseInt(attr);
                if (startRow < 1)
                    startRow = 1;
            }
            catch (Exception e) {
            }
        }
        return startRow;
    }

	public static void setStartRow(TxnContext context, String outputNode, int startRow) {
		context.setAttribute(outputNode, STARTROW_NODE, String.valueOf(startRow));
	}

	/**
	 * A pageRow of 0 means "not set", so a missing, unparsable or literal "0" attribute all return
	 * defaultValue; a negative value such as "-3" is not caught and is returned as -3.
	 */
	public static int getPageRow(TxnContext context, String outputNode, int defaultValue) {
        int pageRow = 0;
        String attr = context.getAttribute(outputNode, PAGEROW_NODE);
        if (attr != null) {
            try {
                pageRow = Integer.parseInt(attr);
            }
            catch (Exception e) {
            }
        }

        if (pageRow == 0)
            pageRow = defaultValue;

        return pageRow;
    }

	public static void setPageRow(TxnContext context, String outputNode, int pageRow) {
		context.setAttribute(outputNode, PAGEROW_NODE, String.valueOf(pageRow));
	}

	/**
	 * An absent, empty or unparsable attribute gives 0, so a count of 0 cannot be told apart from
	 * a missing one.
	 */
	public static int getTotalRow(TxnContext context, String outputNode) {
        int totalRow = 0;
        String attr = context.getAttribute(outputNode, RECORDNUMBER_NODE);

        if (attr == null || attr.length() == 0)
            return totalRow;

        try {
            totalRow = Integer.parseInt(attr);
        }
        catch (Exception e) {
            totalRow = 0;
        }
        return totalRow;
    }

	public static void setTotalRow(TxnContext context, String outputNode, int totalRow) {
		context.setAttribute(outputNode, RECORDNUMBER_NODE, String.valueOf(totalRow));
	}

	public static String getPrimaryKey(TxnContext context, String outputNode) {
		return context.getAttribute(outputNode, PRIMARY_KEY_NODE);
	}

	public static void setPrimaryKey(TxnContext context, String outputNode, String primaryKey) {
		context.setAttribute(outputNode, PRIMARY_KEY_NODE, primaryKey);
	}

	public static String getSortColumn(TxnContext context, String outputNode) {
		return context.getAttribute(outputNode, SORTCOLUMN_NODE);
	}

	public static void setSortColumn(TxnContext context, String outputNode, String sortColumn) {
		context.setAttribute(outputNode, SORTCOLUMN_NODE, sortColumn);
	}

}
