/*
 * Holds one media-store image bucket as an id, a display name and a file path. Equality and
 * hashing use the bucket id alone, so a list can drop repeated rows for the same bucket.
 */
package com.evtenor.view.selectimg;

public class BucketEntry {
	private String bucketName;
	private String bucketUrl = null;
	private int bucketId;

	public BucketEntry(int bucketId, String bucketName, String bucketUrl) {
		this.bucketId = bucketId;
		// ensureNotNull turns a null name into an empty string, so getBucketName never returns
		// null. The path is stored as given and may be null.
		this.setBucketName(ensureNotNull(bucketName));
		this.setBucketUrl(bucketUrl);
	}

	/**
	 * Two entries with the same id but different names or paths count as equal.
	 * BucketImageFragment relies on this through ArrayList.contains.
	 */
	@Override
	public int hashCode() {
		return this.bucketId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BucketEntry)) {
			return false;
		}
		BucketEntry bucketEntry = (BucketEntry) o;
		return this.bucketId == bucketEntry.bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketUrl() {
		return bucketUrl;
	}

	public void setBucketUrl(String bucketUrl) {
		this.bucketUrl = bucketUrl;
	}
	public static String ensureNotNull(String inputString) {
		String outputString = "";
		if (inputString != null) {
			outputString = inputString;
		}
		return outputString;
	}
}
