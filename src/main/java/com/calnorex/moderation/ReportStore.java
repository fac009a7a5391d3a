/*
 * The next report id plus open reports keyed by id string, serialized whole by ReportManager.
 */
package com.calnorex.moderation;

import java.util.HashMap;
import java.util.Map;

public final class ReportStore {
    public int nextId = 1;
    public Map<String, Report> reports = new HashMap<>();
}
