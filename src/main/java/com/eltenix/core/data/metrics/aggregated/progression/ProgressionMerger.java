/*
 * Merges an incoming progression map (source) into the stored one (target) and returns the target
 * map itself, edited in place. merge first clears pending Opened records from target whenever
 * source brings any Opened record. Each source name then either goes through mergeEntries, when
 * target already has it, or is copied over as a new name unless its first record is Closing.
 * Source lists change too, because consumed records are removed from them.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.utils.log.CoreLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressionMerger {

    /**
     * Both maps are held by reference, so every change below lands in the caller's maps.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> target;
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> source;

    public ProgressionMerger(
            ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> target,
            ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> source) {

        this.target = target;
        this.source = source;
    }

    public ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> merge() {
        // Runs before the name loop so that an incoming Opened record replaces, rather than joins,
        // any pending Opened record in target.
        removeOpenedFromTarget();
        for (Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> sourceEntry : source.entrySet()) {
            String sourceKey = sourceEntry.getKey();
            CopyOnWriteArrayList<ProgressionEventRecord> sourceValue = sourceEntry.getValue();
            CopyOnWriteArrayList<ProgressionEventRecord> targetValue = target.get(sourceKey);
            if (targetValue != null) {
                // The rebuilt list replaces the target's list for that name and may be empty.
                target.put(sourceKey, mergeEntries(sourceKey, targetValue, sourceValue));
            } else if (sourceValue.size() > 0) {
                // Only the first record is checked. A Closing record with nothing open to finish
                // is discarded with a debug log, e.g. a lone Closing "level2" record when target
                // has no "level2" entry.
                if (sourceValue.get(0).getState() != ProgressionEventState.Closing) {
                    target.put(sourceKey, sourceValue);
                } else
                    CoreLog.d("ElteNix", "Progression event '" + sourceKey + "' could not be finished. There is no active progression event '" + sourceKey + "'");
            }
        }
        return target;
    }

    /**
     * Any Opened record in source, under any name, removes every Opened record from every target
     * name, not just the matching one. Target {"a":[Opened], "b":[Closed, Opened]} and an Opened
     * "c" leave target {"b":[Closed]}. The scan repeats for each Opened source record, but later
     * passes find nothing left to remove.
     */
    private void removeOpenedFromTarget() {
        for (Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> sourceIt = source.entrySet().iterator(); sourceIt.hasNext(); ) {
            CopyOnWriteArrayList<ProgressionEventRecord> sourceRecords = sourceIt.next().getValue();
            for (ProgressionEventRecord sourceRecord : sourceRecords) {
                if (sourceRecord.getState() == ProgressionEventState.Opened) {
                    for (Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> targetIt = target.entrySet().iterator(); targetIt.hasNext(); ) {
                        Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> targetEntry = targetIt.next();
                        List<ProgressionEventRecord> recordsToDelete = new ArrayList<ProgressionEventRecord>();
                        for (ProgressionEventRecord record : targetEntry.getValue()) {
                            if (record.getState() == ProgressionEventState.Opened)
                                recordsToDelete.add(record);
                        }
                        targetEntry.getValue().removeAll(recordsToDelete);
                        if (targetEntry.getValue().size() == 0)
                            targetIt.remove();
                    }
                }
            }
        }
    }

    /**
     * Closed target records are kept, and each Opened target record absorbs the remaining source
     * records in order. Target records in any other state, such as Closing, are not carried into
     * the result. Source records still left at the end are appended, except Closing ones, which
     * are logged.
     */
    private CopyOnWriteArrayList<ProgressionEventRecord> mergeEntries(String key, CopyOnWriteArrayList<ProgressionEventRecord> targetList,
                                                                      CopyOnWriteArrayList<ProgressionEventRecord> sourceList) {
        CopyOnWriteArrayList<ProgressionEventRecord> resultList = new CopyOnWriteArrayList<ProgressionEventRecord>();
        for (ProgressionEventRecord targetRecord : targetList) {
            if (targetRecord.getState() == ProgressionEventState.Closed) {
                resultList.add(targetRecord);
            } else if (targetRecord.getState() == ProgressionEventState.Opened) {
                List<ProgressionEventRecord> consumedRecords = new ArrayList<ProgressionEventRecord>();
                for (ProgressionEventRecord sourceRecord : sourceList) {
                    if (sourceRecord.getState() == ProgressionEventState.Opened) {
                        // An Opened source record overwrites the target's state, params and start
                        // time; a Closing one closes it. Source records of every state are marked
                        // consumed, so a Closed source record reaching this loop is not kept.
                        targetRecord.copyFrom(sourceRecord);
                    } else if (sourceRecord.getState() == ProgressionEventState.Closing) {
                        targetRecord.finish(sourceRecord);
                        CoreLog.i("ElteNix", "Progression event '" + key + "' is Finished");
                    }
                    consumedRecords.add(sourceRecord);
                }
                resultList.add(targetRecord);
                // The first Opened target record consumes the whole source list, so a later Opened
                // record in the same target list finds nothing left.
                sourceList.removeAll(consumedRecords);
            }
        }
        // Target [Closed X] with source [Closing Y] has no Opened record to finish: the result is
        // [X] and Y is only logged.
        for (ProgressionEventRecord sourceRecord : sourceList) {
            if (sourceRecord.getState() != ProgressionEventState.Closing)
                resultList.add(sourceRecord);
            else
                CoreLog.i("ElteNix", "Progression event '" + key + "' could not be finished. There is no active progression event '" + key + "'");
        }

        return resultList;
    }
}
