/*
 * Groups a main KVList with any number of named sections; each section is a KVList registered
 * under one or more names. nameMap lists the sections for each name in registration order, and
 * listMap finds a section's bookkeeping from the KVList object itself. Registering a list again
 * with new names extends its names, so one section object can be returned under several names.
 */
package de.evdanor.rritoolkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KVMultiList
{
	private KVList mainList;
	private Set<Section> sections;
	private Map<String, List<Section>> nameMap;
	/**
	 * Identity-keyed, so two distinct KVList objects are always separate sections.
	 */
	private Map<KVList, Section> listMap;

	public KVMultiList() {
		mainList = new KVList();
		sections = new HashSet<Section>();
		nameMap = new HashMap<String, List<Section>>();
		listMap = new IdentityHashMap<KVList, Section>();
	}

	public KVList getMainSection() {
		return mainList;
	}

	/**
	 * Returns a fresh list in registration order, or an empty list for an unknown name.
	 */
	public List<KVList> getSections(String name) {
		List<Section> list = nameMap.get(name);
		if (list == null)
			return Collections.emptyList();
		List<KVList> llist = new ArrayList<KVList>();
		for (Section s : list)
			llist.add(s.list);
		return llist;
	}

	public KVList getFirstSection(String name) {
		List<Section> list = nameMap.get(name);
		return ((list == null) || list.isEmpty()) ?
			null : list.get(0).list;
	}

	/**
	 * A name's list is left in nameMap even when it becomes empty, which is why getFirstSection
	 * also checks isEmpty.
	 */
	private void removeSection(Section s) {
		for (String name : s.names) {
			List<Section> list = nameMap.get(name);
			list.remove(s);
		}
		sections.remove(s);
		listMap.remove(s.list);
	}

	public void removeSection(KVList list) {
		Section s = listMap.get(list);
		if (s == null)
			return;
		removeSection(s);
	}

	/**
	 * With no names, addSection returns early, so the returned list is not registered.
	 */
	public KVList newSection(String... names) {
		KVList list = new KVList();
		addSection(list, names);
		return list;
	}

	/**
	 * A name already held by this section is skipped, so the same section is never listed twice
	 * under one name.
	 */
	public void addSection(KVList list, String... names) {
		if (names.length == 0)
			return;

		Section s = listMap.get(list);
		if (s == null) {
			s = new Section();
			s.list = list;
			sections.add(s);
			listMap.put(s.list, s);
		}

		for (String name : names) {
			if (!s.names.contains(name)) {
				s.names.add(name);
	
				List<Section> slist = nameMap.get(name);
				if (slist == null) {
					slist = new ArrayList<Section>();
					nameMap.put(name, slist);
				}
				slist.add(s);
			}
		}
	}

	/**
	 * Returns null for an unregistered list. Names come out in HashSet order, which is
	 * unspecified.
	 */
	public String[] getSectionNames(KVList list) {
		Section s = listMap.get(list);
		if (s == null)
			return null;
		String[] names = new String[s.names.size()];
		s.names.toArray(names);
		return names;
	}

	/**
	 * Iterates over the registered sections only, excluding the main section, in no specified
	 * order.
	 */
	public Iterator<KVList> getSubsections() {
		return listMap.keySet().iterator();
	}

	private static class Section {
		public Set<String> names;
		public KVList list;
		public Section() {
			names = new HashSet<String>();
		}
	}
}
