/*
 * Mutable record for one list or grid entry, shown and tagged by the adapters.
 */
package com.velvenia.tabletennis.data;

import android.graphics.Bitmap;

public class SongInfo {
	public String name;
	public String song;
	public String videoID;
	public boolean bookmark;
	public boolean select;
	public Bitmap thumbnail;
	
	public SongInfo (String song, String saver, String videoID, Bitmap image, boolean bookmark) {
		this.name=saver;
		this.song=song;
		this.videoID=videoID;
		this.bookmark=bookmark;		
		this.thumbnail=image;
		this.select=false;
	}
	
	/**
	 * Shares the same strings and bitmap, and select resets to false because the constructor sets
	 * it.
	 */
	public SongInfo clone() {
		return new SongInfo(song, name, videoID, thumbnail, bookmark);
	}
}
