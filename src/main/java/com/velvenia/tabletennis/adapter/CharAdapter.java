/*
 * Binds a list of SongInfo items to recycled song rows, showing a 1-based position, title,
 * optional name, thumbnail, bookmark state and selection highlight. The thumbnail, bookmark icon
 * and row background each carry the bound SongInfo as their tag, and all three clicks are
 * forwarded to one ChartClickListener, which can read the item back through getTag.
 */
package com.velvenia.tabletennis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenia.tabletennis.R;
import com.velvenia.tabletennis.data.SongInfo;
import com.velvenia.tabletennis.listener.ChartClickListener;

import java.util.List;

public class CharAdapter extends ArrayAdapter<SongInfo> implements View.OnClickListener {

	private final LayoutInflater appsInflater;

	private ChartClickListener mSongChartClickListener;


	public CharAdapter(Context context, List<SongInfo> items) {
		// Resource id 0 is passed because getView inflates its own row layout instead of relying
		// on the base class.
		super(context, 0 , items);
		appsInflater=LayoutInflater.from(context);
	}

	/**
	 * Must be called before any row is clicked, since onClick forwards to this listener without a
	 * null check.
	 */
	public void setSongChartClickListener(ChartClickListener songChartClickListener) {
		mSongChartClickListener = songChartClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

        // Rows are recycled, so every branch below sets both states of each view; otherwise a
        // reused row would keep the previous item's visibility, icon or color.
        if(convertView==null){
    		view=appsInflater.inflate(R.layout.song_list_view, parent, false);
    	}else{
    		view=convertView;
    	}

		SongInfo bindSongInfo=getItem(position);

        LinearLayout background = (LinearLayout)view.findViewById(R.id.background);
		TextView number = (TextView)view.findViewById(R.id.number);
		ImageView thumbnail =(ImageView)view.findViewById(R.id.thumbnail);
		TextView song=(TextView)view.findViewById(R.id.song);
		TextView name=(TextView)view.findViewById(R.id.name);
		ImageView bookmark=(ImageView)view.findViewById(R.id.bookmark);

		number.setText((position+ 1)+ "");
		song.setText(bindSongInfo.song);

		// The name must not be null, because equals is called on it; an empty name hides the view
		// entirely.
		if (bindSongInfo.name.equals("")) {
			name.setVisibility(View.GONE);
		} else {
			name.setVisibility(View.VISIBLE);
			name.setText(bindSongInfo.name);
		}

		if (bindSongInfo.thumbnail == null) {
			thumbnail.setImageResource(R.drawable.ic_launcher);
		} else {
			thumbnail.setImageBitmap(bindSongInfo.thumbnail);
		}

		if(bindSongInfo.bookmark) {
			bookmark.setBackgroundResource(R.drawable.ic_appwidget_music_duration_y);
		} else {
			bookmark.setBackgroundResource(R.drawable.ic_appwidget_music_duration);
		}

		if(bindSongInfo.select) {
			// Selected rows get a translucent gray with alpha 0x77; unselected rows are reset to
			// plain white.
			background.setBackgroundColor(0x77777777);
		} else {
			background.setBackgroundColor(Color.WHITE);
		}

		thumbnail.setTag(bindSongInfo);
        bookmark.setTag(bindSongInfo);
        background.setTag(bindSongInfo);

        thumbnail.setOnClickListener(this);
        bookmark.setOnClickListener(this);
        background.setOnClickListener(this);
        return view;
	}

	@Override
	public void onClick(View view) {
		mSongChartClickListener.onClick(view);
	}
}
