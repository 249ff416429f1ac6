package com.milaren.core.state.value;

/**
 * Stands for a value that a rule system names but that the model does not hold.
 */
public class NotAvailable extends Generic {

	public NotAvailable(String id) {
		super(id, 8);
	}
}
