/*
 * Holds the platform, version, file path, update time and description strings of an update record.
 * platform and updateTime can be set but have no getter here.
 */
package com.dalsarex.update;

/**
 * The fields of the version file that VersionParser reads.
 */
public class VersionInfo {
	private String platform;
	private String version;
	private String filePath;
	private String updateTime;
	private String description;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Returned as stored text; this class does no parsing or comparison.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
