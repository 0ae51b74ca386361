/*
 * Mutable record for one video entry, shaped like SongInfo but with the title kept in video.
 */
package com.velvenia.tabletennis.data;

import android.graphics.Bitmap;

public class VideoInfo {
	public String video;
	public String name;
	public String videoID;
	public boolean bookmark;
	public boolean select;
	public Bitmap thumbnail;
	
	public VideoInfo (String song, String saver, String videoID, Bitmap image, boolean bookmark) {
		this.video=song;
		this.name=saver;
		this.videoID=videoID;
		this.thumbnail=image;
		this.bookmark=bookmark;
		this.select=false;
	}

	/**
	 * Copies field references, including the bitmap; select is not carried over and starts false
	 * again.
	 */
	public VideoInfo clone() {
		return new VideoInfo(video, name, videoID, thumbnail, bookmark);
	}
}
