/*
 * Feeds a grid directly from the shared static list ChartData.songInfoGrid, drawing each cell with
 * its thumbnail, or the launcher icon when none is loaded, and the item's song text as its title.
 */
package com.velvenia.tabletennis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenia.tabletennis.R;
import com.velvenia.tabletennis.data.ChartData;
import com.velvenia.tabletennis.data.SongInfo;

public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private final LayoutInflater appsInflater;
	
	public GridAdapter(Context context) {
		mContext = context;
		appsInflater=LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// The static list starts null, so it must be assigned before the grid asks for a count.
		return ChartData.songInfoGrid.size();
	}
	
	@Override
	public Object getItem(int position) {
		// No item object is returned; callers use the position to index ChartData.songInfoGrid,
		// and getItemId returns that same position.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        
        if(convertView==null){
        	view=appsInflater.inflate(R.layout.song_grid_view, parent, false);
    	}else{
    		view=convertView;
    	}
		ImageView first =(ImageView)view.findViewById(R.id.first_thumbnail);
		TextView listName = (TextView) view.findViewById(R.id.list_title);

		SongInfo song = ChartData.songInfoGrid.get(position);

		if (song.thumbnail == null) {
			first.setImageResource(R.drawable.ic_launcher);
		} else {
			first.setImageBitmap(song.thumbnail);
		}

		listName.setText(song.song);
		return view;
	}
}
