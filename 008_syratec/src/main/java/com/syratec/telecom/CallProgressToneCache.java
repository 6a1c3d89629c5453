/*
 * Keeps a per-country table of call progress tone descriptions, keyed by country code string and
 * then by tone type code, and answers lookups by country or by dialed number. init() loads the
 * known country codes, fills a fresh holder with built-in ringing tones, copies it, adds rows from
 * the tone finder on top, and publishes the result by swapping the volatile cptHolder reference
 * under a lock. Between those two steps readers can briefly see the defaults-only table, because
 * addDefaultTones publishes it first. A dialed number maps to a country code by longest-prefix
 * match against the loaded codes, and a lookup that finds no entry falls back to DEFAULT.
 */
package com.syratec.telecom;

import com.syratec.inf.interfaces.CallProgressToneLocal;
import com.syratec.inf.interfaces.CallProgressToneLocalHome;
import com.syratec.inf.interfaces.CountryCodeLocalHome;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class CallProgressToneCache {
	/**
	 * Fallback ringing tone, returned for country code "1" and for any country and type pair with
	 * no entry. Its description string is built by concatenation in the same form as the
	 * per-country entries below.
	 */
	@SuppressWarnings("unchecked")
	public final static CallProgressToneDescription DEFAULT = 
		new CallProgressToneDescription(""+440+"+"+480+"/"+2000+",0/"+4000, ToneType.RINGING);

	static {
		// Runs once at class load, so the sequence that getCPTToneForDnis returns for DEFAULT is
		// already built before the first call.
		DEFAULT.getTonesSequence(); // need to create tones eagerly;
	}
	private CallProgressToneLocalHome cptLH = null;
	private CountryCodeLocalHome ccLH;
	/**
	 * Country code strings from the country code finder, which getCountryCodeId matches
	 * dialed-number prefixes against. init() only adds to this set, so codes loaded by earlier
	 * calls stay in it.
	 */
	private Set<String> countries = new HashSet<String>();
	/**
	 * Guards only the writes of cptHolder; getCPTTone and toString read the field without it and
	 * rely on the field being volatile.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Null until addDefaultTones or init() first assigns it; getCPTTone and toString dereference
	 * it, so init() must run before either.
	 */
	private volatile CPTHolder cptHolder = null;
	
	final static Logger log = Logger.getLogger(CallProgressToneCache.class);
	
	public CallProgressToneCache(CallProgressToneLocalHome cptLH, CountryCodeLocalHome ccLH){
		this.cptLH = cptLH;
		this.ccLH = ccLH;
	}

	/**
	 * Two-level table from country code string to a map from tone type code to description. get
	 * and remove return null when the country has no inner map, and put creates that map on first
	 * use.
	 */
	private class CPTHolder{
		Map<String, Map<Integer, CallProgressToneDescription>> toneMap = null;

		public CallProgressToneDescription get(String country, Integer toneType) {
			Map<Integer, CallProgressToneDescription> tones = toneMap.get(country);
			if(tones== null ) return null;
			return tones.get(toneType);
		}

		public CallProgressToneDescription remove(String country, Integer toneType) {
			Map<Integer, CallProgressToneDescription> tones = toneMap.get(country);
			if(tones== null ) return null;
			return toneMap.get(country).remove(toneType);
		}

		public void put(String country, Integer type, CallProgressToneDescription desc) {
			if(!toneMap.containsKey(country)) toneMap.put(country, new HashMap<Integer, CallProgressToneDescription>());
			toneMap.get(country).put(type, desc);
		}

		public CPTHolder(){
			toneMap = new HashMap<String, Map<Integer, CallProgressToneDescription>>();
		}
		
		/**
		 * Copies the outer map and each per-country map, so changes to the copy do not show in the
		 * source holder.
		 */
		public CPTHolder(CPTHolder holder){
			toneMap = new HashMap<String, Map<Integer, CallProgressToneDescription>>();
			for (Map.Entry<String, Map<Integer, CallProgressToneDescription>> e : holder.toneMap.entrySet())
				toneMap.put(e.getKey(), new HashMap<Integer, CallProgressToneDescription>(e.getValue()));
		}
		
		@Override
		public String toString() {
			return toneMap.toString();
		}
	}
	
	/**
	 * Puts a built-in ringing tone for each of a fixed list of country codes into holder, logging
	 * each one, then publishes holder as cptHolder. If a put or log step throws, the remaining
	 * entries are skipped, but everything added before that point is still published.
	 */
	private void addDefaultTones(CPTHolder holder){
		log.info("init default call progress tones");
		try{
			holder.put("1", ToneType.RINGING.getCode(), 
				new CallProgressToneDescription(
					""+440+"+"+480+"/"+2000+",0/"+4000, ToneType.RINGING));
			// Reads the entry back through get, so each log line shows what was actually stored.
			log.info("adding ringing for US: "+ 
				holder.get("1", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("44", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
						""+400+"+"+450+"/"+400+","+
						"0/"+200+","+
						""+400+"+"+450+"/"+400+","+
						"0/"+2000, ToneType.RINGING));
			log.info("adding ringing for UK: "+
				holder.get("44", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("32", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+425+"/"+1000+","+
							"0/"+3000, ToneType.RINGING));
			log.info("adding ringing for Belgium: "+
				holder.get("32", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("352", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+425+"/"+1000+","+
							"0/"+4000, ToneType.RINGING));
			log.info("adding ringing for Luxembourg: "+
				holder.get("352", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("31", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+425+"/"+1000+","+
							"0/"+4000, ToneType.RINGING));
			log.info("adding ringing for Netherlands: "+
				holder.get("31", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("47", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+425+"/"+1000+","+
							"0/"+4000, ToneType.RINGING));
			log.info("adding ringing for Norway: "+
				holder.get("47", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("46", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+425+"/"+1000+","+
							"0/"+5000, ToneType.RINGING));
			log.info("adding ringing for Sweden: "+
				holder.get("46", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("358", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+425+"/"+1000+","+
							"0/"+4000, ToneType.RINGING));
			log.info("adding ringing for Finland: "+
				holder.get("358", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("33", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+440+"/"+1500+","+
							"0/"+3500, ToneType.RINGING));
			log.info("adding ringing for France: "+
				holder.get("33", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("49", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+425+"/"+1000+","+
							"0/"+4000, ToneType.RINGING));
			log.info("adding ringing for Germany: "+
				holder.get("49", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("354", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+425+"/"+1000+","+
							"0/"+4000, ToneType.RINGING));
			log.info("adding ringing for Iceland: "+
				holder.get("354", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("353", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
						""+400+"+"+450+"/"+400+","+
						"0/"+200+","+
						""+400+"+"+450+"/"+400+","+
						"0/"+2000, ToneType.RINGING));
			log.info("adding ringing for Ireland: "+
				holder.get("353", ToneType.RINGING.getCode()).getTonesDescription());
			
			holder.put("41", ToneType.RINGING.getCode(),
					new CallProgressToneDescription(
							""+425+"/"+1000+","+
							"0/"+4000, ToneType.RINGING));
			log.info("adding ringing for Switzerland: "+
				holder.get("41", ToneType.RINGING.getCode()).getTonesDescription());
			
		}catch (Exception e){
			log.error("Error initializing default CPT table", e);
		}
		// Publishes the defaults-only holder; until init() publishes its copy, lookups see only
		// these built-in tones.
		lock.lock();
		try{
			cptHolder = holder;
		} finally{
			lock.unlock();
		}
	}
	
	/**
	 * Treats only numbers starting with "+" or "011" as international; any other number, and any
	 * international number with no prefix in countries, yields "1". Example: "01133..." strips
	 * three characters to "33...", tries "33x", then returns "33" if that code was loaded.
	 */
	private String getCountryCodeId(String dnis){
		int i = 0;
		if(dnis.startsWith("+")) i=1;
		else if(dnis.startsWith("011")) i=3;
		else return "1";
		
		// i is reused, first as the length of the international prefix to strip and then as the
		// candidate prefix length in the loop below.
		String number = dnis.substring(i);
		// Tries prefixes of length 3, 2, 1 and 0 against the known country codes, longest first.
		// For "+4420..." it tries "442", then "44" and returns it. The empty prefix is the last try.
		for (i=Math.min(3, number.length()); i>=0; i--){
			// Starts no longer than the digits after the prefix, so substring stays in range.
			String cc = number.substring(0, i);
			if (countries.contains(cc)){
				log.debug("dnis "+ dnis + " belongs to "+ cc);
				return cc;
			}
		}
		return "1"; // return Unknown country
	}
	
	/**
	 * A finder failure is logged and leaves the set as it was, so getCountryCodeId then returns
	 * "1" for every number whose prefix is not already in the set.
	 */
	private void initCountryCache(){
		try{
			countries.addAll(ccLH.findAllCountryCodes());
		}catch(FinderException fe){
			log.error("Error getting CountryCode IDs",fe);
		}
	}
	
	/**
	 * Synchronized so two init calls do not interleave; each call builds a complete new holder and
	 * only then swaps it in.
	 */
	public synchronized void init(){
		log.info("init()");
		initCountryCache();

		CPTHolder holder = new CPTHolder();
		addDefaultTones(holder);
		// Works on a copy, so the database rows added below do not change the defaults-only holder
		// that addDefaultTones already published.
		holder = new CPTHolder(holder);

		// add rows from db
		try{
			// A row replaces any built-in entry for the same country and tone type, because put
			// overwrites the inner map entry.
			for( Iterator<?> iter = cptLH.findAll().iterator(); iter.hasNext(); ){
				CallProgressToneLocal cptLocal = (CallProgressToneLocal) iter.next();
				CallProgressToneDescription cpt = 
					new CallProgressToneDescription(cptLocal.getTone(), ToneType.getValue(cptLocal.getToneType()));
				// A CallProgressToneDescriptionException raised inside this block skips only this
				// row; the rows after it still load.
				try{
					log.info("adding CPT for "+cptLocal.getCountry()+ " "+ cpt.getTonesDescription());
					holder.put(cptLocal.getCountry(), cptLocal.getToneType(), cpt);
				}catch (CallProgressToneDescriptionException cptd){
					log.error("Skipping wrong CPT", cptd);
				}
			}
		}catch(FinderException fe){
			// A finder failure or NoSuchElementException ends loading, but the rows put so far are
			// kept and published below.
			log.error("Error getting CPT values", fe);
		}catch(NoSuchElementException nsee){
			log.error("No element", nsee);
		}
		// Publishes the full table in one reference swap, replacing the defaults-only holder for
		// readers.
		lock.lock();
		try{
			cptHolder = holder;
		} finally{
			lock.unlock();
		}
	}
	
	/**
	 * Boxes the int type to Integer to key the inner map, and returns DEFAULT when the holder has
	 * no entry for the pair.
	 */
	public CallProgressToneDescription getCPTTone(String country, int type){
		if("1".equalsIgnoreCase(country)) return DEFAULT; // country code 1 always gets the default tone
		
		CallProgressToneDescription cpt = cptHolder.get(country, type);
		
		// HashMap accepts a null key, so a null country gets past the lookup above and is given
		// DEFAULT here.
		if(cpt == null || country == null || country.isEmpty()) cpt = DEFAULT;
		return cpt;
	}
	
	/**
	 * Chains the prefix match and the table lookup. For "+4420..." it tries "442" and then "44";
	 * if "44" is loaded it returns that country's entry for type, or DEFAULT when there is none.
	 */
	public List<Tone> getCPTToneForDnis(String dnis, int type){
		String country = getCountryCodeId(dnis);
		return getCPTTone(country, type).getTonesSequence();
	}
	
	public String toString(){
		return cptHolder.toString();
	}
}
