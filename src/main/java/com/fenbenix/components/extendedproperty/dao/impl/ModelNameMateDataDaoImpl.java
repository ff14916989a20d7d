/*
 * Looks up model-name metadata by code and inspects the database schema through JDBC metadata.
 * Each schema check unwraps the Hibernate Session from the entity manager and runs an
 * ExistTableWork on its connection. The work records whether a table exists and, when asked,
 * collects one map per column. checkModelExtendedTable turns that column list into a status code,
 * getTableColumns returns the list as is, and existTable returns only the existence flag.
 */
package com.fenbenix.components.extendedproperty.dao.impl;

import com.fenbenix.commons.dao.impl.GenericDaoImpl;
import com.fenbenix.components.extendedproperty.dao.ModelNameMateDataDao;
import com.fenbenix.components.extendedproperty.entity.ModelNameMateData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class ModelNameMateDataDaoImpl extends GenericDaoImpl<ModelNameMateData> implements ModelNameMateDataDao{
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	public static final String FIND_BY_CODE = "from ModelNameMateDataBean mn where mn.modelCode=?";
	
	@Override
	public ModelNameMateData findByCode(String modelCode) {
		List<ModelNameMateData> r = find(FIND_BY_CODE, new Object[]{modelCode});
		// Returns the first match, or null when no row has this code.
		if(CollectionUtils.isNotEmpty(r)) {
			return r.get(0);
		}
		return null;
	}
	
	@Override
	public boolean checkModelPrimaryTableName(String primaryTableName) {
		return existTable(primaryTableName);
	}
	
	/**
	 * 检查扩展表：0 表不存在，1 target_id 与 c_domain 列均存在，
	 * 2 缺少 target_id 列，3 缺少 c_domain 列，4 两列都缺少或没有列
	 */
	@Override
	public int checkModelExtendedTable(String extendedTableName) {
		
			Session hibernateSession = em.unwrap(Session.class);
			// A new work object is built for each call, so its flags and column list are never
			// shared between calls.
			ExistTableWork work = new ExistTableWork(extendedTableName, true);
			// Asking for all columns keeps id, target_id and c_domain in the list, which the loop
			// below must see.
			work.setRetriveAllColumn(true);
			hibernateSession.doWork(work);
			
			// A table that does not exist leaves the result at 0.
			int result = 0;
			if(work.isExist()){
				List<Map<String, String>> columns = work.getColumns();
				if(CollectionUtils.isNotEmpty(columns)){
					boolean existTargetId = false;
					boolean existDomain = false;
					for(Map<String, String> col:columns){
						String columnName = col.get("columnName").trim().toLowerCase();
						if("target_id".equals(columnName)){
							existTargetId = true;
						}
						if("c_domain".equals(columnName)){
							existDomain = true;
						}
					}
					// Later assignments override earlier ones. With target_id present and c_domain
					// absent, the steps give 0, 3, 3, 3, so the result is 3. With both absent they
					// give 2, 3, 4, 4, so 4. With both present the last line sets 1.
					result = !existTargetId?2:result;
					result = !existDomain?3:result;
					result = !existTargetId && !existDomain?4:result;
					result = existTargetId && existDomain?1:result;
				}else{
					// An existing table that reports no columns is treated like one missing both
					// columns.
					result = 4;
				}
			}
			return result;
	}
	
	@Override
	public List<Map<String, String>> getTableColumns(String tableName) {
		Session hibernateSession = em.unwrap(Session.class);
		// Without setRetriveAllColumn, the returned list leaves out columns named id, target_id or
		// c_domain in any letter case.
		ExistTableWork work = new ExistTableWork(tableName, true);
		hibernateSession.doWork(work);
		return work.getColumns();
	}
	
	private boolean existTable(String tableName){
		Session hibernateSession = em.unwrap(Session.class);
		ExistTableWork work = new ExistTableWork(tableName, false);
		hibernateSession.doWork(work);
		
		return work.isExist();
	}
	
	/**
	 * Hibernate Work that runs on the session's JDBC connection. As an inner class it uses the
	 * enclosing DAO's logger. Its results stay in its fields and are read after doWork returns.
	 */
	private class ExistTableWork implements Work{

        private boolean exist = false;
        private boolean retriveColumn = false;
        private boolean retriveAllColumn = false;
        private String tableName;
        private List<Map<String, String>> columns = new ArrayList<Map<String, String>>();

        public ExistTableWork(String tableName, boolean retriveColumn){
        	this.tableName = tableName;
        	this.retriveColumn = retriveColumn;
        }
        

        public void execute(Connection connection) throws SQLException {
        	ResultSet rs = null;
        	try {
        		DatabaseMetaData dbMataData = connection.getMetaData();
    			// Searches the connection's current catalog, every schema, and only objects of
    			// type TABLE. tableName is used as a JDBC name pattern, so _ and % in it act as
    			// wildcards. Any matching row marks the table as existing.
    			rs = dbMataData.getTables(connection.getCatalog(), "%", tableName, new String[] { "TABLE" });
        		if (rs.next()) {
                    exist = true;
                }
				rs.close();
				
				if(retriveColumn){
					// The column lookup runs whenever retriveColumn is set, whether or not the
					// table was found.
					rs = dbMataData.getColumns(connection.getCatalog(), "%", tableName, "%");
					while(rs.next()){
						String columnName = rs.getString("COLUMN_NAME");
						Map<String, String> column = new HashMap<String, String>(10);
						// && binds tighter than ||, so a column is kept when its name is none of
						// the three reserved names, and every column is kept when retriveAllColumn
						// is set.
						if(!columnName.equalsIgnoreCase("id") && !columnName.equalsIgnoreCase("target_id") && !columnName.equalsIgnoreCase("c_domain")
								|| retriveAllColumn){
							// Names are stored in lower case, and every value, including the
							// numeric DATA_TYPE, COLUMN_SIZE and NULLABLE, is read as a string.
							column.put("columnName", columnName.toLowerCase());
							String type = rs.getString("DATA_TYPE");
							String typeName = rs.getString("TYPE_NAME");
							String remarks = rs.getString("REMARKS");
							String columnSize = rs.getString("COLUMN_SIZE");
							String nullable = rs.getString("NULLABLE");
							column.put("type", type);
							column.put("typeName", typeName);
							column.put("remarks", remarks);
							column.put("columnSize", columnSize);
							column.put("nullable", nullable);
							columns.add(column);
						}
					}
					rs.close();
				}
			} catch (SQLException e) {
				logger.error("get the database mata data info error:{}", e);
				// The exception is rethrown after logging, so doWork fails for the caller.
				throw e;
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
        }

        public boolean isExist() {
        	return exist;
        }
        
        public List<Map<String, String>> getColumns() {
        	return columns;
        }


		public void setRetriveAllColumn(boolean retriveAllColumn) {
			this.retriveAllColumn = retriveAllColumn;
		}
    }
	
}
