/*
 * Picks the recording path pattern for a batch of contexts from the domain's settings XML and
 * stores it in each context's pathPattern. handle loads the pattern once per call and falls back
 * to the default pattern on any failure. It then assigns the pattern through a map keyed by
 * pattern source. Because getSource returns the one shared PatternSource for every context, all
 * contexts of a call receive the same pattern instance and the creation log appears once.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.util.XMLConfig;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathPatternGetter extends RecordingsPathsHandlerCommon implements RecordingPathCollectionHandler {

	private static final Logger log = LoggerFactory.getLogger(PathPatternGetter.class);

	private static PatternSource patternSource = new PatternSource();

	private static final PathPatternGetter instance = new PathPatternGetter();

	public static PathPatternGetter getInstance() {
		return instance;
	}

	private PathPatternGetter() {
	}

	/**
	 * Map key with value equality on sourceType and sourceId, so two sources with equal fields
	 * share a pattern.
	 */
	private static class PatternSource {
		int sourceType = 0;
		long sourceId = 0;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the long into an int by XORing its high and low halves, the usual hash for a
			// long.
			result = prime * result + (int) (sourceId ^ (sourceId >>> 32));
			result = prime * result + sourceType;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PatternSource other = (PatternSource) obj;
			if (sourceId != other.sourceId)
				return false;
			if (sourceType != other.sourceType)
				return false;
			return true;
		}
	}

	@Override
	public void handle(PathsContext<Long, RecordingValue, FTRemoteFile> contexts) throws Exception {
		RecordingPathPattern pathPattern = null;
		try {
			pathPattern = getPattern(contexts);
		} catch (Exception ex) {
			log.warn("failed to find the domain path pattern, using default", ex);
			pathPattern = RecordingPathPattern.defaultPattern;
		}
		Map<PatternSource, RecordingPathPattern> patternBySources = new HashMap<PatternSource, RecordingPathPattern>();
		for (PathContext<Long, RecordingValue, FTRemoteFile> context : contexts.contexts) {
			final PatternSource pSource = getSource(context);
			if (true == patternBySources.containsKey(pSource)) {
				context.pathPattern = patternBySources.get(pSource);
			} else {
				context.pathPattern = pathPattern;
				patternBySources.put(pSource, pathPattern);
				log.info("created the path pattern {}", pathPattern);
			}
		}
	}

	private PatternSource getSource(PathContext<Long, RecordingValue, FTRemoteFile> context) {
		// Always the shared static instance, whatever the context.
		return patternSource;
	}

	private RecordingPathPattern getPattern(PathsContext<Long, RecordingValue, FTRemoteFile> contexts)
			throws XMLConfig.XMLConfigException, CustomizablePathXMLConfig.UnknownXMLElementException {
		RecordingPathPattern pattern = null;
		try {
			final CustomerInfo custInfo = contexts.customerInfo;
			final String settings = DomainSettingsUtil.getLocalHome(custInfo.getPartitionId()).getSettings(
					custInfo.getDomainId());
			log.debug("domain#" + custInfo.getDomainId() + ", read the following settings: " + settings);
			final CustomizablePathXMLConfig xmlParser = new CustomizablePathXMLConfig(settings);
			// A missing pattern element already yields the default pattern inside getPattern, so
			// the catch below sees failures from reading settings, parsing the document or an
			// unknown child element.
			pattern = xmlParser.getPattern("domain_customizable_path_pattern");
			return pattern;
		} catch (Exception e) {
			// Every failure is wrapped as XMLConfigException, which handle catches and replaces
			// with the default pattern.
			throw new XMLConfig.XMLConfigException(e);
		}
	}

	@Override
	public HandlerOrder getOrder() {
		return HandlerOrder.PatternGetter;
	}
}
