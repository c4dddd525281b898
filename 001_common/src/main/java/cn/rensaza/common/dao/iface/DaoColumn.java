/*
 * Abstract definition of one configured table column. init reads the column's attributes from a
 * DataBus and turns them into typed fields, filling in defaults where values are missing. Concrete
 * subclasses implement four abstract methods that move the value as a string between request
 * input, a formatted form, JDBC result sets and prepared statements. The setters can change the
 * same fields after init, and init in turn overwrites every field that was set before it ran. Both
 * setUniqueFlag and init make a unique column non-null, and table links the column back to the
 * DaoTable that owns it.
 */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * <p>
 * DaoColumn字段管理抽象类
 * </p>
 */
public abstract class DaoColumn {
    /** 字段取值方式=录入 */
    public static final int VF_INPUT = 1;

    /**
     * Text form of VF_INPUT. init never tests for this string, because any value-from other than
     * the four recognised strings, this one included, falls back to VF_INPUT.
     */
    public static final String VF_INPUT_STR = "input";

    /** 字段取值方式=自动生成 */
    public static final int VF_GENERATE = 2;

    public static final String VF_GENERATE_STR = "generate";

    /** 字段取值方式=使用序号生成器 */
    public static final int VF_SEQUENCE = 3;

    public static final String VF_SEQUENCE_STR = "sequence";

    /** 字段取值方式=使用自增列 */
    public static final int VF_AUTOINCREMENT = 4;

    public static final String VF_AUTOINCREMENT_STR = "autoincrement";
    
    /** 字段取值方式=UUID生成器  */
    public static final int VF_UUID = 5;

    /**
     * init matches this with case-sensitive compareTo, so a value-from of "uuid" in lower case
     * gives VF_INPUT, not VF_UUID.
     */
    public static final String VF_UUID_STR = "UUID";

    // 内部变量定义
    protected static Logger log = TxnLogger
            .getLogger(DaoColumn.class.getName());

    /** 字段名 */
    protected String columnName = null;

    /** 另用于数据总线的变量名 */
    protected String javaName = null;

    /** 字段数据类型 */
    protected int dataType = 4;

    /** 字段原始数据类型 */
    protected String oriType = "varchar";

    /** 字段长度 */
    protected int length = 0;

    /** 字段小数位精度 */
    protected int fractionLength = 0;

    /** 非空属性 */
    protected boolean notNull = false;

    /** 空值当成NULL */
    protected boolean emptyIsNull = false;

    /** 缺省值 */
    protected String defaultValue = null;

    /** 唯一性约束 */
    protected boolean uniqueFlag = false;

    /** 字段取值方式 */
    protected int valueFrom = VF_INPUT;

    /** 自动生成内容的方法名称 */
    protected String funcName = null;

    /** 字段取值设置串 */
    protected String valueSet = null;

    /** 采用的校验规则名称 */
    protected String validatorRule = null;

    /**
     * Free text taken from the description attribute; init overwrites it, with null when the
     * attribute is absent.
     */
    protected String description = null;

    /** 关联的数据表 */
    protected DaoTable table = null;

    /**
     * 取字段名称
     * 
     * @return 字段名称
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * 设置字段名称
     * 
     * @param columnName
     *            字段名称
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * 取JAVA类变量名
     * 
     * @return JAVA类变量名
     */
    public String getJavaName() {
        return javaName;
    }

    /**
     * 设置JAVA类变量名
     * 
     * @param javaName
     *            变量名
     */
    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    /**
     * 取字段数据类型
     * 
     * @return 字段数据类型
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * 设置字段数据类型
     * 
     * @param dataType
     *            字段数据类型
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * 取字段原始数据类型
     * 
     * @return 字段原始数据类型
     */
    public String getOriType() {
        return oriType;
    }

    /**
     * 取字段长度
     * 
     * @return 字段长度
     */
    public int getLength() {
        return length;
    }

    /**
     * 设置字段长度
     * 
     * @param length
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * 取字段小数位精度
     * 
     * @return 小数位精度
     */
    public int getFractionLength() {
        return fractionLength;
    }

    /**
     * 设置小数位精度
     * 
     * @param fractionLength
     *            小数位精度
     */
    public void setFractionLength(int fractionLength) {
        this.fractionLength = fractionLength;
    }

    /**
     * 取非空约束
     * 
     * @return 空值标识
     */
    public boolean getNotNull() {
        return notNull;
    }

    /**
     * 设置非空约束
     * 
     * @param notNull
     *            空值标识
     */
    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }
    
    /**
     * 取空值是否当NULL
     * 
     * @return 空值标识
     */
    public boolean getEmptyIsNull() {
        return emptyIsNull;
    }

    /**
     * 设置空值是否当NULL
     * 
     * @param emptyIsNull
     *            空值标识
     */
    public void setEmptyIsNull(boolean emptyIsNull) {
        this.emptyIsNull = emptyIsNull;
    }

    /**
     * 缺省值
     * 
     * @return 缺省值
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * 设置缺省值
     * 
     * @param defaultValue
     *            缺省值
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * 取唯一性约束
     * 
     * @return 唯一性约束标识
     */
    public boolean getUniqueFlag() {
        return uniqueFlag;
    }

    /**
     * 设置唯一性约束
     * 
     * @param uniqueFlag
     *            唯一性约束标识
     */
    public void setUniqueFlag(boolean uniqueFlag) {
        this.uniqueFlag = uniqueFlag;
        // Unique implies not-null: setting true also sets notNull, but setting false leaves
        // notNull as it was.
        if (uniqueFlag)
            notNull = true;
    }

    /**
     * 取字段取值方式
     * 
     * @return 字段取值方式
     */
    public int getValueFrom() {
        return valueFrom;
    }

    /**
     * 设置字段取值方式
     * 
     * @param valueFrom
     *            字段取值方式
     */
    public void setValueFrom(int valueFrom) {
        this.valueFrom = valueFrom;
    }

    /**
     * 取生成取值方法名
     * 
     * @return 方法名
     */
    public String getFuncName() {
        return funcName;
    }

    /**
     * 设置生成取值方法名
     * 
     * @param funcName
     *            方法名
     */
    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    /**
     * 取字段的取值范围设置串
     * 
     * @return 字段的取值范围设置串
     */
    public String getValueSet() {
        return valueSet;
    }

    /**
     * 设置字段的取值范围设置串
     * 
     * @param valueSet
     *            取值范围设置串
     */
    public void setValueSet(String valueSet) {
        this.valueSet = valueSet;
    }

    /**
     * 取采用的校验规则名称
     * 
     * @return 校验规则名称
     */
    public String getValidatorRule() {
        return validatorRule;
    }

    /**
     * 设置采用的校验规则名称
     * 
     * @param validatorRule
     *            校验规则
     */
    public void setValidatorRule(String validatorRule) {
        this.validatorRule = validatorRule;
    }

    /**
     * 取字段描述
     * 
     * @return 字段描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置字段描述
     * 
     * @param description
     *            字段描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 取关联的数据对象定义
     * 
     * @return 数据对象定义
     */
    public DaoTable getTable() {
        return table;
    }

    /**
     * 设置关联的数据对象定义
     * 
     * @param daoConfig
     *            数据对象定义
     */
    public void setTable(DaoTable daoConfig) {
        table = daoConfig;
    }

    /**
     * Must run before the column is used, since it replaces every field. Only a missing or empty
     * name is fatal and throws TxnDataException. Malformed numbers are logged and reset to 0, and
     * malformed or absent booleans silently become false.
     */
    public void init(DataBus info) throws TxnException {
        columnName = info.getValue("name");
        if (columnName == null || columnName.length() == 0) {
            throw new TxnDataException("SQL201:数据表配置信息错误", "没有配置字段名称");
        }

        // An absent or empty java-name falls back to the column name, so the data-bus key equals
        // the column name unless one is configured.
        javaName = info.getValue("java-name");
        if (javaName == null || javaName.length() == 0)
            javaName = columnName;

        // 数据类型编码：未配置或未知类型为4，显式配置varchar为5
        oriType = info.getValue("data-type");
        // Matching is exact and case-sensitive. "int" and "integer" both give 1, while "VARCHAR"
        // in capitals reaches the final else branch and is rewritten to varchar with code 4.
        if (oriType == null) {
            oriType = "varchar";
            dataType = 4;
        } else if (oriType.compareTo("int") == 0)
            dataType = 1;
        else if (oriType.compareTo("integer") == 0)
            dataType = 1;
        else if (oriType.compareTo("long") == 0)
            dataType = 2;
        else if (oriType.compareTo("decimal") == 0)
            dataType = 3;
        else if (oriType.compareTo("varchar") == 0)
            dataType = 5;
        else if (oriType.compareTo("varchar") == 0)
            dataType = 5;
        else if (oriType.compareTo("date") == 0)
            dataType = 6;
        else if (oriType.compareTo("date10") == 0)
            dataType = 10;
        else if (oriType.compareTo("time") == 0)
            dataType = 7;
        else if (oriType.compareTo("timestamp") == 0)
            dataType = 8;
        else if (oriType.compareTo("binary") == 0)
            dataType = 9;
        else {
            // Unknown types are normalised, so after init getOriType returns only one of the
            // recognised type names.
            oriType = "varchar";
            dataType = 4;
        }

        String value = info.getValue("length");
        if (value == null || value.length() == 0)
            length = 0;
        else {
            try {
                // Non-numeric text such as "20a" makes parseInt throw; the error is logged and
                // length stays 0 instead of failing init.
                length = Integer.parseInt(value);
            } catch (Exception e) {
                log.error("字段[" + columnName + "]的长度格式错误");
                length = 0;
            }
        }

        value = info.getValue("fraction-length");
        if (value == null || value.length() == 0)
            fractionLength = 0;
        else {
            try {
                // Handled like length: "2" gives 2, while bad text is logged and gives 0.
                fractionLength = Integer.parseInt(value);
            } catch (Exception e) {
                log.error("字段[" + columnName + "]的小数长度格式错误");
                fractionLength = 0;
            }
        }

        // Any exception from getBoolean is caught here, and the flag becomes false.
        try {
            notNull = info.getBoolean("not-null");
        } catch (Exception e) {
            notNull = false;
        }
        
        try {
            emptyIsNull = info.getBoolean("empty-is-null");
        } catch (Exception e) {
            emptyIsNull = false;
        }

        // Kept as raw text, null when absent, with no check against dataType.
        defaultValue = info.getValue("default");

        // Runs after not-null is read, so a unique column ends up notNull even when not-null was
        // configured false or could not be read.
        try {
            uniqueFlag = info.getBoolean("unique");
            if (uniqueFlag)
                notNull = true;
        } catch (Exception e) {
            uniqueFlag = false;
        }

        // Case-sensitive mapping onto the VF_ codes. An absent value-from, or one that is not
        // recognised, gives VF_INPUT.
        value = info.getValue("value-from");
        if (value == null)
            valueFrom = VF_INPUT;
        else if (value.compareTo("generate") == 0)
            valueFrom = VF_GENERATE;
        else if (value.compareTo("sequence") == 0)
            valueFrom = VF_SEQUENCE;
        else if (value.compareTo("autoincrement") == 0)
            valueFrom = VF_AUTOINCREMENT;
        else if (value.compareTo("UUID") == 0)
            valueFrom = VF_UUID;
        else
            valueFrom = VF_INPUT;

        // These three are stored exactly as configured, or null when absent; init does not check
        // them.
        funcName = info.getValue("func-name");
        valueSet = info.getValue("value-set");
        validatorRule = info.getValue("validator");

        description = info.getValue("description");
    }

    /**
     * Subclass hook that returns the formatted text form of data for this column.
     */
    public abstract String formatValue(String data) throws TxnException;

    /**
     * Subclass hook that pulls this column's value, as a string, from the request context and the
     * input bus.
     */
    public abstract String getItemValue(TxnContext request, DataBus inputData)
            throws TxnException;

    /**
     * Subclass hook that reads the value at JDBC column colNo (1-based) of the current row as a
     * string.
     */
    public abstract String getColumnValue(ResultSet rs, int colNo)
            throws TxnException;

    /**
     * Subclass hook that binds itemValue to JDBC parameter psIndex (1-based) of the statement.
     */
    public abstract void setColumnValue(PreparedStatement ps, int psIndex,
            String itemValue) throws TxnException;
}
