package co.mellevel.lib.strongswan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * A set of addresses kept as sorted ranges that neither overlap nor touch: ranges added are merged
 * with their neighbours, ranges removed are cut out.
 */
public class IPRangeSet {
    /**
     * Sorted by IPRange.compareTo; its ranges never overlap or touch.
     */
    private final TreeSet<IPRange> mRanges = new TreeSet<>();

    public void add(IPRange range) {
        IPRange merged = range;
        Iterator<IPRange> iterator = mRanges.iterator();
        // One pass suffices: the set is sorted and its ranges don't touch, so a range passed over
        // cannot touch the merged one later.
        while (iterator.hasNext()) {
            IPRange existing = iterator.next();
            if (existing.touches(merged)) {
                merged = merged.merge(existing);
                iterator.remove();
            }
        }
        mRanges.add(merged);
    }

    public void add(IPRangeSet ranges) {
        // Adding a set to itself changes nothing, and iterating our own set while add removes from
        // it would throw.
        if (ranges == this) {
            return;
        }
        for (IPRange range : ranges.mRanges) {
            add(range);
        }
    }

    public void addAll(Collection<IPRange> ranges) {
        for (IPRange range : ranges) {
            add(range);
        }
    }

    private void remove(IPRange range) {
        List<IPRange> rest = new ArrayList<>();
        Iterator<IPRange> iterator = mRanges.iterator();
        while (iterator.hasNext()) {
            IPRange existing = iterator.next();
            if (existing.overlaps(range)) {
                iterator.remove();
                rest.addAll(existing.remove(range));
            }
        }
        // Added after the loop, since changing the TreeSet during iteration would break the
        // iterator; the pieces lie inside removed ranges, so they touch nothing else.
        mRanges.addAll(rest);
    }

    public void remove(IPRangeSet ranges) {
        if (ranges == this) {
            mRanges.clear();
            return;
        }
        for (IPRange range : ranges.mRanges) {
            remove(range);
        }
    }

    /**
     * The ranges as subnets (address/prefix), as routes need them.
     */
    public Iterable<IPRange> subnets() {
        // In set order: IPv4 subnets first, each range's subnets in ascending order.
        List<IPRange> subnets = new ArrayList<>();
        for (IPRange range : mRanges) {
            subnets.addAll(range.toSubnets());
        }
        return subnets;
    }

    /**
     * The number of ranges (not subnets).
     */
    public int size() {
        return mRanges.size();
    }
}
