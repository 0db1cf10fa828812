/*
 * Orders type codes for a PriorityQueue so the highest EventType priority comes out first, with
 * ties going to the smaller type code. Example: priorities 3 and 1 give a difference of 2, negated
 * to -2, so the first type is polled first.
 */
package com.zaltavia.statistics.upload;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;

import java.util.Comparator;

/**
 * Helpers
 */
class PriorityComparator implements Comparator {
    //从大到小排序
    @Override
    public int compare(Object o1, Object o2) {
        return compareByType((Integer) o1, (Integer) o2);
    }

    /**
     * 按照EventType中define的优先级排序:值越大,优先级越高;
     * 优先级相同时按类型值从小到大
     */
    public int compareByType(Integer type1, Integer type2) {
        int priorityDifference = EventType.getPriority(type1) - EventType.getPriority(type2);
        return priorityDifference != 0 ? -priorityDifference : type1 - type2;
    }
}
