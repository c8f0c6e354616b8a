package com.quanerex.dto.mylistings;

import java.io.Serializable;

public class StatusCounters implements Serializable {

	/**
	 * Base tab count before optional tabs are added. For example, pending 2 and programmed 0 gives
	 * 3 + 1 = 4 pages.
	 */
	public static final int DEFAULT_NUM_PAGES = 3;

	private int active;

	private int paused;

	private int closed;

	private int pending;
	
	private int programmed;
	
	public int getProgrammed() {
		return programmed;
	}

	public void setProgrammed(int programmed) {
		this.programmed = programmed;
	}

	public int getPending() {
		return pending;
	}

	public void setPending(int pending) {
		this.pending = pending;
	}

	public int getPaused() {
		return paused;
	}

	public void setPaused(int paused) {
		this.paused = paused;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}
	
	/**
	 * The page list will always contain Active, Paused and Closed Tabs. We must also add a pending tab if there are any
	 * pending operations at the moment. Also, we will add a programmed tab if there are any programmed listings.
	 * @return the number of pages that should be displayed.
	 */
	public int getPageCount() {
		int pageCount = DEFAULT_NUM_PAGES;
		if (getPending() > 0) {
			pageCount++;
		}
		if (getProgrammed() > 0) {
			pageCount++;
		}
		return pageCount;
	}
	
	/**
	 * Adds quantity to the counter named by status, and the match is case-sensitive. An unknown
	 * status changes nothing. A null status throws, because equals is called on it.
	 */
	public void updateStatusTotal(final String status, final int quantity) {
		if (status.equals("active")) {
			active += quantity;
		} else if (status.equals("paused")) {
			paused += quantity;
		} else if (status.equals("closed")) {
			closed += quantity;
		} else if (status.equals("pending")) {
			pending += quantity;
		} else if (status.equals("programmed")) {
			programmed += quantity;
		}
	}
}
