/*
 * Describes one index: its name, a type tag (one of the three constants below, "other" by
 * default), whether it is unique, and its columns. The columns are kept in two forms that must
 * agree: columnString, a comma-separated text, and columns, an array. setColumnString replaces
 * both from one text, while addColumn appends one name to both.
 */
package cn.rensaza.common.dao.meta;

public class TableIndex
{
	public final static String ClusteredIndexType = "cluster";
	public final static String HashedIndexType = "hash";
	public final static String OtherIndexType = "other";
	
    private String indexName = null;
    private String indexType = OtherIndexType;
    private boolean unique = false;
    private String[] columns = null;
    private String columnString = null;
    
	public String getIndexName() {
		return indexName;
	}
	public void setIndexName(String name) {
		indexName = name;
	}
	public String getIndexType() {
		return indexType;
	}
	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}
	public boolean isUnique() {
		return unique;
	}
	public void setUnique(boolean unique) {
		this.unique = unique;
	}
	/**
	 * Returns the internal array itself, so changes to it also change this index's column list.
	 */
	public String[] getColumns() {
		return columns;
	}
	public String getColumnString() {
		return columnString;
	}
	public void setColumnString(String columnString)
	{
	    this.columnString = columnString;
	    if (columnString == null)
	    {
	        this.columns = null;
	    }
	    else
	    {
	        // " a, b " gives the array ["a","b"], while columnString keeps the text exactly as
	        // passed.
	        this.columns = columnString.split(",");
	        for (int ii = 0; ii < this.columns.length; ii++)
	        {
	            this.columns[ii] = this.columns[ii].trim();
	        }
	    }
	}
	
	/**
	 * The name is added at the end of both forms, so column order is the order of calls: adding
	 * "a" then "b" gives "a,b" and ["a","b"].
	 */
	public void addColumn(int position, String columnName)
	{
		if (this.columnString == null)
		{
			this.columnString = columnName;
		}
		else
		{
			this.columnString = new StringBuffer().append(this.columnString).append(",").append(columnName).toString();
		}
		
		if (this.columns == null)
		{
			this.columns = new String[1];
			this.columns[0] = columnName;
		}
		else
		{
			int len = this.columns.length;
			String[] c = this.columns;
			this.columns = new String[len + 1];
			System.arraycopy(c, 0, this.columns, 0, len);
			this.columns[len] = columnName;
		}
		return;
	}
}
