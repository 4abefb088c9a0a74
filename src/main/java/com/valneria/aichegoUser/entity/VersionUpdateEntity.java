/*
 * Describes an available app update: download link, version name and number, change notes, and a
 * force flag read by isMustUpdate.
 */
package com.valneria.aichegoUser.entity;

public class VersionUpdateEntity {
	
	private String link;
	private String version_string;
	/**
	 * Numeric version, kept separately from the display string.
	 */
	private int version;
	private String update_description;
	private int is_force;
	
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getVersion_string() {
		return version_string;
	}
	public void setVersion_string(String version_string) {
		this.version_string = version_string;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getUpdate_description() {
		return update_description;
	}
	public void setUpdate_description(String update_description) {
		this.update_description = update_description;
	}
	public int getIs_force() {
		return is_force;
	}
	public void setIs_force(int is_force) {
		this.is_force = is_force;
	}
	/**
	 * 1-强制更新 2-不强制更新
	 * @return
	 */
	public boolean isMustUpdate() {
		// Only 1 counts as forced; 2, 0 or any other value returns false, so is_force 2 gives
		// false.
		return is_force==1;
	}
	
}
