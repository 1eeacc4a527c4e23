/*
 * Shows the groups read from the raw XML resource groups as a tappable list. Tapping a row saves
 * that group's name and row position to the setting preferences and closes the screen. onCreate
 * runs parseXML first, which fills the parallel static lists array_name and array_title. It then
 * builds GroupAdapter over an array copy of the titles, so a tapped position indexes array_name in
 * the same order. GroupAdapter gives the row at the static selector its own background.
 */
package com.lanneto.yasindoadb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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

public class Audio_Setting extends Activity{
	
	/**
	 * Row labels, kept parallel to array_name: row i shows entry i here and saves entry i of
	 * array_name. Both lists are static, so parseXML clears them before refilling.
	 */
	static ArrayList<String> array_title = new ArrayList<String>();
	
	static ArrayList<String> array_name = new ArrayList<String>();
	
	private Boolean change;
	
	private SharedPreferences sp;
	
	/**
	 * As static ints, index and selector start at 0, and this class never loads selector back from
	 * preferences.
	 */
	public static int index;
	
	public static int selector;
	
	Typeface typeface;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.audio_setting);
		
		TextView header = findViewById(R.id.header);
		typeface = Typeface.createFromAsset(getAssets(),"font/AdobeArabic-Bold.otf");
		header.setTypeface(typeface);
	        
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Must run before the titles are copied into title_list, because the adapter only sees
        // that array; a failed parse leaves the list empty.
        parseXML();
        
        String[] title_list = array_title.toArray(new String[0]);
		
		final ListView  list = (ListView ) findViewById(R.id.list);

		GroupAdapter groupAdapter = new GroupAdapter(getApplicationContext(), title_list);

		list.setAdapter(groupAdapter);

		list.setOnItemClickListener(new OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		       		
		    // Saves three keys with separate commits: group (the name at the tapped position),
		    // audio_change set to true, and selector. For example, tapping row 2 stores
		    // array_name.get(2) and 2. commit() writes synchronously, so the values are on disk
		    // before finish() closes the screen.
		    sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		    SharedPreferences.Editor edit = sp.edit();
 			edit.putString("group", array_name.get(position).toString());
 			edit.commit();
 			
 			change = true;
 			sp.edit().putBoolean("audio_change", change).commit();
 			
 			index = position;
 			selector = index;
 			sp.edit().putInt("selector", selector).commit();
 			
		    ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		   
 			finish(); 
		     
		    }
		  });  
	}
	
	/**
	 * Clears both static lists, then adds one name and one title per group element, in document
	 * order. If the groups resource is absent, getIdentifier returns 0 and openRawResource throws.
	 * That exception, like a bad document or a group missing its name or title text, is only
	 * printed by the catch. Groups added before the failure stay in the lists.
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
			int resourceId = resources.getIdentifier(name, "raw",getPackageName());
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
			// normalize() merges adjacent text nodes, so item(0) of each name or title element
			// holds its whole text rather than a fragment.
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
	 * getView inflates a fresh row on every call instead of reusing convertView, so the ViewHolder
	 * lint warning is suppressed.
	 */
	@SuppressLint("ViewHolder")
	public class GroupAdapter extends ArrayAdapter<String>  {
	    private final Context context;
	    private final String[] titles;

	    public GroupAdapter(Context context, String[] titles) {
	    	
	    super(context, R.layout.audio_row, titles);
	        this.context = context;
	        this.titles = titles;
	      
	    }
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.audio_row, parent, false);
	 
			TextView title = rowView.findViewById(R.id.track_name);
			title.setText(titles[position]);
			title.setTypeface(typeface);
			
			RelativeLayout rowLayout = rowView.findViewById(R.id.row);
			
			// The selected row gets button3, and the other rows alternate by parity. For example,
			// with selector 2, rows 0 to 3 get button1, button2, button3 and button2.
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
}
