/*
 * Shows a list of six font choices in which each title is drawn in its own typeface and the
 * currently chosen row is highlighted. Tapping a row saves its position and a font asset name to
 * the "setting" preferences. It also replaces the shared MainActivity.font with that typeface and
 * closes the screen. The static selector1 links the click handler to FontAdapter, which reads it
 * on each redraw to pick the highlighted row. ListData must fill array_font_title before the
 * adapter is built from it.
 */
package com.lanneto.yasindoadb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Font_Setting extends Activity{

	ListView list1;
	Typeface fontNassim,fontMeQuran,fontIslamic , fontFarNaskh , fontKoodak , fontAlQalam, 
	fontAdobeArabicBold;
	/**
	 * Static, so the last chosen position outlives this activity instance and can be read by other
	 * classes as Font_Setting.selector1.
	 */
	public static int selector1 , index1;
	
	private SharedPreferences sp;
	private String sfont;
	
	static ArrayList<String> array_font_title;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_setting);
		
		TextView header = findViewById(R.id.header);
		Button start = findViewById(R.id.start);
		// All preview typefaces are loaded from assets on every onCreate, and a path that names no
		// asset file makes createFromAsset fail.
		fontAdobeArabicBold = Typeface.createFromAsset(getAssets(), "font/AdobeArabic-Bold.otf");
		fontNassim = Typeface.createFromAsset(getAssets(), "font/nassim-regular.ttf");
		fontMeQuran = Typeface.createFromAsset(getAssets(), "font/me_quran.ttf");
		fontIslamic = Typeface.createFromAsset(getAssets(), "font/islamic.ttf");
		fontFarNaskh = Typeface.createFromAsset(getAssets(), "font/Far_Naskh.ttf");
		fontKoodak = Typeface.createFromAsset(getAssets(), "font/koodak.ttf");
		fontAlQalam = Typeface.createFromAsset(getAssets(), "font/Al Qalam New.ttf");
		
		header.setTypeface(fontAdobeArabicBold);
		
		// Portrait
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Has to run before the array copy below, because it is what creates array_font_title.
		ListData();
		
		// The adapter gets a snapshot array of the titles, so later changes to array_font_title do not
		// reach the list.
		String[] font_title_list = array_font_title.toArray(new String[0]);
	    list1 = findViewById(R.id.list1);
	    
	    FontAdapter fontAdapter = new FontAdapter(getApplicationContext(), font_title_list);
	    list1.setAdapter(fontAdapter);
		
		list1.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	        	
	        	// The position is kept as both index1 and selector1 and written with commit(), so
	        	// the preference is stored before finish() closes the screen.
	        	index1 = position;
	        	Log.e(index1+"", "samiiii");
	        	
	    		sp = getApplicationContext().getSharedPreferences(
	    				"setting", MODE_PRIVATE);
	    		 
	        	selector1  = index1;
	    		sp.edit().putInt("selector1", selector1).commit();
	        	((BaseAdapter) list1.getAdapter()).notifyDataSetChanged();
	        	
				// Each branch maps a position to an asset base name, saves that name under "font"
				// without the extension and rebuilds MainActivity.font from "font/" plus the name
				// plus ".ttf". For example, position 3 saves "Far_Naskh" and loads
				// font/Far_Naskh.ttf. A position outside 0 to 5 would only update the highlight,
				// and the screen would stay open.
				if(position==0)
	        		{
		        		sfont="nassim-regular";
		    			sp.edit().putString("font", sfont).commit();
		    			MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
		    			finish();
	        		}
				
				if(position==1)
	        		{
		        		sfont="me_quran";
		    			sp.edit().putString("font", sfont).commit();
		    			MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
		    			finish();
	        		}
				
				if(position==2)
	        		{
		        		sfont="islamic";
		    			sp.edit().putString("font", sfont).commit();
		    			MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
		    			finish();
	        		}
				
				if(position==3)
	        		{
		        		sfont="Far_Naskh";
		    			sp.edit().putString("font", sfont).commit();
		    			MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
		    			finish();
	        		}
				
				if(position==4)
	        		{
		        		sfont="koodak";
		    			sp.edit().putString("font", sfont).commit();
		    			MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
		    			finish();
	        		}
				
				if(position==5)
	        		{
		        		sfont="Al Qalam New";
		    			sp.edit().putString("font", sfont).commit();
		    			MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
		    			finish();
	        		}
			}
		});
	}

	/**
	 * The insertion order fixes which title sits at each position, and it must match the position
	 * checks in both onItemClick and getView, or a title would show one font and select another.
	 */
	public void ListData(){
			array_font_title = new ArrayList<String>();
			
			
			array_font_title.add(0, getResources().getString(R.string.font_one));
			array_font_title.add(1, getResources().getString(R.string.font_two));
			array_font_title.add(2, getResources().getString(R.string.font_three));
			array_font_title.add(3, getResources().getString(R.string.font_four));
			array_font_title.add(4, getResources().getString(R.string.font_five));
			array_font_title.add(5, getResources().getString(R.string.font_six));
		}
	
	@SuppressLint("ViewHolder")
	public class FontAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] titles;

		public FontAdapter(Context context, String[] titles) {
			super(context, R.layout.audio_row, titles);
			this.context = context;
			this.titles = titles;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.audio_row, parent, false);
			
			TextView title = rowView.findViewById(R.id.track_name);
					title.setText(titles[position]);
			 if(position==0)
					title.setTypeface(fontNassim);
			 if(position==1)
					title.setTypeface(fontMeQuran);
			 if(position==2)
					title.setTypeface(fontIslamic);
			 if(position==3)
					title.setTypeface(fontFarNaskh);
			 if(position==4)
					title.setTypeface(fontKoodak);
			 if(position==5)
					title.setTypeface(fontAlQalam);
			 
			 RelativeLayout rowLayout = rowView.findViewById(R.id.row);
			 // The selected row takes button3, and the other rows alternate between button1 on
			 // even positions and button2 on odd ones. For example, with selector1 at 2, rows 0 to
			 // 3 get button1, button2, button3 and button2.
			 if(position == selector1)
					rowLayout.setBackgroundResource(R.drawable.button3);
					
			else 	if(position%2==0)
			rowLayout.setBackgroundResource(R.drawable.button1);
			else
			rowLayout.setBackgroundResource(R.drawable.button2);
		
			return rowView;
		}
	}
}
