/*
 * Carries what a registered user method returns for one DAO call. That covers the SQL strings to
 * run, an optional prepared statement, an optional count query that SqlRowset uses for paging
 * totals, and a page size.
 */
package cn.rensaza.common.dao.func;

import cn.rensaza.common.component.array.StringArray;

import java.sql.PreparedStatement;

/**
 * <p>Title: 生息框架</p>
 * <p>Description: 针对寄存器Sql函数，封装有关的操作</p>
 */

public class SqlStatement {
    private StringArray         sqlStmt = new StringArray();       //动态生成的SQL语句
    private PreparedStatement   preparedStmt = null;               //PreparedStatement语句
    private String              countStmt = null;                  //用于查询符合条件的记录数量的SQL语句
    /**
     * A value of 0 or less lets SqlRowset choose its default instead: 10 rows, or no limit for its
     * temporary node.
     */
    private int                 pageRows = 0;                      //分页操作：每次读取的行数

    public StringArray getSqlStmt() {
        return sqlStmt;
    }

    public void addSqlStmt(String _sqlStmt) {
        sqlStmt.add(_sqlStmt);
    }

    public void addSqlStmt(StringArray _sqlStmt) {
        sqlStmt.add(_sqlStmt);
    }

    /**
     * Replaces the list object itself, so later addSqlStmt calls append to the list the caller
     * passed in.
     */
    public void setSqlStmt(StringArray _sqlStmt) {
        sqlStmt = _sqlStmt;
    }

    public PreparedStatement getPreparedStmt() {
        return preparedStmt;
    }

    public void setPreparedStmt(PreparedStatement _preparedStmt) {
        preparedStmt = _preparedStmt;
    }

    public String getCountStmt() {
        return countStmt;
    }

    public void setCountStmt(String _countStmt) {
        countStmt = _countStmt;
    }

    public int getPageRows() {
        return pageRows;
    }

    public void setPageRows(int pageRows) {
        this.pageRows = pageRows;
    }
}
