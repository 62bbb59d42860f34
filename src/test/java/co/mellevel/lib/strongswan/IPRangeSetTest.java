/*
 * Checks that an IPRangeSet merges adjacent ranges, removes another set by splitting the affected
 * ranges into CIDR subnets, and gets the original merged ranges back when the removed parts are
 * added again. The subnets helper renders each range as address/prefix so results can be compared
 * as strings.
 */
package co.mellevel.lib.strongswan;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IPRangeSetTest {

    private static List<String> subnets(IPRangeSet set) {
        List<String> result = new ArrayList<>();
        for (IPRange range : set.subnets()) {
            result.add(range.getFrom().getHostAddress() + "/" + range.getPrefix());
        }
        return result;
    }

    @Test
    public void routesAreTheConfiguredRangesWithTheExcludedOnesCutOut() throws Exception {
        IPRangeSet routes = new IPRangeSet();
        // 10.0.0.0/9 and 10.128.0.0/9 touch and merge into 10.0.0.0/8; host bits are cleared
        routes.addAll(Arrays.asList(new IPRange("10.128.0.0", 9), new IPRange("192.168.1.77", 24),
                new IPRange("10.0.0.0", 9), new IPRange("::", 0)));
        assertEquals(3, routes.size());

        IPRangeSet excluded = new IPRangeSet();
        excluded.add(new IPRange("10.0.0.1", 32));
        excluded.add(new IPRange("192.168.1.0", 25));
        routes.remove(excluded);

        List<String> subnets = subnets(routes);
        assertEquals(Arrays.asList("10.0.0.0/32", "10.0.0.2/31", "10.0.0.4/30", "10.0.0.8/29"), subnets.subList(0, 4));
        assertEquals(Arrays.asList("10.64.0.0/10", "10.128.0.0/9", "192.168.1.128/25", "0:0:0:0:0:0:0:0/0"),
                subnets.subList(subnets.size() - 4, subnets.size()));
        assertEquals(26, subnets.size());

        routes.add(excluded);
        // Adding the excluded set back fills every gap, so the blocks merge into the three
        // original ranges.
        assertEquals(Arrays.asList("10.0.0.0/8", "192.168.1.0/24", "0:0:0:0:0:0:0:0/0"), subnets(routes));
    }
}
