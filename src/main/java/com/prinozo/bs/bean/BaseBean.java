/*
 * Serializable root for the bean classes, with no fields or behavior of its own.
 */
package com.prinozo.bs.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

	private static final long serialVersionUID = 8700193300861561845L;
	
}
