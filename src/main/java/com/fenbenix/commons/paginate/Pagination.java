/*
 * Keeps paging parameters per thread in a ThreadLocal, so a caller and the code it calls share
 * them without passing arguments. When the thread has not started paging, the int getters return
 * -1 and the setters do nothing. Pool threads are reused, so a missing clear() leaves the old
 * settings to the next task on the same thread.
 */
package com.fenbenix.commons.paginate;

/**
 * 当前线程的分页参数。调用方先 start(首条记录下标, 每页条数)，查询时 DAO 据此截取一页并写回总记录数，
 * 调用方读取 getTotalRecords() 后 clear()。未 start 时不分页。
 */
public final class Pagination {

	private static final ThreadLocal<Pagination> CURRENT = new ThreadLocal<Pagination>();

	private final int firstResult;
	private final int maxResult;
	private int totalRecords = -1;
	private int totalDisplayRecords = -1;

	private Pagination(int firstResult, int maxResult) {
		this.firstResult = firstResult;
		this.maxResult = maxResult;
	}

	/**
	 * 为当前线程开启分页；firstResult 从 0 起，maxResult 为每页条数，任一为 -1 时只统计总数不截取
	 */
	public static void start(int firstResult, int maxResult) {
		// A second start replaces the earlier state and resets both totals to -1.
		CURRENT.set(new Pagination(firstResult, maxResult));
	}

	/**
	 * 结束当前线程的分页
	 */
	public static void clear() {
		// Removing the entry makes isPagination() false for this thread afterwards.
		CURRENT.remove();
	}

	public static boolean isPagination() {
		return CURRENT.get() != null;
	}

	/**
	 * 首条记录下标，未分页时为 -1
	 */
	public static int getFirstResult() {
		Pagination p = CURRENT.get();
		return p == null ? -1 : p.firstResult;
	}

	/**
	 * 每页条数，未分页时为 -1
	 */
	public static int getMaxResult() {
		Pagination p = CURRENT.get();
		return p == null ? -1 : p.maxResult;
	}

	/**
	 * 总记录数，未分页或尚未查询时为 -1
	 */
	public static int getTotalRecords() {
		Pagination p = CURRENT.get();
		return p == null ? -1 : p.totalRecords;
	}

	public static void setTotalRecords(int totalRecords) {
		Pagination p = CURRENT.get();
		if (p != null) {
			p.totalRecords = totalRecords;
		}
	}

	/**
	 * 过滤后的记录数，未分页或尚未查询时为 -1
	 */
	public static int getTotalDisplayRecords() {
		Pagination p = CURRENT.get();
		return p == null ? -1 : p.totalDisplayRecords;
	}

	public static void setTotalDisplayRecords(int totalDisplayRecords) {
		Pagination p = CURRENT.get();
		if (p != null) {
			p.totalDisplayRecords = totalDisplayRecords;
		}
	}
}
