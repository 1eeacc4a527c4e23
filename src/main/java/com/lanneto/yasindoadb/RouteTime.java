/*
 * Reads an XML document with a pull parser, building ModelTime entries and collecting min and sec
 * text into lists. A time start tag opens a new entry, min and sec tags fill its fields, and a
 * group end tag appends the current entry to routeItems. Each parseXML call replaces the lists.
 */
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

	public void parseXML(XmlPullParser parser) throws XmlPullParserException,
			IOException {

		int eventType = parser.getEventType();

		ModelTime currentTime = null;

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
					// routeItems is created only here, so parseXML must start with the parser at
					// the document start or routeItems stays null.
					routeItems = new ArrayList<ModelTime>();
					break;
				case XmlPullParser.START_TAG:
					eltName = parser.getName();
					if (eltName.equalsIgnoreCase("time")) {
						currentTime = new ModelTime();

					} else if (currentTime != null) {
						if (eltName.equalsIgnoreCase("min")) {
							currentTime.min = parser.nextText();
							if(!sources.contains(currentTime.min)){
								min.add(currentTime.min);
							}
							Log.i("LOG2", currentTime.min);
						}
						if (eltName.equalsIgnoreCase("sec")) {
							currentTime.sec = parser.nextText();
							if(!sources.contains(currentTime.sec)){
								sec.add(currentTime.sec);
							}
							Log.i("LOG2", currentTime.sec);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("group")) {
						if (currentTime != null) {
							routeItems.add(currentTime);
						}
					}
					break;
			}
			// GO TO THE NEXT ELEMENT
			eventType = parser.next();
		}

	}


}
