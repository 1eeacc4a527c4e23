/*
 * A settings screen with two lists: groups read from the raw XML resource groups in list, and six
 * fonts in list1. parseXML fills the parallel static lists array_name and array_title, and
 * ListData fills array_font_title; onCreate then gives each list its adapter and click handler. A
 * group tap saves the group name, an audio_change flag and the row position to the setting
 * preferences. A font tap saves its position and a font name and loads that font into
 * MainActivity.font. Neither tap closes the screen, and back is ignored; start finishes the
 * activity.
 */
package com.lanneto.yasindoadb;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Dialog_Select extends ListActivity {
	
	/**
	 * Group labels, parallel to array_name: row i shows entry i here, and a tap on row i saves
	 * entry i of array_name.
	 */
	static ArrayList<String> array_title = new ArrayList<String>();
	
	/**
	 * Rebuilt by ListData on each onCreate; its order must match the font positions used in the
	 * click handler and in FontAdapter.
	 */
	static ArrayList<String> array_font_title ;
	
	static ArrayList<String> array_name = new ArrayList<String>();
	
	ListView list ;
	
	ListView list1;
	
	TextView fontTitle;
	
	TextView audioTitle;
	
	/**
	 * Every typeface is loaded once in onCreate from the app's assets. titleFont draws the header,
	 * section titles, button and group rows; the other six each draw one row of the font list.
	 */
	Typeface titleFont;
	
	Typeface nassimFont;
	
	Typeface islamicFont;
	
	Typeface meQuranFont;
	
	Typeface koodakFont;
	
	Typeface alQalamFont;
	
	Typeface farNaskhFont;
	
	private Boolean change;
	
	private SharedPreferences sp;
	
	private String sfont;
	
	/**
	 * index and selector track the group list, and index1 and selector1 track the font list. As
	 * static ints they start at 0, and this class never loads them from preferences, so row 0 of
	 * each list is highlighted until a tap is made.
	 */
	public static int index;
	
	public static int selector;
	
	public static int index1;
	
	public static int selector1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);
		
		TextView header = findViewById(R.id.header);
		Button start = findViewById(R.id.start);
		titleFont = Typeface.createFromAsset(getAssets(),"font/AdobeArabic-Bold.otf");
		nassimFont = Typeface.createFromAsset(getAssets(),"font/nassim-regular.ttf");
		meQuranFont = Typeface.createFromAsset(getAssets(),"font/me_quran.ttf");
		islamicFont = Typeface.createFromAsset(getAssets(),"font/islamic.ttf");
		farNaskhFont = Typeface.createFromAsset(getAssets(),"font/Far_Naskh.ttf");
		koodakFont = Typeface.createFromAsset(getAssets(),"font/koodak.ttf");
		alQalamFont = Typeface.createFromAsset(getAssets(),"font/Al Qalam New.ttf");
		start.setTypeface(titleFont);
		header.setTypeface(titleFont);	
		fontTitle = findViewById(R.id.font_title);
		audioTitle = findViewById(R.id.audio_title);
		fontTitle.setTypeface(titleFont);
		audioTitle.setTypeface(titleFont);
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		parseXML();
		ListData();
		
		
		// array_title is filled by parseXML and array_font_title by ListData; both must run before
		// these copies.
		String[] title_list = array_title.toArray(new String[0]);
		String[] font_title_list = array_font_title.toArray(new String[0]);
		
		// ListActivity needs a ListView with the id android.R.id.list; list1 is a second ListView
		// in the same layout.
		list = findViewById(android.R.id.list);
		list1 = findViewById(R.id.list1);

		GroupAdapter groupAdapter = new GroupAdapter(getApplicationContext(), title_list);
		FontAdapter fontAdapter = new FontAdapter(getApplicationContext(), font_title_list);

		list.setAdapter(groupAdapter);
		list1.setAdapter(fontAdapter);
		
		
		list.setOnItemClickListener(new OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			       		
			    // Writes the same group, audio_change and selector keys as Audio_Setting. Unlike
			    // that screen, it does not finish, so the user can go on to pick a font.
			    // notifyDataSetChanged makes GroupAdapter redraw, which moves the button3
			    // highlight to the tapped row.
			    sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
			    SharedPreferences.Editor edit = sp.edit();
	 			edit.putString("group", array_name.get(position).toString());
	 			edit.commit();
	 			
	 			change = true;
	 			sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
	 			sp.edit().putBoolean("audio_change", change).commit();
	 			
	 			index = position;
	 			selector = index;
	 			sp.edit().putInt("selector", selector).commit();
	 			
			    ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			   
	 			     
			    }
			  });  
		
		
		list1.setOnItemClickListener(new OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			     
			    	// Logs the tapped position at error level, using it as the tag. selector1 is
			    	// saved before the font checks, and notifyDataSetChanged redraws FontAdapter
			    	// so the highlight follows the tap.
			    	index1 = position;
			    	Log.e(""+index1, "testtttt");
 			    			
			  	sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
			  	selector1 = index1;
	 			sp.edit().putInt("selector1", selector1).commit();
	 				
			  	((BaseAdapter) list1.getAdapter()).notifyDataSetChanged();
			   
			    
			    	// Row positions 0 to 5 map to font files, each the one its label is drawn
			    	// with. Positions past 5 save nothing.
			    	if(position==0)
				  	{
			    		// Each branch stores the bare file name under font and builds the asset
			    		// path by adding the font/ prefix and the .ttf suffix.
			    		sfont = "nassim-regular";
			    		sp.edit().putString("font", sfont).commit();
				  		MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
				  	}
			    	if(position==1)
				  	{
			    		sfont = "me_quran";
			    		sp.edit().putString("font", sfont).commit();
				  		MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
				  	}	
			    	if(position==2)
				  	{
			    		sfont = "islamic";
			    		sp.edit().putString("font", sfont).commit();
				  		MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
				  	}
			    	if(position==3)
				  	{
			    		// Position 3, for example, sets sfont to Far_Naskh, saves it and loads
			    		// font/Far_Naskh.ttf. That is the same file farNaskhFont was created from,
			    		// so the chosen font matches how FontAdapter drew row 3.
			    		sfont = "Far_Naskh";
			    		sp.edit().putString("font", sfont).commit();
				  		MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf");
				  	}
			    	if(position==4)
				  	{
			    		sfont = "koodak";
			    		sp.edit().putString("font", sfont).commit();
				  		MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf"); 
				  	}
			    	if(position==5)
				  	{
			    		sfont = "Al Qalam New";
			    		sp.edit().putString("font", sfont).commit();
				  		MainActivity.font = Typeface.createFromAsset(getAssets(), "font/"+sfont+".ttf"); 
				  	}
			    }
		    });  
	}
	
	/**
	 * The same parse as Audio_Setting's: it clears both static lists, then adds one name and one
	 * title per group element, in document order. A missing resource, a bad document, or a group
	 * without name or title text throws. The catch only prints the stack trace, and groups added
	 * before the failure stay in the lists.
	 */
	void parseXML() {
		array_name.clear();
		array_title.clear();
		try
		{
			// XML File
			String name = "groups";

			// Get XML Parser
			Resources resources = getResources();
			int resourceId = resources.getIdentifier(name, "raw",
					getPackageName());
			InputStream in = getResources().openRawResource(resourceId);
			
			// Setup the Parser
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;
			try {
				doc = db.parse(in, null);
			} finally {
				in.close();
			}
			// Merges adjacent text nodes so that item(0) below returns the whole text of a name or
			// title element.
			doc.getDocumentElement().normalize();
			
			// Get all Groups
			NodeList groupNodes = doc.getElementsByTagName("group");
			
			// Process all nodes
			for (int s = 0; s < groupNodes.getLength(); s++) {
				Node groupNode = groupNodes.item(s);

				// Process Node
				if (groupNode.getNodeType() == Node.ELEMENT_NODE) {
					// Grab the 'Name'
					Element groupElement = (Element) groupNode;
					NodeList nameElements = groupElement
							.getElementsByTagName("name");
					Element nameElement = (Element) nameElements.item(0);
					NodeList nameChildren = nameElement.getChildNodes();
					Node nameText = nameChildren.item(0);
					
					array_name.add(nameText.getNodeValue());
				
					// Grab the 'Title'
					Element titleElement = (Element) groupElement.getElementsByTagName("title").item(0);
					NodeList titleChildren = titleElement.getChildNodes();
					Node titleText = titleChildren.item(0);
					array_title.add(titleText.getNodeValue());
					
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new list on each call, so repeated onCreate calls do not add duplicate labels; the
	 * six labels come from string resources.
	 */
	public void ListData(){
		
		array_font_title = new ArrayList<String>();
		
		// Indexes 0 to 5 here must match the font order in the click handler and in FontAdapter.
		array_font_title.add(0, getResources().getString(R.string.font_one));
		array_font_title.add(1, getResources().getString(R.string.font_two));
		array_font_title.add(2, getResources().getString(R.string.font_three));
		array_font_title.add(3, getResources().getString(R.string.font_four));
		array_font_title.add(4, getResources().getString(R.string.font_five));
		array_font_title.add(5, getResources().getString(R.string.font_six));
		
		
	}
	
	/**
	 * Finishes the activity. Its single View parameter is the signature a layout android:onClick
	 * attribute requires.
	 */
	public void start(View v){
		
		this.finish();

	}
	
	/**
	 * Both adapters inflate a fresh row on every getView call instead of reusing convertView, so
	 * the ViewHolder lint warning is suppressed.
	 */
	@SuppressLint("ViewHolder")
	public class GroupAdapter extends ArrayAdapter<String>  {
	    private final Context context;
	    private final String[] titles;

	    public GroupAdapter(Context context, String[] titles) {
	    	
	    super(context, R.layout.row_dialog, titles);
	        this.context = context;
	        this.titles = titles;
	      
	    }
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.row_dialog, parent, false);
	 
			TextView title = rowView.findViewById(R.id.track_name);
			title.setText(titles[position]);
			title.setTypeface(titleFont);
			
			RelativeLayout rowLayout = rowView.findViewById(R.id.row);
			
			// The selected group row gets button3, and the others alternate by parity. For
			// example, with selector 1, rows 0 to 2 get button1, button3 and button1.
			if(position==selector)
				rowLayout.setBackgroundResource(R.drawable.button3);	
			else
			{
				if(position%2 ==0)
					rowLayout.setBackgroundResource(R.drawable.button1);	
				else
					rowLayout.setBackgroundResource(R.drawable.button2);	
			}
			
			return rowView;
		}
}
	
	@SuppressLint("ViewHolder")
	public class FontAdapter extends ArrayAdapter<String>  {
	    private final Context context;
	    private final String[] titles;

	    public FontAdapter(Context context, String[] titles) {
	    	
	    super(context, R.layout.row_dialog, titles);
	        this.context = context;
	        this.titles = titles;
	      
	    }
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.row_dialog, parent, false);
	 
			TextView title = rowView.findViewById(R.id.track_name);
			title.setText(titles[position]);
			// Draws each label in the font it names, by position, in the same order as the click
			// handler's file names and ListData's labels. A row past 5 would keep the layout's
			// typeface.
			if(position==0)
				title.setTypeface(nassimFont);
			if(position==1)
				title.setTypeface(meQuranFont);
			if(position==2)
				title.setTypeface(islamicFont);
			if(position==3)
				title.setTypeface(farNaskhFont);
			if(position==4)
				title.setTypeface(koodakFont);
			if(position==5)
				title.setTypeface(alQalamFont);
			
			RelativeLayout rowLayout = rowView.findViewById(R.id.row);
			
			// Highlights the font row at selector1, independently of the group list's selector.
			if(position==selector1)
				rowLayout.setBackgroundResource(R.drawable.button3);	
			else
			{
				if(position%2 ==0)
					rowLayout.setBackgroundResource(R.drawable.button1);	
				else
					rowLayout.setBackgroundResource(R.drawable.button2);	
			}
			
			return rowView;
		}
}
	
	/**
	 * Left empty, so the back key does nothing: the default behaviour, which finishes the
	 * activity, is never invoked. The screen stays open until finish() is called, as start does.
	 */
	@Override
	   public void onBackPressed(){
		
	  }
}
