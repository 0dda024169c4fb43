/*
 * Stand-in for Baidu search's com.baidu.mapapi.search.core.SearchResult (outcome of a search).
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public ERRORNO error;
}
