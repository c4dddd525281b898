/*
 * Wraps one JDBC connection for a named database and gives subclasses a shared set of helpers for
 * statements, queries, batches, transactions, sequences and DDL scripts. SQL operations report to
 * a ConnectionRuntimeData record obtained in the constructor: they open a task before running and
 * close it with success, a message or the error. SQLExceptions are mostly turned into TxnException
 * through the subclass's getTxnException. Queries return a ResultSet already moved onto the
 * requested start row, so callers read the current row before calling next. Sequences, error
 * mapping, the paged SQL built by getPageSqlStmt and the server name are left to subclasses.
 */
package cn.rensaza.common.dao.ds.source;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.trace.ConnectionRuntimeData;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.dao.meta.TableMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public abstract class DBController {
	/**
	 * Shared by all instances; used for statement and result-set close failures, batch SQL
	 * tracing, replaceValue's query and table-listing errors.
	 */
	protected static Logger log = TxnLogger.getLogger( DBController.class.getName());
	protected static final int minRecordNumber = 30;
	/**
	 * May be null; getStatement, getPreparedStatement and replaceValue raise SQL104 in that case,
	 * while commit, rollback and close silently do nothing.
	 */
	protected Connection conn = null;
	protected String dbName = null;
	/**
	 * Only the value 1, the default, lets commit and rollback reach the connection; any other
	 * value turns both into no-ops.
	 */
	private int transactionType = 1;
	/**
	 * Monitoring record for this connection, set once in the constructor and reported to by
	 * commit, rollback, close and each SQL task.
	 */
	private ConnectionRuntimeData monitorData = null;
	
	/**
	 * The connection is stored as given; the monitor record is fetched immediately, so
	 * ThreadMonitor.getData() must be usable when the controller is built.
	 */
	public DBController( String dbName, Connection conn ) 
	{
		this.dbName = dbName;
		this.conn = conn;
		this.monitorData = ThreadMonitor.getData().dbConnect( dbName );
	}
	
	public Connection getConnection() 
	{	
		return conn;
	}
	
	public void setConnection( Connection conn ) 
	{	
		this.conn = conn;
	}
	
	public String getDbName() 
	{
		return this.dbName;
	}
	
	public void setDbName( String dbName )
	{
		this.dbName = dbName;
	}
	
	public int getTransactionType() 
	{
		return transactionType;
	}

	public void setTransactionType(int transactionType) 
	{
		this.transactionType = transactionType;
	}

	/**
	 * Runs prepareCommit, the JDBC commit, then commit(null) to mark success; on failure the
	 * monitor gets the exception before it is rethrown. SQLExceptions are mapped by the subclass's
	 * getTxnException, and any other Throwable is wrapped as an SQL102 TxnDataException.
	 */
	public void commit() throws TxnException {
		if( conn != null && transactionType == 1 )
			try {
				this.monitorData.prepareCommit();
				this.conn.commit();
				this.monitorData.commit( null );
			}
			catch( SQLException e ) {
				this.monitorData.commit( e );
				throw( this.getTxnException("SQL102:数据库事务错误",
					"提交数据库[" + dbName + "]事务时错误", e) );
			}
			catch( Throwable e ) {
				this.monitorData.commit( e );
				throw new TxnDataException( "SQL102:数据库事务错误", 
					"提交数据库[" + dbName + "]事务时错误", e );
			}
	}
	
	/**
	 * Same sequence and error handling as commit, using the rollback counterparts.
	 */
	public void rollback() throws TxnException {
		if( conn != null && transactionType == 1 )
			try {
				this.monitorData.prepareRollback();
				this.conn.rollback();
				this.monitorData.rollback( null );
			}
			catch( SQLException e ) {
				this.monitorData.rollback( e );
				throw( this.getTxnException( "SQL102:数据库事务错误",
					"回滚数据库[" + dbName + "]事务时错误", e ) );
			}
			catch( Throwable e ) {
				this.monitorData.rollback( e );
				throw new TxnDataException( "SQL102:数据库事务错误",
					"回滚数据库[" + dbName + "]事务时错误", e );
			}
	}
	
    /**
     * A null connection returns quietly; otherwise the monitor is told of the close or of the
     * failure, which is rethrown as SQL108. The conn field keeps its reference after closing.
     */
    public void close() throws TxnException
    {
        if (this.conn == null)
            return;
        
		try {
			this.conn.close();
			this.monitorData.close();
		}
		catch (SQLException e) {
			this.monitorData.close( e );
			String msg = "关闭数据库[" + dbName + "]时错误";
			
			throw( this.getTxnException( "SQL108:关闭数据库连接时错误", msg, e ) );
		}
		catch( Throwable e ) {
			this.monitorData.close( e );
			String msg = "关闭数据库[" + dbName + "]时错误";
			
			throw new TxnDataException( "SQL108:关闭数据库连接时错误", msg, e );
		}
    }
    
	/**
	 * Forward-only, read-only statement for plain queries; the caller owns it and releases it with
	 * closeStatement.
	 */
	protected Statement getStatement() throws TxnException
	{
		if( conn == null )
			throw new TxnDataException("SQL104:数据库连接不存在",
				"数据库连接不存在" );
		
		try {
			Statement stmt = conn.createStatement(
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
			stmt.clearWarnings();
			
			return stmt;
		}
		catch( SQLException e ) {
			throw( this.getTxnException( "SQL105:获取SQL表达式时错误",
				"获取SQL表达式时错误", e ) );
		}
	}
	
	/**
	 * Like the protected variant but with caller-chosen cursor type and concurrency.
	 */
	public Statement getStatement( int resultSetType, 
			int resultSetConcurrency ) throws TxnException
	{
		if( conn == null )
			throw new TxnDataException("SQL104:数据库连接不存在",
				"数据库连接不存在" );
		
		try {
			Statement stmt = conn.createStatement( 
				resultSetType, resultSetConcurrency );
			stmt.clearWarnings();
			
			return stmt;
		}
		catch( SQLException e ) {
			throw( this.getTxnException( "SQL105:获取SQL表达式时错误",
				"获取SQL表达式时错误", e ) );
		}
	}
	
	/**
	 * Prepares strSQL with the given cursor options; the caller binds parameters and closes the
	 * statement.
	 */
	public PreparedStatement getPreparedStatement( String strSQL, 
		int resultSetType, int resultSetConcurrency ) throws TxnException 
	{
		if( conn == null )
			throw new TxnDataException("SQL104:数据库连接不存在",
				"数据库连接不存在" );
		try {
			PreparedStatement stmt = conn.prepareStatement( strSQL, 
				resultSetType, resultSetConcurrency );
			stmt.clearWarnings();
			
			return stmt;
		}
		catch( SQLException e ) {
			throw( this.getTxnException( "SQL105:获取SQL表达式时错误",
				"获取SQL表达式时错误", e ) );
		}
	}
	
	/**
	 * Never throws: a null statement counts as success, and a close failure is logged and reported
	 * as false.
	 */
	public boolean closeStatement( Statement stmt )
	{
		try { 
			if( stmt != null )
				stmt.close(); 
			
			return true;
		}
		catch( SQLException e ) { 
			log.error( "关闭SQL表达式时错误", e );
			return false; 
		}
	}
	
	/**
	 * Failures are only logged as warnings, so this can be called from finally blocks.
	 */
	public void closeResultSet( ResultSet row )
	{
		try { 
			if( row != null )
				row.close(); 
		}
		catch(SQLException e) { 
			log.warn( "关闭SQL结果集时错误", e );
		}
	}
	
	/**
	 * The statement belongs to the caller and is left open; the return value is JDBC's flag for
	 * whether the first result is a ResultSet.
	 */
	public boolean executeStatement( Statement stmt, String strSQL )
		throws TxnException
	{
		monitorData.startTask( "执行SQL语句", strSQL );
		try {	
			boolean rc = stmt.execute( strSQL );
			monitorData.stopTask();
			return rc;
		}
		catch(SQLException e) {
			TxnException ex = getTxnException( "SQL107:执行SQL语句时错误",
				"执行SQL语句时错误", e );
			monitorData.stopTask( ex );
			
			throw ex;
		}
	}
	
	/**
	 * Creates its own statement and closes it in finally; the monitor task is started before the
	 * statement is created.
	 */
	public boolean executeStatement( String strSQL ) 
		throws TxnException
	{
		monitorData.startTask( "执行SQL语句", strSQL );
		Statement stmt = getStatement();
		
		try {
			boolean rc = stmt.execute( strSQL );
			monitorData.stopTask();
			return rc;
		}
		catch(SQLException e) {
			TxnException ex = getTxnException( "SQL107:执行SQL语句时错误",
				"执行SQL语句时错误", e );
			monitorData.stopTask( ex );
			
			throw ex;
		}
		finally {
			closeStatement( stmt );
			stmt = null;
		}
	}
	
	/**
	 * The SQL is already bound in the prepared statement; strSQL is used only as the monitor task
	 * label.
	 */
	public int executeUpdate( PreparedStatement stmt, String strSQL )
		throws TxnException
	{
		monitorData.startTask("执行SQL更新语句", strSQL );
		try {	
			int rc = stmt.executeUpdate();
			monitorData.stopTask();
			return rc;
		}
		catch( SQLException e ) {
			TxnException ex = getTxnException( "SQL107:执行SQL语句时错误",
				"执行SQL语句时错误", e );
			monitorData.stopTask( ex );
			throw ex;
		}
	}
	
	/**
	 * Returns the driver's affected-row count; the caller's statement stays open.
	 */
	public int executeUpdate( Statement stmt, String strSQL )
		throws TxnException
	{
		monitorData.startTask( "执行SQL更新语句", strSQL );
		try {	
			int rc = stmt.executeUpdate( strSQL );
			monitorData.stopTask();
			return rc;
		}
		catch( SQLException e ) {
			TxnException ex = getTxnException( "SQL107:执行SQL语句时错误",
				"执行SQL语句时错误", e );
			monitorData.stopTask( ex );
			throw ex;
		}
	}
	
	/**
	 * Leaves monitoring and error mapping to executeUpdate(Statement, String) and closes the
	 * temporary statement even when that throws.
	 */
	public int executeUpdate( String strSQL ) 
		throws TxnException
	{
		Statement stmt = getStatement();
		
		try {
			return executeUpdate( stmt, strSQL );
		}
		finally {
			closeStatement( stmt );
		}
	}
	
	/**
	 * Runs the query with start row 1, leaving the result positioned on the first row.
	 */
	public ResultSet executeSelect( PreparedStatement stmt, String strSQL )
		throws TxnException
	{
		return executeRowset( stmt, strSQL, 1 );
	}
	
	/**
	 * With maxRows 1 getRowset sets no row limit, and the result is positioned on the first row.
	 */
	public ResultSet executeSelect( Statement stmt, String strSQL )
		throws TxnException
    {
        return getRowset( stmt, strSQL, 1, 1 );
    }

    /**
     * strSQL serves only as the monitor label. After executing, moveTo advances to startRow; an
     * empty or too-short result closes the ResultSet and raises SQL000, which is reported to the
     * monitor as a plain message rather than an error.
     */
    public ResultSet executeRowset( PreparedStatement stmt, String strSQL, 
    	int startRow )
        throws TxnException 
    {
    	monitorData.startTask( "执行SQL查询语句", strSQL );
    	ResultSet result;
    	
    	try {
            result = stmt.executeQuery();
    	}
    	catch( SQLException e ) {
    		TxnException ex = getTxnException( "SQL107:执行SQL语句时错误",
    			"执行SQL语句时错误", e );
            monitorData.stopTask( ex );
            throw ex;
    	}
    	
        try {
        	moveTo( result, startRow );
		}
		catch( TxnException e ) {
			// Telling "no records" apart from real failures keeps empty results out of the
			// monitor's error reports.
			if( e.getErrCode().compareTo( "SQL000" ) == 0 )
				monitorData.stopTask( "没有找到记录" );
			else
				monitorData.stopTask( e );
			throw e;
		}
        
        monitorData.stopTask();
        return( result );
    }

    /**
     * A row limit is set only when maxRows exceeds 1, and it covers the skipped rows too: startRow
     * 11 with maxRows 10 limits the statement to 20 rows, leaving rows 11 to 20 after moveTo. On
     * success the returned ResultSet sits on row startRow and the caller must close it and the
     * statement.
     */
    public ResultSet getRowset( Statement stmt, String strSQL, int startRow,
    	int maxRows ) throws TxnException 
    {
    	monitorData.startTask( "执行SQL查询语句", strSQL );

        if (maxRows > 1)
            try {
                setMaxRows(stmt, startRow + maxRows - 1);
            } 
            catch (SQLException e) {
                TxnDataException e1 = new TxnDataException(
                		"SQL204:设置SQL的参数时错误",
                        "设置结果集的记录数量时错误", e);
                monitorData.stopTask( e1 );
                throw e1;
            }
		
		ResultSet result;
		try {
		    result = stmt.executeQuery(strSQL);
		} 
		catch (SQLException e) 
		{
			TxnException ex = getTxnException( "SQL107:执行SQL语句时错误",
				"执行SQL语句时错误", e ); 
			monitorData.stopTask( ex );
			throw ex;
		}
			
		try {
			moveTo( result, startRow );
		}
		catch( TxnException e ) {
			if( e.getErrCode().compareTo( "SQL000" ) == 0 )
				monitorData.stopTask( "没有找到记录" );
			else
				monitorData.stopTask( e );
			throw e;
		}
		
        monitorData.stopTask();
		return( result );
	}

	/**
	 * Clamps startRow to at least 1 and maxRows to 1..100000, then asks the subclass for paged
	 * SQL; for startRow 21 and maxRows 10, endRow is 30. The row moveTo then seeks is the one the
	 * subclass returns, which may differ from the requested startRow if its SQL already skips
	 * leading rows.
	 */
	public ResultSet executeRowset( Statement stmt, String sqlString, int startRow, int maxRows ) 
		throws TxnException
	{
		if( startRow < 1 )
			startRow = 1;
		if( maxRows < 1 || maxRows > 100000 )
			maxRows = 100000;
		int endRow = startRow + maxRows - 1;
		
		RowsetStatement pageStmt = getPageSqlStmt( sqlString, startRow, endRow );
		return this.getRowset( stmt, pageStmt.getSqlStmt(), pageStmt.getStartRow(), maxRows );
	}
	
	/**
	 * maxRows 0 means no limit is set, so every row is available from the first one on.
	 */
	public ResultSet executeRowset( Statement stmt, String sqlString )
		throws TxnException
	{
		return( this.getRowset( stmt, sqlString, 1, 0 ) );
	}
	
    /**
     * A subclass may override this to apply the row limit differently.
     */
    protected void setMaxRows(Statement stmt, int maxRows)
            throws SQLException
	{
		stmt.setMaxRows( maxRows );
    }
    
	/**
	 * One next() reaches row 1 and the loop calls next() startRow-1 more times; for startRow 3 the
	 * cursor ends on row 3, and any startRow of 1 or less stays on row 1. If a needed row is
	 * missing, the ResultSet is closed before SQL000 is thrown; an SQLException also closes it and
	 * raises SQL110.
	 */
	protected void moveTo( ResultSet result, int startRow )
		throws TxnException
	{
		boolean rc;
		try {
			rc = result.next();
		}
		catch( SQLException e ) {
			closeResultSet( result );
			throw getTxnException( "SQL110:执行查询语句返回的结果集错误",
			    	"查询到的记录集有错误", e );
		}
			
		for ( int ii = 1; ii < startRow; ii++ ) {
			try {
				rc = result.next();
				if ( !rc )
				    break;
			}
			catch (SQLException e) {
				closeResultSet( result );
				throw getTxnException( "SQL110:执行查询语句返回的结果集错误",
				    	"查询到的记录集有错误", e );
			}
		}

		if( !rc )
		{
			closeResultSet( result );
			throw new TxnDataException("SQL000:没有找到记录",
				"没有找到记录" );
		}
	}

	/**
	 * A single statement goes through executeUpdate instead of a batch, returning a one-element
	 * count array. Otherwise each SQL is added to the caller's statement and run together, and
	 * clearBatch in finally leaves the statement reusable even after a failure. An empty array
	 * takes the batch path with nothing added.
	 */
	public int[] executeBatch( Statement stmt, String[] sqlArray )
		throws TxnException
	{
		if( sqlArray.length == 1 ) {	// 只有一句SQL，直接执行即可
			int rc[] = new int[1];
			rc[0] = this.executeUpdate( stmt, sqlArray[ 0 ] );
			return( rc );
		}
		
		monitorData.startTask( "执行批量SQL操作", sqlArray );
		try {
			for( int i = 0; i < sqlArray.length; i++ ) 
			{
				log.debug( "执行SQL语句==> " + sqlArray[ i ] );
				stmt.addBatch(sqlArray[ i ]);
			}
			int[] rc = stmt.executeBatch();
			monitorData.stopTask();
			return rc;
		}
		catch( SQLException e ) {
			TxnException ex = getTxnException( "SQL107:执行SQL语句时错误",
				"执行SQL语句时错误", e );
			monitorData.stopTask( ex );
			throw ex;
		}
		finally {
			try {
				stmt.clearBatch();
			}
			catch( Exception e ) {
				log.error( "清除资源时错误", e );
			}
		}
	}

	/**
	 * Same as the Statement variant, but it creates its own statement, then clears and closes it
	 * in finally; a failure there is raised as SQL109.
	 */
	public int[] executeBatch( String[] sqlArray ) 
		throws TxnException
	{
		if( sqlArray.length == 1 ) {	// 只有一句SQL，直接执行即可
			int rc[] = new int[1];
			rc[ 0 ] = this.executeUpdate( sqlArray[ 0 ] );
			return( rc );
		}
		
		monitorData.startTask( "执行批量SQL操作", sqlArray );
		Statement stmt = getStatement();
		
		try {
			for( int i = 0; i < sqlArray.length; i++ ) 
			{
				log.debug( "执行SQL语句==> " + sqlArray[ i ] );
				stmt.addBatch(sqlArray[ i ]);
			}
			int[] rc = stmt.executeBatch();
			monitorData.stopTask();
			return rc;
		}
		catch( SQLException e ) {
			TxnException ex = getTxnException( "SQL107:执行SQL语句时错误",
				"执行SQL语句时错误", e );
			monitorData.stopTask( ex );
			throw ex;
		}
		finally {
			try {
				stmt.clearBatch();
				closeStatement( stmt );
				stmt = null;
			}
			catch( Exception e ) {
				log.error( "释放数据库资源时错误" );
				throw new TxnDataException( "SQL109:释放数据库资源时错误",
					"释放数据库资源时错误", e );
			}
		}
	}

	/**
	 * The statement must be scrollable and updatable because the protected replaceValue writes
	 * changes back through the ResultSet. Creation failures become SQL105, errors from the
	 * replacement are reported to the monitor and rethrown, and the statement is closed in every
	 * case.
	 */
	public int replaceValue( String tableName, String fieldName, 
		String oldValue, String newValue ) throws TxnException
	{
		if( conn == null )
			throw new TxnDataException("SQL104:数据库连接不存在",
				"数据库连接不存在" );
		
		monitorData.startTask( "执行替换数据表的字段内容", tableName );
		Statement stmt = null;

		try {
			stmt = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_UPDATABLE );
			stmt.clearWarnings();
			int rc = replaceValue( stmt, tableName, fieldName, 
				oldValue, newValue );
			monitorData.stopTask();
			return rc;
		}
		catch( SQLException e ) {
			TxnException ex = getTxnException( "SQL105:获取SQL表达式时错误",
				"获取SQL表达式时错误", e );
			monitorData.stopTask( ex );
			throw ex;
		}
		catch( TxnException e ) {
			monitorData.stopTask( e );
			throw e;
		}
		finally {
			closeStatement( stmt );
		}
	}
	
	/**
	 * Selects rows where fieldName LIKE oldValue followed by %, then replaces that prefix in place
	 * via updateRow. For oldValue "ab", newValue "xy" and value "abc1", the stored value becomes
	 * "xyc1". Returns the number of rows changed; the ResultSet is not closed here and goes away
	 * when the caller closes the statement.
	 */
	protected int replaceValue( Statement stmt, String tableName, String fieldName, 
		String oldValue, String newValue ) throws TxnException
	{
		int len = oldValue.length();
		
		StringBuffer sql = new StringBuffer();
		sql.append( "select " ).append( fieldName );
		sql.append( " from " ).append( tableName );
		sql.append( " where " ).append( fieldName );
		// 单引号转义，避免破坏SQL字符串常量
		sql.append( " like '" ).append( oldValue.replace( "'", "''" ) ).append( "%'" );
		String strSQL = sql.toString();
		
		log.info( "替换数据的记录集SQL:" + strSQL );
        	
        ResultSet resultSet;
        try {
        	resultSet = stmt.executeQuery( strSQL );
        }
		catch( SQLException e ) {
			TxnException ex = getTxnException( "SQL107:执行SQL语句时错误",
				"执行SQL语句时错误", e );
			throw ex;
		}
		
		boolean rc = true;
        int num = 0;
        try {
    		rc = resultSet.next();
        }
        catch (SQLException e) {
            throw new TxnDataException("SQL110:执行查询语句返回的结果集错误",
            	"查询到的记录集有错误", e );
        }
        
        while ( rc ) {
        	try {
        		String value = resultSet.getString( 1 );
        		// Rows the LIKE pattern matched that do not literally begin with oldValue, and SQL
        		// NULLs, are left unchanged and not counted.
        		if( value != null && value.startsWith( oldValue ) ) {
        			num ++;
			        resultSet.updateString( 1, ( newValue + value.substring( len ) ) );
			    	resultSet.updateRow();
        		}
		    }
		    catch (SQLException e) {
		    	throw new TxnDataException("SQL121:更新记录时错误",
					"更新记录时错误", e );
		    }
		    
		    try {
           	    rc = resultSet.next();
	        }
	        catch (SQLException e) {
	            throw new TxnDataException("SQL110:执行查询语句返回的结果集错误",
	            	"查询到的记录集有错误", e );
	        }
        }
		
		return num;
	}
	
	
	/**
	 * executeSelect leaves the cursor on the first row, so column 1 is read directly. A query with
	 * no rows raises SQL000 with the SQL text added to the message, rather than returning null.
	 * Both the ResultSet and the statement are closed afterwards.
	 */
	public String getStringValue( String sqlStmt ) 
		throws TxnException
	{
		Statement stmt = this.getStatement();

		ResultSet row;
		try {
			row = executeSelect( stmt, sqlStmt );
		}
		catch( TxnException e ) {
			closeStatement( stmt );
			e.addMessage( "执行SQL语句[" + sqlStmt + "]时错误" );
			throw e;
		}
		
        try {
			return row.getString( 1 );
		}
		catch (SQLException e) {
			throw new TxnDataException( "SQL119:从记录中取数据时错误",
				"取数据库字段的内容时错误", e );
		}
		finally {
			closeResultSet( row );
			closeStatement( stmt );
		}
	}

	/**
	 * Reads column 1 of every row with no row limit; an empty query raises SQL000 from moveTo,
	 * with the SQL added to the message.
	 */
	protected String[] getStrings( String sqlStmt ) 
		throws TxnException
	{
		Statement stmt = this.getStatement();

		ResultSet row;
		try {
			row = executeRowset( stmt, sqlStmt );
		}
		catch( TxnException e ) {
			closeStatement( stmt );
			e.addMessage( "执行SQL语句[" + sqlStmt + "]时错误" );
			throw e;
		}
		
		try {
			return getValuesFromResultset( row );
		}
		finally {	
			closeResultSet( row );	
			closeStatement( stmt );
		}
	}
	
	/**
	 * Reads the current row before calling next, matching the cursor that moveTo leaves on the
	 * first row. SQL NULLs become empty strings and other values are trimmed, so " A " yields "A".
	 */
	private String[] getValuesFromResultset( ResultSet row ) 
		throws TxnException
	{
        StringArray result = new StringArray();
        
		boolean rc = true;
		String value;
		while( rc ) {
			try{
				value = row.getString( 1 );
				if( value != null )
					value = value.trim();
				else 
					value = "";
				result.add( value );
			}
			catch (SQLException e) {
				throw new TxnDataException( "SQL119:从记录中取数据时错误",
					"取数据库字段的内容时错误", e );
			}
			
			try {
				rc = row.next();
			}
			catch (SQLException e) {
				throw new TxnDataException( "SQL110:执行查询语句返回的结果集错误",
					"查询到的记录集有错误", e );
			}
		}	
		
		if( result.size() == 0 )
			return( null );

		return( result.toArray() );
	}

	/**
	 * Same flow as getStringValue; following JDBC, an SQL NULL in the first column reads as 0.
	 */
	public long getLongValue( String sqlStmt ) 
		throws TxnException
	{
		Statement stmt = this.getStatement();

		ResultSet row;
		try {
			row = executeSelect( stmt, sqlStmt );
		}
		catch( TxnException e ) {
			closeStatement( stmt );	
			e.addMessage( "执行SQL语句[" + sqlStmt + "]时错误" );
			throw e;
		}
		
        try {
			return row.getLong( 1 );
		}
		catch (SQLException e) {
			throw new TxnDataException( "SQL119:从记录中取数据时错误",
				"取数据库字段的内容时错误", e );
		}
		finally {
			closeResultSet( row );
			closeStatement( stmt );
		}
	}

	/**
	 * Same flow as getLongValue, reading column 1 as an int.
	 */
	public int getIntValue( String sqlStmt )
		throws TxnException
	{
		Statement stmt = this.getStatement();

		ResultSet row;
		try {
			row = executeSelect( stmt, sqlStmt );
		}
		catch( TxnException e ) {
			closeStatement( stmt );
			e.addMessage( "执行SQL语句[" + sqlStmt + "]时错误" );
			throw e;
		}
		
		try {
			return row.getInt( 1 );
		}
		catch (SQLException e) {
			throw new TxnDataException( "SQL119:从记录中取数据时错误",
				"取数据库字段的内容时错误", e );
		}
		finally {
			closeResultSet( row );
			closeStatement( stmt );
		}
	}

	/**
	 * Subclasses supply sequence access; both getNextString variants build on getNextValue.
	 */
	public abstract long getNextValue( String seqName )
		throws TxnException;
	
	public abstract void createSequence( String seqName ) 
		throws TxnException;
	
	public abstract String[] getSequences()
		throws TxnException;
	
	public String getNextString( String seqName )
		throws TxnException
	{
		return( String.valueOf( getNextValue( seqName ) ) );
	}
	
	/**
	 * A null or empty prefix or postfix is left out; with sequence value 42, prefix "A" and
	 * postfix "-X" the result is "A42-X".
	 */
	public String getNextString( String seqName, String prefix, String postfix )
		throws TxnException
	{
		String result;
		if( prefix == null || prefix.length() == 0 )
			result = getNextString( seqName );
		else
			result = prefix + getNextString( seqName );
		
		if( postfix == null || postfix.length() == 0 )
			return( result );
		else
			return( result + postfix );
	}

	/**
	 * Lists tables and views of catalog cat through JDBC metadata, skipping schemas whose name
	 * contains "SYS" and table names containing "$". Names are returned lowercase and
	 * schema-qualified, so schema APP and table ORDERS give "app.orders". Any error while reading
	 * is logged and yields null instead of a partial list.
	 */
	public String[] getTables( String cat ) {
		
		String[] tabNames = null;	/* 取出的表名 */
		ResultSet results = null;	/* 取出的表的结果集*/
        StringArray tabList = new StringArray();	

		try {	// 取出所有表名
            String[] types = new String[2];
            types[0] = "TABLE";
			types[1] = "VIEW";

			DatabaseMetaData dma = conn.getMetaData();
			results = dma.getTables( cat, null, "%", types);
			while( results.next() ) {
				String userName = results.getString("TABLE_SCHEM");
				if (userName != null && userName.indexOf("SYS") >= 0)	// 过滤掉系统表
					continue;
				String tableName = results.getString("TABLE_NAME").trim();
				if (tableName.indexOf("$") >= 0)	// 过滤掉系统表
					continue;
				if (userName != null)
					tableName = userName + "." + tableName;
				tabList.add( tableName.toLowerCase() );
			}
		}
		catch (Exception e) {
			log.info("取数据表时错误", e);	
			tabList = null;
		}
		// 关闭结果集
		try {
			if (results != null)
				results.close();
		}
		catch (Exception e) {
			// A close failure is ignored so the names already read are still returned.
			;
		}

		if (tabList == null)
			return null;

  		tabNames = new String[tabList.size()];
  		tabList.toArray( tabNames );
		
		return( tabNames );
	}
	
	public TableMetaData getTableMetaData( String tableName ) 
		throws TxnException
	{
		return( new TableMetaData( tableName, this ) );
	}
	
    public String executeDDL( String stmt ) throws TxnException
    {
		int startPos = 0;
		int stopPos = 0;
		StringBuffer message = new StringBuffer();
		String sql;
		
		while( startPos >= 0 )
		{
			// indexOf searches from startPos; for "create table t(a int);drop table t" the first
			// piece ends at the ';', and the second runs to the end with startPos set to -1 to end
			// the loop.
			stopPos = stmt.indexOf( ';', startPos );
			if( stopPos > 0 )
			{
				sql = stmt.substring( startPos, stopPos );
				startPos = stopPos + 1;
			}
			else
			{
				sql = stmt.substring( startPos );
				startPos = -1;
			}
			
			// 跳过语句开头的注释
			sql = sql.trim();
			while( sql.startsWith( "/*" ) )
			{
				int ptr = sql.indexOf( "*/" );
				// An unclosed comment discards the rest of that piece.
				if( ptr < 0 )
				{
					sql = "";
					break;
				}
				
				sql= sql.substring( ptr + 2 ).trim();
			}
			
			if( sql.length() == 0 )
				continue;
			Statement statement = this.getStatement();

			try
			{
				// The whole statement, literals included, is lowercased before it is added to the
				// report and executed.
				sql = sql.toLowerCase();
				message.append( sql );

				if( sql.startsWith( "create" ) )
				{
					statement.execute( sql );
	
					message.append( "\n成功创建对象\n\n" );
				}
				else if( sql.startsWith( "drop" ) )
				{
					statement.execute( sql );
	
					message.append( "\n成功删除对象\n\n" );
				}
				else if( sql.startsWith( "alter" ) )
				{
					statement.execute( sql );
	
					message.append( "\n成功修改对象\n\n" );
				}
				else
					message.append( "\n未知的命令类型，禁止执行\n\n" );
				
			}
			catch( SQLException e )
			{
				message.append( "\n" );
				message.append( e.getMessage() );
				message.append( "\n\n" );
			}
			finally
			{
				this.closeStatement( statement );
				statement = null;
			}
		}
	
		String str = message.toString();
		System.out.println( str );
		return( str );
    }
	
	/**
	 * Maps a driver SQLException into TxnException with the given code and message; the statement,
	 * query, transaction and close methods above use it for SQLExceptions.
	 */
	public abstract TxnException getTxnException( String errCode,
		String message, SQLException e );
		
	/**
	 * Builds the database-specific paged query for rows startRow to endRow, together with the row
	 * moveTo should seek within its result.
	 */
	public abstract RowsetStatement getPageSqlStmt( String sqlString, int startRow, int endRow );

	public abstract String getDbServer();

	/**
	 * Carries getPageSqlStmt's result: the SQL to run and the 1-based row to position on. As a
	 * non-static inner class, it can only be created with an enclosing DBController.
	 */
	public class RowsetStatement
	{
		/**
		 * Defaults to 1, meaning the result is used from its first row.
		 */
		private int startRow = 1;
		private String sqlStmt = null;
		
		public RowsetStatement()
		{
		}

		public String getSqlStmt() 
		{
			return sqlStmt;
		}
	
		public void setSqlStmt(String sqlStmt) 
		{
			this.sqlStmt = sqlStmt;
		}
	
		public int getStartRow() 
		{
			return startRow;
		}
	
		public void setStartRow(int startRow) 
		{
			this.startRow = startRow;
		}
	}
}
