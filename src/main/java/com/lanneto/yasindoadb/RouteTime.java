package com.lanneto.yasindoadb;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RouteTime {

	ArrayList<ModelTime> routeItems;
	ArrayList<String> sources;
	ArrayList<String> min;
	ArrayList<String> sec;
	Context context;

	public RouteTime(Context context) {
		this.context = context;
	}

	/**
	 * Rebuilds sources, min and sec on every call, so results from a previous parse are discarded.
	 */
	public void parseXML(XmlPullParser parser) throws XmlPullParserException,
			IOException {

		int eventType = parser.getEventType();

		ModelTime currentRout = null;

		sources = new ArrayList<String>();
		sources.clear();

		min = new ArrayList<String>();
		min.clear();

		sec = new ArrayList<String>();
		sec.clear();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String eltName = null;

			// CHECK PARSE EVENT TYPE
			switch (eventType) {
			
				case XmlPullParser.START_DOCUMENT:
					// routeItems is created only when the parser reports START_DOCUMENT.
					routeItems = new ArrayList<ModelTime>();
					break;
				case XmlPullParser.START_TAG:
					eltName = parser.getName();
					if (eltName.equalsIgnoreCase("time")) {
						currentRout = new ModelTime();

					} else if (currentRout != null) {
						if (eltName.equalsIgnoreCase("min")) {
							// nextText moves the parser to the matching end tag.
							currentRout.min = parser.nextText();
							if(!sources.contains(currentRout.min)){
								min.add(currentRout.min);
							}
							Log.i("LOG2", currentRout.min);
						}
						if (eltName.equalsIgnoreCase("sec")) {
							currentRout.sec = parser.nextText();
							if(!sources.contains(currentRout.sec)){
								sec.add(currentRout.sec);
							}
							Log.i("LOG2", currentRout.sec);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// An item is stored when a "group" element closes, not when "time" closes.
					if (parser.getName().equalsIgnoreCase("group")) {
						if (currentRout != null) {
							routeItems.add(currentRout);
						}
					}
					break;
			}
			// GO TO THE NEXT ELEMENT
			eventType = parser.next();
		}

	}


}
