/*
 * Id and name pair: the no-argument constructor leaves both null for setters to fill; the other
 * constructor sets both at once.
 */
package com.GardeLia.entitys;

/** One company type choice of the spinners. */
public class CompanyTypeEntity {
	private String id;
	private String name;

	public CompanyTypeEntity() {
	}

	public CompanyTypeEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
