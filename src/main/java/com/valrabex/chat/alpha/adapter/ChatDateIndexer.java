/*
 * Groups chat messages into day sections for a list that shows a header row above each day, as a
 * SectionIndexer. The constructor runs fillSection first, which walks the messages from last to
 * first, moves a day boundary back whenever a message falls before it, and records each section's
 * first row, title and header offset. fillChatSection then reuses those sections to map every list
 * row, headers included, to its section. Every getter takes a section number that indexes the
 * sections list, ordered from earliest boundary to latest.
 */
package com.valrabex.chat.alpha.adapter;

import android.widget.SectionIndexer;

import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.util.QeonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class ChatDateIndexer implements SectionIndexer {
	
	private ArrayList<MessageEntity> items;
	/**
	 * Day boundaries, earliest first after the reversal in fillSection.
	 */
	private ArrayList<Calendar> sections;
	private ArrayList<String> titlesections =  new ArrayList<String>(); 
	/**
	 * One section index per list row, header rows included, in row order.
	 */
	private ArrayList<Integer> chatsSection;
	private LinkedHashMap<Calendar, Integer> dateIndexer;
	/**
	 * Maps each boundary to the number of header rows above its section.
	 */
	private LinkedHashMap<Calendar, Integer> indexerOffset;

	QeonChatActivity context;
	
	int testRoll;
	public ChatDateIndexer(ArrayList<MessageEntity> items) {

		this.items = items;
		// fillChatSection reads sections and dateIndexer, so fillSection must run first.
		fillSection();
		fillChatSection();
	}
	
	public ChatDateIndexer(ArrayList<MessageEntity> items, QeonChatActivity context) {

		this.context=context;
		this.items = items;
		fillSection();
		fillChatSection();
	}
	private void fillSection() {
		
		dateIndexer = new LinkedHashMap<Calendar, Integer>();
		indexerOffset = new LinkedHashMap<Calendar, Integer>();
		
		ArrayList<Integer> offset = new ArrayList<Integer>();
		int counter = 0;
		offset.add(counter);
		
		MessageEntity chatModel; 

		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// calRoll is the current day boundary; it starts at today and only ever moves earlier.
		Calendar calRoll = QeonUtils.getToday();
		
        for (int i = items.size() - 1; i >= 0; i--) {
            chatModel = items.get(i);
            if (chatModel.getMessage_date() != null) {
            	cal.setTime(chatModel.getMessage_date());
                if (cal.before(calRoll)) {
                    counter++;
                    offset.add(counter);
                    
                    // Cloned so the Calendar already stored as a map key is left unchanged.
                    calRoll = (Calendar) calRoll.clone();
                    // daysBetween returns the smallest n that brings the message time to or past
                    // calRoll, so stepping back n days lands on a boundary at or before the
                    // message; a message 1.5 days before calRoll gives n = 2.
                    calRoll.add(Calendar.DAY_OF_MONTH, -(int) daysBetween(cal, calRoll));
                }
            }
            // Re-putting a key keeps its insertion order but replaces the value, so each boundary
            // ends up mapped to the lowest index in its section; messages without a date join the
            // current section.
            dateIndexer.put(calRoll, i);
        }

		Set<Calendar> sectionSet = dateIndexer.keySet();
		sections = new ArrayList<Calendar>(sectionSet);
        // Keys were inserted latest first, so reversing puts the earliest section at index 0.
        Collections.reverse(sections);

		for (Calendar tempcal : sections) {
		    titlesections.add(QeonUtils.getArchiveTextFromCalendarForChat(tempcal, context));
		}

		// offset.get(i) equals i, since counter was appended once per step, so section i is
		// shifted by the i header rows above it; a third section whose first message is at index 7
		// starts at row 9.
		for (int i = 0; i < sections.size(); i++) 
		{
			Calendar calTemp = sections.get(i);
			dateIndexer.put(calTemp, dateIndexer.get(calTemp) + offset.get(i));
			indexerOffset.put(calTemp, offset.get(i));
		}
	}
	
	/**
	 * Counts whole-day steps until startDate is no longer before endDate, returning 0 if it
	 * already isn't; it advances startDate itself, so callers pass a Calendar they can discard.
	 */
	public static long daysBetween(Calendar startDate, Calendar endDate) {
		
		long daysBetween = 0;
		while (startDate.before(endDate)) {
			startDate.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}
	
	public static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);                           // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }
	
	/**
	 * Builds the row list backwards and then flips it: each message adds its section, a message
	 * before the boundary first adds an entry for the later section's header row, and the final
	 * message adds the earliest section's header.
	 */
	private void fillChatSection()
	{
		chatsSection = new ArrayList<Integer>();

        MessageEntity chatModel; 
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		Calendar calRoll = QeonUtils.getToday();
		
        for (int i = items.size() - 1; i >= 0; i--) 
        {
            chatModel = items.get(i);
            if (chatModel.getMessage_date() != null)
            {
            	cal.setTime(chatModel.getMessage_date());
                if (cal.before(calRoll))
                {
                    chatsSection.add(sections.indexOf(calRoll));
                    calRoll = (Calendar) calRoll.clone();
                    calRoll.add(Calendar.DAY_OF_MONTH, -(int) daysBetween(cal, calRoll));
                }
                if (dateIndexer.containsKey(calRoll))
                {
                    chatsSection.add(sections.indexOf(calRoll));
                }
                else
                {
                    chatsSection.add(sections.size()-1);
                }
            }
            else
            {
                 chatsSection.add(sections.size()-1);
            }
            if (i == 0)
            {
                 chatsSection.add(sections.indexOf(calRoll));
            }
       }
       Collections.reverse(chatsSection);
    }
	
	public int getPositionForSection(int section) {

		return dateIndexer.get(sections.get(section));
	}

	/**
	 * A position at or past the end reuses the entry before it.
	 */
	public int getSectionForPosition(int position) {
		
		if (position>=chatsSection.size())
			return chatsSection.get(position-1);
		return chatsSection.get(position);
	}
	
	public Calendar getSectionCalendar(int section){
		return sections.get(section);
	}
	
	public String getTitleSectionCalendar(int section){
		return titlesections.get(section);
	}
	
	public Object[] getSections() {
		return sections.toArray();
	}
	
	public int getSectionOffset(int position){
		return indexerOffset.get(sections.get(getSectionForPosition(position)));
	}
	
	public LinkedHashMap<Calendar, Integer> getDateIndexer() {
		return dateIndexer;
	}
}
