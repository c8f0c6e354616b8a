package com.quanerex.dto.syi;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * A photo of the sell flow. The path is a local file path, or the URL of a picture the listing
 * already has; such a picture also has its id and counts as uploaded.
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String photoPath;
	private boolean selected;

	public PhotoItem() {
		super();
	}

	public PhotoItem(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	/**
	 * The path as a Uri: parsed as is for an http(s) URL, otherwise a file Uri.
	 */
	public Uri getPhotoUri() {
		return photoPath.startsWith("http") ? Uri.parse(photoPath) : Uri.fromFile(new File(photoPath));
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * True when the picture already exists on the server, that is when it has an id.
	 */
	public boolean isUploaded() {
		return id != null;
	}
}
