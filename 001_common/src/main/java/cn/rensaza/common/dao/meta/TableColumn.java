/*
 * Holds the description of one table column: name, length, decimal digits, nullability,
 * primary-key flag and a type name. TableMetaData fills one of these for each column the driver
 * reports. The int overload of setDataType folds JDBC java.sql.Types codes into nine names
 * (integer, decimal, char, varchar, date, time, timestamp, long, binary), and binary covers every
 * code not listed. Until set, a column is nullable, not a key, and has 0 decimal digits.
 */
package cn.rensaza.common.dao.meta;

import java.sql.Types;

/**
 * 表的字段定义
 *
 */
public class TableColumn
{
    /**
     * 字段长度
     */
    private int columnLength;

    /**
     * 字段名称
     */
    private String columnName;
    
    /**
     * 字段数据类型
     */
    private String dataType;
    
    /**
     * 字段数值的小数位长度
     */
    private int fractionLength = 0;
    
    /**
     * 字段是否可为空
     */
    private boolean nullable = true;
    
    /**
     * 字段是否为主键
     */
    private boolean primaryKey = false;
    
    /**
     * @return Returns the columnLength.
     */
    public int getColumnLength()
    {
        return columnLength;
    }

    /**
     * @param columnLength The columnLength to set.
     */
    public void setColumnLength(int columnLength)
    {
        this.columnLength = columnLength;
    }

    /**
     * @return Returns the columnName.
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * @param columnName The columnName to set.
     */
    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    /**
     * @return Returns the dataType.
     */
    public String getDataType()
    {
        return dataType;
    }

    /**
     * @param dataType The dataType to set.
     */
    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    /**
     * Maps a JDBC type code to one of the names above, for example Types.SMALLINT or Types.BOOLEAN
     * to "integer", Types.DOUBLE to "decimal", Types.VARCHAR to "varchar".
     */
    public void setDataType(int type)
    {
        switch (type)
        {
            case Types.BIT:
            case Types.TINYINT :
            case Types.SMALLINT :
            case Types.INTEGER :
            case Types.BOOLEAN :
                this.dataType = "integer";
                break;
            case Types.DECIMAL :
            case Types.NUMERIC :
            case Types.REAL :
            case Types.FLOAT :
            case Types.DOUBLE :
                this.dataType = "decimal";
                break;
            case Types.CHAR :
                this.dataType = "char";
                break;
            case Types.VARCHAR :
                this.dataType = "varchar";
                break;
            case Types.DATE :
                this.dataType = "date";
                break;
            case Types.TIME :
                this.dataType = "time";
                break;
            case Types.TIMESTAMP :
                this.dataType = "timestamp";
                break;
            case Types.BLOB :
                this.dataType = "binary";
                break;
            // This raw code is the only one that maps to "long".
            case -5 :
                this.dataType = "long";
                break;
            // These four raw codes give "binary", the same name the default case gives.
            case -4 :
            case -3 :
            case -2 :
            case -1 :
                this.dataType = "binary";
                break;
            // Any code not listed above, including ones the driver adds, is treated as "binary".
            default :
                this.dataType = "binary";
                break;
        }
    }
    
    /**
     * @return Returns the fractionLength.
     */
    public int getFractionLength()
    {
        return fractionLength;
    }

    /**
     * @param fractionLength The fractionLength to set.
     */
    public void setFractionLength(int fractionLength)
    {
        this.fractionLength = fractionLength;
    }

    /**
     * @return Returns the nullable.
     */
    public boolean getNullable()
    {
        // TableMetaData sets this false only when the driver reports columnNoNulls, so a column
        // whose nullability is unknown counts as nullable.
        return nullable;
    }

    /**
     * @param nullable The nullable to set.
     */
    public void setNullable(boolean nullable)
    {
        this.nullable = nullable;
    }

    /**
     * @return Returns the primaryKey.
     */
    public boolean isPrimaryKey()
    {
        return primaryKey;
    }

    /**
     * @param primaryKey The primaryKey to set.
     */
    public void setPrimaryKey(boolean primaryKey)
    {
        this.primaryKey = primaryKey;
    }
}
