/*
 * Hot-label search record whose label and text colors are chosen at random once, in the
 * constructor. There are no setters for them, so they stay fixed for the object's lifetime.
 * getArg1 returns the label name.
 */
package com.prinozo.bs.bean;

import android.graphics.Color;

import java.util.Random;

public class SearchHotLabelRequest extends SearchRequest {

	private static final long serialVersionUID = -9063806908796025584L;

	/**
	 * Each row is a pair: {label background, text color}. Every row uses white text.
	 */
	private static final int[][] COLORS = { 
		{Color.rgb(39, 184, 131), Color.rgb(255, 255, 255)},{Color.rgb(247, 160, 46), Color.rgb(255, 255, 255)}, 
		{Color.rgb(213, 79, 46), Color.rgb(255, 255, 255)} };

	private String intLabelId;

	private String varLabelName;

	private int labelColor;
	
	private int textColor;

	/**
	 * Draws a row index from 0 to 2 with a new Random. Two instances for the same label can
	 * therefore get different colors.
	 */
	public SearchHotLabelRequest() {
		super(SearchRequest.HOT_LABEL);
		Random random = new Random();
		int length = COLORS.length;
		int index = random.nextInt(length);
		int[] colors = COLORS[index];
		labelColor = colors[0];
		textColor = colors[1];
	}
	
	public int getTextColor() {
		return textColor;
	}

	public int getLabelColor() {
		return labelColor;
	}

	public String getIntLabelId() {
		return intLabelId;
	}

	public void setIntLabelId(String intLabelId) {
		this.intLabelId = intLabelId;
	}

	public String getVarLabelName() {
		return varLabelName;
	}

	public void setVarLabelName(String varLabelName) {
		this.varLabelName = varLabelName;
	}

	@Override
	public String getArg1() {
		return getVarLabelName();
	}

}
