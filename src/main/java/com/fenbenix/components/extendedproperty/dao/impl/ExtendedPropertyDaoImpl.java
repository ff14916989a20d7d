/*
 * Builds and runs native SQL over records split between a primary table and an extended table,
 * joined on ext.target_id = pri.id, mapping property names to columns through the maps each
 * request carries. A read builds the select list, join and domain filter, rewrites the caller's
 * condition text from property names to aliased columns, binds parameters, optionally counts rows
 * for pagination, and returns one name-keyed map per row. A write splits the incoming data by
 * table, then inserts or updates the primary row before the extended row, which takes the primary
 * id as its target id. Building the SQL changes the query object, so it must run before binding.
 */
package com.fenbenix.components.extendedproperty.dao.impl;

import com.fenbenix.commons.paginate.Pagination;
import com.fenbenix.commons.util.SqlUtil;
import com.fenbenix.components.extendedproperty.dao.ExtendedPropertyDao;
import com.fenbenix.components.extendedproperty.model.ExtendedPropertyPersistent;
import com.fenbenix.components.extendedproperty.model.ExtendedPropertyQuery;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * 
 * 当前支持的操作符 >,>=,<,<=,!=,=,like,is,between,in,not，
 * 条件语句最后可以有order by
 */
@Repository
public class ExtendedPropertyDaoImpl implements ExtendedPropertyDao {

	private static Logger logger = LoggerFactory.getLogger(ExtendedPropertyDaoImpl.class);

	private static final String ORDER_BY = "order by";
	/**
	 * Aliases used in the select list and the join; converted condition columns use them too, and
	 * condition text names an extended property by writing it with the ext. prefix.
	 */
	private static final String PRIMARY_TABLE_ALAISE = "pri";
	private static final String EXTENED_TABLE_ALAISE = "ext";
	
	/**
	 * Only used to confirm that an operator starts where the property name ends, compared ignoring
	 * case; the matched operator stays in the value half, so the text is split at the same point
	 * whichever entry matches.
	 */
	private static final String[] operators = {">=","<=", ">", "<","!=", "=", "like", "between", "is", "in","not"};
	/**
	 * Lowercase forms checked against each space-terminated word of the condition text; the
	 * two-word entries match because analysisCondition joins "group" or "order" with the next word
	 * before checking.
	 */
	private static final String[] sqlKeyWords = {"and", "or", "group by", "having", "order by"};
	
	/**
	 * Container-injected; every statement in this class is native SQL run through
	 * createNativeQuery.
	 */
	@PersistenceContext
	private EntityManager em;

	@Override
	public List<Map<String, Object>> executeQuery(ExtendedPropertyQuery query){
		// Must run first: it fills the property names that key the result maps and may add the
		// domain value to the array or map parameters bound below.
		String sql = generateQuerySQL(query);
		Query q = em.createNativeQuery(sql);
		
		Query queryForCount = null;
        if (Pagination.isPagination() && query.isPaginated()) {
			// Reuses the generated text from the first "from" on, so the count carries the same
			// join, filter and placeholders and takes the same parameters as the main query.
			String jpqlForCount = "select count(pri.id) " + sql.substring(sql.indexOf("from"));
			queryForCount = em.createNativeQuery(jpqlForCount);
		}
		
		if (MapUtils.isNotEmpty(query.getMapParameters())) {
			for (Entry<String, Object> entity : query.getMapParameters().entrySet()) {
				q.setParameter(entity.getKey(), entity.getValue());
				if (Pagination.isPagination() && query.isPaginated()) {
					queryForCount.setParameter(entity.getKey(), entity.getValue());
				}
			}
		}
		
		// Positional parameters are bound from 1 in array order; when generateQuerySQL has
		// prepended the domain, index 1 is the domain and the caller's values start at 2.
		if (ArrayUtils.isNotEmpty(query.getArrayParameters())) {
			
			int i = 1;
			for (Object obj : query.getArrayParameters()) {
				int index = i++;
				q.setParameter(index, obj);
				if (Pagination.isPagination() && query.isPaginated()) {
					queryForCount.setParameter(index, obj);
				}
			}
		}
		
		 if (Pagination.isPagination() && query.isPaginated()) {
			 // The count is parsed from its text form rather than cast, so the numeric type the
			 // driver returns for count does not matter as long as it prints as a whole number.
			 int totalRecords = Long.valueOf(queryForCount.getSingleResult().toString()).intValue();
			 Pagination.setTotalRecords(totalRecords);
			 Pagination.setTotalDisplayRecords(totalRecords);
			
			 int firstIndex = Pagination.getFirstResult();
			 int maxResult = Pagination.getMaxResult();
			 // A value of -1 for either bound means no window, so the full result is read even
			 // though the totals were set.
			 if (firstIndex != -1 && maxResult != -1) {
				 q.setFirstResult(firstIndex).setMaxResults(maxResult);
			 }
		 }
		
		List<Object[]> dataList = q.getResultList();
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(dataList.size());
		 
		// Column j of each row goes under property name j, which lines up because generateQuerySQL
		// adds names in select-list order; with one selected column the provider returns the bare
		// value instead of an array, which the else branch stores under the first property name.
		for (int i = 0; i < dataList.size(); i++) {
			 Object rowData = dataList.get(i);
			 if (rowData != null && rowData.getClass().isArray()) {
				 Object[] obj = dataList.get(i);
				 Map<String, Object> data = new LinkedHashMap<String, Object>(obj.length);
				 for (int j = 0; j < obj.length; j++) {
					 data.put(query.getPropertyNames().get(j), obj[j]);
				 }
				 result.add(data);
			 } else {
				 Map<String, Object> data = new LinkedHashMap<String, Object>(1);
				 data.put(query.getPropertyNames().get(0), rowData);
				 result.add(data);
			 }
		 }

		return result;
	}

	@Override
	public String executeSave(ExtendedPropertyPersistent vo){
		// Must precede the checks below, which read the per-table maps it fills.
		splitDataProperties(vo);
		String id = vo.getTargetId();
		
		//保存基本数据
		if (MapUtils.isNotEmpty(vo.getPrimaryTableData())) {
			String primaryId = (String)vo.getPrimaryTableData().get("id");
			// A new primary row is inserted only when both the data's id and the target id are
			// blank; insertPrimaryData then generates the id and stores it as the target id.
			if (StringUtils.isBlank(primaryId) && StringUtils.isBlank(vo.getTargetId())) {
				//insert
				id = insertPrimaryData(vo);
			} else {
				// update: the id in the data stands for a blank target id
				id = StringUtils.defaultIfBlank(vo.getTargetId(), primaryId);
				vo.setTargetId(id);
				updatePrimaryData(vo);
			}
		}
		
		//保存额外信息
		if (MapUtils.isNotEmpty(vo.getExtendedTableData())) {
			// Runs after the primary save so the target id is settled; with no primary data the
			// target id passed in is used unchanged. Existing extended rows for that id are
			// updated, otherwise one is inserted.
			if (existExtendedRecord(vo)) {
				//update
				updateExtendedData(vo);
			} else {
				//insert
				insertExtendedData(vo);
			}
		}
		
		// The new or updated primary id, or the unchanged target id when no primary data was
		// given.
		return id;
	}

	/**
	 * Copies each data entry into a table's data map when its key appears in that table's column
	 * map; a key in both maps is written to both tables, and a key in neither is ignored.
	 */
	public void splitDataProperties(ExtendedPropertyPersistent vo) {

		for (Entry<String, Object> propertyData : vo.getData().entrySet()) {
			// split home table properties and extended table properties
			
			if (vo.getPrimaryTableColumnNames().containsKey(propertyData.getKey())) {
				vo.getPrimaryTableData().put(propertyData.getKey(), propertyData.getValue());
			}
			
			if (vo.getExtendedTableColumnNames().containsKey(propertyData.getKey())) {
				vo.getExtendedTableData().put(propertyData.getKey(), propertyData.getValue());
			}
		}
	}

	/**
	 * 插入主表数据
	 * 
	 * @param vo
	 */
	private String insertPrimaryData(ExtendedPropertyPersistent vo) {
		
		StringBuilder sqlSb = new StringBuilder();
		sqlSb.append("insert into ");
		sqlSb.append(vo.getPrimaryTable());
		sqlSb.append(" ( id, ");
		
		StringBuilder values = new StringBuilder();
		values.append("?,");
		// Sized for the generated id, one value per data entry and the two timestamps, e.g. 2
		// entries give 5 slots; entries with a blank column name leave slots unused, and
		// valueLength counts only the filled slots that get bound.
		Object[] valueParameter = new Object[vo.getPrimaryTableData().size() + 3];
		
		String id = SqlUtil.getUUID();
		valueParameter[0] = id;
		// Set before the extended save so its target_id points at this new row.
		vo.setTargetId(id);
		int valueLength = 1;
		
		for (Entry<String, Object> propertyData : vo.getPrimaryTableData().entrySet()) {
			String columnName = vo.getPrimaryTableColumnNames().get(propertyData.getKey());
			if (StringUtils.isNotBlank(columnName)) {
				sqlSb.append(columnName);
				sqlSb.append(",");
				values.append("?,");
				valueParameter[valueLength++] = propertyData.getValue();
			}
		}
		
		// Both timestamps get the current time; appending these two columns last means neither
		// list ends with a comma, e.g. insert into T ( id, NAME,CREATE_TIME,MODIFY_TIME ) values
		// (?,?,?,?).
		valueParameter[valueLength++] = new Date();
		valueParameter[valueLength++] = new Date();
		sqlSb.append("CREATE_TIME,");
		sqlSb.append("MODIFY_TIME");
		values.append("?,?");
		
		sqlSb.append(" ) values (");
		sqlSb.append(values.toString());
		sqlSb.append(")");
		
		String sql = sqlSb.toString();
		Query query = em.createNativeQuery(sql);
		for (int j = 0; j < valueLength; j++) {
			query.setParameter(j+1, valueParameter[j]);
		}
		query.executeUpdate();
		return id;
	}
	
	private void updatePrimaryData(ExtendedPropertyPersistent vo) {
		StringBuilder sb = new StringBuilder();
		sb.append("update ");
		sb.append(vo.getPrimaryTable());
		sb.append(" ");
		
		// One slot per data entry plus the trailing id for the where clause; i ends as the number
		// of values to bind.
		Object[] updateValue = new Object[vo.getPrimaryTableData().size() + 1];
		int i = 0;
		sb.append("set ");
		for (Entry<String, Object> propertyData : vo.getPrimaryTableData().entrySet()) {
			String columnName = vo.getPrimaryTableColumnNames().get(propertyData.getKey());
			if (StringUtils.isNotBlank(columnName)) {
				sb.append(columnName + " = ?,");
				updateValue[i++] = propertyData.getValue();
			}
		}
		
		// Drops the comma after the last assignment, e.g. set NAME = ?,AGE = ?, becomes set NAME =
		// ?,AGE = ? before the where clause is added.
		sb.deleteCharAt(sb.length() - 1);
		updateValue[i++] = vo.getTargetId();
		sb.append(" where id = ?");
		
		Query query = em.createNativeQuery(sb.toString());
		for (int j = 0; j < i; j++) {
			query.setParameter(j + 1, updateValue[j]);
		}
		
		query.executeUpdate();
		
	}
	
	private void insertExtendedData(ExtendedPropertyPersistent vo) {

		StringBuilder sb = new StringBuilder();
		sb.append("insert into ");
		sb.append(vo.getExtendedTable());
		sb.append(" ( id, target_id, c_domain, ");
		
		StringBuilder values = new StringBuilder();
		values.append("?,?,?,");
		// The first three slots hold a new row id, the target id and the domain, matching the
		// three fixed columns named above.
		Object[] valueParameter = new Object[vo.getExtendedTableData().size() + 3];
		valueParameter[0] = SqlUtil.getUUID();
		valueParameter[1] = vo.getTargetId();
		valueParameter[2] = vo.getC_domain();
		int valueLength = 3;
		
		for (Entry<String, Object> propertyData : vo.getExtendedTableData().entrySet()) {
			String columnName = vo.getExtendedTableColumnNames().get(propertyData.getKey());
			if (StringUtils.isNotBlank(columnName)) {
				sb.append(columnName);
				sb.append(",");
				values.append("?,");
				valueParameter[valueLength++] = propertyData.getValue();
			}
		}
		
		// Removes the trailing comma from both the column list and the placeholder list so they
		// stay the same length.
		sb.deleteCharAt(sb.length() - 1);
		values.deleteCharAt(values.length() - 1);

		sb.append(" ) values (");
		sb.append(values.toString());
		sb.append(")");
		String sql = sb.toString();
		Query query = em.createNativeQuery(sql);

		for (int j = 0; j < valueLength; j++) {
			query.setParameter(j + 1, valueParameter[j]);
		}
		
		query.executeUpdate();
	}

	private void updateExtendedData(ExtendedPropertyPersistent vo) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("update ");
		sb.append(vo.getExtendedTable());
		sb.append(" ");
		Object[] updateValue = new Object[vo.getExtendedTableData().size() + 1];
		int valueLenth = 0;
		sb.append("set ");
		for (Entry<String, Object> propertyData : vo.getExtendedTableData().entrySet()) {
			String columnName = vo.getExtendedTableColumnNames().get(propertyData.getKey());
			if (StringUtils.isNotBlank(columnName)) {
				sb.append(columnName + " = ?,");
				updateValue[valueLenth++] = propertyData.getValue();
			}
		}
		
		sb.deleteCharAt(sb.length() - 1);
		updateValue[valueLenth++] = vo.getTargetId();
		// Matches on TARGET_ID, so every extended row linked to the primary row receives the new
		// values.
		sb.append(" where TARGET_ID = ? ");
		
		Query query = em.createNativeQuery(sb.toString());
		for (int j = 0; j < valueLenth; j++) {
			query.setParameter(j + 1, updateValue[j]);
		}
		
		query.executeUpdate();
	}

	private boolean existExtendedRecord(ExtendedPropertyPersistent vo){
		String sql = "select count(ext.id) from "+vo.getExtendedTable()+" ext where ext.TARGET_ID = ?";
		Object obj = em.createNativeQuery(sql).setParameter(1, vo.getTargetId()).getSingleResult();
		boolean result = false;
		// A null count is read as no record; otherwise any positive count means an extended row
		// exists.
		if (obj == null) {
			result =  false;
		} else {
			int count = ((Number) obj).intValue();
			result =  count > 0;
		}
		
		return result;
	}

	
	
	/**
	 * generate the sql, and set the propertyNames in the query object
	 * 
	 * @param query
	 * @return
	 */
	private static String generateQuerySQL(ExtendedPropertyQuery query) {
		//generate select part
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		
		// With no requested names, every primary column with a non-blank column name (unless only
		// extended properties are wanted) and then every extended column is selected. Otherwise
		// each requested name is looked up in the primary map first, so a name in both maps
		// selects the primary column; a primary name with a blank column is skipped and an unknown
		// name throws.
		if (CollectionUtils.isEmpty(query.getCustomerPropertyNames())) {
			if (!query.isOnlyExtendedProperties()) {
				for (Entry<String,String> entry : query.getPrimaryTableColumnNames().entrySet()) {
					if (StringUtils.isNotBlank(entry.getValue())) {
						sb.append(PRIMARY_TABLE_ALAISE + "." + entry.getValue() + " as " + entry.getKey() + ", ");
						query.getPropertyNames().add(entry.getKey());
					}
				}
			}
			
			for (Entry<String, String> entry : query.getExtendedTableColumnNames().entrySet()) {
				sb.append(EXTENED_TABLE_ALAISE + "." + entry.getValue() + " as " + entry.getKey() + ", ");
				query.getPropertyNames().add(entry.getKey());
			}
		} else {
			for (String propertyName : query.getCustomerPropertyNames()) {
				if (query.getPrimaryTableColumnNames().containsKey(propertyName)) {
					if (StringUtils.isNotBlank(query.getPrimaryTableColumnNames().get(propertyName))) {	
						sb.append(PRIMARY_TABLE_ALAISE + "." + query.getPrimaryTableColumnNames().get(propertyName) + " as " + propertyName + ", ");
						query.getPropertyNames().add(propertyName);
					}
				} else if (query.getExtendedTableColumnNames().containsKey(propertyName)) { //extended table properties
					sb.append(EXTENED_TABLE_ALAISE + "." + query.getExtendedTableColumnNames().get(propertyName) + " as " + propertyName + ", ");
					query.getPropertyNames().add(propertyName);
				} else {
					throw new IllegalArgumentException("unrecognized extended property name: " + propertyName);
				}
			}
		}
		
		//delete the last ','
		int length = sb.length();
		// Removes only the comma of the final ", " and keeps its space before "from", e.g. select
		// pri.NAME as name, becomes select pri.NAME as name followed by one space.
		sb.delete(length - 2, length - 1);
		
		//from clause
		sb.append("from ").append(query.getPrimaryTableName()).append(" ").append(PRIMARY_TABLE_ALAISE);
		// The left outer join keeps primary rows that have no extended row; their extended columns
		// come back null.
		sb.append(" left outer join ").append(query.getExtendedTableName()).append(" ").append(EXTENED_TABLE_ALAISE).append(" on ")
				.append(PRIMARY_TABLE_ALAISE).append(".id = ").append(EXTENED_TABLE_ALAISE).append(".target_id ");
		
		//condition clause
		if (ArrayUtils.isNotEmpty(query.getArrayParameters())) {
			// With positional parameters the domain filter is added only when conditions and a
			// domain are both present, and the domain is prepended so it binds to the placeholder
			// written first, e.g. caller values [a, b] become [domain, a, b].
			if (StringUtils.isNotBlank(query.getConditions()) && StringUtils.isNotBlank(query.getC_domain())) {
				sb.append(" where "+EXTENED_TABLE_ALAISE+".c_domain =? ");
				//将c_domain 拼接到前面
				Object[] op = query.getArrayParameters();
				Object[] np = new Object[op.length + 1];
				np[0] = query.getC_domain();
				System.arraycopy(op, 0, np, 1, op.length);
				query.setArrayParameters(np);
			} else {
				sb.append(" where 1=1 ");
			}
		} else if (MapUtils.isEmpty(query.getMapParameters())) {
			sb.append(" where 1=1 ");
		}
		
		// With named parameters the domain filter is always written and its value is added to the
		// map under domain, which executeQuery binds with the caller's own entries.
		if (MapUtils.isNotEmpty(query.getMapParameters())) {
			sb.append(" where "+EXTENED_TABLE_ALAISE+".c_domain = :domain ");
			query.getMapParameters().put("domain", query.getC_domain());
		}
		
		// parseConditions replaces the query's conditions with the column-level text, which is
		// appended after and.
		if (StringUtils.isNotBlank(query.getConditions())) {
			parseConditions(query);
			sb.append("and " + query.getConditions() + " ");
		}
		
		String sql = sb.toString().trim();
		// Cuts the and that the synthetic final keyword from analysisCondition leaves at the end,
		// e.g. pri.AGE > ? and becomes pri.AGE > ? with a trailing space.
		if (sql.endsWith(" and")) {
			sql = sql.substring(0, sql.length() - 3);
		}
		logger.info("generate sql: {}",sql);
		return sql;
	}
	
	/**
	 * Walks the keyword positions in order and emits the text between the previous keyword and the
	 * current one according to the clause it belongs to. For example, with status and name mapped
	 * to primary columns STATUS and NAME, "status = ? group by status order by name" gives group
	 * by at 11..18 and order by at 27..34; the text before group by becomes pri.STATUS = ?, the
	 * text before order by becomes group by pri.STATUS, and the rest becomes order by pri.NAME.
	 */
	private static void parseConditions(ExtendedPropertyQuery query) {
		Map<String, String> primaryTableColumns = query.getPrimaryTableColumnNames();
		Map<String, String> extendedTableColumns = query.getExtendedTableColumnNames();
		
		String originalConditions = query.getConditions().trim();
		List<SqlKeyWordsPosition> positions = analysisCondition(originalConditions);
		
		StringBuffer sb = new StringBuffer();
		
		int lastSegmentIndex = 0;
		for (SqlKeyWordsPosition position : positions) {
			String currentKeyWord = position.getKeyWord();
			
			String coditionSegment = originalConditions.substring(lastSegmentIndex, position.getBeginIndex());

			// A segment ended by and, or or group by is a where predicate; only and and or are
			// written after it as connectors.
			if ("and".equals(currentKeyWord) || "or".equals(currentKeyWord) || "group by".equals(currentKeyWord)) {
				
				dealWhereClause(primaryTableColumns, extendedTableColumns, sb, position, coditionSegment);
			} 
			
			// The segment ended by having holds the group by columns.
			if ("having".equals(currentKeyWord)) {
				
				dealGroupByClause(primaryTableColumns, extendedTableColumns, sb, coditionSegment);
			}
			
			if (ORDER_BY.equals(currentKeyWord)) {
				
				// The segment ended by order by belongs to the last clause present: having if any,
				// else group by, else where.
				boolean hasHaving = hasClause(positions, "having");
				boolean hasGroupBy = hasClause(positions, "group by");
				
				if (hasHaving) {
					dealHavingClause(primaryTableColumns, extendedTableColumns, sb, position, coditionSegment);
				} 
				
				if (hasGroupBy && !hasHaving) {
					dealGroupByClause(primaryTableColumns, extendedTableColumns, sb, coditionSegment);
				}
				
				if (!hasGroupBy && !hasHaving) {
					dealWhereClause(primaryTableColumns, extendedTableColumns, sb, position, coditionSegment);
				}
				
				// Order by takes all the text after its keyword.
				dealOrderByClause(primaryTableColumns, extendedTableColumns, originalConditions, sb, position);
			}
			
			// Moves past the keyword's last character, so the next segment starts at the space
			// after it.
			lastSegmentIndex = position.getEndIndex() + 1;
		}
		
		// a trailing group by or having clause has no keyword after it that emits it
		SqlKeyWordsPosition lastPosition = positions.get(positions.size() - 1);
		if ("group by".equals(lastPosition.getKeyWord())) {
			dealGroupByClause(primaryTableColumns, extendedTableColumns, sb, originalConditions.substring(lastSegmentIndex));
		}
		if ("having".equals(lastPosition.getKeyWord())) {
			dealHavingClause(primaryTableColumns, extendedTableColumns, sb, lastPosition, originalConditions.substring(lastSegmentIndex));
		}
		
		query.setConditions(sb.toString());
	}
	
	private static void dealOrderByClause(Map<String, String> primaryTableColumns, Map<String, String> extendedTableColumns, String originalConditions, StringBuffer sb, SqlKeyWordsPosition position) {
		// Each comma-separated item must be a bare property name, with ext. for extended ones,
		// because the whole trimmed item is looked up.
		String orderByProperties = originalConditions.substring(position.getEndIndex() + 1);
		String[] orderByColumns = convertColumnNames(orderByProperties.split(","), primaryTableColumns, extendedTableColumns);
		sb.append("order by ");
		sb.append(StringUtils.join(orderByColumns, ','));
	}
	
	/**
	 * Used both for the segment before having or order by and for a trailing group by segment.
	 */
	private static void dealGroupByClause(Map<String, String> primaryTableColumns, Map<String, String> extendedTableColumns, StringBuffer sb, String coditionSegment) {
		String[] groupByColumns = convertColumnNames(coditionSegment.split(","), primaryTableColumns, extendedTableColumns);
		sb.append("group by ");
		sb.append(StringUtils.join(groupByColumns, ','));
		sb.append(" ");
	}
	
	private static boolean hasClause(List<SqlKeyWordsPosition> keyWordsPositions, String name) {
		SqlKeyWordsPosition result = null;
		for (SqlKeyWordsPosition keyWordsPosition : keyWordsPositions) {
			if (name.equals(keyWordsPosition.getKeyWord())) {
				result = keyWordsPosition;
				break;
			}
		}
		return result != null;
	}
	
	/**
	 * Splits the predicate where its operator starts, converts the name half to an aliased column
	 * and keeps the operator and value text as written, e.g. ext.color like ? with color mapped to
	 * COLOR gives ext.COLOR like ?.
	 */
	private static void dealWhereClause(Map<String, String> primaryTableColumns, Map<String, String> extendedTableColumns, StringBuffer sb, SqlKeyWordsPosition position, String coditionSegment) {
		String[] splidedParameterCodition = splitByOperators(coditionSegment.trim());
		String columnNameConvertedByPropertyName = convertColumnName(splidedParameterCodition[0].trim(), primaryTableColumns, extendedTableColumns);
		sb.append(columnNameConvertedByPropertyName);
		sb.append(" ");
		sb.append(splidedParameterCodition[1]);
		sb.append(" ");
		if ("and".equals(position.getKeyWord()) || "or".equals(position.getKeyWord())) {
			sb.append(position.getKeyWord());
			sb.append(" ");
		}
	}
	
	/**
	 * Converts the having predicate the same way as a where predicate, after writing the having
	 * keyword.
	 */
	private static void dealHavingClause(Map<String, String> primaryTableColumns, Map<String, String> extendedTableColumns, StringBuffer sb, SqlKeyWordsPosition position, String coditionSegment) {
		sb.append("having ");
		String[] splidedParameterCodition = splitByOperators(coditionSegment.trim());
		String columnNameConvertedByPropertyName = convertColumnName(splidedParameterCodition[0].trim(), primaryTableColumns, extendedTableColumns);
		sb.append(columnNameConvertedByPropertyName);
		sb.append(" ");
		sb.append(splidedParameterCodition[1]);
		sb.append(" ");
	}
	
	/**
	 * Records each keyword with the indexes of its first and last character. Words are collected
	 * between spaces and lowercased before the check, so keywords match in any case; a keyword
	 * counts only when a space follows it, and a run of spaces ends a word just once.
	 */
	private static List<SqlKeyWordsPosition> analysisCondition(String conditions) {

		List<SqlKeyWordsPosition> positions = new ArrayList<SqlKeyWordsPosition>();
		
		char[] conditionSequence = conditions.toCharArray();
		char[] tempChar = new char[conditions.length()];
		int tempLength = 0;
		for (int i = 0; i < conditionSequence.length; i++) {
			if (conditionSequence[i] != ' ') {
				tempChar[tempLength++] = conditionSequence[i];
			} else if (i > 0 && conditionSequence[i-1] != ' ') {
				String tempStr = new String(tempChar, 0, tempLength).toLowerCase();
				if (isKeyWordTheAdd(tempStr, i, i-tempLength, positions)) {
					tempLength = 0;
				} else if ("group".equals(tempStr) || "order".equals(tempStr)) {
					tempChar[tempLength++] = conditionSequence[i];
				} else {
					tempLength = 0;
				}
			}
		}
		
		// When the text has no keyword or its last keyword is and or or, a zero-width and at the
		// end makes parseConditions emit the last predicate; this also keeps the list from being
		// empty. Trailing group by, having and order by are emitted by parseConditions instead.
		String lastKeyWord = positions.size() == 0 ? "and" : positions.get(positions.size() - 1).getKeyWord();
		if ("and".equals(lastKeyWord) || "or".equals(lastKeyWord)) {
			positions.add(new SqlKeyWordsPosition("and", conditions.length(), conditions.length()));
		}
		
		return positions;
	}
	
	private static boolean isKeyWordTheAdd(String str, int index, int spaceIndex, List<SqlKeyWordsPosition> positions) {
		boolean result = false;
		if (ArrayUtils.indexOf(sqlKeyWords, str) != -1) {
			// Begin is the word's first character and end the character before the space, e.g. in
			// a = ? and b = ? the and spans 6..8.
			SqlKeyWordsPosition pos = new SqlKeyWordsPosition(str, spaceIndex == -1 ? index - str.length() : spaceIndex, index - 1);
			positions.add(pos);
			result = true;
		}
		return result;
	}
	private static String[] splitByOperators(String parameter) {
		// the operator follows the property name and the blanks after it, so an "in" or "is" inside the name is no operator
		int index = parameter.length() - parameter.replaceFirst("^[^\\s<>!=]*\\s*", "").length();
		// E.g. for name in (?) the position is 5, "in" matches there, and the halves are "name "
		// and "in (?)"; callers trim the name half.
		for (String operator : operators) {
			if (parameter.regionMatches(true, index, operator, 0, operator.length())) {
				String parameterName = parameter.substring(0, index);
				String parameterValue = parameter.substring(index);
				return new String[]{parameterName, parameterValue};
			}
		}
		
		throw new IllegalArgumentException("unrecognized operator codition: " + parameter);
	}
	
	/**
	 * Converts each item in order; since an unknown name throws instead of being skipped, the
	 * result has one entry per input item.
	 */
	private static String[] convertColumnNames(String[] userColumns, Map<String, String> primaryTableColumns, Map<String, String> extendedTableColumns) {
		String[] parsedColumns = new String[userColumns.length];
		int i = 0;
		for (String userColumn : userColumns) {
			parsedColumns[i++] = convertColumnName(userColumn.trim(), primaryTableColumns, extendedTableColumns);
		}
		
		String[] dbColumns = new String[i];
		System.arraycopy(parsedColumns, 0, dbColumns, 0, i);
		
		return dbColumns;
	}
	
	private static String convertColumnName(String userColumn, Map<String, String> primaryTableColumns, Map<String, String> extendedTableColumns) {
		// Only names with an ext. prefix, compared ignoring case, are looked up in the extended
		// map; every other name must be a primary property, e.g. ext.color maps to ext.COLOR while
		// a bare color throws unless it is also a primary property.
		if (StringUtils.startsWithIgnoreCase(userColumn, "ext.")) {
			userColumn = userColumn.substring(4).trim();
			if (extendedTableColumns.containsKey(userColumn)) {
				return EXTENED_TABLE_ALAISE + "." + extendedTableColumns.get(userColumn);
			} else {
				throw new IllegalArgumentException("unrecognized extended property name: " + userColumn);
			}
		} else if (primaryTableColumns.containsKey(userColumn)) {
			return PRIMARY_TABLE_ALAISE + "." + primaryTableColumns.get(userColumn);
		} else {
			throw new IllegalArgumentException("unrecognized property name: " + userColumn);
		}
	}

	@Override
	public void dropByBusinessType(String businessTypeId,List<String> extTables) {

		// The {0} slot is filled with each table name and ?1 is bound to the business type id. The
		// two fixed tables are appended to the caller's list, so that list must accept additions
		// and is changed for the caller; they are cleared after the caller's own tables.
		String sql = "delete from {0} where BUSINESS_TYPE_ID = ?1";
		extTables.add("ext_field_config");
		extTables.add("EXT_FIELD_MATE_DATA");
		
		for (String tableName : extTables) {
			em.createNativeQuery(MessageFormat.format(sql, tableName)).setParameter(1, businessTypeId).executeUpdate();
		}
		
	}
	
	/**
	 * A keyword found in the condition text, with inclusive begin and end character indexes; the
	 * synthetic trailing and has both set to the text length.
	 */
	private static class SqlKeyWordsPosition {
		
		private String keyWord;
		private int beginIndex;
		private int endIndex;
		
		public SqlKeyWordsPosition(String keyWord, int beginIndex, int endIndex) {
			super();
			this.keyWord = keyWord;
			this.beginIndex = beginIndex;
			this.endIndex = endIndex;
		}

		public String getKeyWord() {
			return keyWord;
		}
		public int getBeginIndex() {
			return beginIndex;
		}
		public int getEndIndex() {
			return endIndex;
		}

		@Override
		public String toString() {
			return "SqlKeyWordsPosition [keyWord=" + keyWord + ", beginIndex=" + beginIndex + ", endIndex=" + endIndex + "]";
		}
		
	}
}
