/*
 * Names the keys used in the data definition files, grouped by what they describe: the file, the
 * database, each table and its columns, primary key, indexes, foreign keys, query functions and
 * their filter columns. Many keys are shared between groups, either by referencing another
 * constant or by repeating the same literal, so the string alone does not show which group an
 * entry belongs to.
 */
package cn.rensaza.common.dao.util;

/**
 *  数据定义文件常量
 */
public class DBDefineConstant {
	
	/** 自定义元素 **/
	public static final String FILE_NAME = "file-name";		/** 配置文件名称 **/

	/**
	 * Referenced by TABLE_DESCRIPTION, COLUMN_DESCRIPTION, PK_DESCRIPTION, INDEX_DESCRIPTION,
	 * FK_DESCRIPTION and FUNCTION_DESCRIPTION, so changing this value changes the description key
	 * in every group.
	 */
	public static final String DESCRIPTION = "description";	/** 描述 **/

	/** 数据元素 **/
	public static final String DATABASE_NAME = "database";	/** 数据定义元素 **/
	public static final String DEFAULT_CONFIG = "default-config";	/** 数据定义元素 **/
	public static final String SORT_NAME = "sort-name";		/** 数据定义元素 **/

	/** 表数据元素 **/
	public static final String TABLE_INFO = "table-info";	/** 表信息元素 **/
	public static final String TABLE_DESCRIPTION= DESCRIPTION;	/** 表描述 **/
	/**
	 * The value "name" is referenced by PK_NAME and INDEX_NAME, while COLUMN_NAME repeats the same
	 * literal separately, so changing this constant would leave the column key as it is.
	 */
	public static final String TABLE_NAME = "name";			/** 表名称 **/
	public static final String CLASS_NAME = "class-name";	/** 表实现类名 **/
	public static final String CHECK_TIME = "check-time";	/** 表检查频率 **/
	public static final String MAX_RECORD = "max-record";	/** 单表最大记录数 **/
	
	/** 列数据元素 **/
	public static final String COLUMN_LIST = "columns";		/** 列集合信息元素 **/
	public static final String COLUMN = "column";			/** 列信息元素 **/
	public static final String COLUMN_NAME = "name";			/** 列名 **/
	public static final String COLUMN_DESCRIPTION = DESCRIPTION; /** 列描述 **/
	public static final String COLUMN_JAVA_NAME = "java-name";	/** 列java名称 **/
	public static final String COLUMN_DATA_TYPE = "data-type";	/** 列类型 **/
	public static final String COLUMN_LENGTH = "length";			/** 列长度 **/
	public static final String COLUMN_FRACTION_LENGTH = "fraction-length";			/** 列小数点长度 **/
	public static final String COLUMN_NOT_NULL = "not-null";		/** 非空标志 **/
	public static final String COLUMN_EMPTY_TO_NULL = "empty-is-null";	/** 空值转换标识  **/
	public static final String COLUMN_DEFAULT = "default";		/** 默认标识  **/
	public static final String COLUMN_UNIQUE = "unique";				/** 唯一值标志 **/
	public static final String COLUMN_VALUE_FROM = "value-from";		/** 值来源标志 **/
	public static final String COLUMN_FUNC_NAME = "func-name";		/** 方法名称 **/
	public static final String COLUMN_VALUE_SET = "value-set";		/** 数据列取值范围集合 **/
	public static final String COLUMN_VALIDATOR = "validator";		/** 数据列校验方法 **/

	/** 主键元素 **/
	public static final String PK = "primary-key";
	public static final String PK_NAME = TABLE_NAME;
	public static final String PK_DESCRIPTION = DESCRIPTION;
	/**
	 * The "column-list" key is also referenced by INDEX_COLUMN_LIST and FUNCTION_COLUMN_LIST, so
	 * all three groups list their columns under one key.
	 */
	public static final String PK_COLUMN_LIST = "column-list";

	/** 索引数据元素 **/
	public static final String INDEX_LIST = "indexs";			/** 索引集合信息元素 **/
	public static final String INDEX = "index";		/** 索引列信息元素 **/
	public static final String INDEX_NAME = TABLE_NAME;			/** 索引列名 **/
	public static final String INDEX_DESCRIPTION = DESCRIPTION; 	/** 索引列描述 **/
	public static final String INDEX_TYPE = "index-type";			/** 索引类型 **/
	public static final String INDEX_CLUSTER = "cluster";			/** 索引分段字段 **/
	public static final String INDEX_COLUMN_LIST = PK_COLUMN_LIST;		/** 索引字段数据元素 **/

	/** 外键数据元素 **/
	public static final String FK_LIST = "foreign-keys";			/** 外键集合元素 **/
	public static final String FK = "foreign-key";					/** 外键元素 **/
	public static final String FK_TABLE = "foreign-table";			/** 外键表名 **/
	public static final String FK_DESCRIPTION = DESCRIPTION; 	/** 外键描述 **/
	public static final String FK_TYPE = "foreign-type";			/** 外键关联类型 **/
	public static final String FK_ON_DELETE = "on-delete";
	public static final String FK_ON_UPDATE = "on-update";
	public static final String FK_COLUMN_NAMES = "column-names";
	public static final String FK_FOREIGN_NAMES = "foreign-names";

	/** 函数数据元素 **/
	public static final String FUNCTION_LIST = "functions";			/** 函数集合信息元素 **/
	public static final String FUNCTION = "function";				/** 函数信息元素 **/
	/**
	 * Same literal "func-name" as COLUMN_FUNC_NAME and FILTER_FUNCTION_NAME; the three are
	 * independent copies, so each must be changed on its own to keep them equal.
	 */
	public static final String FUNCTION_NAME = "func-name";			/** 函数名 **/
	public static final String FUNCTION_DESCRIPTION = DESCRIPTION;		/** 函数描述 **/
	public static final String FUNCTION_TYPE = "func-type";			/** 函数类型 **/
	public static final String FUNCTION_COLUMN_LIST = PK_COLUMN_LIST;		/** 函数对应结果字段数据元素 **/
	public static final String FUNCTION_WHERE_DEFINE = "where-define";		/** 函数对应条件字段数据元素 **/
	public static final String FUNCTION_SORT_COLUMNS = "sort-columns";		/** 函数对应排序字段数据元素 **/
	public static final String FUNCTION_GROUP_COLUMNS = "group-columns";		/** 函数对应分组字段数据元素 **/
	/**
	 * Points at MAX_RECORD, so a function's record limit is read under the same "max-record" key
	 * as a table's.
	 */
	public static final String FUNCTION_MAX_RECORD = MAX_RECORD;			/** 函数支持的最大数据量 **/

	/** 过滤字段数据元素 **/
	public static final String FILTER_COLUMN = "filter-column";			/** 过滤字段信息元素 **/
	/**
	 * Aliases INDEX, so the index a function supports is named with the same "index" key as an
	 * entry in the index list.
	 */
	public static final String FUNCTION_INDEX = INDEX;			/** 函数支持的索引字段 **/
	/**
	 * A filter names its column with "column-name", not the "name" key that a column entry uses.
	 */
	public static final String FILTER_COLUMN_NAME = "column-name";			/** 过滤字段名称  **/
	public static final String FILTER_OPERATOR = "operator";			/** 过滤字段比较运算符  **/
	/**
	 * This and FILTER_DEFAULT below repeat the literals of COLUMN_VALUE_FROM and COLUMN_DEFAULT as
	 * separate copies rather than references.
	 */
	public static final String FILTER_VALUE_FROM = "value-from";		/** 值来源标志 **/
	public static final String FILTER_FUNCTION_NAME = "func-name";		/** 动态方法名称 **/
	public static final String FILTER_VALUE_ITEM = "value-item";			/** 过滤比较字段名称  **/
	public static final String FILTER_VALUE_ITEM2 = "value-item2";			/** 过滤比较字段名称  **/
	public static final String FILTER_EMPTY_FLAG = "empty-flag";			/** 空值标志 **/
	public static final String FILTER_DEFAULT = "default";			/** 默认值 **/
}
