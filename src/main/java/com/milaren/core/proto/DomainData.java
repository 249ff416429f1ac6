package com.milaren.core.proto;

import java.util.Collections;
import java.util.List;

/**
 * The domain of a state element: the values it can take (a type 0 value list, a type 1 list of
 * protos), whether values outside the list may be added (dynamic) and whether any value asked
 * about is accepted (compliant).
 */
public class DomainData extends Proto {

	private final Table.ContentType contentType;
	private int domainType = 0;
	private List<?> valueList = Collections.emptyList();
	private boolean dynamic = false;
	private boolean compliant = false;

	public DomainData(String id, String name, Table.ContentType contentType) {
		super(id, name, TYPE_DOMAIN);
		this.contentType = contentType;
	}

	public Table.ContentType getContentType() {
		return contentType;
	}

	public int getDomainType() {
		return domainType;
	}

	public void setDomainType(int domainType) {
		this.domainType = domainType;
	}

	/**
	 * @return the values, as strings or StateValues
	 */
	public List<?> getValueList() {
		return valueList;
	}

	public void setValueList(List<?> valueList) {
		this.valueList = valueList;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public boolean isCompliant() {
		return compliant;
	}

	public void setCompliant(boolean compliant) {
		this.compliant = compliant;
	}
}
