/*
 * Keyword-search record that only fixes the type to KEY_WORDS and uses the base arg1 field
 * unchanged.
 */
package com.prinozo.bs.bean;

public class SearchKeyWordsRequest extends SearchRequest {

	private static final long serialVersionUID = 6221955637945298479L;

	public SearchKeyWordsRequest() {
		super(SearchRequest.KEY_WORDS);
	}

}
